/*
 * Picks and caches the input-control factory used for remote control, choosing it from a numeric
 * type. getDefaultControlFactory first tries the saved preference through
 * getSupportSettingControlType, which yields 170 when nothing usable is saved, and then falls back
 * to the detection order in getControlFactoryType. The chosen factory stays in a static field
 * until saveSettingControlType calls resetControlFactory, so a new preference takes effect on the
 * next lookup.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.factory.AccessibilityServiceControlFactory;
import com.brivatia.sunlogin.factory.DefaultControlFactory;
import com.brivatia.sunlogin.factory.IControlFactory;
import com.brivatia.sunlogin.factory.SamsungControlFactory;
import com.brivatia.sunlogin.factory.SystemControlFactory;
import com.brivatia.sunlogin.factory.UUProBleControlFactory;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;

public class OrayControlFactoryUtils {

  private static final String ORAY_CONTROL_TYPE = "ORAY_CONTROL_TYPE";

  /**
   * Order decides the result: system signature gives 3, then a connected Bluetooth device gives 4,
   * then missing IPC support gives 2, then accessibility support gives 5, else 1. For example, an
   * app without system signature that has the Bluetooth device connected gets 4 even when
   * accessibility control is available.
   */
  public static int getControlFactoryType() {
    if (ContextHolder.isSystemSignature()) {
      return 3;
    } else if (BluetoothConnectUtils.isUUProConnected()) {
      return 4;
    } else if (!InputAgentManager.isSupportIpc(ContextHolder.getContext())) {
      return 2;
    } else if (AccessibilityServiceUtils.isSupportAccessibilityControl(ContextHolder.getContext())) {
      return 5;
    } else {
      return 1;
    }
  }

  public static int getSettingControlType(Context context) {
    // 170 is returned when nothing is stored, and callers treat it as "no usable preference".
    return SPUtils.getInt(ORAY_CONTROL_TYPE,
        170, context);
  }

  /**
   * 获取当前设置可用控制模式
   */
  public static int getSupportSettingControlType(Context context) {
    // Starts at 170 so that an unknown saved type, or one whose condition fails, is left to
    // automatic detection in getDefaultControlFactory.
    int type = 170;
    int controlType = getSettingControlType(context);

    // 系统级别签名
    if (controlType == 3
            && ContextHolder.isSystemSignature()) {
      type = 3;
    // 无障碍服务模式
    } else if (controlType == 5
            &&  AccessibilityServiceUtils.isSupportAccessibilityControl(context)) {
      type = 5;
    // 蓝牙遥控器模式
    } else if (controlType == 4
            && BluetoothConnectUtils.isUUProConnected()) {
      type = 4;
    // 模拟手动模式(ipc通信)
    } else if (controlType == 2
            && !InputAgentManager.isSupportIpc(ContextHolder.getContext())) {
      type = 2;
    // root模式
    } else if (controlType == 1
            && RootTools.isRootAvailable()) {
      type = 1;
    }
    return type;
  }

  public static void saveSettingControlType(Context context, int controlType) {
    SPUtils.putInt(ORAY_CONTROL_TYPE, controlType, context);
    // Clearing the cache makes the next getDefaultControlFactory call rebuild the factory from the
    // new setting.
    resetControlFactory();
  }

  public static IControlFactory getControlFactory(int type) {
    if (type == 2) {
      return SamsungControlFactory.getInstance();
    } else if (type == 5) {
      return AccessibilityServiceControlFactory.getInstance();
    } else if (type == 3) {
      return SystemControlFactory.getInstance();
    } else if (type == 4) {
      return UUProBleControlFactory.getInstance();
    } else if (type == 1) {
      return DefaultControlFactory.getInstance();
    }
    // Any other value, including 170, maps to the same factory as type 1.
    return DefaultControlFactory.getInstance();
  }

  /**
   * Filled lazily by getDefaultControlFactory and shared across the process; null means no factory
   * has been chosen yet.
   */
  private static IControlFactory mDefaultControlFactory = null;
  public static void resetControlFactory() {
    mDefaultControlFactory = null;
  }


  public static IControlFactory getDefaultControlFactory() {
    // While RPC is supported and the mask is open, every call returns the accessibility factory
    // without reading or filling the cache.
    if (RemoteClientJNI.getInstance().isSupportRPC()
            && BlackScreenManager.getInstance().isOpenShowMask()) { //开启黑屏支持RPC管控
      return AccessibilityServiceControlFactory.getInstance();
    }
    if (mDefaultControlFactory == null) {
      int controlType = getSupportSettingControlType(ContextHolder.getContext());
      // 170 means the saved preference is absent or unusable, so detection decides instead.
      if (controlType == 170) {
        controlType = getControlFactoryType();
      }
      mDefaultControlFactory = getControlFactory(controlType);
    }
    return mDefaultControlFactory;
  }
}
