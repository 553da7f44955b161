// Stand-in for the content engine's API: hands a user name, password and realm to a login module.
package com.drasatia.auth.jaas;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.RealmCallback;

import com.drasatia.auth.Realm;

public class BasicCallbackHandler implements CallbackHandler {
    private final String mUserName;
    private final String mPassword;
    private final Realm mRealm;

    public BasicCallbackHandler(String pUserName, String pPassword, Realm pRealm) {
        mUserName = pUserName;
        mPassword = pPassword;
        mRealm = pRealm;
    }

    public void handle(Callback[] pCallbacks) throws UnsupportedCallbackException {
        for (Callback callback : pCallbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(mUserName);
            }
            else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(mPassword == null ? null : mPassword.toCharArray());
            }
            else if (callback instanceof RealmCallback) {
                ((RealmCallback) callback).setText(mRealm == null ? null : mRealm.getName());
            }
            else {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
