/*
 * Talks to a connected Bluetooth LE touchpad device over GATT. It reads the battery level, serial
 * number, version and mode, subscribes to battery notifications, renames the device, and turns
 * screen touches and key codes into small framed byte commands. Each touch and key frame starts
 * with 0xaa and ends with a checksum from verifyCommands, and it is built in absolute or relative
 * form as isUUProControlRelative decides. With looping on, sendUUProEvent queues moves in
 * commandList. A 50 ms self-rescheduling handler tick, a full batch of five or an up event then
 * merges them into one write. The looping state (commandList, isStartLooper, mHandler) is static
 * and shared by all callers.
 */
package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;

public class BluetoothOperationUtil {

    /**
     * Set when sendUUProEvent first starts the tick loop. Nothing in this class clears it,
     * stopLooperRequest included, so a caller that stops the loop must reset it before a later
     * looping event can restart ticking.
     */
    public static boolean isStartLooper;
    private static final int ACTION_SEND_COMMANDS_LOOPER = 1;
    public static final String UU_PRO_USE_RELATIVE_MODE = "UU_PRO_USE_RELATIVE_MODE";
    public static final String UU_PRO_USE_TOUCH_BOARD = "UU_PRO_USE_TOUCH_BOARD";
    /**
     * Move commands queued while looping. They are flushed by the 50 ms handler tick, when five
     * are queued, or before an up event. A flush takes them off the list as it writes them.
     */
    private static List<byte[]> commandList = new ArrayList<>();
    /**
     * Handler() binds to the Looper of the thread that first initializes this class, so ticks and
     * the flushes they trigger run on that thread. Each tick flushes any queued moves and then
     * posts the next tick, so the loop keeps running every 50 ms until stopLooperRequest removes
     * the pending message.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_SEND_COMMANDS_LOOPER:
                    if (commandList.size() > 0) {
                        sendMoveCommand();
                    }
                    startLooperRequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the last value passed to saveUUProConnectedType. It is null until then, and
     * isUUProControlRelative then falls back to the build check.
     */
    private static String mUUProControlType;

    private static final String ELECTRICITY_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb";
    private static final String ELECTRICITY_CHARACTERISTIC_UUID = "00002a19-0000-1000-8000-00805f9b34fb";

    private static final String GENERIC_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_NAME_CHARACTERISTIC_UUID = "00002a00-0000-1000-8000-00805f9b34fb";

    private static final String DEVICE_INFO_SERVICE_UUID = "0000180A-0000-1000-8000-00805f9b34fb";

    private static final String DEVICE_SN_CHARACTERISTIC_UUID = "00002A25-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_VERSION_CHARACTERISTIC_UUID = "00002A26-0000-1000-8000-00805f9b34fb";

    /**
     * All touch and key frames go to this write characteristic through writeBluetoothDevice. Mode
     * reads and writes use the ids held in BluetoothConnectUtils instead.
     */
    private static final String UART_SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UART_RX_CHARACTERISTIC_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    /* UUPro Mode */
    public static final int UUPRO_REL_MODE_COMMAND = 1; //获取相对模式下的相关指令
    public static final int UUPRO_ABS_MODE_COMMAND = 0; //获取绝对模式下的相关指令

    public static final int UUPRO_RELATIVE_MODE = 1; //相对模式
    public static final int UUPRO_ABSOLUTE_MODE = 0; //绝对模式

    /**
     * Like the other accessors here, it returns without calling the callback when no device is
     * connected, so a caller waiting on the callback hears nothing in that case.
     */
    public static void getUUProElectricity(BleReadCallback bleReadCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().read(
                BluetoothConnectUtils.getConnectedBleDevice(),
                ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID,
                bleReadCallback);

    }

