/*
 * Collects stateless UI helpers that the screens share: input validators, mappings from server
 * error codes to messages, text formatters, URL comparison, browser and market intents,
 * password-field toggles, soft-input modes and screen measurements. Validators and status mappers
 * return 0 or a string resource id, so a non-zero result can go straight to getString or a toast.
 * The only shared mutable state is the last-click pair used by isFastClick and the SecureRandom
 * behind the fast-code generator.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;

import java.security.SecureRandom;

public class UIUtils {
    private static final String TAG = "UIUtils";
    /**
     * The preference key read and written by the auto-start helpers below.
     */
    private static final String KEY_AUTO_START = "AUTO_START_STATE";
    /**
     * 32 symbols in 6 places give 32^6, about 1.07 billion codes.
     */
    private static final String FAST_CODE_PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final int FAST_CODE_PASSWORD_LENGTH = 6;
    private static final SecureRandom random = new SecureRandom();

    // status / error codes of the register and code-sending replies
    private static final int STATUS_OK = 0;
    /**
     * The codes are shared: getStatusInfo maps all of them, and getSendCodeRes reuses its messages
     * for 1001, 1006 and 6001.
     */
    private static final int ERR_PARAM = 1001;
    private static final int ERR_ACCOUNT_EXISTS = 1002;
    private static final int ERR_PHONE_EXISTS = 1003;
    private static final int ERR_EMAIL_EXISTS = 1004;
    private static final int ERR_CODE = 1005;
    private static final int ERR_PHONE_INVALID = 1006;
    private static final int ERR_EMAIL_INVALID = 1007;
    private static final int ERR_PASSWORD_INVALID = 1008;
    private static final int ERR_ACCOUNT_INVALID = 1009;
    private static final int CODE_SENT_RECENTLY = 6001;

    /**
     * One pair for the whole app: a click on another view replaces the remembered id, so only
     * repeated clicks on the same view count as fast.
     */
    private static int lastClickId;
    private static long lastClickTime;

    // ---- validators: 0 = valid, else the message's string id ----

    public static int phoneNumberLocalValidate(EditText phone) {
        // Empty is checked before format, so a blank field gets its own message.
        if (TextUtils.isEmpty(phone.getText())) {
            return R.string.phone_number_empty;
        }
        // The format rule itself lives in LogicUtil; here its result only becomes a message id.
        return LogicUtil.phoneNumberLocalValidate(phone) ? 0 : R.string.phone_number_invalid;
    }

    /**
     * The password must be 6-16 allowed characters and must differ from the account.
     */
    public static int passwordValidate(EditText password, String account) {
        String text = password.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return R.string.passwrod_notNull;
        }
        // Checks run in the order empty, format, same-as-account, and the first failure wins; e.g.
        // a well-formed password equal to the account returns password_same_as_account.
        if (!LogicUtil.checkPassword(text)) {
            return R.string.password_invalid;
        }
        // A null account never equals the text, so that check passes; the comparison is
        // case-sensitive.
        if (text.equals(account)) {
            return R.string.password_same_as_account;
        }
        return 0;
    }

    // ---- server status -> message ----

    /**
     * The message for an error_code of the register replies (0 = registered).
     */
    public static int getStatusInfo(int statusCode) {
        // Codes not listed, negative ones included, fall back to ServerError.
        switch (statusCode) {
            case STATUS_OK:
                return R.string.ACCOUNT_REGISTER_SUCCESSFUL;
            case ERR_PARAM:
                return R.string.status_param_error;
            case ERR_ACCOUNT_EXISTS:
                return R.string.status_account_exists;
            case ERR_PHONE_EXISTS:
                return R.string.status_phone_exists;
            case ERR_EMAIL_EXISTS:
                return R.string.status_email_exists;
            case ERR_CODE:
                return R.string.status_code_error;
            // 1006 and 1008 reuse the local validators' messages, so a server rejection reads the
            // same as a local one.
            case ERR_PHONE_INVALID:
                return R.string.phone_number_invalid;
            case ERR_EMAIL_INVALID:
                return R.string.ACCOUNT_REGISTER_EMAIL_LOCAL_VALIDATE_FAILED;
            case ERR_PASSWORD_INVALID:
                return R.string.password_invalid;
            case ERR_ACCOUNT_INVALID:
                return R.string.ACCOUNT_REGISTER_NAME_LOCAL_VALIDATE_FAILED;
            case CODE_SENT_RECENTLY:
                return R.string.status_code_sent_recently;
            default:
                return R.string.ServerError;
        }
    }

    /**
     * The message for a failed verification-code request of the phone login.
     */
    public static int getSendCodeRes(int code) {
        // Only the parameter, invalid-phone and sent-recently codes get specific text; every other
        // value, 0 included, shows the generic send failure.
        switch (code) {
            case ERR_PARAM:
            case ERR_PHONE_INVALID:
            case CODE_SENT_RECENTLY:
                return getStatusInfo(code);
            default:
                return R.string.code_send_fail;
        }
    }

    // ---- text formatting ----

    /**
     * Groups the fast code by three digits: "123456789" -> "123 456 789".
     */
    public static String FormatFastcode(String fastcode) {
        if (TextUtils.isEmpty(fastcode)) {
            return "";
        }
        // Existing spaces are removed first, so formatting an already grouped code gives the same
        // result; e.g. "1234567" gives "123 456 7", with the short group last.
        String code = fastcode.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Masks the middle of a phone number: "13812345678" -> "138****5678". Shorter text is kept.
     */
    public static String formatPhone(String phone) {
        // The threshold of 8 keeps at least one character masked: "12345678" gives "123*5678",
        // while null becomes "".
        if (phone == null || phone.length() < 8) {
            return phone == null ? "" : phone;
        }
        int start = 3;
        // The first 3 and last 4 characters stay; for 11 characters that leaves indexes 3-6, four
        // stars.
        int end = phone.length() - 4;
        StringBuilder sb = new StringBuilder(phone.substring(0, start));
        for (int i = start; i < end; i++) {
            sb.append('*');
        }
        return sb.append(phone.substring(end)).toString();
    }

    /**
     * An account that is a phone number is shown masked; other account names as they are.
     */
    public static String formatAccount(String account) {
        if (account == null) {
            return "";
        }
        // An optional plus followed by 8-15 digits; e.g. "+8613812345678" (14 characters) becomes
        // "+86*******5678", while any letter or separator leaves the account unmasked.
        return account.matches("\\+?\\d{8,15}") ? formatPhone(account) : account;
    }

    /**
     * Plain text of a message that may hold HTML tags and entities ("" for none).
     */
    public static String getEscapeHtmlSequenceMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        // Android 7 and later take the flags overload; older versions use the one-argument form.
        CharSequence text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);
        // Trim removes the newlines that block tags such as p add at the end; e.g. "a &amp; b"
        // gives "a & b".
        return text.toString().trim();
    }

    /**
     * A fresh random access code for the fast-code login (6 letters/digits, no look-alikes).
     */
    public static String generateRandomFastCodePassword() {
        StringBuilder sb = new StringBuilder(FAST_CODE_PASSWORD_LENGTH);
        for (int i = 0; i < FAST_CODE_PASSWORD_LENGTH; i++) {
            // The nextInt bound is the alphabet length, so each index is uniform over all 32
            // symbols; letters are lower case only.
            sb.append(FAST_CODE_PASSWORD_CHARS.charAt(random.nextInt(FAST_CODE_PASSWORD_CHARS.length())));
        }
        return sb.toString();
    }

    public static boolean urlEquals(String url1, String url2) {
        if (url1 == null || url2 == null) {
            // Two nulls count as equal; one null against a URL counts as different.
            return url1 == url2;
        }
        Uri a = Uri.parse(url1.trim());
        Uri b = Uri.parse(url2.trim());
        return TextUtils.equals(lower(a.getScheme()), lower(b.getScheme()))
                && TextUtils.equals(lower(a.getHost()), lower(b.getHost()))
                && a.getPort() == b.getPort()
                && TextUtils.equals(trimSlash(a.getPath()), trimSlash(b.getPath()))
                && TextUtils.equals(a.getQuery(), b.getQuery());
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static String trimSlash(String path) {
        if (path == null) {
            // A missing path counts as empty, so a bare host equals the same host with path "/".
            return "";
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    // ---- app info ----

    public static String getAppVersionName(Context context) {
        String name = PackageUtils.getVersionName(context);
        return name == null ? "" : name;
    }

    /**
     * User-Agent of the app's HTTP and websocket requests: app/version plus Android version and model.
     */
    public static String getUserAgent() {
        Context context = ContextHolder.getContext();
        // Without a context the version part is empty, but the rest of the string is still built.
        String version = context == null ? "" : getAppVersionName(context);
        return "SunloginClient/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean getSaveAutoStatus(Context context) {
        // False until saveAutoStartState has stored a value.
        return SPUtils.getBoolean(KEY_AUTO_START, false, context);
    }

    public static void saveAutoStartState(Context context, boolean autoStart) {
        SPUtils.putBoolean(KEY_AUTO_START, autoStart, context);
    }

    // ---- navigation ----

    public static void redirectURL(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task; without the flag,
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no browser for " + url);
        }
    }

    /**
     * Opens this app's page in the installed app market.
     */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Always a new task, so any context type works here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app market installed");
        }
    }

    /**
     * True when the same view is clicked again within intervalMs of its last click.
     */
    public static synchronized boolean isFastClick(int viewId, long intervalMs) {
        long now = System.currentTimeMillis();
        // Each call records its time, fast or not, so steady tapping stays blocked: with 500 ms,
        // taps at 0, 400 and 800 give false, true, true.
        boolean fast = viewId == lastClickId && now - lastClickTime < intervalMs;
        lastClickId = viewId;
        lastClickTime = now;
        return fast;
    }

    // ---- password fields ----

    public static void setPasswordStatus(EditText editText) {
        // Sets both input type and transformation, so the field masks text and the keyboard treats
        // it as a password.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Shows the password as text (visible) or masked, keeping the cursor at the end; the eye
     * button is selected while the text is visible.
     */
    public static void isShowPassword(boolean visible, EditText editText, ImageButton button) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Applied after the transformation change, so the cursor ends up after the last character.
        editText.setSelection(editText.getText().length());
        if (button != null) {
            button.setSelected(visible);
        }
    }

    public static void isShowPasswordText(boolean visible, TextView textView, ImageButton button) {
        // A plain TextView has no cursor, so unlike isShowPassword no selection is set.
        textView.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (button != null) {
            button.setSelected(visible);
        }
    }

    // ---- window / sizes ----

    public static void setWindowManagerAdjustPan(Activity activity) {
        if (activity != null) {
            // Pan moves the whole window so the focused field stays above the keyboard.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * The window stays as it is when the keyboard opens; the page resizes itself instead.
     */
    public static void setWindowManagerUnChange(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, which
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * A height difference at least this large is taken as the soft keyboard being open.
     */
    public static int getMinKeyboardHeight(Activity activity) {
        // E.g. an app area 2000 pixels high gives 500.
        return getScreenHeight(activity) / 4;
    }

    /**
     * App area width in pixels (system bars excluded), current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whole display width in pixels, system bars included, current orientation.
     */
    public static int getScreenFullWidth(Context context) {
        return DisplayUtils.getScreenSize(context).x;
    }

    public static int getScreenFullHeight(Context context) {
        return DisplayUtils.getScreenSize(context).y;
    }

    /**
     * Whole display width in the device's natural orientation, whatever the current rotation.
     */
    public static int getScreenWidthAbsolute(Context context) {
        Point size = DisplayUtils.getScreenSize(context);
        // A 90 or 270 degree rotation swaps the axes: a 1080x2340 portrait-natural display in
        // landscape reports x=2340, so the absolute width returns y, 1080.
        return isRotated(context) ? size.y : size.x;
    }

    public static int getScreenHeightAbsolute(Context context) {
        Point size = DisplayUtils.getScreenSize(context);
        return isRotated(context) ? size.x : size.y;
    }

    private static boolean isRotated(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the current orientation is treated as the natural one.
        if (wm == null) {
            return false;
        }
        int rotation = wm.getDefaultDisplay().getRotation();
        // 0 and 180 degrees keep the natural axes.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }
}
