/*
 * Runs a Google sign-in only to obtain the account id. start launches the sign-in activity under
 * REQUEST_CODE. The host activity must pass its results to onActivityResult, which ignores other
 * request codes. A successful result gives the id, signs the client out, and reports a new User
 * with status 2. Otherwise a toast appears and status 0 is reported.
 */
package app.milarix.android.helpers.providers;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;

/**
 * Signs in with a Google account to link it: the callback gets status 2 and a User holding the
 * Google id, or status 0 and no user when the sign-in is cancelled or fails.
 */
public class GoogleProvider {

    /**
     * Tags this provider's sign-in result so onActivityResult can skip results meant for others.
     */
    private static final int REQUEST_CODE = 9001;

    private final BaseActivity activity;
    private final GoogleSignInClient client;
    /**
     * Replaced on each start. When null, the outcome is dropped apart from the toast.
     */
    private Callback callback;

    public GoogleProvider(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // Built with the default sign-in options, asking for no extra scopes.
        client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
    }

    public void start(Callback callback) {
        this.callback = callback;
        activity.startActivityForResult(client.getSignInIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        // A cancelled or failed sign-in comes back as a failed task.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // getResult is read only after isSuccessful, so a failed task never reaches it.
        String id = task.isSuccessful() ? task.getResult().getId() : null;
        if (id == null) {
            Helper.showToast(activity, R.string.authorization_google_error, Toast.LENGTH_LONG);
            if (callback != null) callback.run(0, null);
            return;
        }
        // The session is only needed for the id.
        client.signOut();
        User user = new User(activity);
        user.setIdGoogle(id);
        if (callback != null) callback.run(2, user);
    }
}
