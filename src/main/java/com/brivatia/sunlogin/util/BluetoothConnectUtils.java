/*
 * Helpers that find, connect to and manage a Bluetooth LE device, built on BleManager and the
 * platform Bluetooth APIs. startScan picks a scanner by API level and hands the first matching
 * device to the caller's OnScanBleImpl; the caller then connects through connectBluetooth and can
 * check the services with verifyUUProUniqueCharacteristic. The connected flag and the connected
 * BleDevice are static state shared by every caller: callers set them through the setters, and
 * disconnectBluetooth clears the flag. System-level bonding and connection checks walk the
 * adapter's bonded-device set and call hidden platform methods by reflection.
 * removePairAndDisconnect unbonds the device, disconnects everything and destroys the BleManager
 * instance.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.brivatia.sunlogin.interfaces.OnScanBleImpl;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 连接设备方法类.
 *
 */
public class BluetoothConnectUtils {

    /**
     * Compared with startsWith against the lowercased advertised name, so the prefix must stay
     * lowercase; a name in any letter case whose lowercase form begins with it counts as a match.
     */
    public static final String DEVICE_NAME ="uupro";//解析发现设备的名

    public static final int UUPRO_DISCONNECT_STATUS = 0;//系统蓝牙未连接的标记

    public static final int UUPRO_CONNECT_STATUS = 1;//系统蓝牙已连接的标记

    public static final int UUPRO_DISCONNECT_STATUS_EIGHT = 8;

    public static final int UUPRO_DISCONNECT_STATUS_TWENTY_TWO = 22;

    private static final String MAC_FILTER = "F7:3C:5A:C1:74:8F";//MAC过滤-暂时没用上

    /**
     * verifyUUProUniqueCharacteristic compares this with UUID.toString(), which yields lowercase
     * hex, using case-sensitive equals, so this literal must stay lowercase to ever match.
     */
    public static final String UUPRO_UNIQUE_SERVICE_UUID = "648e0001-2f43-4025-a78f-63782c3f8fbc"; //UUPro 唯一 Service值

    public static final String UUPRO_UNIQUE_CHARACTERISTIC_UUID = "648e0002-2f43-4025-a78f-63782c3f8fbc";//UUPro 唯一 UUID的值

    /**
     * Process-wide connection flag with no owner of its own: only setUUProConnected sets it, and
     * disconnectBluetooth clears it before asking BleManager to disconnect.
     */
    private static boolean isUUProConnected;//蓝牙是否连接成功

    /**
     * Stays null until a caller stores a device through setConnectedBleDevice;
     * getConnectedBleDeviceMac relies on that null check.
     */
    private static BleDevice mBleDevice;//连接成功的UUpro设备

    //HID设备服务
    private static final String UUID_HID_SERVICE = "00001812-0000-1000-8000-00805f9b34fb";
    //电池服务
    private static final String UUID_BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";

    private static final String DFU_SERVICE_UUID = "0000fe59-0000-1000-8000-00805f9b34fb";

    private static final String DFU_UUID = "8ec90003-f315-4F60-9FB8-838830daea50";

    /**
     * Chooses the pre-API-21 path in startScan: true runs classic discovery through the
     * searchDevices receiver, false runs a BleManager scan.
     */
    private static final boolean SCAN_BROADCAST_RECEIVER = false;

