/*
 * Inflates every layout file under the app's theme in a Robolectric activity and records the ids
 * found in each inflated tree. It then scans every main Java source for R.layout references and
 * checks each findViewById id against the union of ids from the layouts that file names. The
 * layout pass must run first, because it fills the id map the source pass reads. Failures from
 * both passes go into one string, so the final assertion lists them all.
 */
package com.brivatia.sunlogin;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brivatia.sunlogin.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Group 1 is the layout name. The lookbehind rejects a match joined to a longer identifier or
     * a qualified name such as other.R.layout.x, while the two package prefixes are allowed as
     * part of the match.
     */
    private static final Pattern LAYOUT = Pattern.compile("(?<![\\w.])(?:com\\.brivatia\\.(?:auth|sunlogin\\.service)\\.)?R\\.layout\\.(\\w+)");
    /**
     * Matches only a direct findViewById call on an R.id constant, optionally qualified by the
     * same packages; lookups through variables or other helpers are not seen.
     */
    private static final Pattern LOOKUP = Pattern.compile("findViewById\\(\\s*(?:com\\.brivatia\\.(?:auth|sunlogin\\.service)\\.)?R\\.id\\.(\\w+)\\s*\\)");

    /**
     * Applied to the text just before a lookup and anchored at its end, it captures the name
     * assigned by a statement with no semicolon or brace between the assignment and the lookup;
     * for example, "btn = (Button) " gives btn.
     */
    private static final Pattern ASSIGNED = Pattern.compile("(\\w+)\\s*=[^=;{}]*$");

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that inflation in the test resolves the
            // app's theme attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** Every layout inflates under the app's theme, and every file finds the ids it looks up in the layouts it inflates. */
    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        StringBuilder fails = new StringBuilder();
        Map<String, Set<Integer>> idsOf = new HashMap<>();
        String[] files = new File("src/main/res/layout").list();
        // Pins the size of the layout folder: adding or removing a layout file fails here until
        // the number is changed.
        assertEquals(67, files.length);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // Resolves the resource id by reflection on R.layout, using the file name without
                // .xml; a name with no field throws and is recorded as a failure. The FrameLayout
                // parent supplies layout params without attaching the view.
                View view = LayoutInflater.from(host).inflate(R.layout.class.getField(name).getInt(null),
                        new FrameLayout(host), false);
                // Measuring and laying out at an exact 480x800 means errors that only appear
                // during measure or layout also count as failures.
                view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 480, 800);
                Set<Integer> ids = new HashSet<>();
                // A layout that failed never enters the map, so a source that names only failed
                // layouts is skipped below instead of reporting every one of its ids.
                collectIds(view, ids);
                idsOf.put(name, ids);
            } catch (Throwable t) {
                // Catching Throwable keeps one broken layout from stopping the loop; the cause is
                // appended because inflation errors usually wrap the real error.
                fails.append(name).append(": ").append(t).append(t.getCause() != null ? " / " + t.getCause() : "").append('\n');
            }
        }
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        int checked = 0;
        for (Path source : sources) {
            String code = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
            Set<Integer> inflated = new HashSet<>();
            boolean own = false;
            for (Matcher m = LAYOUT.matcher(code); m.find(); ) {
                // own becomes true once any referenced layout has inflated; a referenced name
                // missing from the map adds an empty set.
                own |= idsOf.containsKey(m.group(1));
                inflated.addAll(idsOf.getOrDefault(m.group(1), new HashSet<>()));
            }
            if (!own) {
                continue;
            }
            // checked is incremented in the loop update, so lookups skipped for a null check are
            // counted too.
            for (Matcher m = LOOKUP.matcher(code); m.find(); checked++) {
                // a view the code null-checks right after the lookup may be missing (FragmentUI's header buttons)
                Matcher var = ASSIGNED.matcher(code.substring(Math.max(0, m.start() - 200), m.start()));
                String next = code.substring(m.end(), Math.min(code.length(), m.end() + 120));
                if (var.find() && (next.contains(var.group(1) + " != null") || next.contains("null != " + var.group(1)))) {
                    continue;
                }
                // An id with no field in R.id makes getField throw, which fails the whole test
                // instead of adding a line to fails.
                if (!inflated.contains(R.id.class.getField(m.group(1)).getInt(null))) {
                    fails.append(source.getFileName()).append(": no view R.id.").append(m.group(1)).append(" in its layouts\n");
                }
            }
        }
        // Guards against the patterns matching nothing, which would let the id check pass without
        // checking anything.
        assertTrue("too few lookups checked: " + checked, checked > 300);
        // drawables the code reads as an animation or decodes as a bitmap
        if (!(host.getDrawable(R.drawable.progress_loading_anim) instanceof AnimationDrawable)) {
            fails.append("progress_loading_anim is no animation-list\n");
        }
        assertNotNull(BitmapFactory.decodeResource(host.getResources(), R.drawable.uu_pro_img));
        // Comparing with the empty string prints every collected failure in the assertion message.
        assertEquals("", fails.toString());
    }

    /**
     * Depth-first walk that adds each view's id, including View.NO_ID for views without one; the
     * set collapses duplicates.
     */
    private static void collectIds(View view, Set<Integer> ids) {
        ids.add(view.getId());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectIds(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }
}
