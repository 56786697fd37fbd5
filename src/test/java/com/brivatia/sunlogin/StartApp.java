/*
 * start() builds Main with setup(), which runs the activity through create, start and resume, then
 * calls show before and after advancing the main looper; the server is closed in finally even if a
 * step throws. show measures and lays out the decor view at a fixed 480 by 800, gathers its texts
 * depth-first through collect, draws it onto a bitmap and saves it.
 */
package com.brivatia.sunlogin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the API stand-in server on a free local port, points the app at
 * it and launches the app in Robolectric as Android does, the Application from the manifest, then the
 * launcher activity. It prints the texts of the visible screen and writes a PNG of it, first at launch
 * and again after the splash's 2 s. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = Harness.serve(ApiServer.start(0));
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            show(main, "launch");
            // 2500 ms covers the splash's 2 s switch with some margin, so the second picture shows
            // the screen that follows it.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
            show(main, "after-splash");
        } finally {
            server.close();
        }
    }

    /** Prints the visible texts of the current screen and writes it to target/start-NAME.png. */
    public static List<String> show(Main main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // No real window lays this view out, so without measure and layout the views would have no
        // size and nothing would be drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        File png = new File("target/start-" + name + ".png").getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is painted white to give the picture an
        // opaque background.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen name comes from the class of LocalManager's current UI, not from the views.
        String screen = main.getLocalManager().getCurrentUI().getClass().getSimpleName();
        System.out.println("[" + name + "] screen " + screen + ": " + texts);
        System.out.println("[" + name + "] picture: " + png);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so the children of an
        // INVISIBLE or GONE parent are never listed; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
