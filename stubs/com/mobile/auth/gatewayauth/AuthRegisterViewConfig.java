// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) AuthRegisterViewConfig: a custom view added to the
// sign-in page. The stand-in shows no page, so the view is taken and dropped.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {
    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        /**
         * The CustomInterface is dropped too, so its click callback never runs.
         */
        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
