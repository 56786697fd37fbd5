// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) ui.AbstractPnsViewDelegate: binds a custom page layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }
}
