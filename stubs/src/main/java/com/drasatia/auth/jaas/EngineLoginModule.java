// Stand-in for the content engine's API: the JAAS login module of the engine's logon entries.
package com.drasatia.auth.jaas;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.security.sasl.RealmCallback;

import com.drasatia.auth.Realm;
import com.drasatia.auth.provider.SignInService;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.User;
import neo.xredsys.auth.ECEPrincipal;

/**
 * Entry "ece-basic": checks a user name and password against the realm the handler names.
 * Entries "ece-oauth2" and "ece-oauth": maps an access token of that kind, read through a
 * TextInputCallback, to the engine user the sign-in provider issued it for.
 */
public class EngineLoginModule implements LoginModule {
    /** Each entry with the kind of token its module takes ("" for a user name and password). */
    private static final Map<String, String> ENTRIES = Map.of("ece-basic", "", "ece-oauth2", "oauth2", "ece-oauth", "oauth");

    private Subject mSubject;
    private CallbackHandler mHandler;
    private String mTokenKind;
    private User mUser;

    /** Makes the engine's entries known to JAAS, keeping any entries configured before. */
    public static synchronized void install() {
        Configuration previous = null;
        try {
            previous = Configuration.getConfiguration();
        }
        catch (SecurityException e) {
            // no configuration was set up before
        }
        if (previous instanceof Entries) {
            return;
        }
        Configuration.setConfiguration(new Entries(previous));
    }

    private static class Entries extends Configuration {
        private final Configuration mPrevious;

        Entries(Configuration pPrevious) {
            mPrevious = pPrevious;
        }

        public AppConfigurationEntry[] getAppConfigurationEntry(String pName) {
            String kind = ENTRIES.get(pName);
            if (kind == null) {
                return mPrevious == null ? null : mPrevious.getAppConfigurationEntry(pName);
            }
            return new AppConfigurationEntry[] {new AppConfigurationEntry(EngineLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("token", kind))};
        }
    }

    public void initialize(Subject pSubject, CallbackHandler pHandler, Map<String, ?> pSharedState,
                           Map<String, ?> pOptions) {
        mSubject = pSubject;
        mHandler = pHandler;
        mTokenKind = (String) pOptions.get("token");
    }

    public boolean login() throws LoginException {
        if (mTokenKind != null && mTokenKind.length() > 0) {
            TextInputCallback token = new TextInputCallback("access token");
            handle(token);
            String userName = SignInService.userOf(token.getText(), mTokenKind);
            if (userName == null) {
                throw new FailedLoginException("Unknown or expired " + mTokenKind + " token");
            }
            try {
                mUser = IOAPI.getAPI().getObjectLoader().getUser(userName);
            }
            catch (NoSuchObjectException e) {
                throw new FailedLoginException("The token's user " + userName + " is gone");
            }
            return true;
        }
        NameCallback name = new NameCallback("user name");
        PasswordCallback password = new PasswordCallback("password", false);
        RealmCallback realm = new RealmCallback("realm");
        handle(name, password, realm);
        if (new Realm(realm.getText()).authenticate(name.getName(), password.getPassword()) < 0) {
            throw new FailedLoginException("Wrong user name or password for " + name.getName());
        }
        mUser = IOAPI.getAPI().getObjectLoader().getUser(name.getName());
        return true;
    }

    private void handle(Callback... pCallbacks) throws LoginException {
        try {
            mHandler.handle(pCallbacks);
        }
        catch (Exception e) {
            throw (LoginException) new LoginException("Cannot read the credentials").initCause(e);
        }
    }

    public boolean commit() {
        mSubject.getPrincipals().add(new ECEPrincipal(mUser));
        return true;
    }

    public boolean abort() {
        mUser = null;
        return true;
    }

    public boolean logout() {
        mSubject.getPrincipals().removeIf(p -> p instanceof ECEPrincipal);
        return true;
    }
}
