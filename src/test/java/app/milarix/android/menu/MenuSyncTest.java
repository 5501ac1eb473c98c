/*
 * Runs the menu screen against the sync server provided by SyncServerRule. A user signs up and
 * adds a wedding, then taps the sync line while the test polls until the background sync reports
 * success. That sync gives the wedding a six-character code, which the collaborators screen opened
 * from connect shows in its dialog. Log out, confirmed in an alert, then returns to the start
 * screen and clears the current user id.
 */
package app.milarix.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import example.sync.SyncServerRule;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu's "sync now", the invite code it brings, and log out against the sync server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    /**
     * Polls up to 3000 times with 10 ms sleeps, about 30 seconds. Each round idles the main looper
     * so callbacks posted by the sync's background work run. Fails with an assertion if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the dialog's standard message text, or null when there is no dialog or it has no
     * message view, so await can poll before any dialog exists.
     */
    private static String message(Dialog dialog) {
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Same depth-first text search as the menu tests use; returns the first exact match or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void syncNowShowsTheTimeAndGivesTheInviteCodeAndLogOutReturnsToTheStart() throws InterruptedException {
        Context context = TestSupport.reset();
        User user = TestSupport.signIn(context, SynchronizeJson.TYPE_SIGNUP, "Anna", "anna@example.com", "secret");
        Wedding wedding = new Wedding(context);
        wedding.setName("Ours");
        new WeddingDatabase(context).add(wedding);

        // The user signed up with an email, so the card shows it, and the sync line starts on the
        // never-synced text.
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView synced = activity.findViewById(R.id.menu_synchronize);
        assertEquals("anna@example.com", ((TextView) activity.findViewById(R.id.menu_user_email)).getText().toString());
        assertEquals(activity.getString(R.string.menu_wedding_synced_null), synced.getText().toString());

        // Tapping the sync line starts the sync. Success shows when the latest dialog's message is
        // the success string, after which the line holds a time.
        synced.performClick();
        String success = activity.getString(R.string.synchronize_success);
        await(() -> success.equals(message(ShadowDialog.getLatestDialog())));
        assertNotEquals(activity.getString(R.string.menu_wedding_synced_null), synced.getText().toString());

        // the first sync gave the wedding its code: "connect" shows it to invite the partner
        View connect = (View) withText(activity.getWindow().getDecorView(), activity.getString(R.string.menu_connect));
        // Connect starts the collaborators screen; building it from that intent opens the invite
        // dialog, whose code must match the wedding's code saved by the sync.
        connect.performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(CollaboratorsActivity.class, invite).setup();
        String code = Settings.getWedding(context).getCode();
        assertEquals(6, code.length());
        assertEquals(code, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.collaborators_dialog_code)).getText().toString());

        // Log out shows only for a signed-in user, and the positive button of its confirmation
        // starts the logout.
        View logout = activity.findViewById(R.id.menu_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The lambda keeps the first started intent in the array, because getNextStartedActivity
        // consumes it and a later poll would return null.
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), started[0].getComponent().getClassName());
        assertNull(User.getCurrentId(context));
    }
}
