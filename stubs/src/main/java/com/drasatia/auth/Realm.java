// Stand-in for the content engine's API: a realm that checks user names and passwords.
package com.drasatia.auth;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

/** The realm of the engine's own users: their user names and passwords are in the store. */
public class Realm {
    private final String mName;

    public Realm(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }

    /** The id of the user with that user name and password, or -1. */
    public int authenticate(String pUserName, char[] pPassword) {
        Rec user = Store.get().first(Store.PERSON, p -> pUserName != null && pUserName.equals(p.s("userName")));
        return user != null && pPassword != null && new String(pPassword).equals(user.s("password")) ? user.i("id") : -1;
    }

    public boolean authenticate(String pUserName, String pPassword) {
        return pPassword != null && authenticate(pUserName, pPassword.toCharArray()) > 0;
    }
}
