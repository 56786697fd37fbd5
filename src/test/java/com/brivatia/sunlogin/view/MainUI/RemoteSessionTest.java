/*
 * Plays controllers against the signed-in host by calling the shared RemoteClientJNI directly,
 * then checks how the main screen's request dialog and session list react. signIn stores both the
 * activity and the device code it shows, and every remoteAsk or remoteConnect call needs that
 * code, so signIn must run first in each test. Engine events reach the views through the main
 * looper, so tests call idle, idleFor or waitFor after each engine call before asserting. Teardown
 * logs out, detaches the model listener and clears the static fast-code request listener on
 * LocalSocketService, so the singletons start empty for the next test.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.answerCapture;
import static com.brivatia.sunlogin.Harness.captureScreen;
import static com.brivatia.sunlogin.Harness.capturePermit;
import static com.brivatia.sunlogin.Harness.hardwareEncoder;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Controllers (played by the engine stand-in) reaching the host, as the main screen shows and ends their sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class RemoteSessionTest {
    private static final String ACCESS = "open4321";
    /**
     * What getControlList returns when no session exists, compared as exact JSON text.
     */
    private static final String NO_SESSIONS = "{\"data\":[]}";
    private ApiServer server;
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();
    private Main main;
    private String code;

    @Before
    public void startServer() {
        server = Harness.serve(ApiServer.start(0));
        jni.logout();
    }

    @After
    public void stopServer() {
        jni.logout();
        new MainUIModel().removeListener(jni);
        // The listener is static, so it is set back to null or it would still point at this test's
        // screen.
        LocalSocketService.setOnFastCodeRequestListener(null);
        server.close();
    }

    /** Signs in to the main screen; the controller reads the device code off it. */
    private void signIn() throws Exception {
        main = Harness.signIn(server, "sessionuser1", "secret123", ACCESS);
        code = ((TextView) main.findViewById(R.id.fastcode)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper without moving the clock forward, so timed
        // steps such as countdowns need idleFor instead.
        shadowOf(getMainLooper()).idle();
    }

    private ListView list() {
        return main.findViewById(R.id.list);
    }

    private String row(int position) {
        // Reads a row's l_connect_ip text, which holds the controller's address and the session
        // kind on two lines.
        return ((TextView) list().getChildAt(position).findViewById(R.id.l_connect_ip)).getText().toString();
    }

    @Test
    public void requestWithoutPasswordIsAskedOnTheMainScreen() throws Exception {
        signIn();
        // A request without a password returns a positive index and shows a dialog titled with the
        // controller's name.
        assertTrue(jni.remoteAsk("192.0.2.5", code, "Ann", "file") > 0);
        idle();
        CustomDialog ask = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Ann", ((TextView) ask.findViewById(R.id.text_title)).getText().toString());
        assertEquals(main.getString(R.string.request_tips_info), ((TextView) ask.findViewById(R.id.text_message)).getText().toString());
        assertEquals("Accept", ((TextView) ask.findViewById(R.id.button_ok)).getText().toString());
        TextView reject = ask.findViewById(R.id.button_cancel);
        // The reject button counts down from REQUEST_SECONDS; after one second it shows one less.
        assertEquals("Reject(" + RemoteClientJNI.REQUEST_SECONDS + "s)", reject.getText().toString());
        idleFor(1000);
        assertEquals("Reject(" + (RemoteClientJNI.REQUEST_SECONDS - 1) + "s)", reject.getText().toString());
        // unanswered, the request lapses
        idleFor(RemoteClientJNI.REQUEST_SECONDS * 1000);
        assertFalse(ask.isShowing());
        // Accepting after the lapse adds no session, so an expired request cannot be revived.
        jni.acceptFastCodeRequest();
        assertEquals(NO_SESSIONS, jni.getControlList());

        assertTrue(jni.remoteAsk("192.0.2.6", code, "Bob", "file") > 0);
        idle();
        // The same dialog object is reused for the next request and shows the new controller's
        // name.
        assertTrue(ask.isShowing());
        assertEquals("Bob", ((TextView) ask.findViewById(R.id.text_title)).getText().toString());
        // Reject closes the dialog and likewise leaves nothing for a later accept to start.
        tap(reject);
        assertFalse(ask.isShowing());
        jni.acceptFastCodeRequest();
        assertEquals(NO_SESSIONS, jni.getControlList());
        assertEquals(0, list().getCount());

        assertTrue(jni.remoteAsk("192.0.2.7", code, "Cy", "file") > 0);
        idle();
        // Accept starts the session in the engine and adds a file-session row to the list.
        tap(ask.findViewById(R.id.button_ok));
        assertFalse(ask.isShowing());
        assertTrue(jni.getControlList().contains("192.0.2.7"));
        assertTrue(list().isShown());
        assertEquals("192.0.2.7\n" + main.getString(R.string.file_had_connected), row(0));
    }

    @Test
    public void sessionListShowsTheControllerAndEndsSessionsFromEitherSide() throws Exception {
        signIn();
        // The tips view shows while no one is connected and hides once the list has a session.
        View tips = main.findViewById(R.id.connected_tips);
        assertTrue(tips.isShown());
        jni.remoteConnect("192.0.2.7", code, ACCESS, "file");
        idle();
        assertTrue(list().isShown());
        assertFalse(tips.isShown());
        assertEquals("192.0.2.7\n" + main.getString(R.string.file_had_connected), row(0));

        // a long press offers disconnect; cancel keeps the session
        View item = list().getChildAt(0);
        View menu = item.findViewById(R.id.operation_view);
        assertFalse(menu.isShown());
        item.findViewById(R.id.item_view).performLongClick();
        assertTrue(menu.isShown());
        tap(item.findViewById(R.id.cancel));
        assertFalse(menu.isShown());
        assertTrue(jni.getControlList().contains("192.0.2.7"));
        item.findViewById(R.id.item_view).performLongClick();
        // Disconnect from the row's menu ends the session in the engine, hides the list and brings
        // the tips back.
        tap(item.findViewById(R.id.btnDisconnected));
        assertEquals(NO_SESSIONS, jni.getControlList());
        assertFalse(list().isShown());
        assertTrue(tips.isShown());

        // Ending the session from the controller's side, using the index remoteConnect returned,
        // updates the screen the same way.
        int index = jni.remoteConnect("192.0.2.8", code, ACCESS, "file");
        idle();
        assertEquals("192.0.2.8\n" + main.getString(R.string.file_had_connected), row(0));
        jni.remoteDisconnect(index);
        idle();
        assertFalse(list().isShown());
        assertTrue(tips.isShown());
    }

    @Test
    public void desktopCaptureIsAskedForThroughTheTranslucentScreen() throws Exception {
        // The harness sets up the hardware encoder before sign-in, because desktop sessions encode
        // the captured screen.
        hardwareEncoder();
        signIn();
        // The capture request is declined with RESULT_CANCELED. The host then shows the
        // reject_permission notice, keeps no session, and remoteReadFrame returns null for that
        // index.
        int refused = jni.remoteConnect("192.0.2.7", code, ACCESS, "desktop");
        answerCapture(captureScreen(), Activity.RESULT_CANCELED, null);
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof ConfirmDialog && notice.isShowing());
        assertEquals(main.getString(R.string.reject_permission), ((TextView) notice.findViewById(R.id.text_message)).getText().toString());
        assertEquals(NO_SESSIONS, jni.getControlList());
        assertNull(jni.remoteReadFrame(refused));
        assertFalse(list().isShown());

        int index = jni.remoteConnect("192.0.2.7", code, ACCESS, "desktop");
        List<String> projection = new CopyOnWriteArrayList<>();
        // Granting capture with RESULT_OK starts the projection, and the permit records its start
        // and stop calls in the list.
        answerCapture(captureScreen(), Activity.RESULT_OK, capturePermit(projection));
        assertTrue(projection.contains("start"));
        // the controller reads from the running encoder; Robolectric draws nothing into the capture, so no frame is queued
        assertArrayEquals(new byte[0], jni.remoteReadFrame(index));
        idle();
        assertEquals("192.0.2.7\n" + main.getString(R.string.desktop_had_connected), row(0));
        // with capture running, the app steps aside for the screen it shares
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // Moving to the back comes after a delay: not done at once, but done after one second.
        idleFor(1000);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // Disconnecting stops the projection, and later frame reads for the index return null.
        jni.remoteDisconnect(index);
        idle();
        assertNull(jni.remoteReadFrame(index));
        assertTrue(projection.contains("stop"));
        assertFalse(list().isShown());
    }

    @Test
    public void cameraSessionEndsWhenTheCameraFails() throws Exception {
        // One camera with default characteristics is registered, so the camera session has a
        // device to open.
        ShadowCameraManager camera = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        hardwareEncoder();
        signIn();
        int index = jni.remoteConnect("192.0.2.7", code, ACCESS, "camera");
        idle();
        assertEquals("192.0.2.7\n" + main.getString(R.string.camera_had_connected), row(0));
        // the camera is open and encoding; with nothing filmed here the controller gets the empty-frame mark
        assertArrayEquals(new byte[]{0x30}, jni.remoteReadFrame(index));

        // The simulated camera disconnect ends the session asynchronously. The test waits for the
        // list to hide before checking the engine and the frame reads.
        camera.triggerDisconnect();
        waitFor("the camera session to end", () -> !list().isShown());
        assertEquals(NO_SESSIONS, jni.getControlList());
        assertNull(jni.remoteReadFrame(index));
        assertTrue(main.findViewById(R.id.connected_tips).isShown());
    }
}
