/*
 * Shows the rate, recommend and congratulation dialog fragments over a ChecklistActivity that has
 * a saved wedding, then checks the intent a button starts and the preference flags the dialogs
 * set. show commits a fragment under its simple class name, drains the looper and returns its
 * alert dialog. tap clicks one button, drains again and returns the next started activity.
 */
package app.milarix.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rate, recommend and congratulation dialogs over a screen of a saved wedding.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogsTest {

    private SharedPreferences preferences;
    private ChecklistActivity activity;

    @Before
    public void setUp() {
        Context context = TestSupport.reset();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TestSupport.currentUser(context, "Anna");
        new WeddingDatabase(context).add(new Wedding(context));
        // Any screen of a saved wedding can host these dialogs; the checklist screen is used here.
        activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
    }

    private AlertDialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), fragment.getClass().getSimpleName());
        ShadowLooper.idleMainLooper();
        // getDialog is only set after the commit runs, which is why the looper is drained first.
        return (AlertDialog) fragment.getDialog();
    }

    private Intent tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // The next started activity is taken from the activity shadow, since the fragment starts
        // it through its host.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStoreAndMarksTheUserRatedOrAsksForFeedback() {
        // The negative button sends feedback: a send intent addressed to a fixed mail app package.
        Intent feedback = tap(show(new RateDialogFragment()), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("com.google.android.gm", feedback.getPackage());
        // Asking for feedback does not count as rating, so HomeActivity can still ask again later.
        assertFalse(preferences.getBoolean("user_rated", false));

        Intent store = tap(show(new RateDialogFragment()), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=app.milarix.android", store.getDataString());
        // The positive button opens the store page and sets user_rated, which stops the rate
        // dialog on later launches.
        assertTrue(preferences.getBoolean("user_rated", false));
    }

    @Test
    public void recommendSharesTheStoreLink() {
        Intent chooser = tap(show(new RecommendDialogFragment()), DialogInterface.BUTTON_POSITIVE);
        // The share is wrapped in a chooser, so the send intent is read from its extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=app.milarix.android"));
    }

    @Test
    public void theCongratulationIsMarkedShownSoHomeShowsItOnce() {
        assertFalse(preferences.getBoolean("show_congratulation_dialog", false));
        show(new CongratulationDialogFragment());
        // The flag is set when the dialog is shown, not when a button is tapped, so HomeActivity
        // shows it only once.
        assertTrue(preferences.getBoolean("show_congratulation_dialog", false));
    }
}
