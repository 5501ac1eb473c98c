// Stand-in for the Facebook Android SDK (not served here): nobody is ever signed in, so log-out does nothing and a log-in reports an error.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    /**
     * callbackManager is ignored and the callback sits on the singleton; the SDK routes results
     * through that manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    // There is no Facebook service to sign in with: the registered callback gets an error.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        if (target != null)
            new Handler(Looper.getMainLooper()).post(() -> target.onError(new FacebookException("no Facebook service in this build")));
    }
}
