/*
 * Runs a Facebook login only to obtain the user's Facebook id. start registers a login callback,
 * then launches the login with the public_profile permission. The host activity must forward its
 * results through onActivityResult so the CallbackManager can deliver them. On success a Graph
 * "me" request asks only for the id, logs out in its reply, and passes a new User to the callback.
 * Every failure path shows a toast before reporting status 0.
 */
package app.milarix.android.helpers.providers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;

import java.util.Collections;

/**
 * Signs in with Facebook to link the account: the callback gets status 2 and a User holding the
 * Facebook id, or status 0 and no user when the sign-in is cancelled or fails.
 */
public class FacebookProvider {

    private final BaseActivity activity;
    /**
     * One manager per provider. It routes forwarded activity results to the callback registered in
     * start.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Replaced on each start. When null, results are dropped apart from the toast.
     */
    private Callback callback;

    public FacebookProvider(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start(Callback callback) {
        this.callback = callback;
        // Registered on the shared LoginManager at every start, before the login begins, so that
        // login's result reaches this provider.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The reply arrives asynchronously. A null object or a missing id counts as
                // failure.
                GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (object, response) -> {
                    // The session is only needed for the id.
                    LoginManager.getInstance().logOut();
                    // optString with a null fallback gives null when the reply has no id.
                    String id = object != null ? object.optString("id", null) : null;
                    if (id == null) {
                        fail(R.string.authorization_facebook_error);
                        return;
                    }
                    User user = new User(activity);
                    user.setIdFacebook(id);
                    finish(2, user);
                });
                Bundle parameters = new Bundle();
                // Only the id field is requested, the single value the reply handler reads.
                parameters.putString("fields", "id");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                fail(R.string.authorization_facebook_cancel);
            }

            @Override
            public void onError(FacebookException error) {
                fail(R.string.authorization_facebook_error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or the login callback never
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void fail(int message) {
        Helper.showToast(activity, message, Toast.LENGTH_LONG);
        finish(0, null);
    }

    private void finish(int status, User user) {
        if (callback != null) callback.run(status, user);
    }
}
