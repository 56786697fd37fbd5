// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) AuthUIControlClickListener: clicks on the sign-in page controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
