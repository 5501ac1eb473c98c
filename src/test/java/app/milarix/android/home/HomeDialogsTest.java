/*
 * Checks what HomeActivity opens by itself when it starts: the rate or sign-up dialog picked by
 * the stored launch count, a one-time congratulation after the wedding date, the screens and
 * premium offers requested by intent extras, and that requested dialogs are not shown again when
 * the activity returns. Each test seeds the default shared preferences and a wedding, then starts
 * the activity through start or launch. These clear the static ad counter and advance the main
 * looper so that posted fragment transactions and frame callbacks run. shown then looks up a
 * dialog by its fragment tag. A last test checks the day-difference helper across a
 * daylight-saving change.
 */
package app.milarix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.messages.MessagesActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * What Home opens by itself: dialogs by the launch count, and the screens and offers its extras ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    /**
     * Replaced for each test by TestSupport.reset, which gives the context the databases and
     * preferences are read from.
     */
    private Context context;
    /**
     * The same default preferences the activity reads, so values written here steer what it opens.
     */
    private SharedPreferences preferences;
    /**
     * Set by each test; the extras test also uses its id for the purchase row.
     */
    private Wedding wedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // With frames paused, frame callbacks run only when the looper clock is advanced, which is
        // why start idles for a fixed 100 ms.
        ShadowChoreographer.setPaused(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each start finds a premium offer already recorded for today, so the offer logic stays
        // constant and only the launch count, date and extras differ between cases.
        preferences.edit().putString("premium_offer_time", Helper.getStringFromDate(Helper.getCurrentDate()))
                .putString("premium_offer_type", "type_general").apply();
        TestSupport.currentUser(context, "Anna");
    }

    private HomeActivity start(Intent intent) throws ReflectiveOperationException {
        // The ad counter is shared by all screens: no upgrade prompt on this start
        Field counter = BaseActivity.class.getDeclaredField("counterAds");
        counter.setAccessible(true);
        // The field is static, so the target is null; it is reset before every build because one
        // test starts several activities in the same process.
        counter.setInt(null, 0);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // setup only runs the lifecycle up to resume; the 100 ms idle lets posted dialog commits
        // run before any tag lookup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private HomeActivity launch(long count) throws ReflectiveOperationException {
        // The count is written before the build so onCreate reads it; a null intent gives the
        // activity its default launch intent.
        preferences.edit().putLong("launch_count", count).apply();
        return start(null);
    }

    private static boolean shown(HomeActivity activity, String tag) {
        // Dialogs are found by their simple class name used as tag, so a dialog committed under
        // any other tag would read as not shown.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void theLaunchCountBringsTheRateDialogOrTheSignUpAdvice() throws ReflectiveOperationException {
        // A date 30 days ahead keeps the congratulation out of the launch-count cases.
        wedding = HomeActivityTest.createWedding(context, new Date(System.currentTimeMillis() + 30 * HomeActivityTest.DAY));

        // A stored count of 3 gives the rate dialog; the start also writes back 4, so every start
        // increments the counter once.
        HomeActivity activity = launch(3);
        assertTrue(shown(activity, "RateDialogFragment"));
        assertFalse(shown(activity, "AuthorizationDialogFragment"));
        assertEquals(4, preferences.getLong("launch_count", 0));

        // A count of 7 gives the sign-up advice and no rate dialog, and the stored count becomes
        // 8.
        activity = launch(7);
        assertTrue(shown(activity, "AuthorizationDialogFragment"));
        assertFalse(shown(activity, "RateDialogFragment"));
        assertEquals(8, preferences.getLong("launch_count", 0));

        // Rated already: no more asking
        preferences.edit().putBoolean("user_rated", true).apply();
        // With user_rated set, a count of 9 does not bring back the rate dialog.
        activity = launch(9);
        assertFalse(shown(activity, "RateDialogFragment"));
    }

    @Test
    public void theOwnerIsCongratulatedOnceInTheDaysAfterTheDate() throws ReflectiveOperationException {
        // A date three days past puts the wedding inside the window after the date.
        wedding = HomeActivityTest.createWedding(context, new Date(System.currentTimeMillis() - 3 * HomeActivityTest.DAY));
        HomeActivity activity = launch(1);
        assertTrue(shown(activity, "CongratulationDialogFragment"));
        // Showing the congratulation sets the flag that later starts check.
        assertTrue(preferences.getBoolean("show_congratulation_dialog", false));

        activity = launch(2);
        // The flag is now true, so the next launch skips the dialog even though the date is still
        // in the window.
        assertFalse(shown(activity, "CongratulationDialogFragment"));
    }

    @Test
    public void extrasOpenMessagesTheProfileOrTheOfferAskedFor() throws ReflectiveOperationException {
        wedding = HomeActivityTest.createWedding(context, new Date(System.currentTimeMillis() + 30 * HomeActivityTest.DAY));

        // The start_activity extra names a screen to forward to, which is read back as the next
        // started intent.
        HomeActivity activity = start(new Intent(context, HomeActivity.class).putExtra("start_activity", "MessagesActivity"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());

        activity = start(new Intent(context, HomeActivity.class).putExtra("show_setting_profile_fragment", true));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The profile route opens settings at position 0 and passes the caller's name.
        assertEquals(0, next.getIntExtra("position", -1));
        assertEquals("HomeActivity", next.getStringExtra("activity_name"));
        // The extra is removed from the activity's own intent once handled, so reading the same
        // intent again would not open settings a second time.
        assertFalse(activity.getIntent().hasExtra("show_setting_profile_fragment"));
        // The toolbar's settings button opens the settings list
        activity.findViewById(app.milarix.android.R.id.home_toolbar_settings).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the profile route, the toolbar button passes no position.
        assertFalse(next.hasExtra("position"));

        // Several offers asked for: the first by general > offer 1 > offer 2 > paywall
        activity = start(new Intent(context, HomeActivity.class).putExtra("show_premium_paywall_dialog", true).putExtra("show_premium_offer1_dialog", true));
        // Offer 1 outranks the paywall when both are requested.
        assertTrue(shown(activity, "PremiumOffer1DialogFragment"));
        assertFalse(shown(activity, "PremiumPaywallDialogFragment"));
        activity = start(new Intent(context, HomeActivity.class).putExtra("show_premium_offer2_dialog", true).putExtra("show_premium_general_dialog", true));
        // General outranks offer 2 when both are requested.
        assertTrue(shown(activity, "PremiumGeneralDialogFragment"));
        assertFalse(shown(activity, "PremiumOffer2DialogFragment"));
        activity = start(new Intent(context, HomeActivity.class).putExtra("show_premium_paywall_dialog", true));
        assertTrue(shown(activity, "PremiumPaywallDialogFragment"));

        // A premium wedding is offered nothing
        android.content.ContentValues values = new android.content.ContentValues();
        // A purchase row tied to the wedding makes it premium; refreshWedding reloads the cached
        // current wedding so the next start sees the purchase.
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", wedding.getId());
        new app.milarix.android.users.user.UserDatabase(context).getDatabase().insert("purchases", null, values);
        Settings.refreshWedding(context);
        activity = start(new Intent(context, HomeActivity.class).putExtra("show_premium_general_dialog", true));
        // Even an explicit request for the general offer shows nothing to a premium wedding.
        assertFalse(shown(activity, "PremiumGeneralDialogFragment"));
    }

    @Test
    public void anOfferAndTheSignUpAskedForShowOnceNotOnEveryReturn() {
        wedding = HomeActivityTest.createWedding(context, new Date(System.currentTimeMillis() + 30 * HomeActivityTest.DAY));
        // A controller is kept here instead of calling start, so the same instance can be taken
        // through the lifecycle again with its original extras.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)
                .putExtra("show_premium_offer1_dialog", true).putExtra("show_authorization_dialog", true)).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (String tag : new String[]{"PremiumOffer1DialogFragment", "AuthorizationDialogFragment"}) {
            ((DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        }
        // Lets the dismissals commit before the lifecycle round trip.
        ShadowLooper.idleMainLooper();
        // The restarted instance still holds the intent with both extras, so the dialogs must stay
        // hidden because they were already handled, not because the request is gone.
        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(shown(home.get(), "PremiumOffer1DialogFragment"));
        assertFalse(shown(home.get(), "AuthorizationDialogFragment"));
    }

    @Test
    public void theDayTheClocksSpringForwardCountsAsOneDay() {
        // The previous default zone is kept and restored in finally, so later tests in the same
        // process do not run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 29 March 2026 has 23 hours there
            assertEquals(1, Helper.getDateDifferenceInDays(new GregorianCalendar(2026, Calendar.MARCH, 30).getTime(), new GregorianCalendar(2026, Calendar.MARCH, 29).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
