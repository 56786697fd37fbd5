/*
 * Exercises small helpers under Robolectric, each test standing alone. The validators take an
 * EditText and return a string-resource id, or 0 when the input is valid. The JSONUtils readers
 * fall back to "" or -1 when the body is not JSON. PlainRect treats its edges as inside. SPUtils
 * keeps typed values and objects, and falls back to defaults or null after removal or on a bad
 * stored object.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Point;
import android.widget.EditText;

import com.brivatia.sunlogin.bean.PlainRect;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.throwable.RxThrowable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The foreground check, UIUtils validators, JSONUtils on non-JSON bodies, PlainRect edges, SPUtils round trip. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps the text in a view because the UIUtils validators take the field itself, not a string.
     */
    private EditText field(String text) {
        EditText e = new EditText(context);
        e.setText(text);
        return e;
    }

    @Test
    public void appInTheForeground() {
        // Robolectric reports the app's process with foreground importance
        assertTrue(NotificationManagerUtils.isAppOnForeground(context));
    }

    @Test
    public void phoneNumberValidator() {
        assertEquals(R.string.phone_number_empty, UIUtils.phoneNumberLocalValidate(field("")));
        assertEquals(0, UIUtils.phoneNumberLocalValidate(field("13812345678")));
        // Eleven digits pass while ten are refused as invalid, so a ten-digit number fails the
        // length rule.
        assertEquals(R.string.phone_number_invalid, UIUtils.phoneNumberLocalValidate(field("1381234567")));
    }

    @Test
    public void passwordValidatorAgainstAccount() {
        assertEquals(R.string.passwrod_notNull, UIUtils.passwordValidate(field(""), "alice"));
        // Five characters are refused while the sixteen-character password below passes, so the
        // accepted length range excludes 5 and includes 16.
        assertEquals(R.string.password_invalid, UIUtils.passwordValidate(field("abc12"), "alice"));
        // An 11-character value is long enough to get past the length rule, so this one reaches
        // the comparison with the account and gets its own resource id.
        assertEquals(R.string.password_same_as_account, UIUtils.passwordValidate(field("13812345678"), "13812345678"));
        assertEquals(0, UIUtils.passwordValidate(field("a234567890123456"), "alice"));
    }

    @Test
    public void jsonReadersTolerateNonJsonBody() {
        String html = "<html><body>502 Bad Gateway</body></html>";
        assertEquals("", JSONUtils.parseJsonString(html, "access_token"));
        // -1 is the fallback both for unparsable text and for a null body.
        assertEquals(-1, JSONUtils.parseJsonInt(html, "code"));
        assertEquals(-1, JSONUtils.parseJsonInt(null, "code"));
        HashMap<String, String> map = JSONUtils.parseJSONSimple(html, "code", "message");
        assertEquals("", map.get("code"));
        assertEquals("", map.get("message"));
        // Even for a body that is not JSON, parseJSONResult returns an object, not null.
        assertNotNull(JSONUtils.parseJSONResult(html));

        String json = "{\"code\":3,\"renewurl\":\"http://h/renew\"}";
        assertEquals("http://h/renew", JSONUtils.parseJsonString(json, "renewurl"));
        assertEquals(3, JSONUtils.parseJsonInt(json, "code"));
        // flatMapJSONString turns the lookup into an Rx stream, and blockingFirst returns the
        // value it emits.
        assertEquals("http://h/renew", JSONUtils.flatMapJSONString(json, "renewurl").blockingFirst());
        try {
            JSONUtils.flatMapJSONString(json, "access_token").blockingFirst();
            throw new AssertionError("no error for a missing key");
        } catch (RuntimeException e) {
            assertEquals(3, ((RxThrowable) e.getCause()).getErrorCode());
        }
    }

    @Test
    public void plainRectEdgesAreInside() {
        // Corners (10,20) and (110,220) are both inside, so every bound is inclusive. One step
        // past any edge (x 9 or 111, y 19 or 221) is outside, and a null point is outside rather
        // than an error.
        PlainRect r = new PlainRect(10, 20, 110, 220);
        assertTrue(PlainRect.isInside(new Point(10, 20), r));
        assertTrue(PlainRect.isInside(new Point(110, 220), r));
        assertFalse(PlainRect.isInside(new Point(9, 100), r));
        assertFalse(PlainRect.isInside(new Point(111, 100), r));
        assertFalse(PlainRect.isInside(new Point(50, 19), r));
        assertFalse(PlainRect.isInside(new Point(50, 221), r));
        assertFalse(PlainRect.isInside(null, r));
    }

    @Test
    public void spUtilsRoundTrip() {
        SPUtils.putString("SUNLOGIN_CODE", "k1", context);
        SPUtils.putInt("n", 7, context);
        // 1L << 40 is beyond int range, so the assertion below shows getLong keeps all 64 bits.
        SPUtils.putLong("t", 1L << 40, context);
        UIUtils.saveAutoStartState(context, true);
        SPUtils.putObject("obj", new HashMap<>(java.util.Collections.singletonMap("a", "b")), context);
        assertEquals("k1", SPUtils.getString("SUNLOGIN_CODE", null, context));
        assertEquals(7, SPUtils.getInt("n", 0, context));
        assertEquals(1L << 40, SPUtils.getLong("t", 0, context));
        assertTrue(UIUtils.getSaveAutoStatus(context));
        // The restored object is a map holding the same entry that was stored.
        assertEquals("b", ((HashMap<?, ?>) SPUtils.getObject("obj", context)).get("a"));

        SPUtils.remove("SUNLOGIN_CODE", context);
        // Storing null under a key makes getObject return null for it afterwards.
        SPUtils.putObject("obj", null, context);
        // A stored string that was never an encoded object also makes getObject return null rather
        // than throw.
        SPUtils.putString("bad", "not base64 of an object", context);
        // After remove, getString falls back to the default passed in.
        assertEquals("gone", SPUtils.getString("SUNLOGIN_CODE", "gone", context));
        assertNull(SPUtils.getObject("obj", context));
        assertNull(SPUtils.getObject("bad", context));
    }
}
