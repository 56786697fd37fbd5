// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) CustomInterface: click on a registered custom view.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
