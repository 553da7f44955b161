// Stand-in for the content engine's API: finds the engine's profile manager.
package com.drasatia.profile;

public class ProfileManagerLocator {
    private static final ProfileManagerLocator INSTANCE = new ProfileManagerLocator();

    private final ProfileManager mManager = new ProfileManager();

    public static ProfileManagerLocator getInstance() {
        return INSTANCE;
    }

    public ProfileManager getProfileManager() {
        return mManager;
    }
}
