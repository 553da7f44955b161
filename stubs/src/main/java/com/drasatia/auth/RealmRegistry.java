// Stand-in for the content engine's API: the realms users log on in, by name.
package com.drasatia.auth;

import java.util.HashMap;
import java.util.Map;

import com.drasatia.auth.jaas.EngineLoginModule;

/** Created on the global bus at boot; it installs the engine's JAAS logon entries. */
public class RealmRegistry {
    private final Map<String, Realm> mRealms = new HashMap<String, Realm>();

    public RealmRegistry() {
        EngineLoginModule.install();
    }

    public synchronized Realm getRealm(String pName) {
        Realm realm = mRealms.get(pName);
        if (realm == null) {
            realm = new Realm(pName);
            mRealms.put(pName, realm);
        }
        return realm;
    }
}
