// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) ui.AbstractPnsViewDelegate: binds a custom page
// layout. The stand-in inflates no page, so onViewCreated is never called and no view is found.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
