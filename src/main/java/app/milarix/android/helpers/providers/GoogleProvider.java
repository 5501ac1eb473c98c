// Plain stand-in for Google sign-in: no Google sign-in client is served for this build, so
// every sign-in answers "not available".
package app.milarix.android.helpers.providers;

import android.content.Intent;
import android.widget.Toast;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;

/**
 * Signs in with a Google account to link it; the callback would get status 2 and a User with the
 * Google id. Here it gets status 0 and no user, after a "not available" message.
 */
public class GoogleProvider {

    private final BaseActivity activity;
    private Callback callback;

    public GoogleProvider(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start(Callback callback) {
        this.callback = callback;
        Helper.showToast(activity, R.string.settings_google_message_unavailable, Toast.LENGTH_LONG);
        if (this.callback != null) this.callback.run(0, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No sign-in activity is ever started, so no result belongs to this provider.
    }
}
