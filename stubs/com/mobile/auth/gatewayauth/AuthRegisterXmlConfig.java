// Stand-in for the one-key sign-in SDK (com.mobile.auth.gatewayauth) AuthRegisterXmlConfig: a custom layout for the
// sign-in page. The stand-in shows no page, so the layout is taken and dropped.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    public static class Builder {
        /**
         * The delegate's onViewCreated never runs, as nothing is inflated.
         */
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