    /**
     * 搜索设备.
     */
    private static BroadcastReceiver searchDevices = new BroadcastReceiver() {
        // Only logs discovery events; it is registered for the three actions in
        // startScanWithBroadReceiver, and no device found here reaches any scan callback.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action can't match any branch, so it is dropped early.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // getName() may return null for an unnamed device, and string concatenation
                    // then logs the text "null" instead of failing.
                    String nameAndAddress = device.getName() + "|" + device.getAddress();
                    LogUtil.e("SunloginClient", "onReceive str: " + nameAndAddress);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                // 搜索设备开始广播
                LogUtil.i("SunloginClient", "ACTION_DISCOVERY_STARTED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                // 搜索设备结束广播
                LogUtil.i("SunloginClient", "ACTION_DISCOVERY_FINISHED");
            }
        }
    };

    /**
     * Sets the rule BleManager.scan uses, which the pre-API-21 branch of startScan depends on:
     * filter by the HID and battery service UUIDs, no autoConnect, and a 15000 ms timeout. If this
     * is not called first, that scan runs with whatever rule BleManager already holds.
     */
    public static void initScanRuleConfig() {
        // 只扫描指定设备
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(formatUUIDs(new String[]{UUID_HID_SERVICE, UUID_BATTERY_SERVICE}))    // 只扫描指定的服务的设备
                .setAutoConnect(false)             // 连接时的autoConnect参数
                .setScanTimeOut(15000)             // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 取消扫描
     */
    private static void cancelScan() {
        // Called from onScanning, so a BleManager scan stops at the first device it reports
        // instead of running until the 15 s timeout.
        BleManager.getInstance().cancelScan();
    }

    /**
     * Returns false for a null device or an empty or null name, so callers can pass scan results
     * straight in without checking them.
     */
    public static boolean isUUProDevice(BleDevice bleDevice) {
        //设备名以 uupro 开头
        return bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())
                && bleDevice.getName().toLowerCase().startsWith(DEVICE_NAME);
    }

    public static boolean isUUProDevice(BluetoothDevice bluetoothDevice) {
        //设备名以 uupro 开头
        return bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getName())
                && bluetoothDevice.getName().toLowerCase().startsWith(DEVICE_NAME);
    }

    /**
     * On API 21 and above the system scanner is used: the first advertiser listing both the HID
     * and the battery service ends the scan and reaches scanBle, and without one the scan ends
     * after 15 s, as the BleManager scan does.
     */
    public static void startScan(OnScanBleImpl scanBle) {
        // Only this branch uses the platform LE scanner; scan rules from initScanRuleConfig do not
        // apply here, because filtering is done by hand in onScanResult.
        if (BuildConfig.hasLollipop()) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // Callback type and match mode setters exist only from API 23, hence the second
            // version check.
            if (BuildConfig.hasM()) {
                settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }
            // A report delay of 0 asks for each result to arrive at onScanResult at once rather
            // than batched in onBatchScanResults.
            if (adapter.isOffloadedScanBatchingSupported()) {
                settingsBuilder.setReportDelay(0L);
            }

            final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

            // One callback instance is shared by the match path and the timeout, so either one can
            // stop this exact scan.
            final ScanCallback callback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batched results are only logged; no device found in a batch reaches scanBle.
                    for (ScanResult scanResult : results) {
                        LogUtil.i("SunloginClient", "scanResult>>>>" + scanResult.getDevice().getName()
                                + "device>>>" + scanResult.getDevice().getAddress()+ "scanResult>>>" + scanResult.getScanRecord()
                                + (scanResult.getScanRecord() == null ? null : scanResult.getScanRecord().getServiceUuids()));
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    LogUtil.i("SunloginClient", "onScanFailed?>>>>" + errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult scanResult) {
                    super.onScanResult(callbackType, scanResult);
                    LogUtil.i("SunloginClient", "onScanResult?>>>>"
                            + scanResult.getDevice().getName() + "addr" + scanResult.getDevice().getAddress()+ "prase>>>>" + (scanResult.getScanRecord() == null ? null : parseDeviceName(scanResult.getScanRecord().getBytes()))
                            + " + scanResult.getScanRecord().getServiceUuids()" + (scanResult.getScanRecord() == null ? null : scanResult.getScanRecord().getServiceUuids()));

                    // An advertisement without a service UUID list can't contain both required
                    // services, so it is skipped before any list is built.
                    if (scanResult.getScanRecord() != null && scanResult.getScanRecord().getServiceUuids() != null
                            && scanResult.getScanRecord().getServiceUuids().size() > 0) {
                        // Rebuilt on every result; containsAll needs both the HID and battery
                        // UUIDs present in any order, and extra advertised UUIDs don't prevent a
                        // match.
                        UUID[] servicesUuids = formatUUIDs(new String[]{BluetoothConnectUtils.UUID_HID_SERVICE, BluetoothConnectUtils.UUID_BATTERY_SERVICE});
                        List<ParcelUuid> listUuids = new ArrayList<>();
                        for (UUID serviceUUID : servicesUuids) {
                            listUuids.add(new ParcelUuid(serviceUUID));
                        }
                        if (scanResult.getScanRecord().getServiceUuids().containsAll(listUuids)) {
                            // Stops the scan before notifying, so the caller receives this device
                            // and no later advertisements from this scan.
                            scanner.stopScan(this);
                            if (scanBle != null) {
                                // Wraps the platform result in a BleDevice with the raw scan
                                // record bytes, so it can be passed to BleManager connect calls
                                // like a BleManager scan result.
                                scanBle.onBleScan(new BleDevice(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes()));
                            }
                        }
                    }
                }
            };

            // A null filter list reports every advertiser; the service check in onScanResult is
            // the only filter on this path.
            scanner.startScan(null, settingsBuilder.build(), callback);
            // Posted on the main looper, this timeout runs even after a match has already stopped
            // the scan. It stops the callback only while the adapter is still enabled.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (adapter.isEnabled()) {
                    scanner.stopScan(callback);
                }
            }, 15000);

        } else {
            if (SCAN_BROADCAST_RECEIVER) {
                startScanWithBroadReceiver();
            } else {
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                        // Only the first device in the list reaches scanBle; the break ends the
                        // loop after one pass, so an empty list notifies nothing.
                        if (scanResultList.size() > 0){
                            // 只处理第一个扫描到的设备
                            for (BleDevice scanResult : scanResultList) {
                                LogUtil.i("SunloginClient", "scanResult>>>>" + scanResult.getName()
                                        + "device>>>" + scanResult.getMac()+ "key>>>>" + scanResult.getKey() + "rssi"
                                        + scanResult.getRssi() + "deviceName" + parseDeviceName(scanResult.getScanRecord()) + "isConnected>>>"
                                        + BleManager.getInstance().isConnected(scanResult) + "uuids" +scanResult.getScanRecord());
                                if (scanBle != null) {
                                    scanBle.onBleScan(scanResult);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onLeScan(BleDevice bleDevice) {
                        super.onLeScan(bleDevice);
                        LogUtil.i("SunloginClient", "onLeScan>>>>" + bleDevice.getName()
                                + "device>>>" + bleDevice.getMac());
                    }

                    @Override
                    public void onScanning(BleDevice scanResult) {
                        LogUtil.i("SunloginClient", "onScanning>>>>" + scanResult.getName()
                                + "device>>>" + scanResult.getMac()+ "isConnected>>" + BleManager.getInstance().isConnected(scanResult));
                        // The first device reported cancels the scan, which then ends through
                        // onScanFinished, where the first listed device is handed on.
                        cancelScan();
                    }
                });
            }

        }
    }

    /**
     * Uses the application context from ContextHolder, so the receiver is not tied to any
     * activity; discovery results only reach the logging receiver above.
     */
    private static void startScanWithBroadReceiver() {
        //注册系统广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ContextHolder.getContext().registerReceiver(searchDevices, intentFilter);

        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public static boolean isUUProConnected() {
        return isUUProConnected;
    }

    public static void setUUProConnected(boolean uuProConnected) {
        isUUProConnected = uuProConnected;
    }

    public static BleDevice getConnectedBleDevice() {
        return mBleDevice;
    }

    public static void setConnectedBleDevice(BleDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    /**
     * Returns an empty string, not null, when no device is stored, so callers can compare or
     * concatenate the result without a null check.
     */
    public static String getConnectedBleDeviceMac() {
        return mBleDevice != null ? mBleDevice.getMac() : "";
    }

    /**
     * 判断蓝牙是否打开了
     * @return
     */
    public static boolean isEnableBluetooth() {
       return BleManager.getInstance().isBlueEnable();
    }

    /**
     * 打开手机蓝牙功能.
     * @param activity
     */
    public static void openBluetooth(Activity activity) {

        // Launched with startActivity, not for a result, so this code learns nothing about the
        // user's choice; callers can check isEnableBluetooth afterwards.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开位置信息设置.
     * @param activity
     */
    public static void openGps(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode;
        // checkGPSIsOpen can then test the outcome.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the GPS provider is checked, so location from the network provider alone reports false;
     * a missing LocationManager also yields false.
     */
    public static boolean checkGPSIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 断开当前BLE设备.
     * @param bleDevice
     */
    public static void disconnectBluetooth(BleDevice bleDevice) {
        // The flag is cleared before the disconnect request and whatever its outcome, so
        // isUUProConnected reads false from here on.
        isUUProConnected = false;
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * 连接BLE设备.
     * @param bleDevice
     */
    public static void connectBluetooth(BleDevice bleDevice, BleGattCallback callback) {
        // All connection events go to the caller's callback; nothing here touches the static
        // connection state.
        BleManager.getInstance().connect(bleDevice, callback);
    }

    public static void connectBluetooth(BleDevice bleDevice) {
        // The default callback only logs, apart from listing the services on success; it does not
        // set the connected flag or store the device.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                LogUtil.i("SunloginClient", "onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogUtil.i("SunloginClient", "onConnectFail>>>" + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtil.i("SunloginClient", "onConnectSuccess>>>" + status + "bleStatus>>>" +
                        BleManager.getInstance().isConnected(bleDevice));
                // On success the discovered services are enumerated for logging only.
                findBluetoothGattService(gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                LogUtil.i("SunloginClient", "onDisConnected>>>" + status);
            }

            @Override
            public void onReconnect() {
            }
        });
    }

    /**
     * 获取服务UUID和每个服务包含的特征值UUID
     * @param gatt
     */
    public static void findBluetoothGattService(BluetoothGatt gatt) {
        // Each property bit is tested on its own, so a characteristic with several properties, say
        // read plus notify, logs one line for each.
        List<BluetoothGattService> supportedGattServices = gatt.getServices();
        for (BluetoothGattService gattService : supportedGattServices)
        {
            UUID serviceUuid = gattService.getUuid();//服务的UUID

            LogUtil.i("SunloginClient", "uuid_service" + serviceUuid);
            List<BluetoothGattCharacteristic> gattCharacteristicList= gattService.getCharacteristics();
            for (BluetoothGattCharacteristic character : gattCharacteristicList) {
                UUID characteristicUuid = character.getUuid();//特征的UUID
                LogUtil.i("SunloginClient", "uuid_chara" + characteristicUuid );

                //获取特征属性
                final int characteristicProperty = character.getProperties();

                //读取属性
                if ((characteristicProperty & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    LogUtil.i("SunloginClient", "uuid_chara Read>>>>" + characteristicUuid );
                }
                //写出属性
                if ((characteristicProperty & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    LogUtil.i("SunloginClient", "Write >>>>" + characteristicUuid);
                }
                if ((characteristicProperty & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    LogUtil.i("SunloginClient", "Write No Response>>>>" + characteristicUuid );
                }
                //通知
                if ((characteristicProperty & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    LogUtil.i("SunloginClient", "Notify>>>>" + characteristicUuid );
                }
                //指示
                if ((characteristicProperty & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    LogUtil.i("SunloginClient", "Indicate>>>>" + characteristicUuid );
                }
            }
        }
    }


    /**
     * Returns true at the first service whose UUID equals the unique service constant. Only
     * service UUIDs are compared; no characteristic is checked. A GATT with no services returns
     * false.
     */
    public static boolean verifyUUProUniqueCharacteristic(BluetoothGatt gatt) {
        List<BluetoothGattService> supportedGattServices = gatt.getServices();
        for (BluetoothGattService gattService : supportedGattServices)
        {
            UUID serviceUuid = gattService.getUuid();//服务的UUID
            LogUtil.i("SunloginClient", "uuid_service" + serviceUuid);
            if (UUPRO_UNIQUE_SERVICE_UUID.equals(serviceUuid.toString())) {
                return true;
            }
        }

        return false;
    }




    /**
     * The service and characteristic UUID strings go to BleManager as given; no format check is
     * done here.
     */
    public static void openNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        BleManager.getInstance().notify(
                bleDevice, uuid_service, uuid_notify,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {

                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                    }

                });
    }

    /**
     * Takes the same service and characteristic pair that openNotify was called with.
     */
    public static void closeNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        BleManager.getInstance().stopNotify(bleDevice, uuid_service, uuid_notify);
    }

    /**
     * Works like openNotify but subscribes through indications, which the peer must acknowledge.
     */
    public static void openIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        BleManager.getInstance().indicate(
                bleDevice, uuid_service, uuid_indicate,
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {

                    }

                    @Override
                    public void onIndicateFailure(final BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                    }
                });
    }

    /**
     * Takes the same service and characteristic pair that openIndicate was called with.
     */
    public static void closeIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        BleManager.getInstance().stopIndicate(bleDevice, uuid_service, uuid_indicate);
    }

    /**
     * The read is asynchronous; its result arrives only in the callback, and this method returns
     * nothing.
     */
    public static void read(BleDevice bleDevice, String uuid_service, String uuid_read) {
        BleManager.getInstance().read(
                bleDevice,
                uuid_service,
                uuid_read,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(final byte[] data) {

                    }

                    @Override
                    public void onReadFailure(final BleException exception) {

                    }
                });
    }

    /**
     * The whole data array is handed to BleManager in one call; any splitting into packets is left
     * to the library.
     */
    public static void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte [] data) {
        BleManager.getInstance().write(
                bleDevice,
                uuid_service,
                uuid_write,
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                    }
                });
    }

    /**
     * The requested mtu is passed as is; the size the peer agrees to arrives only in the callback.
     */
    public static void setMTU(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {
            }
        });
    }

    /**
     * The RSSI value arrives only in the callback; this method returns nothing.
     */
    public static void readRssi(BleDevice bleDevice) {
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {
            @Override
            public void onRssiFailure(BleException exception) {
            }

            @Override
            public void onRssiSuccess(int rssi) {
            }
        });
    }

    /**
     * Returns null for a null or empty input, and a null element for any string that does not
     * split into five dash-separated groups. For example, "00001812-0000-1000-8000-00805f9b34fb"
     * has five groups and goes to UUID.fromString, while "1812" becomes null.
     */
    private static UUID[] formatUUIDs(String uuids[]) {
        UUID[] uuidArray = null;
        if (uuids != null && uuids.length > 0) {
            uuidArray = new UUID[uuids.length];
            for (int i = 0; i < uuids.length; i++) {
                String[] groups = uuids[i].split("-");
                if (groups.length != 5) {
                    uuidArray[i] = null;
                } else {
                    uuidArray[i] = UUID.fromString(uuids[i]);
                }
            }
        }
        return uuidArray;
    }



    /**
     * Walks the raw advertisement as length-type-data structures and returns the first short or
     * complete local name, or null if none is found. For example, bytes 02 01 06 06 09 'a' 'b' 'c'
     * 'd' 'e' hold a flags structure of length 2, then a name structure of length 6 that yields
     * "abcde".
     */
    private static String parseDeviceName(byte[] scanRecord) {

        if (scanRecord == null) {
            return null;
        }

        // Tries to parse the scan record. The first byte is the length of the
        // rest of the record (N), the second byte is the type of the record,
        // the remaining N-1 bytes depend on the type.
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        // A structure needs at least a length byte, a type byte and one data byte, so two or fewer
        // bytes left ends the walk.
        while (buffer.remaining() > 2) {
            // The length byte is unsigned.
            int length = buffer.get() & 0xFF;
            // A zero length marks padding at the end of the record.
            if (length == 0) break;

            byte type = buffer.get();
            // From here on, length counts only the data bytes after the type byte. A structure
            // longer than the rest of the record (cut short) ends the walk.
            length--;
            if (length > buffer.remaining()) break;
            switch (type) {
                // The single flags byte is read here; any bytes left over are skipped by the
                // position jump below.
                case 0x01: // Flags
                    buffer.get();
                    length -= 1;
                    break;
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        buffer.getInt();
                        length -= 4;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        buffer.getLong();
                        buffer.getLong();
                        length -= 16;
                    }
                    break;
                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    // The name bytes are decoded with the platform default charset and trimmed,
                    // which removes trailing spaces and NULs.
                    byte buf[] = new byte[length];
                    buffer.get(buf, 0, length);
                    return new String(buf).trim();
                case 0x14: // List of 16-bit service solicitation UUIDs
                    while (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                case 0x15: // List of 128-bit service solicitation UUIDs
                    while (length >= 16) {
                        buffer.getLong();
                        buffer.getLong();
                        length -= 16;
                    }
                    break;
                // Only the two-byte company identifier is read; the rest of the manufacturer data
                // is skipped below.
                case (byte) 0xFF: // Manufacturer specific data
                    if (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                default:
                    break;
            }

            // Moves past whatever the case above did not consume, so unknown types and partly read
            // structures still leave the buffer at the next length byte.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return null;
    }

    /**
     * 获取系统已匹配到的UUPro设备.
     *
     * @return
     */
    public static BluetoothDevice getSystemBondUUPro() {

        // Uses BleManager's adapter; a device without Bluetooth gives null.
        BluetoothAdapter bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter == null) return null;

        // Returns the first bonded device whose name matches the prefix; Set order is not defined,
        // so with several matching bonded devices the one returned is arbitrary.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices != null && devices.size() > 0)
        {
            for (BluetoothDevice device : devices) {
                if (isUUProDevice(device)){
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 获取系统已匹配列表含有连接状态到的UUPro设备.
     *
     * @return
     */
    public static BluetoothDevice getSystemConnectedUUPro() {

        // Checks two hidden platform methods by reflection: the adapter's overall connection state
        // first, then each bonded device's isConnected. Any reflection failure is caught, printed
        // and turned into null.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return null;

        try {
            Method getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod(
                    "getConnectionState", (Class[]) null);
            getConnectionStateMethod.setAccessible(true);
            int state = (int) getConnectionStateMethod.invoke(bluetoothAdapter, (Object[]) null);

            // Bonded devices are checked only when the adapter reports at least one connected
            // device.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : devices) {
                    if (device != null) {
                        Method isConnectedMethod = BluetoothDevice.class.
                                getDeclaredMethod("isConnected", (Class[]) null);
                        getConnectionStateMethod.setAccessible(true);
                        boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                        if (isConnected && isUUProDevice(device)) {
                            return device;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断指定的UUPro设备是否系统已连接.
     * @param device
     * @return
     */
    public static boolean isSystemConnectedUUPro(BluetoothDevice device) {

        // Same reflection approach as getSystemConnectedUUPro, but matched by address. A null
        // device throws a NullPointerException inside the try, which is caught and gives false.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return false;

        try {
            Method getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod(
                    "getConnectionState", (Class[]) null);
            getConnectionStateMethod.setAccessible(true);
            int state = (int) getConnectionStateMethod.invoke(bluetoothAdapter, (Object[]) null);

            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bondedDevice : devices) {
                    // Addresses are compared exactly; the device name is not checked here.
                    if (bondedDevice.getAddress().equals(device.getAddress())) {
                        Method isConnectedMethod = BluetoothDevice.class.
                                getDeclaredMethod("isConnected", (Class[]) null);
                        getConnectionStateMethod.setAccessible(true);
                        boolean isConnected = (boolean) isConnectedMethod.invoke(bondedDevice, (Object[]) null);
                        if (isConnected) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解除指定的UUPro设备系统匹配.
     * @param device
     */
    public static void removePairDevice(BluetoothDevice device) {

        // Unbonds only bonded devices that both match the name prefix and have the given address;
        // the loop does not stop at the first hit.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return;

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices != null && devices.size() > 0)
        {
            for (BluetoothDevice bondedDevice : devices) {
                if (bondedDevice != null) {
                    String address = bondedDevice.getAddress();
                    if (isUUProDevice(bondedDevice) && !TextUtils.isEmpty(address) && address.equals(device.getAddress())) {
                        //指定的UUPro删除匹配的
                        unPairDevice(bondedDevice);
                    }
                }
            }
        }
    }

    /**
     * Calls the hidden removeBond method by reflection; a failure is logged and swallowed, so
     * callers can't tell if the bond was removed.
     */
    private static void unPairDevice(BluetoothDevice device) {
        try {
            Method removeBond = device.getClass().getMethod("removeBond", (Class[]) null);
            removeBond.invoke(device, (Object[]) null);
        } catch (Exception e) {
            LogUtil.e("SunloginClient", "unPairDevice>>>" + e.getLocalizedMessage());
        }
    }

    /**
     * The write goes through BluetoothOperationUtil.modifyUUProMode with the caller's callback,
     * and BleManager's forbid-retry setting is turned on right after that call returns, not after
     * the write completes.
     */
    public static void changeUUProMode(byte[] data, BleWriteCallback bleWriteCallback) {
        BluetoothOperationUtil.modifyUUProMode(data,bleWriteCallback);
        BleManager.getInstance().forbidRetryConnected(true);
    }

    /**
     * The unbond step is skipped when no platform device is attached, but disconnecting all
     * devices and destroying the BleManager instance always follow.
     */
    public static void removePairAndDisconnect(BleDevice bleDevice) {
        if (bleDevice != null && bleDevice.getDevice() != null) {
            removePairDevice(bleDevice.getDevice());
        }

        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

}
