/*
 * Robolectric tests of work the app does outside its screens. setUp starts a new ApiServer through
 * Harness.serve, logs the shared JNI client out and clears the static WakeupReceiver, so each test
 * begins without an earlier test's receiver. tearDown logs out and closes the server. The first
 * test finds the keepalive alarm, checks how it is scheduled and fires it with the server gone.
 * The second flips the screen state and checks the wake lock and the Wi-Fi lock count.
 */
package com.brivatia.sunlogin;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.KeepaliveReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs beside the screens: the keepalive alarm and the wake locks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve(ApiServer.start(0));
        // RemoteClientJNI is one shared instance, so logging out first keeps an earlier test's
        // session from carrying over.
        jni.logout();
        Harness.freshWakeupReceiver();
    }

    @After
    public void tearDown() {
        jni.logout();
        server.close();
    }

    @Test
    public void keepaliveAlarmSendsTheHeartbeat() throws Exception {
        Main main = Harness.signIn(server, "keeper2", "secret123", "open4321");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Other alarms may be scheduled, so the one whose PendingIntent targets KeepaliveReceiver
        // is picked. get() fails the test if there is none.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> KeepaliveReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(60_000, alarm.getIntervalMs());

        // the server went away: the heartbeat finds it and the main screen shows the reconnecting
        server.close();
        // fireAlarm sends the alarm's PendingIntent, so KeepaliveReceiver runs against the closed
        // server.
        alarms.fireAlarm(alarm);
        View loading = main.findViewById(R.id.layout_loading);
        waitFor("reconnecting", loading::isShown);
        assertEquals(main.getString(R.string.CONNECT_SERVER), ((TextView) main.findViewById(R.id.tv_loading)).getText().toString());
        // The test expects logon status 3 after the failed heartbeat.
        assertEquals(3, jni.getLogonStatus());
    }

    @Test
    public void locksHeldOnlyWhileTheScreenIsOffWithAControllerConnected() throws Exception {
        Harness.signIn(server, "waker3", "secret123", "open4321");
        // The most recently created wake lock; the tag check confirms it is the app's own.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("SunloginWakeLockTag", shadowOf(wakeLock).getTag());
        WifiManager wifi = app.getSystemService(WifiManager.class);

        // Screen off with no controller connected must leave the lock released.
        screen(false);
        assertFalse(wakeLock.isHeld());
        screen(true);
        // A controller connects on the file channel; a positive index means the connection was
        // accepted.
        int index = jni.remoteConnect("10.0.0.7", ConfigUtils.getHostInfo().getFastcode(), jni.getFastCodePassword(), "file");
        assertTrue(index > 0);
        // Runs the work posted for the new connection before the lock is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(wakeLock.isHeld());

        // Screen off with a connection up must hold both the wake lock and one Wi-Fi lock, and
        // screen on must release both.
        screen(false);
        assertTrue(wakeLock.isHeld());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        screen(true);
        assertFalse(wakeLock.isHeld());
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    /**
     * Sets the shadow's interactive flag before the broadcast, so code that asks PowerManager
     * agrees with it. Then it runs whatever the receivers posted.
     */
    private void screen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
    }
}
