// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook;

public class Profile {
    private static Profile sCurrentProfile;

    private final String mFirstName;

    public Profile(String firstName) {
        mFirstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getFirstName() {
        return mFirstName;
    }
}
