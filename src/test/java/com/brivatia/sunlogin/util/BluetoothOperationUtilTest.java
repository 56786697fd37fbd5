/*
 * Tests BluetoothOperationUtil and BluetoothConnectUtils on a device built from Robolectric's
 * Bluetooth shadows, recording every callback into events as a short string so a test can assert
 * the exact sequence. connect enables or disables the adapter and gives the device the standard
 * battery service and a writable UART characteristic. It then starts the app's connection,
 * simulates the link coming up when Bluetooth is on, and registers the device as the connected
 * one. Tests then send control packets, read the battery after the link drops, or feed the LE scan
 * by hand. tearDown stops the packet loop, clears the static flags and the connected device, and
 * idles the looper so nothing queued leaks into the next test.
 */
package com.brivatia.sunlogin.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.gattService;
import static com.brivatia.sunlogin.Harness.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FastBle replacement through BluetoothOperationUtil, on a GATT server made of Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothOperationUtilTest {
    /**
     * Ordered callback log, cleared between phases so each assertion sees only its own phase.
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothDevice device;
    /**
     * Set when connectGatt reaches the interceptor. A connect with Bluetooth off never sets it.
     */
    private BluetoothGatt gatt;

    @After
    public void tearDown() {
        // The packet loop's flag is static, so it is reset by hand as well as stopping the loop.
        BluetoothOperationUtil.stopLooperRequest();
        BluetoothOperationUtil.isStartLooper = false;
        BluetoothOperationUtil.saveUUProConnectedType(null);
        BluetoothConnectUtils.setConnectedBleDevice(null);
        BleManager.getInstance().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** Connects the app's way (BluetoothConnectUtils) to a device serving battery 87 % and the UART. */
    private BleDevice connect(boolean bluetoothOn) {
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        // With Bluetooth off the app's connect fails before any GATT link, which the lost-link
        // test sees as only "fail 103".
        shadowOf(adapter).setEnabled(bluetoothOn);
        device = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt s = shadowOf(g);
            // The battery characteristic is read-only with value 87. The UART characteristic is
            // write-only with no initial value.
            s.addDiscoverableService(gattService("180f", BluetoothGattCharacteristic.PROPERTY_READ, "2a19", new byte[]{87}));
            s.addDiscoverableService(gattService("6E400001-B5A3-F393-E0A9-E50E24DCCA9E", BluetoothGattCharacteristic.PROPERTY_WRITE,
                    "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", null));
        });
        BleDevice bleDevice = new BleDevice(device);
        BluetoothConnectUtils.connectBluetooth(bleDevice, new BleGattCallback() {
            public void onStartConnect() { events.add("start"); }
            public void onConnectFail(BleDevice d, BleException e) { events.add("fail " + e.getCode()); }
            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int status) { events.add("connected"); }
            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int status) { events.add("disconnected " + active); }
            public void onReconnect() { events.add("reconnect"); }
        });
        // The link is simulated only when Bluetooth is on, because with it off no GATT link is
        // opened.
        if (bluetoothOn) {
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
        shadowOf(getMainLooper()).idle();
        // Registered as the connected device even after a failed connect. A later connect call
        // replaces it.
        BluetoothConnectUtils.setConnectedBleDevice(bleDevice);
        return bleDevice;
    }

    private BleReadCallback reader() {
        return new BleReadCallback() {
            // Only the first byte of a read is logged, which is enough for the one-byte battery
            // level.
            public void onReadSuccess(byte[] data) { events.add("read " + data[0]); }
            public void onReadFailure(BleException e) { events.add("read failed " + e.getCode()); }
        };
    }

    private BleWriteCallback writer() {
        return new BleWriteCallback() {
            // Logs the packet index, the packet count and the length of the bytes just written, so
            // "wrote 1/1 8" is one 8-byte write.
            public void onWriteSuccess(int current, int total, byte[] justWrite) { events.add("wrote " + current + "/" + total + " " + justWrite.length); }
            public void onWriteFailure(BleException e) { events.add("write failed " + e.getCode()); }
        };
    }

    @Test
    public void writesControlPackets() {
        connect(true);
        assertEquals("[start, connected]", events.toString());
        events.clear();

        // The battery read is UUProTest's (the connected screen).
        BluetoothOperationUtil.sendUUProKeyCodeEvent(0x1d, true, writer());
        shadowOf(getMainLooper()).idle();
        assertEquals("[wrote 1/1 8]", events.toString());
        assertArrayEquals(new byte[]{(byte) 0xaa, 4, 1, 3, 0, 0, 0x1d, 0x25}, shadowOf(gatt).getLatestWrittenBytes());

        // Relative moves are queued; the fifth sends all five (5 x 9 bytes) in one write, and the
        // two that follow before its callback go with the next tick.
        BluetoothOperationUtil.saveUUProConnectedType(BluetoothOperationUtil.UU_PRO_USE_RELATIVE_MODE);
        // Seven moves are queued. The fifth sends five 9-byte packets in one 45-byte write, so
        // indexes 36 to 44 hold the fifth packet. The sixth and seventh wait for the next tick.
        for (int i = 0; i < 7; i++) {
            BluetoothOperationUtil.sendUUProEvent(1, -1, false, true, true, writer());
        }
        shadowOf(getMainLooper()).idle();
        byte[] batch = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(45, batch.length);
        assertArrayEquals(new byte[]{(byte) 0xaa, 2, 1, 4, 0, 1, -1, -1, 6}, Arrays.copyOfRange(batch, 36, 45));
        // Advancing the clock 50 ms lets that tick send the two remaining moves, 2 x 9 = 18 bytes.
        idleFor(50);
        assertEquals(18, shadowOf(gatt).getLatestWrittenBytes().length);
    }

    @Test
    public void bluetoothOffAndLostLinkAreReported() {
        connect(false);
        assertEquals("[fail 103]", events.toString());
        events.clear();

        connect(true);
        events.clear();
        // The link drop is not started by the app, so it reports "disconnected false" followed by
        // a reconnect. The battery read afterwards fails with 102, and the GATT handle ends up
        // closed.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(getMainLooper()).idle();
        BluetoothOperationUtil.getUUProElectricity(reader());
        shadowOf(getMainLooper()).idle();
        assertEquals("[disconnected false, reconnect, read failed 102]", events.toString());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void systemScanHandsOverTheAccessoryAndEnds() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<BleDevice> found = new ArrayList<>();
        // Each device the scan accepts is added to found.
        BluetoothConnectUtils.startScan(found::add);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The scanner holds exactly one callback, and the test feeds results to it by hand.
        ScanCallback scan = scanner.getScanCallbacks().iterator().next();
        // Nearby: an advertiser without a record, one whose name is cut short, then the accessory
        // (HID and battery services, name "UUPro").
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("C0:11:22:33:44:01"), null, -70, 0));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(adapter, "C0:11:22:33:44:02", 2, 1, 6, 9, 9, 'T', 'V'));
        assertTrue(found.isEmpty());
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                advert(adapter, "C0:11:22:33:44:55", 2, 1, 6, 5, 3, 0x12, 0x18, 0x0f, 0x18, 6, 9, 'U', 'U', 'P', 'r', 'o'));
        assertEquals("C0:11:22:33:44:55", found.get(0).getMac());
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // With no accessory nearby, the scan ends after 15 s.
        BluetoothConnectUtils.startScan(found::add);
        idleFor(15000);
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    /**
     * Takes the record as ints and chars so the bytes can be written without casts, then parses
     * them with ScanRecord.parseFromBytes into a result with RSSI -60.
     */
    private static ScanResult advert(BluetoothAdapter adapter, String mac, int... record) {
        byte[] bytes = new byte[record.length];
        for (int i = 0; i < record.length; i++) {
            bytes[i] = (byte) record[i];
        }
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), -60, 0);
    }
}
