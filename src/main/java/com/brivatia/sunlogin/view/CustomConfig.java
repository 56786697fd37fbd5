/*
 * Applies the build-time customization to the remote-client engine and to the stored codec
 * parameters. Both entry points return at once unless the build is customizable.
 * buildScreenCustomConfig copies each screen option only when Customization reports it as set, so
 * unset options keep their stored values. buildCustomConfig does the same for the access-request
 * password rule and then uploads the config.
 */
package com.brivatia.sunlogin.view;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ContextHolder;

public class CustomConfig {

    public static boolean isCustomBuild() {
        return Customization.getInstance().isCustomizable();
    }

    public static void buildScreenCustomConfig(){
        if (!CustomConfig.isCustomBuild()) return;
        if (Customization.getInstance().isSetRefreshAccessPassword()) {
            RemoteClientJNI.getInstance().setRefreshPasswordFrequency(Customization.getInstance().refreshAccessPassword());
        }

        // Width and height must both be set. With only one set, no size is stored and the
        // force-size flag is left as it was.
        if (Customization.getInstance().isSetScreenWidth() && Customization.getInstance().isSetScreenHeight()) {
            CodecParamUtil.putParamSize(ContextHolder.getContext(), Customization.getInstance().getScreenWidth(), Customization.getInstance().getScreenHeight());
            CodecParamUtil.putForceSize(ContextHolder.getContext(), true);
        }

        if (Customization.getInstance().isSetForceSystemInput()) {
            CodecParamUtil.putForceUinput(ContextHolder.getContext(), Customization.getInstance().isForceSystemInput());
        }

        // The rotation is written together with its force flag, just as the size is, so both are
        // stored as a pair.
        if (Customization.getInstance().isChangeOrientation()) {
            CodecParamUtil.putParamDegree(ContextHolder.getContext(), Customization.getInstance().getChangeOrientation());
            CodecParamUtil.putForceDegree(ContextHolder.getContext(), true);
        }

        if (Customization.getInstance().isSetImageQuality()) {
            CodecParamUtil.putQuality(ContextHolder.getContext(), Customization.getInstance().getImageQuality());
        }
    }

    public static void buildCustomConfig() {
        if (!CustomConfig.isCustomBuild()) return;
        if (Customization.getInstance().isSetAccessRequestNeedPwd()) {
            // The config is uploaded right after the password rule changes, and only when this
            // option is set.
            RemoteClientJNI.getInstance().sendRequestNeedPassword(Customization.getInstance().isAccessRequestNeedPwd());
            RemoteClientJNI.getInstance().uploadConfig();
        }
    }

}
