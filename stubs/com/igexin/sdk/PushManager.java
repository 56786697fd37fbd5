// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), an outside push service: no channel is opened.
// Once initialized it gives a client id made once per install; bindAlias keeps the alias locally.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_push";
    private static final PushManager INSTANCE = new PushManager();
    private volatile boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("cid")) sp.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        initialized = true;
    }

    /** Null until initialize has run in this process. */
    public String getClientid(Context context) {
        return initialized ? prefs(context).getString("cid", null) : null;
    }

    /**
     * The sn argument is ignored; Getui uses it to match the later bind-result callback, which
     * this stub never sends.
     */
    public boolean bindAlias(Context context, String alias, String sn) {
        if (!initialized || alias == null) return false;
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
