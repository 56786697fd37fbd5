/*
 * Stand-in for the vendor's native library libx264encoder behind jni.X264EncoderJNI: the four natives
 * that class declares, handing the encoding to Debian's libx264. One encoder at a time (the Java side
 * is a singleton): I420 pictures in, Annex-B H.264 out, SPS and PPS ahead of every key frame.
 * build-resources.sh compiles it into target/jni, which surefire puts on java.library.path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <x264.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static x264_t *encoder;
static int width, height;
static int64_t frames;

static void close_encoder(void) {
    if (encoder) {
        x264_encoder_close(encoder);
        encoder = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_brivatia_sunlogin_jni_X264EncoderJNI_nativeCreateCxxObject(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_brivatia_sunlogin_jni_X264EncoderJNI_nativeInitX264Encode(JNIEnv *env, jobject self,
        jint w, jint h, jint fps, jint bitrate) {
    x264_param_t param;
    pthread_mutex_lock(&lock);
    close_encoder();
    x264_param_default_preset(&param, "ultrafast", "zerolatency");
    param.i_log_level = X264_LOG_WARNING;
    param.i_csp = X264_CSP_I420;
    param.i_width = w;
    param.i_height = h;
    param.i_fps_num = fps;
    param.i_fps_den = 1;
    param.rc.i_rc_method = X264_RC_ABR;
    param.rc.i_bitrate = bitrate / 1000; /* x264 counts kbit/s */
    param.b_repeat_headers = 1;
    param.b_annexb = 1;
    encoder = x264_encoder_open(&param);
    width = w;
    height = h;
    frames = 0;
    jint result = encoder ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_brivatia_sunlogin_jni_X264EncoderJNI_nativeEncoderData(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jlong timestamp) {
    x264_picture_t in, out;
    x264_nal_t *nals;
    int count, size = 0;
    jbyteArray result = NULL;
    pthread_mutex_lock(&lock);
    int luma = width * height;
    if (encoder && length >= luma * 3 / 2) {
        jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
        x264_picture_init(&in);
        in.img.i_csp = X264_CSP_I420;
        in.img.i_plane = 3;
        in.img.plane[0] = (uint8_t *) yuv;
        in.img.plane[1] = (uint8_t *) yuv + luma;
        in.img.plane[2] = (uint8_t *) yuv + luma + luma / 4;
        in.img.i_stride[0] = width;
        in.img.i_stride[1] = width / 2;
        in.img.i_stride[2] = width / 2;
        in.i_pts = frames++; /* the given timestamp is not advanced per picture */
        size = x264_encoder_encode(encoder, &nals, &count, &in, &out);
        (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
        if (size > 0) {
            /* the NAL units of one picture lie one after another from the first payload */
            result = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) nals[0].p_payload);
        }
    }
    pthread_mutex_unlock(&lock);
    return result ? result : (*env)->NewByteArray(env, 0);
}

JNIEXPORT jint JNICALL Java_com_brivatia_sunlogin_jni_X264EncoderJNI_nativeReleaseX264Encode(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    close_encoder();
    pthread_mutex_unlock(&lock);
    return 0;
}