    /**
     * Subscribes to the characteristic that getUUProElectricity reads, and
     * stopUpdateUUProElectricity cancels it with the same ids.
     */
    public static void updateUUProElectricity(BleNotifyCallback bleNotifyCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().notify(
                BluetoothConnectUtils.getConnectedBleDevice(),
                ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID,
                bleNotifyCallback);
    }

    public static void stopUpdateUUProElectricity() {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().stopNotify(
                BluetoothConnectUtils.getConnectedBleDevice(),
                ELECTRICITY_SERVICE_UUID,
                ELECTRICITY_CHARACTERISTIC_UUID);
    }

    /**
     * 设备序列号
     * @param bleReadCallback
     */
    public static void getUUProSN(BleReadCallback bleReadCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().read(
                BluetoothConnectUtils.getConnectedBleDevice(),
                DEVICE_INFO_SERVICE_UUID,
                DEVICE_SN_CHARACTERISTIC_UUID,
                bleReadCallback);

    }

    public static void getUUProVersion(BleReadCallback bleReadCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().read(
                BluetoothConnectUtils.getConnectedBleDevice(),
                DEVICE_INFO_SERVICE_UUID,
                DEVICE_VERSION_CHARACTERISTIC_UUID,
                bleReadCallback);

    }

    public static void getUUProMode(BleReadCallback bleReadCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().read(
                BluetoothConnectUtils.getConnectedBleDevice(),
                BluetoothConnectUtils.UUPRO_UNIQUE_SERVICE_UUID,
                BluetoothConnectUtils.UUPRO_UNIQUE_CHARACTERISTIC_UUID,
                bleReadCallback);

    }

