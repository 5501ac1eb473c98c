/*
 * Drives BaseActivity's ad loading on the checklist screen with chosen values of the static
 * counterAds and the launch_count preference, and checks when the premium upgrade prompt appears.
 * setUp saves a current user and a wedding before the activity starts. Each loadAds call sets both
 * inputs, runs one loadAds and idles the main looper, so any fragment it adds is attached before
 * prompt looks it up by tag. A purchases row for the current wedding, once Settings is refreshed,
 * keeps out both the prompt and the general premium offer.
 */
package app.milarix.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Ads and the upgrade prompt of a screen (the checklist) as each screen's start asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context context;
    private ChecklistActivity activity;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        new WeddingDatabase(context).add(new Wedding(context));
        activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
    }

    // The ad counter (shared by all screens) and the launch count, then one more screen start
    private void loadAds(int counter, long launches) throws ReflectiveOperationException {
        // counterAds is a private static int of BaseActivity, so it is set by reflection with a
        // null target.
        Field field = BaseActivity.class.getDeclaredField("counterAds");
        field.setAccessible(true);
        field.setInt(null, counter);
        // apply changes the in-memory preferences at once, so the loadAds call right after already
        // sees the new launch count.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("launch_count", launches).apply();
        activity.loadAds();
        ShadowLooper.idleMainLooper();
    }

    private Object prompt() {
        return activity.getSupportFragmentManager().findFragmentByTag("PremiumUpgradeDialogFragment");
    }

    @Test
    public void aFreeWeddingIsAskedToUpgradeAfterThreeLaunchesAtEverySixthCountAndGetsTheOffer() throws Exception {
        // With the one start that loadAds adds, counter 5 reaches 6 but only 2 launches are
        // counted, so there is no prompt. Counter 6 reaches 7, which is off the sixth step.
        // Counter 11 reaches 12 with 3 launches, so the prompt shows.
        loadAds(5, 2);
        assertNull(prompt());
        loadAds(6, 3);
        assertNull(prompt());
        loadAds(11, 3);
        assertNotNull(prompt());

        // Upgrading opens the premium offer
        ((AlertDialog) ((DialogFragment) prompt()).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumGeneralDialogFragment"));
    }

    @Test
    public void aPurchasesRowEndsThePromptAndTheOffer() throws Exception {
        // The row carries only the current wedding's id and active = 1.
        ContentValues purchase = new ContentValues();
        purchase.put("id_wedding", Wedding.getCurrentId(context));
        purchase.put("active", 1);
        new UserDatabase(context).getDatabase().insert("purchases", null, purchase);
        // Settings caches the wedding (reset clears that field), so without this refresh the
        // cached wedding without a purchase would still be used.
        Settings.refreshWedding(context);

        // These are the same inputs that show the prompt in the first test.
        loadAds(11, 3);
        assertNull(prompt());
        // premiumGeneral is called directly with a reason string; for a wedding with a purchase no
        // offer fragment is added.
        activity.premiumGeneral("limit");
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumGeneralDialogFragment"));
    }
}
