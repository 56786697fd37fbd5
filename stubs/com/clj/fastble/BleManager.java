// Stand-in for FastBle (com.clj.fastble) BleManager: scan, GATT connect/read/write/notify/indicate/MTU/RSSI on
// Android's Bluetooth API, callbacks on the main thread. Adds the app's own members: upgradeBleDevice flag,
// forbidRetryConnected switch, BleGattCallback.onReconnect and error 103 for Bluetooth off.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one BleManager for the app, which scans and keeps one Connection per MAC address. Each
 * Connection is the GATT callback for its link, and it hands every system event to the main thread
 * before it touches shared state. Each pending read, write, descriptor write, MTU or RSSI request
 * is stored by characteristic UUID or by key and gets a main-thread timer; whichever comes first,
 * the reply or the timeout, removes the entry and reports, and the other finds nothing and stops.
 * A link only counts as connected after service discovery succeeds. Failed links and links lost
 * after connecting are retried while reconnect count, flags and adapter state allow.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    /**
     * The connect timeout is fixed at 10 s here with no setter, whereas FastBle lets it be changed
     * with setConnectOverTime.
     */
    private static final long CONNECT_TIMEOUT = 10000;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean log;
    private int splitWriteNum = 20;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private volatile boolean upgradeBleDevice;
    private volatile boolean forbidRetryConnected;
    private ScanCallback scanCallback;
    private Runnable scanFinish;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Set while the device firmware is being updated: no automatic reconnect then. */
    public void upgradeBleDevice(boolean upgrading) {
        upgradeBleDevice = upgrading;
    }

    public boolean isUpgradeBleDevice() {
        return upgradeBleDevice;
    }

    /** Turns the automatic reconnect off (true) or back on. */
    public void forbidRetryConnected(boolean forbid) {
        forbidRetryConnected = forbid;
    }

    public boolean forbidRetryConnected() {
        return forbidRetryConnected;
    }

    private void log(String msg) {
        if (log) Log.d(TAG, msg);
    }

    private void post(Runnable r) {
        main.post(r);
    }

    // ---- scan ----

    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        // Only the service UUIDs, the timeout and the auto-connect flag of the scan rule are used
        // by this stub; the device name and MAC filters that a FastBle scan rule can carry are
        // never applied, so every device that advertises the listed services is reported.
        final UUID[] uuids = scanRule.getServiceUuids();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                post(() -> {
                    callback.onLeScan(device);
                    if (matches(result, uuids) && !found.containsKey(device.getMac())) {
                        found.put(device.getMac(), device);
                        callback.onScanning(device);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                cancelScan();
            }
        };
        scanFinish = new Runnable() {
            @Override
            public void run() {
                if (scanFinish != this) return;
                scanFinish = null;
                stopScanner();
                callback.onScanFinished(new ArrayList<>(found.values()));
            }
        };
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        post(() -> callback.onScanStarted(true));
        if (scanRule.getScanTimeOut() > 0) main.postDelayed(scanFinish, scanRule.getScanTimeOut());
    }

    private static boolean matches(ScanResult result, UUID[] uuids) {
        if (uuids == null || uuids.length == 0) return true;
        List<ParcelUuid> advertised = result.getScanRecord() != null ? result.getScanRecord().getServiceUuids() : null;
        if (advertised == null) return false;
        for (UUID uuid : uuids) {
            if (!advertised.contains(new ParcelUuid(uuid))) return false;
        }
        return true;
    }

    private void stopScanner() {
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            try {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (IllegalStateException e) {
                log("stopScan: " + e);
            }
        }
        scanCallback = null;
    }

    public void cancelScan() {
        final Runnable finish = scanFinish;
        if (finish != null) {
            main.removeCallbacks(finish);
            post(finish);
        }
    }

    // ---- connection ----

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (context == null) {
            fail(callback, bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "BleManager is not initialized"));
            return null;
        }
        if (!isBlueEnable()) {
            fail(callback, bleDevice, new BleException(BleException.ERROR_CODE_BLUETOOTH_OFF, "Bluetooth is not enabled"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            fail(callback, bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Not found device"));
            return null;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) old.close();
        Connection conn = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), conn);
        callback.onStartConnect();
        conn.open();
        return conn.gatt;
    }

    private void fail(BleGattCallback callback, BleDevice device, BleException e) {
        if (callback != null) post(() -> callback.onConnectFail(device, e));
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection conn = bleDevice != null ? connections.get(bleDevice.getMac()) : null;
        return conn != null && conn.connected;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection conn = bleDevice != null ? connections.get(bleDevice.getMac()) : null;
        if (conn == null) return;
        conn.active = true;
        if (conn.connected && conn.gatt != null) {
            conn.gatt.disconnect();
        } else {
            connections.remove(bleDevice.getMac());
            conn.close();
        }
    }

    public void disconnectAllDevice() {
        for (Connection conn : new ArrayList<>(connections.values())) {
            conn.active = true;
            if (conn.gatt != null) conn.gatt.disconnect();
            conn.close();
        }
        connections.clear();
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    private Connection ready(BleDevice bleDevice) {
        Connection conn = bleDevice != null ? connections.get(bleDevice.getMac()) : null;
        return conn != null && conn.connected && conn.gatt != null ? conn : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "This device is not connected");
    }

    private static BleException notFound(String service, String characteristic) {
        return new BleException(BleException.ERROR_CODE_OTHER, "Characteristic not found: " + service + "/" + characteristic);
    }

    private static BleException gattError(String what, int status) {
        return new BleException(BleException.ERROR_CODE_GATT, what + " failed, gatt status " + status);
    }

    private static BleException timeout() {
        return new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout");
    }

    private static BluetoothGattCharacteristic find(Connection conn, String service, String characteristic) {
        BluetoothGattService s = conn.gatt.getService(UUID.fromString(service));
        return s != null ? s.getCharacteristic(UUID.fromString(characteristic)) : null;
    }

    // ---- operations ----

    public void read(BleDevice bleDevice, String service, String characteristic, final BleReadCallback callback) {
        Connection conn = ready(bleDevice);
        BluetoothGattCharacteristic ch = conn != null ? find(conn, service, characteristic) : null;
        if (ch == null) {
            final BleException e = conn == null ? notConnected() : notFound(service, characteristic);
            post(() -> callback.onReadFailure(e));
            return;
        }
        final String key = "read:" + ch.getUuid();
        conn.reads.put(ch.getUuid(), callback);
        conn.arm(key, () -> {
            if (conn.reads.remove(ch.getUuid()) != null) callback.onReadFailure(timeout());
        });
        if (!conn.gatt.readCharacteristic(ch)) {
            conn.disarm(key);
            conn.reads.remove(ch.getUuid());
            post(() -> callback.onReadFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt readCharacteristic failed")));
        }
    }

    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        write(bleDevice, service, characteristic, data, true, callback);
    }

    /** With split, data longer than the split size goes out in packets, one write callback per packet. */
    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data, boolean split,
                      final BleWriteCallback callback) {
        Connection conn = ready(bleDevice);
        BluetoothGattCharacteristic ch = conn != null ? find(conn, service, characteristic) : null;
        if (ch == null || data == null || data.length == 0) {
            final BleException e = conn == null ? notConnected() : ch == null ? notFound(service, characteristic)
                    : new BleException(BleException.ERROR_CODE_OTHER, "data is empty");
            post(() -> callback.onWriteFailure(e));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = split ? splitWriteNum : data.length;
        for (int i = 0; i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        WriteJob job = new WriteJob(ch, packets, callback);
        conn.writes.put(ch.getUuid(), job);
        conn.writeNext(job);
    }

    public void notify(BleDevice bleDevice, String service, String characteristic, BleNotifyCallback callback) {
        subscribe(bleDevice, service, characteristic, callback, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void indicate(BleDevice bleDevice, String service, String characteristic, BleIndicateCallback callback) {
        subscribe(bleDevice, service, characteristic, callback, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public boolean stopNotify(BleDevice bleDevice, String service, String characteristic) {
        return unsubscribe(bleDevice, service, characteristic);
    }

    public boolean stopIndicate(BleDevice bleDevice, String service, String characteristic) {
        return unsubscribe(bleDevice, service, characteristic);
    }

    private void subscribe(BleDevice bleDevice, String service, String characteristic, final Object callback, byte[] value) {
        Connection conn = ready(bleDevice);
        BluetoothGattCharacteristic ch = conn != null ? find(conn, service, characteristic) : null;
        if (ch == null) {
            subscribed(callback, conn == null ? notConnected() : notFound(service, characteristic));
            return;
        }
        if (!conn.gatt.setCharacteristicNotification(ch, true)) {
            subscribed(callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification failed"));
            return;
        }
        conn.listeners.put(ch.getUuid(), callback);
        BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
        if (cccd == null) {
            subscribed(callback, null);
            return;
        }
        final String key = "cccd:" + ch.getUuid();
        conn.pendingCccd.put(ch.getUuid(), callback);
        conn.arm(key, () -> {
            if (conn.pendingCccd.remove(ch.getUuid()) != null) {
                conn.listeners.remove(ch.getUuid());
                subscribed(callback, timeout());
            }
        });
        if (!writeDescriptor(conn.gatt, cccd, value)) {
            conn.disarm(key);
            conn.pendingCccd.remove(ch.getUuid());
            conn.listeners.remove(ch.getUuid());
            subscribed(callback, new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor failed"));
        }
    }

    private void subscribed(final Object callback, final BleException e) {
        post(() -> {
            if (callback instanceof BleNotifyCallback) {
                if (e == null) ((BleNotifyCallback) callback).onNotifySuccess();
                else ((BleNotifyCallback) callback).onNotifyFailure(e);
            } else if (callback instanceof BleIndicateCallback) {
                if (e == null) ((BleIndicateCallback) callback).onIndicateSuccess();
                else ((BleIndicateCallback) callback).onIndicateFailure(e);
            }
        });
    }

    private boolean unsubscribe(BleDevice bleDevice, String service, String characteristic) {
        Connection conn = ready(bleDevice);
        BluetoothGattCharacteristic ch = conn != null ? find(conn, service, characteristic) : null;
        if (ch == null) return false;
        conn.listeners.remove(ch.getUuid());
        boolean ok = conn.gatt.setCharacteristicNotification(ch, false);
        BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
        if (ok && cccd != null) ok = writeDescriptor(conn.gatt, cccd, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return ok;
    }

    @SuppressWarnings("deprecation")
    private static boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        if (Build.VERSION.SDK_INT >= 33) return gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS;
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        final Connection conn = ready(bleDevice);
        if (conn == null || mtu < 23 || mtu > 512) {
            final BleException e = conn == null ? notConnected() : new BleException(BleException.ERROR_CODE_OTHER, "MTU must be 23..512");
            post(() -> callback.onSetMTUFailure(e));
            return;
        }
        conn.mtuCallback = callback;
        conn.arm("mtu", () -> {
            if (conn.mtuCallback != null) {
                conn.mtuCallback = null;
                callback.onSetMTUFailure(timeout());
            }
        });
        if (!conn.gatt.requestMtu(mtu)) {
            conn.disarm("mtu");
            conn.mtuCallback = null;
            post(() -> callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt requestMtu failed")));
        }
    }

    public void readRssi(BleDevice bleDevice, final BleRssiCallback callback) {
        final Connection conn = ready(bleDevice);
        if (conn == null) {
            post(() -> callback.onRssiFailure(notConnected()));
            return;
        }
        conn.rssiCallback = callback;
        conn.arm("rssi", () -> {
            if (conn.rssiCallback != null) {
                conn.rssiCallback = null;
                callback.onRssiFailure(timeout());
            }
        });
        if (!conn.gatt.readRemoteRssi()) {
            conn.disarm("rssi");
            conn.rssiCallback = null;
            post(() -> callback.onRssiFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt readRemoteRssi failed")));
        }
    }

    private static class WriteJob {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int sent;

        WriteJob(BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /** One device link: its gatt, its callbacks by characteristic, reconnect state. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleReadCallback> reads = new ConcurrentHashMap<>();
        final Map<UUID, WriteJob> writes = new ConcurrentHashMap<>();
        final Map<UUID, Object> listeners = new ConcurrentHashMap<>();
        final Map<UUID, Object> pendingCccd = new ConcurrentHashMap<>();
        final Map<String, Runnable> timers = new ConcurrentHashMap<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        volatile boolean active;
        BleMtuChangedCallback mtuCallback;
        BleRssiCallback rssiCallback;
        int retries;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            BluetoothDevice dev = device.getDevice();
            gatt = Build.VERSION.SDK_INT >= 23
                    ? dev.connectGatt(context, scanRule.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE)
                    : dev.connectGatt(context, scanRule.isAutoConnect(), this);
            if (gatt == null) {
                post(() -> connectFailed(new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed")));
                return;
            }
            arm("connect", () -> connectFailed(timeout()));
        }

        void arm(String key, Runnable onTimeout) {
            disarm(key);
            Runnable r = () -> {
                if (timers.remove(key) != null) onTimeout.run();
            };
            timers.put(key, r);
            main.postDelayed(r, key.equals("connect") ? CONNECT_TIMEOUT : operateTimeout);
        }

        void disarm(String key) {
            Runnable r = timers.remove(key);
            if (r != null) main.removeCallbacks(r);
        }

        boolean current(BluetoothGatt g) {
            return connections.get(device.getMac()) == this && gatt == g;
        }

        void close() {
            for (Runnable r : timers.values()) main.removeCallbacks(r);
            timers.clear();
            connected = false;
            if (gatt != null) gatt.close();
        }

        boolean mayRetry() {
            return !active && !forbidRetryConnected && !upgradeBleDevice && retries < reConnectCount && isBlueEnable();
        }

        /** Main thread. A failed attempt is retried while allowed, else reported. */
        void connectFailed(BleException e) {
            close();
            if (mayRetry()) {
                retry();
                return;
            }
            connections.remove(device.getMac(), this);
            callback.onConnectFail(device, e);
        }

        void retry() {
            retries++;
            log("reconnect " + retries + " to " + device.getMac());
            callback.onReconnect();
            main.postDelayed(() -> {
                if (connections.get(device.getMac()) == this && !active) open();
            }, reConnectInterval);
        }

        @SuppressWarnings("deprecation")
        void writeNext(WriteJob job) {
            byte[] packet = job.packets.get(job.sent);
            String key = "write:" + job.characteristic.getUuid();
            arm(key, () -> {
                if (writes.remove(job.characteristic.getUuid(), job)) job.callback.onWriteFailure(timeout());
            });
            boolean ok;
            if (Build.VERSION.SDK_INT >= 33) {
                ok = gatt.writeCharacteristic(job.characteristic, packet, job.characteristic.getWriteType()) == BluetoothGatt.GATT_SUCCESS;
            } else {
                job.characteristic.setValue(packet);
                ok = gatt.writeCharacteristic(job.characteristic);
            }
            if (!ok) {
                disarm(key);
                writes.remove(job.characteristic.getUuid(), job);
                post(() -> job.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic failed")));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(() -> {
                if (!current(g)) return;
                log("state " + newState + " status " + status + " " + device.getMac());
                if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                    if (!g.discoverServices()) connectFailed(gattError("discoverServices", status));
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!connected) {
                        connectFailed(gattError("connect", status));
                        return;
                    }
                    close();
                    callback.onDisConnected(active, device, g, status);
                    retries = 0;
                    if (mayRetry()) {
                        retry();
                    } else {
                        connections.remove(device.getMac(), this);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(() -> {
                if (!current(g) || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    connectFailed(gattError("discoverServices", status));
                    return;
                }
                disarm("connect");
                connected = true;
                retries = 0;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            final byte[] data = value != null ? value.clone() : null;
            post(() -> {
                disarm("read:" + ch.getUuid());
                BleReadCallback cb = reads.remove(ch.getUuid());
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onReadSuccess(data);
                else cb.onReadFailure(gattError("read", status));
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            post(() -> {
                disarm("write:" + ch.getUuid());
                WriteJob job = writes.get(ch.getUuid());
                if (job == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writes.remove(ch.getUuid(), job);
                    job.callback.onWriteFailure(gattError("write", status));
                    return;
                }
                byte[] packet = job.packets.get(job.sent++);
                if (job.sent >= job.packets.size()) writes.remove(ch.getUuid(), job);
                job.callback.onWriteSuccess(job.sent, job.packets.size(), packet);
                if (job.sent < job.packets.size() && writes.get(ch.getUuid()) == job && gatt != null) writeNext(job);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            final byte[] data = value != null ? value.clone() : null;
            post(() -> {
                Object cb = listeners.get(ch.getUuid());
                if (cb instanceof BleNotifyCallback) ((BleNotifyCallback) cb).onCharacteristicChanged(data);
                else if (cb instanceof BleIndicateCallback) ((BleIndicateCallback) cb).onCharacteristicChanged(data);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            post(() -> {
                disarm("cccd:" + uuid);
                Object cb = pendingCccd.remove(uuid);
                if (cb == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) listeners.remove(uuid);
                subscribed(cb, status == BluetoothGatt.GATT_SUCCESS ? null : gattError("writeDescriptor", status));
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            post(() -> {
                disarm("mtu");
                BleMtuChangedCallback cb = mtuCallback;
                mtuCallback = null;
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onMtuChanged(mtu);
                else cb.onSetMTUFailure(gattError("requestMtu", status));
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, final int rssi, final int status) {
            post(() -> {
                disarm("rssi");
                BleRssiCallback cb = rssiCallback;
                rssiCallback = null;
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onRssiSuccess(rssi);
                else cb.onRssiFailure(gattError("readRemoteRssi", status));
            });
        }
    }
}
