#!/bin/sh
# Called by pom.xml in generate-sources: unpacks the AARs that Maven copied into target/aar (main) and
# target/aar-test (tests), makes R with Debian's aapt and packs the resources for Robolectric; compiles
# the x264 encoder's native library. Arguments: framework-res.apk, the JDK's home (for the JNI headers).
set -e
FRAMEWORK_RES=$1
JAVA_HOME_DIR=$2
T=target
mkdir -p $T/classes $T/classes-aar $T/test-classes $T/generated-sources/r
for f in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -e "$f" ] || continue
  d=$(dirname $f)/$(basename $f .aar)
  rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
done
RES=; PKG=com.brivatia.auth
for d in $T/aar/*/; do
  d=${d%/}
  [ -d $d/res ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)
  # a package whose R the source tree already holds keeps that one
  if { [ -s $d/R.txt ] || [ -d $d/res ]; } && [ ! -f src/main/java/$(echo $p | tr . /)/R.java ]; then
    PKG=$PKG:$p
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I $FRAMEWORK_RES --extra-packages $PKG -J $T/generated-sources/r -F $T/resources.ap_
for d in $T/aar/*/ $T/aar-test/*/; do
  [ -d "$d" ] || continue
  case $d in $T/aar-test/*) out=$T/test-classes;; *) out=$T/classes-aar;; esac
  for j in ${d}classes.jar ${d}libs/*.jar; do
    [ -e "$j" ] && unzip -qo $j -d $out
  done
done
rm -rf $T/classes-aar/META-INF $T/test-classes/META-INF; cp -r $T/classes-aar/. $T/classes/
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.brivatia.sunlogin.service\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
# AIDL interfaces (src/main/aidl) with Debian's aidl
mkdir -p $T/generated-sources/aidl
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read f; do
    aidl --lang=java -Isrc/main/aidl -o$T/generated-sources/aidl $f
  done
fi
# the x264 encoder's native library (stubs/jni/x264encoder.c) on Debian's libx264, for java.library.path
mkdir -p $T/jni
cc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" stubs/jni/x264encoder.c -lx264 \
  -o $T/jni/libx264encoder.so
