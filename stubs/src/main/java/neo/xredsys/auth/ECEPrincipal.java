// Stand-in for the content engine's API: the principal a logon puts in the subject.
package neo.xredsys.auth;

import java.security.Principal;

import neo.xredsys.api.User;

public class ECEPrincipal implements Principal {
    private final User mUser;

    public ECEPrincipal(User pUser) {
        mUser = pUser;
    }

    public String getName() {
        return mUser.getUserName();
    }

    public User getUser() {
        return mUser;
    }
}
