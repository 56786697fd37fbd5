/*
 * Static helpers shared by the Robolectric tests, keeping process-wide state in static fields. A
 * static initializer tees System.out into PRINTED so that codeSentTo can parse the codes the
 * server prints. serve resets that buffer and must come before any code is read. UI helpers click,
 * send keys or touch, then idle the main looper; waitFor, await and value poll that looper for up
 * to 10 s. Other helpers set up shadows for capture, codecs, network, storage and Bluetooth, or
 * reset singletons by reflection.
 */
package com.brivatia.sunlogin;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.activity.TranslucentActivity;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.BlackScreenConnService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.throwable.RxThrowable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the API stand-in server the app is pointed at, the app launched and used as a person does, and waiting for what the app posts to the main thread. */
public final class Harness {
    /**
     * One OkHttpClient shared by every post call.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** What the process prints: the API stand-in prints there the SMS and voice codes it "sends". */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    /** How many codes each phone has been given by codeSentTo. */
    private static final Map<String, Integer> CODES_READ = new HashMap<>();

    static {
        // Keeps the real stdout, so every byte is still echoed to the console as well as stored.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // ByteArrayOutputStream.write is synchronized on the stream, and the readers lock
                // PRINTED too, so appends and scans exclude each other.
                PRINTED.write(b);
                stdout.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                PRINTED.write(b, off, len);
                stdout.write(b, off, len);
            }
        }, true));
    }

    private Harness() {
    }

    /** Points the app at the server; the codes that an earlier server printed count no more. */
    public static ApiServer serve(ApiServer server) {
        // Takes the same lock as the scan in codeSentTo, so a reset cannot land in the middle of a
        // scan.
        synchronized (PRINTED) {
            PRINTED.reset();
            CODES_READ.clear();
        }
        SunloginApplication.setSlapi(server.baseUrl());
        // Returns the same server, so a call can wrap ApiServer.start directly.
        return server;
    }

    /** The last code that the API stand-in printed as sent to the phone since the one given before; waits for it. */
    public static String codeSentTo(String phone) {
        // Pattern.quote stops characters such as + in the phone number from acting as regex
        // syntax.
        Pattern sent = Pattern.compile("code for " + Pattern.quote(phone) + ": (\\d+)");
        List<String> codes = new ArrayList<>();
        waitFor("a code sent to " + phone, () -> {
            // Every poll rescans the whole buffer, so the list is rebuilt rather than appended to.
            codes.clear();
            synchronized (PRINTED) {
                for (Matcher m = sent.matcher(PRINTED.toString()); m.find(); ) {
                    codes.add(m.group(1));
                }
            }
            // Done when more codes exist than were already handed out. For example, with
            // CODES_READ at 1 and two matches, the second code is new.
            return codes.size() > CODES_READ.getOrDefault(phone, 0);
        });
        // Records the count so that the next call waits for a further code. The last match is the
        // newest.
        CODES_READ.put(phone, codes.size());
        return codes.get(codes.size() - 1);
    }

    /** A form POST as another client (a phone, a controller) sends it; gives the reply body. */
    public static String post(ApiServer server, String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv alternates names and values; an odd length throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        // try-with-resources closes the response and releases its connection.
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + path).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    /** Registers an account by e-mail. */
    public static void register(ApiServer server, String account, String password) throws IOException {
        String reply = post(server, "/api/register/email", "account", account, "email", account + "@mail.example", "password", password);
        // The check is a text match on error code 0, and the reply becomes the failure message.
        assertTrue(reply, reply.contains("<error_code>0<"));
    }

    /** Runs the main looper (NoHttp and the engine stand-in deliver there) until done holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        // The limit is in real time because replies come from other threads. The looper only runs
        // what has already been posted.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs everything already posted to the main looper, then tests the condition.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping gives the background threads time to post before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Subscribes and waits until the stream ends. */
    public static <T> TestSubscriber<T> await(Flowable<T> flowable) {
        // test() subscribes at once; isTerminated turns true on either completion or error.
        TestSubscriber<T> ts = flowable.test();
        waitFor("the reply", ts::isTerminated);
        return ts;
    }

    /** The one value of a stream that completes. */
    public static <T> T value(Flowable<T> flowable) {
        // assertComplete fails the test on an error, and get(0) throws if the stream completed
        // with no value.
        return await(flowable).assertComplete().values().get(0);
    }

    /** The one error of a stream that fails with an RxThrowable. */
    public static RxThrowable error(Flowable<?> flowable) {
        TestSubscriber<?> ts = await(flowable);
        ts.assertError(RxThrowable.class);
        return (RxThrowable) ts.errors().get(0);
    }

    /** Launches the app as Android does: the launcher activity Main. */
    public static Main launch() {
        // setup drives the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The screen on top of Main's stack. */
    public static FragmentUI current(Main main) {
        return main.getLocalManager().getCurrentUI();
    }

    /** Lets the main thread's clock run on. */
    public static void idleFor(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view on the screen, and lets the main thread run what it posted. */
    public static void tap(View view) {
        // Refuses to click a view that is not shown, as a person could not either.
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Presses the back key. */
    public static void pressBack(Main main) {
        // Sends a full press, down then up, so handlers that act on either edge see it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /** A returning user (guide seen, privacy policy agreed) registers the account, starts the app and logs in: gives Main on the main screen. */
    public static Main signIn(ApiServer server, String account, String password, String accessPassword) throws IOException {
        register(server, account, password);
        return logIn(returningStart(), account, password, accessPassword);
    }

    /** On the login screen: signs in with the account and password and sets the access password; gives Main on the main screen. */
    public static Main logIn(Main main, String account, String password, String accessPassword) {
        // The current screen must be the login screen; its fields are filled by id.
        View login = current(main).getView();
        ((EditText) login.findViewById(R.id.editUsername)).setText(account);
        ((EditText) login.findViewById(R.id.editlogin_psw)).setText(password);
        tap(login.findViewById(R.id.accountLogin));
        // The login answer arrives asynchronously, hence the wait for the access password screen.
        waitFor("the access password screen", () -> current(main) instanceof AccessPwdVerifyUI);
        View setPassword = current(main).getView();
        // setupButton is tapped before the field is filled and save after it. The final check
        // expects save to reach the main screen without further waiting.
        tap(setPassword.findViewById(R.id.setupButton));
        ((EditText) setPassword.findViewById(R.id.accessPwdEdit)).setText(accessPassword);
        tap(setPassword.findViewById(R.id.save));
        assertTrue(current(main) instanceof MainUIView);
        return main;
    }

    /** A returning user (guide seen, privacy policy agreed) starts the app: gives Main past the splash's 2 s. */
    public static Main returningStart() {
        // Both flags are written before launch so the starting app finds them.
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, RuntimeEnvironment.getApplication());
        Main main = launch();
        // 2100 ms moves the looper clock just past the 2 s splash delay.
        idleFor(2100);
        return main;
    }

    /** The view with the id on the current screen. */
    public static <T extends View> T view(Main main, int id) {
        return current(main).getView().findViewById(id);
    }

    /** The text of the view with the id on the current screen. */
    public static String text(Main main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** The text of the app's last toast (its own view), or "" when none showed. */
    public static String toast() {
        // Runs posted work first, so a toast posted by the last action is counted.
        shadowOf(getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // The text comes from the toast's own layout by R.id.toast_text; a missing toast gives "".
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** A finger's tap, down and up in the middle: the pressed state that switches act on, which performClick does not give. */
    public static void touch(View view) {
        assertTrue("not on screen: " + view, view.isShown());
        // Both events share one down time, with the up stamped 50 ms later, so they form one
        // gesture.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(ViewConfiguration.getPressedStateDuration()); // the click, then the press ends
    }

    /** Opens the main screen's side menu: Robolectric draws no frames, so the window is drawn while the drawer slides in. */
    public static void openMenu(Main main) {
        tap(main.findViewById(R.id.menu_button));
        // A 1x1 bitmap is enough, since only the drawing pass matters, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms run 640 ms of looper time, each followed by a draw of the whole
        // window.
        for (int frame = 0; frame < 40; frame++) {
            idleFor(16);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Opens the side menu and taps the item: gives the view of the screen of the given type that it opened. */
    public static View menu(Main main, int item, Class<? extends FragmentUI> screen) {
        openMenu(main);
        tap(main.findViewById(item));
        // Fails when the tap opened another screen type or nothing at all.
        assertTrue("not opened: " + screen.getSimpleName(), screen.isInstance(current(main)));
        return current(main).getView();
    }

    /** The intent of the request for a result that matches, passing over others in Robolectric's one list for the app; fails without one. */
    public static Intent startedForResult(Activity activity, Predicate<Intent> which) {
        IntentForResult request;
        do {
            // Each call consumes the next recorded request, so skipped ones are gone for later
            // callers. Null means the list ran out.
            request = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("no matching request for a result was started", request);
        } while (!which.test(request.intent));
        return request.intent;
    }

    /** The phone's hardware H.264 encoder; without one the capture falls back to x264. */
    public static void hardwareEncoder() {
        // Adds one AVC encoder to Robolectric's codec list, with YUV420 semi-planar input and a
        // 1920x1080 video format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
    }

    /** The TranslucentActivity that the engine started to ask for screen capture (other started screens passed over), set up. */
    public static TranslucentActivity captureScreen() {
        ComponentName translucent = new ComponentName(RuntimeEnvironment.getApplication(), TranslucentActivity.class);
        Intent started;
        do {
            // Consumes the application's started intents until one targets TranslucentActivity.
            // Null means none is left.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no capture screen started", started);
        } while (!translucent.equals(started.getComponent()));
        // Builds the screen from the matching intent, so it sees that intent's extras.
        return Robolectric.buildActivity(TranslucentActivity.class, started).setup().get();
    }

    /** The user's answer to the system's capture request that the screen put up (asserted asked for); the screen then closes. */
    public static void answerCapture(TranslucentActivity screen, int result, Intent data) {
        // The capture intent is built only for comparison. filterEquals matches action, data,
        // type, class and categories, not extras.
        Intent capture = screen.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // Delivers the result as onActivityResult for that request, then expects the screen to
        // finish.
        shadowOf(screen).receiveResult(startedForResult(screen, capture::filterEquals), result, data);
        assertTrue(screen.isFinishing());
    }

    /** The system's answer when the user allows capture: a projection token, which notes the calls it gets. */
    public static Intent capturePermit(List<String> calls) {
        Binder token = new Binder();
        // A dynamic proxy implements IMediaProjection. Every call's name goes into calls, asBinder
        // returns the token, and other methods return a default by return type.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    if (m.getName().equals("asBinder")) {
                        return token;
                    }
                    // Primitive returns need a non-null default, because a null for a boolean or
                    // int would throw when unboxed.
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so in-process
        // code that unwraps the binder gets it back.
        token.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** The user allows the screen capture that a desktop session asked for. */
    public static void grantCapture() {
        // The list of projection calls is discarded here.
        answerCapture(captureScreen(), Activity.RESULT_OK, capturePermit(new ArrayList<>()));
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the steps with the phone off its network, then puts the network back. */
    public static void offline(Runnable steps) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Remembers the current network for restoring later. Setting null makes
        // getActiveNetworkInfo report none.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            steps.run();
        } finally {
            // Runs in finally, so the network comes back even when a step fails an assertion.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** A played Bluetooth device's GATT service with characteristics given as uuid, value pairs (a 4-digit uuid is a standard one). */
    public static BluetoothGattService gattService(String uuid, int properties, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // characteristics alternates a uuid String and a byte[] value. Every characteristic gets
        // the same properties and permissions 0, and a wrong type throws ClassCastException.
        for (int i = 0; i < characteristics.length; i += 2) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid((String) characteristics[i]), properties, 0);
            c.setValue((byte[]) characteristics[i + 1]);
            service.addCharacteristic(c);
        }
        return service;
    }

    private static UUID uuid(String id) {
        // A four-character id becomes "0000" + id + the fixed suffix. Anything else must already
        // be a full UUID string, or fromString throws.
        return UUID.fromString(id.length() == 4 ? "0000" + id + "-0000-1000-8000-00805f9b34fb" : id);
    }

    /** A phone with shared storage (the security screen asks Environment.isExternalStorageManager). */
    public static void sharedStorage() {
        ShadowEnvironment.addExternalDir("emulated");
    }

    /** Sets a static field, such as a singleton, which Robolectric keeps between the tests of one JVM. */
    public static void setStatic(Class<?> owner, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones. The
        // null target requires a static field.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A new process has no WakeupReceiver yet; an earlier test's one is registered with that test's application. */
    public static void freshWakeupReceiver() throws Exception {
        setStatic(WakeupReceiver.class, "instance", null);
    }

    /** BlackScreenManager (built by this or an earlier test) connected, as Android does, to a new BlackScreenConnService: gives it. */
    public static BlackScreenConnService connectMaskService() throws Exception {
        // setupService creates the service, and its binder is then answered for any bindService
        // naming this component.
        BlackScreenConnService service = Robolectric.setupService(BlackScreenConnService.class);
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), BlackScreenConnService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(null));
        BlackScreenManager manager = BlackScreenManager.getInstance();
        // getInstance may start a bind, and idling lets that bind run.
        shadowOf(getMainLooper()).idle();
        // The manager's private ServiceConnection is then called directly with a fresh binder, so
        // the manager holds this service whether or not its own bind was answered.
        Field connection = BlackScreenManager.class.getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(manager)).onServiceConnected(name, service.onBind(null));
        return service;
    }
}
