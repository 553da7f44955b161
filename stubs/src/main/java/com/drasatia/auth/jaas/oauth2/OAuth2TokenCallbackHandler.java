// Stand-in for the content engine's API: hands an OAuth 2 access token to a login module.
package com.drasatia.auth.jaas.oauth2;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/** Answers the login module's TextInputCallback with the token. */
public class OAuth2TokenCallbackHandler implements CallbackHandler {
    private final String mToken;

    public OAuth2TokenCallbackHandler(String pToken) {
        mToken = pToken;
    }

    public void handle(Callback[] pCallbacks) throws UnsupportedCallbackException {
        for (Callback callback : pCallbacks) {
            if (!(callback instanceof TextInputCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            ((TextInputCallback) callback).setText(mToken);
        }
    }
}