    /**
     * content is written as given, without the 0xaa framing or checksum that touch and key
     * commands get.
     */
    public static void modifyUUProMode(byte[] content,BleWriteCallback bleWriteCallback) {
        if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
            return;
        }
        BleManager.getInstance().write(
                BluetoothConnectUtils.getConnectedBleDevice(),
                BluetoothConnectUtils.UUPRO_UNIQUE_SERVICE_UUID,
                BluetoothConnectUtils.UUPRO_UNIQUE_CHARACTERISTIC_UUID,
                content,
                bleWriteCallback);

    }

    /**
     * Targets the device passed in rather than BluetoothConnectUtils' connected device, and
     * returns silently if that device is null.
     */
    public static void modifyBluetoothDeviceName(BleDevice bleDevice, byte[] content, BleWriteCallback bleWriteCallback) {
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().write(
                bleDevice,
                GENERIC_SERVICE_UUID,
                DEVICE_NAME_CHARACTERISTIC_UUID,
                content,
                bleWriteCallback);

    }

    /**
     * The class lock serializes the connection check and the start of the write across threads,
     * and the write itself finishes later through the callback. Passing false turns off FastBle's
     * splitting into 20-byte packets, so a merged batch of up to five frames (at most 50 bytes) is
     * handed over as one write.
     */
    private static void writeBluetoothDevice(byte[] content, BleWriteCallback bleWriteCallback) {
        synchronized (BluetoothOperationUtil.class) {
            if (BluetoothConnectUtils.getConnectedBleDevice() == null) {
                return;
            }
            BleManager.getInstance().write(
                    BluetoothConnectUtils.getConnectedBleDevice(),
                    UART_SERVICE_UUID,
                    UART_RX_CHARACTERISTIC_UUID,
                    content,
                    false,
                    bleWriteCallback);

        }
    }

    /**
     * With isNeedLoop, moves (isAction) are queued, and down and up events are written at once.
     * Without isNeedLoop every event is written immediately. bleWriteCallback sees only
     * single-event writes, because batched moves report to sendMoveCommand's empty callback.
     * Example: three moves and then an up before the next tick send one 3-frame batch followed by
     * the up frame.
     */
    public static void sendUUProEvent(int positionX, int positionY, boolean isActionDown, boolean isAction, boolean isNeedLoop, BleWriteCallback bleWriteCallback) {
        if (isNeedLoop) {
            if (!isStartLooper) {
                startLooperRequest();
                isStartLooper = true;
            }
            if (isAction) {
                commandList.add(setUUProMoveCommand(positionX, positionY, isActionDown, isUUProControlRelative()));
                // This is the only place moves are queued, so flushing at exactly five keeps every
                // batch at five frames or fewer.
                if (commandList.size() == 5) {
                    sendMoveCommand();
                }
            } else {
                // Only an up event flushes the queue first. A down event is written straight away,
                // and any moves already queued reach the device after it.
                if (!isActionDown && commandList.size() > 0) {
                    sendMoveCommand();
                }
                writeBluetoothDevice(setUUProActionEventCommand(positionX, positionY, isActionDown, isUUProControlRelative()), bleWriteCallback);
            }
        } else {
            if (isAction) {
                writeBluetoothDevice(setUUProMoveCommand(positionX, positionY, isActionDown, isUUProControlRelative()), bleWriteCallback);
            } else {
                writeBluetoothDevice(setUUProActionEventCommand(positionX, positionY, isActionDown, isUUProControlRelative()), bleWriteCallback);
            }
        }
    }

    private static void sendMoveCommand() {
        // The batch leaves the list as it is written, so moves queued before the callback wait for
        // the next batch and a tick before the callback does not send it again. A failed batch is
        // not resent.
        List<byte[]> batch = new ArrayList<>(commandList);
        commandList.clear();
        writeBluetoothDevice(mergeMultipleCommands(batch), new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
            }
        });
    }

    /**
     * Removing any pending tick before posting keeps at most one tick queued, so each call
     * restarts the 50 ms delay instead of stacking ticks.
     */
    private static void startLooperRequest() {
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_SEND_COMMANDS_LOOPER);
            mHandler.sendEmptyMessageDelayed(ACTION_SEND_COMMANDS_LOOPER, 50);
        }
    }

    /**
     * Cancels only the pending tick. Queued moves stay in commandList until the next flush, and
     * isStartLooper stays true.
     */
    public static void stopLooperRequest() {
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_SEND_COMMANDS_LOOPER);
        }
    }


    /**
     * 模拟uupro触摸板的点击动作
     * @param positionX
     * @param positionY
     * @param isActionDown
     * @return
     */
    private static byte[] setUUProAbsoluteCommand(int positionX, int positionY, boolean isActionDown) {
        // Scales screen pixels to 0..0x7fff against the full screen size. Example on a
        // 1080-pixel-wide screen: x=540 gives 540*32767/1080 = 16383 = 0x3fff, sent high byte
        // first as 0x3f 0xff.
        int toPositionAXDefault = 0x7fff;
        int toPositionAYDefault = 0x7fff;
        int toPositionAX = positionX * toPositionAXDefault / UIUtils.getScreenFullWidth(ContextHolder.getContext());
        int toPositionAY = positionY * toPositionAYDefault / UIUtils.getScreenFullHeight(ContextHolder.getContext());
        // Frame layout: 0xaa, 0x05, 0x01, 5, pressed flag, X high, X low, Y high, Y low, checksum.
        // In each builder here byte 1 differs by frame type and byte 3 equals the number of
        // payload bytes before the checksum (5, 4, 1 and 3).
        byte[] commandReturn = new byte[10];
        commandReturn[0] = (byte) 0xaa;
        commandReturn[1] = 0x05;
        commandReturn[2] = 0x01;
        commandReturn[3] = 0x05;
        if (isActionDown) {
            commandReturn[4] = 0x01;
        } else {
            commandReturn[4] = 0x00;
        }
        commandReturn[5] = (byte) ((toPositionAX >> 8) & 255);
        commandReturn[6] = (byte) ((toPositionAX) & 255);
        commandReturn[7] = (byte) ((toPositionAY >> 8) & 255);
        commandReturn[8] = (byte) ((toPositionAY) & 255);
        // verifyCommands skips the header and the still-empty last slot. The ternary maps 0..255
        // into the signed byte range, so a sum of 200 is stored as -56, which is 0xc8.
        int sum = verifyCommands(commandReturn) % 256;
        commandReturn[9] = (byte) (sum > 127 ? sum - 256 : sum);
        return commandReturn;
    }

    /* 模拟uupro触摸板的移动动作*/
    private static byte[] setUUProRelativeMoveCommand(int positionX, int positionY) {
        // Deltas go as 16-bit big-endian two's complement, so only the low 16 bits of each int
        // survive. Example (-3, 2): bytes 4..7 are ff fd 00 02, and the checksum is
        // (2+1+4+255+253+0+2) % 256 = 517 % 256 = 5.
        byte[] commandReturn = new byte[9];
        commandReturn[0] = (byte) 0xaa;
        commandReturn[1] = 0x02;
        commandReturn[2] = 0x01;
        commandReturn[3] = 0x04;
        commandReturn[4] = (byte) ((positionX >> 8) & 255);
        commandReturn[5] = (byte) ((positionX) & 255);
        commandReturn[6] = (byte) ((positionY >> 8) & 255);
        commandReturn[7] = (byte) ((positionY) & 255);
        int sum = verifyCommands(commandReturn) % 256;
        commandReturn[8] = (byte) (sum > 127 ? sum - 256 : sum);
        return commandReturn;
    }

    /* 模拟uupro触摸板的点击动作*/
    private static byte[] setUUProRelativeActionEventCommand(boolean isActionDown) {
        // Carries only the pressed flag, since position plays no part in relative press and
        // release. Down gives aa 01 01 01 01 04 (1+1+1+1 = 4), and up gives aa 01 01 01 00 03.
        byte[] commandReturn = new byte[6];
        commandReturn[0] = (byte) 0xaa;
        commandReturn[1] = 0x01;
        commandReturn[2] = 0x01;
        commandReturn[3] = 0x01;
        if (isActionDown) {
            commandReturn[4] = 0x01;
        } else {
            commandReturn[4] = 0x00;
        }
        int sum = verifyCommands(commandReturn) % 256;
        commandReturn[5] = (byte) (sum > 127 ? sum - 256 : sum);
        return commandReturn;
    }

    /**
     * In absolute mode a move uses the same frame as a press or release, with isActionDown as its
     * pressed flag.
     */
    private static byte[] setUUProMoveCommand(int positionX, int positionY, boolean isActionDown, boolean isRelativeMode) {
        if (isRelativeMode) {
            return setUUProRelativeMoveCommand(positionX, positionY);
        } else {
            return setUUProAbsoluteCommand(positionX, positionY, isActionDown);
        }
    }

    /**
     * Absolute mode has no separate action frame, so press and release reuse the position frame.
     */
    private static byte[] setUUProActionEventCommand(int positionX, int positionY, boolean isActionDown, boolean isRelativeMode) {
        if (isRelativeMode) {
            return setUUProRelativeActionEventCommand(isActionDown);
        } else {
            return setUUProAbsoluteCommand(positionX, positionY, isActionDown);
        }
    }

    /**
     * Writes at once, outside the move queue and the tick loop.
     */
    public static void sendUUProKeyCodeEvent(int keyCode, boolean isActionDown, BleWriteCallback bleWriteCallback) {
        writeBluetoothDevice(setUUProKeyCodeCommand(keyCode, isActionDown), bleWriteCallback);
    }

    public static void saveUUProConnectedType(String controlType) {
        mUUProControlType = controlType;
    }

    public static String getUUProControlType() {
        return mUUProControlType;
    }

    /**
     * A stored type selects relative mode only when it equals UU_PRO_USE_RELATIVE_MODE exactly.
     * Any other non-empty value, UU_PRO_USE_TOUCH_BOARD included, means absolute. With nothing
     * stored, the result is the negation of BuildConfig.hasN().
     */
    public static boolean isUUProControlRelative() {
        if (!TextUtils.isEmpty(mUUProControlType)) {
            return UU_PRO_USE_RELATIVE_MODE.equals(mUUProControlType);
        }
        return !BuildConfig.hasN();
    }

    /**
     * 把键盘按键的keycode封装成设备的按键指令
     *
     * @param keyCode
     * @return
     */
    private static byte[] setUUProKeyCodeCommand(int keyCode, boolean isPressed) {
        // Key frame: bytes 4 and 5 are zero, and byte 6 holds the key code while pressed or 0 on
        // release, so a release frame does not say which key was let go. keyCode keeps only its
        // low 8 bits. Example press of 0x04: aa 04 01 03 00 00 04 0c, since 4+1+3+0+0+4 = 12.
        byte[] commandReturn = new byte[8];
        commandReturn[0] = (byte) 0xaa;
        commandReturn[1] = 0x04;
        commandReturn[2] = 0x01;
        commandReturn[3] = 0x03;
        commandReturn[4] = 0x00;
        commandReturn[5] = 0x00;
        if (isPressed) {
            commandReturn[6] = (byte) keyCode;
        } else {
            commandReturn[6] = 0;
        }
        int sum = verifyCommands(commandReturn) % 256;
        commandReturn[7] = (byte) (sum > 127 ? sum - 256 : sum);
        return commandReturn;
    }

    /****
     *校验算法: Sum = (Byte1 + Byte2 + Byte3 …. + Byten-1) ％ 256,Byten 是校验和.
     * 字节都是有符号数
     * @param bytes
     * @return
     */
    private static int verifyCommands(byte[] bytes) {
        // Runs from index 1 to the second-last index, leaving out the header and the checksum
        // slot, and adds 256 to negative bytes so they count as unsigned. Null or empty input
        // gives 0. The raw sum is returned, and callers apply % 256.
        int sum = 0;
        if (bytes != null && bytes.length > 0) {
            for (int i = 1; i < bytes.length - 1; i++) {
                if (bytes[i] < 0) {
                    sum += bytes[i] + 256;
                } else {
                    sum += bytes[i];
                }
            }
        }
        return sum;
    }

    /**
     * 把多个数据块进行合并，用来一起发送
     *
     * @param commandBuffers
     * @return
     */
    private static byte[] mergeMultipleCommands(List<byte[]> commandBuffers) {
        // The first pass totals the lengths and the second copies each frame in list order at a
        // running offset, so frames sit back to back and each keeps its own header and checksum.
        // Example: three 9-byte relative moves give 27 bytes, with frames at offsets 0, 9 and 18.
        int offset = 0;
        int totalLen = 0;
        for (int k = 0; k < commandBuffers.size(); k++) {
            totalLen = totalLen + commandBuffers.get(k).length;
        }
        byte[] buff = new byte[totalLen];
        for (int k = 0; k < commandBuffers.size(); k++) {
            byte[] data = commandBuffers.get(k);
            System.arraycopy(data, 0, buff, offset, data.length);
            offset = offset + data.length;
        }
        return buff;
    }

    /**
     * 首字节之后: aa -> cc 01, cc -> cc 02
     *
     * @param inputData
     * @return
     */
    private static byte[] transferredCharacter(byte[] inputData) {
        int len = inputData.length;
        byte[] outputData;
        ArrayList<Byte> list = new ArrayList<Byte>();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                list.add(inputData[0]);
            } else if ((byte) 0xaa == inputData[i]) {
                list.add((byte) 0xcc);
                list.add((byte) 0x01);
            } else if ((byte) 0xcc == inputData[i]) {
                list.add((byte) 0xcc);
                list.add((byte) 0x02);
            } else {
                list.add(inputData[i]);
            }
        }
        outputData = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            outputData[i] = list.get(i).byteValue();
        }
        return inputData;
    }

}
