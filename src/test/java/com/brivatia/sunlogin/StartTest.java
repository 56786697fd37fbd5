/*
 * Launches Main under Robolectric with a local ApiServer and checks which FragmentUI LocalManager
 * shows at each step, how many it holds and which views remain attached. The first three tests
 * follow real screens through Harness taps, back presses and looper time. The others push the
 * small Screen subclasses A, B and C to check the lifecycle order and back, backToFragment and
 * release-all behaviour against each Screen's recorded calls.
 */
package com.brivatia.sunlogin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.GuideUI;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.SplashUI;
import com.brivatia.sunlogin.view.UnLoginTipsUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.pressBack;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.idleFor;

/** Starts the app as the start command (StartApp) does and walks the first screens as a person would; LocalManager's stack rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class StartTest {
    /**
     * Started again before each test and closed after it, so no test sees another's accounts or
     * requests.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = Harness.serve(ApiServer.start(0));
        // the engine lives as long as the process: a fresh install starts with it signed out
        RemoteClientJNI.getInstance().logout();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void freshInstallShowsSplashGuideTipsAndLogin() {
        Main main = launch();
        FragmentUI splash = current(main);
        assertTrue(splash instanceof SplashUI);
        // Still the same splash at 1900 ms and the guide by 2100 ms places the splash's switch
        // between the two.
        idleFor(1900);
        assertSame(splash, current(main));
        idleFor(200);
        FragmentUI guide = current(main);
        assertTrue(guide instanceof GuideUI);
        // A count of 1 and a detached splash view show that the guide replaced the splash instead
        // of being stacked on it.
        assertEquals(1, main.getLocalManager().getFragmentUiCount());
        assertNull(splash.getView().getParent());

        // the start button shows only on the last of the three pages: swipe there, then tap it
        View start = main.findViewById(com.brivatia.auth.R.id.start);
        ViewPager pager = main.findViewById(R.id.guide_viewpager);
        // Each fake drag by minus the pager's width moves it one page: after the first drag the
        // current item is 1 and after the second it is 2, the last of three pages, and the start
        // button is checked as hidden before each drag.
        for (int page = 1; page <= 2; page++) {
            assertFalse(start.isShown());
            pager.beginFakeDrag();
            pager.fakeDragBy(-pager.getWidth());
            pager.endFakeDrag();
            assertEquals(page, pager.getCurrentItem());
        }
        tap(start);
        FragmentUI tips = current(main);
        assertTrue(tips instanceof UnLoginTipsUI);
        // The tips screen also replaces the guide, so the count stays 1 and the guide's view is
        // detached.
        assertEquals(1, main.getLocalManager().getFragmentUiCount());
        assertNull(guide.getView().getParent());

        tap(main.findViewById(R.id.btn_to_login));
        assertTrue(current(main) instanceof LoginUIView);
        // A count of 2 shows that login was pushed over the tips, whose view stays attached but is
        // not shown.
        assertEquals(2, main.getLocalManager().getFragmentUiCount());
        assertTrue(current(main).getView().isShown());
        assertFalse(tips.getView().isShown());

        // the login screen lies over the tips here, so back leads to them
        pressBack(main);
        // Back pops the login screen and shows the very same tips instance again, not a new one.
        assertSame(tips, current(main));
        assertTrue(tips.getView().isShown());
    }

    @Test
    public void backOnTheLoginScreenAsksToQuit() {
        // a later start: the guide was seen, so the splash leads straight to the login screen, the only one
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
        Main main = launch();
        idleFor(2100);
        assertTrue(current(main) instanceof LoginUIView);
        assertEquals(1, main.getLocalManager().getFragmentUiCount());

        pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        // The dialog's id is Main's positive/negative dialog id, so back opened it through the
        // managed-dialog path that ShadowManagedDialogs runs.
        assertEquals(Main.DIALOG_ID_POSITIVE_NEGATIVE, ((CustomDialog) dialog).getId());
        assertTrue(dialog.isShowing());
        assertEquals("Quit " + main.getString(R.string.sunlogin_app_name) + "?",
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());

        // Cancel only hides the dialog; the login screen stays current.
        tap(dialog.findViewById(R.id.button_cancel));
        assertFalse(dialog.isShowing());
        assertTrue(current(main) instanceof LoginUIView);
    }

    @Test
    public void signInSetsTheAccessPasswordAndShowsTheDeviceCode() throws Exception {
        Main main = Harness.signIn(server, "alice01", "secret123", "open4321");
        // After sign-in only the main screen is left on the stack.
        assertEquals(1, main.getLocalManager().getFragmentUiCount());

        String code = ConfigUtils.getHostInfo().getFastcode();
        // The nine-character code is shown in groups of three: a code such as 123456789 reads as
        // "123 456 789".
        assertEquals(9, code.length());
        assertEquals(code.substring(0, 3) + " " + code.substring(3, 6) + " " + code.substring(6),
                ((TextView) main.findViewById(R.id.fastcode)).getText().toString());
        String temporary = RemoteClientJNI.getInstance().getFastCodePassword();
        assertFalse(temporary.isEmpty());
        assertEquals(temporary, ((TextView) main.findViewById(R.id.fastcode_password)).getText().toString());
        // The access password is kept DES-encrypted under SAFE_ACCESS_PASSWORD; decrypting it must
        // give back the password typed at sign-in.
        assertEquals("open4321", DESUtils.getInstance().decryptDES(SPUtils.getString("SAFE_ACCESS_PASSWORD", "", main)));
    }

    /** A screen that notes its lifecycle: no first screen shows when it is resumed, and no code calls backToFragment yet. */
    public static class Screen extends FragmentUI {
        /**
         * Lifecycle calls are recorded in order, and the tests compare whole sequences, so an
         * extra or missing call fails them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
            // Records the k entry of the returned bundle, so a test can see both that a result
            // arrived and where it came in the order.
            calls.add("result " + data.getString("k"));
        }
    }

    public static class A extends Screen {
    }

    public static class B extends Screen {
    }

    public static class C extends Screen {
    }

    @Test
    public void backRevealsAndResumesTheCoveredScreen() {
        Main main = launch();
        // At launch the current screen is the splash, so A is pushed over it and the stack later
        // holds the splash and A.
        current(main).startFragment(A.class, null);
        A a = (A) current(main);
        a.startFragment(B.class, null, FragmentUI.ANIMATION_PUSH_IN_RIGHT);
        B b = (B) current(main);
        // While covered by B, A is paused and stopped but not destroyed.
        assertEquals(Arrays.asList("start", "resume", "pause", "stop"), a.calls);
        assertFalse(a.getView().isShown());

        pressBack(main);
        assertSame(a, current(main));
        assertEquals(2, main.getLocalManager().getFragmentUiCount());
        // Back restarts and resumes A, while B is paused, stopped and destroyed and its view is
        // removed from the container.
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "start", "resume"), a.calls);
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "destroy"), b.calls);
        assertNull(b.getView().getParent());
        assertTrue(a.getView().isShown());
    }

    @Test
    public void backToFragmentPopsDownToTheNamedScreen() {
        Main main = launch();
        current(main).startFragment(A.class, null);
        A a = (A) current(main);
        a.startFragment(B.class, null);
        B b = (B) current(main);
        b.startFragment(C.class, null);
        C c = (C) current(main);
        Bundle result = new Bundle();
        result.putString("k", "v");

        // B and C are both popped; A receives the result before its start and resume, and the
        // container keeps only the views of the splash and A.
        c.backToFragment(A.class, result);
        assertSame(a, current(main));
        assertEquals(2, main.getLocalManager().getFragmentUiCount());
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "result v", "start", "resume"), a.calls);
        assertTrue(b.calls.contains("destroy") && c.calls.contains("destroy"));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.app_main_content)).getChildCount());
    }

    @Test
    public void loginStartedWithReleaseAllClearsTheStackButStays() {
        Main main = launch();
        current(main).startFragment(A.class, null);
        A a = (A) current(main);
        // as MainUIView does on logout
        Bundle bundle = new Bundle();
        // These flags and the final true argument are what make this login clear the whole stack:
        // afterwards only the login screen remains, A is destroyed and the container holds only
        // login's view, while the activity stays open.
        bundle.putBoolean("RELEASE_ALL_FRAGMENT", true);
        bundle.putBoolean("IS_LOGOUT", true);
        a.startFragment(LoginUIView.class, bundle, FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM, true);
        assertTrue(current(main) instanceof LoginUIView);
        assertEquals(1, main.getLocalManager().getFragmentUiCount());
        assertTrue(a.calls.contains("destroy"));
        ViewGroup container = main.findViewById(R.id.app_main_content);
        assertEquals(1, container.getChildCount());
        assertSame(current(main).getView(), container.getChildAt(0));
        assertTrue(current(main).getView().isShown());
    }
}
