// Stand-in for the content engine's API: the JAAS login module of the engine's logon entries.
package com.drasatia.auth.jaas;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.security.sasl.RealmCallback;

import com.drasatia.auth.Realm;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.User;
import neo.xredsys.auth.ECEPrincipal;

/** Entry "ece-basic": checks a user name and password against the realm the handler names. */
public class EngineLoginModule implements LoginModule {
    private Subject mSubject;
    private CallbackHandler mHandler;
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
        private final Map<String, String> mModules = new HashMap<String, String>();

        Entries(Configuration pPrevious) {
            mPrevious = pPrevious;
            mModules.put("ece-basic", EngineLoginModule.class.getName());
        }

        public AppConfigurationEntry[] getAppConfigurationEntry(String pName) {
            String module = mModules.get(pName);
            if (module == null) {
                return mPrevious == null ? null : mPrevious.getAppConfigurationEntry(pName);
            }
            return new AppConfigurationEntry[] {new AppConfigurationEntry(module,
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>())};
        }
    }

    public void initialize(Subject pSubject, CallbackHandler pHandler, Map<String, ?> pSharedState,
                           Map<String, ?> pOptions) {
        mSubject = pSubject;
        mHandler = pHandler;
    }

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("user name");
        PasswordCallback password = new PasswordCallback("password", false);
        RealmCallback realm = new RealmCallback("realm");
        try {
            mHandler.handle(new Callback[] {name, password, realm});
        }
        catch (Exception e) {
            throw (LoginException) new LoginException("Cannot read the credentials").initCause(e);
        }
        if (new Realm(realm.getText()).authenticate(name.getName(), password.getPassword()) < 0) {
            throw new FailedLoginException("Wrong user name or password for " + name.getName());
        }
        mUser = IOAPI.getAPI().getObjectLoader().getUser(name.getName());
        return true;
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
