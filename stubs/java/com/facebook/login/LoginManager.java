// Stand-in for the Facebook Android SDK (not served here): nobody is ever signed in, so log-out does nothing.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
