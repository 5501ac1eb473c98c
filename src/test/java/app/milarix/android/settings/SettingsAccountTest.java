/*
 * Tests the profile screen's account jobs against the server that SyncServerRule runs: changing
 * the password, deleting the account, linking and unlinking Facebook and Google, and syncing on
 * demand. setUp signs a user up on that server and makes one of their weddings current, so each
 * test starts signed in with a token. Replies come back off the main thread, so await() keeps
 * idling the main looper until a condition holds. alert() then reads the string resource id handed
 * to the AlertDialogFragment that reports each outcome. Two tests log in through SynchronizeJson
 * and SynchronizeRequest directly to see what the server stored.
 */
package app.milarix.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeRequest;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import example.sync.SyncServerRule;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile's server jobs against the sync server stand-in: change password, delete the
 * account, link and unlink sign-in accounts, sync now.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private Context context;
    private User user;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // Signs up with the password "secret". The returned user carries the token that later
        // tests compare against the stored one.
        user = TestSupport.signIn(context, SynchronizeJson.TYPE_SIGNUP, "Anna", "anna@example.com", "secret");
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, user.getId(), "Our day", true));
    }

    private SettingsProfileActivity profile() {
        // A new screen on each call, since it reads the user's links and token when it is created.
        return Robolectric.buildActivity(SettingsProfileActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 seconds. Each round idles the main looper so
        // results posted from background requests get handled. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The message of the alert the screen shows once its request is answered.
     */
    private static int alert(SettingsProfileActivity profile) throws InterruptedException {
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        Fragment alert = profile.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        // The message argument is a string resource id, so callers compare it with R.string
        // constants.
        return alert.requireArguments().getInt("message");
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void changePassword(SettingsProfileActivity profile, String current, String value) {
        // These extras are the ones SettingsPasswordActivity returns (see SettingsScreensTest).
        // They are handed to onActivityResult with request code 3 without opening that screen.
        Intent data = new Intent().putExtra("extra_value", value).putExtra("extra_password", current);
        profile.onActivityResult(3, Activity.RESULT_OK, data);
    }

    @Test
    public void changePasswordTakesTheNewTokenOrShowsAnError() throws InterruptedException {
        SettingsProfileActivity profile = profile();
        // A wrong current password brings an error alert and leaves the stored token unchanged.
        changePassword(profile, "wrong", "new secret");
        assertEquals(R.string.authorization_dialog_error_user, alert(profile));
        assertEquals(user.getToken(), Settings.getUser(context).getToken());

        // A fresh screen, because the first one still holds an AlertDialogFragment with the same
        // tag, which alert() would find at once.
        profile = profile();
        changePassword(profile, "secret", "new secret");
        assertEquals(R.string.settings_user_password_update, alert(profile));
        // A successful change stores the new token the server returned.
        assertNotEquals(user.getToken(), Settings.getUser(context).getToken());

        // The new password logs in on the server.
        User login = new User(context);
        login.setEmail("anna@example.com");
        login.setPassword("new secret");
        SynchronizeJson json = new SynchronizeJson(context);
        // Builds and sends a login query on the test thread, outside any screen, to check the
        // server's record directly.
        json.setQuery(SynchronizeRequest.send(json.getQuery(SynchronizeJson.TYPE_LOGIN, login)));
        assertEquals(2, json.getResult());
    }

    @Test
    public void deleteAccountClearsTheCurrentIdsAndGoesToTheStartAfterTenSeconds() throws InterruptedException {
        SettingsProfileActivity profile = profile();
        // Click handlers are called directly, so the view argument is null.
        profile.clickDelete(null);
        yes();
        assertEquals(R.string.settings_delete_message_success, alert(profile));
        // Both current ids are cleared as soon as the success alert shows, but no screen has been
        // started yet.
        assertNull(User.getCurrentId(context));
        assertNull(Wedding.getCurrentId(context));
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Running the looper clock ten seconds ahead fires the delayed step that opens
        // StartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(StartActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkingFailsOfflineAndUnlinkingClearsTheLink() throws InterruptedException {
        SettingsProfileActivity profile = profile();
        // No Facebook service here: nothing is linked.
        profile.clickFacebook(null);
        // The idle lets the failure toast post. No link is stored and no alert fragment appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.authorization_facebook_error), ShadowToast.getTextOfLatestToast());
        assertNull(Settings.getUser(context).getIdFacebook());
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));

        User linked = Settings.getUser(context);
        // Stores a Facebook id directly, so the new screen shows the disconnect label and
        // clickFacebook asks to unlink instead of linking.
        linked.setIdFacebook("1");
        new UserDatabase(context).update(linked);
        profile = profile();
        Button facebook = profile.findViewById(R.id.settings_facebook_button);
        assertEquals(context.getString(R.string.settings_facebook_button_disconnect), facebook.getText().toString());

        profile.clickFacebook(null);
        yes();
        assertEquals(R.string.settings_account_message_disconnected, alert(profile));
        assertNull(Settings.getUser(context).getIdFacebook());
        // The button already held by the test is relabelled in place once the unlink succeeds.
        assertEquals(context.getString(R.string.settings_facebook_button_connect), facebook.getText().toString());
    }

    @Test
    public void linkingGoogleSendsTheSignedInAccountsIdOrShowsTheError() throws InterruptedException {
        SettingsProfileActivity profile = profile();
        profile.clickGoogle(null);
        // clickGoogle starts Google's sign-in hub for a result. Its request code is kept so the
        // test can answer as that activity.
        ShadowActivity.IntentForResult signIn = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A cancelled sign-in shows the Google error toast, stores no id and shows no alert.
        profile.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(context.getString(R.string.authorization_google_error), ShadowToast.getTextOfLatestToast());
        assertNull(Settings.getUser(context).getIdGoogle());
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));

        // The result the sign-in activity hands back: the account under the library's key.
        profile.clickGoogle(null);
        // Builds through the Play services library an account whose id and account id are "1087".
        // The second clickGoogle uses the same request code as the first, so it is reused.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1087", null, "anna@gmail.com", null, null, null, null, 0L, "1087", new HashSet<>());
        profile.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals(R.string.settings_account_message_connected, alert(profile));
        Button google = profile.findViewById(R.id.settings_google_button);
        assertEquals(context.getString(R.string.settings_google_button_disconnect), google.getText().toString());

        // The server links the id: it logs in to the account.
        User login = new User(context);
        login.setIdGoogle("1087");
        SynchronizeJson json = new SynchronizeJson(context);
        json.setQuery(SynchronizeRequest.send(json.getQuery(SynchronizeJson.TYPE_LOGIN, login)));
        // Logging in by Google id "1087" returns Anna's account, which shows the server stored the
        // link.
        assertEquals(user.getIdUnique(), json.getUser().getIdUnique());
    }

    @Test
    public void syncNowFromTheProfileShowsTheOutcome() throws InterruptedException {
        SettingsProfileActivity profile = profile();
        profile.clickSynchronize(null);
        // Waits until the latest dialog is showing and its message view holds the
        // synchronize_success text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && profile.getString(R.string.synchronize_success).equals(String.valueOf(
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())));
    }
}
