/*
 * Robolectric tests of the premium dialogs that ChecklistActivity opens: the paywall with its
 * three plans, and the general and two discount offers. setUp sets the offer preferences, gives
 * Anna one saved wedding, and starts the activity with all four show flags in its intent. Each
 * test opens a dialog through the activity or a new fragment, finds its view by tag, and presses
 * its buttons. It then checks texts, toasts, started activities, purchase rows and which flags
 * remain on the intent.
 */
package app.milarix.android.weddings.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The premium offers over a screen of a saved free wedding; the store here offers no products
 * (billing unavailable), and today's offer type is the general one.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumDialogsTest {

    /**
     * Intent flags that ask the host to show each dialog; a closed dialog is expected to remove
     * its own flag and leave the others.
     */
    private static final String[] EXTRAS = {"show_premium_general_dialog", "show_premium_offer1_dialog", "show_premium_offer2_dialog", "show_premium_paywall_dialog"};

    private Context context;
    private ChecklistActivity activity;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // Written before the activity is built, so it sees these values from its first start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("premium_offer_time", Helper.getStringFromDate(Helper.getCurrentDate()))
                .putString("premium_offer_type", BillingManager.TYPE_GENERAL)
                .apply();
        TestSupport.currentUser(context, "Anna");
        // Adds a saved wedding for Anna, which the checklist screen under the dialogs belongs to.
        new WeddingDatabase(context).add(new Wedding(context));
        Intent intent = new Intent();
        for (String extra : EXTRAS) intent.putExtra(extra, true);
        activity = Robolectric.buildActivity(ChecklistActivity.class, intent).setup().get();
    }

    /**
     * show() commits its fragment later, so the looper is idled before the tag lookup; a tag that
     * was never shown gives a null fragment and this helper throws.
     */
    private View dialog(String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePaywallShowsThePlansAtTheBuiltInPricesAndATapStartsNothing() {
        activity.premiumPaywall();
        View view = dialog("PremiumPaywallDialogFragment");
        assertEquals(context.getString(R.string.premium_general_dialog_title_main), text(view, R.id.premium_dialog_name));
        assertEquals("5.99 $", text(view, R.id.premium_dialog_button_month1_price_actual));
        assertEquals("29.99 $", text(view, R.id.premium_dialog_button_month12_price_actual));
        // With no store products these are the built-in prices; the 2.5 and 58% tags agree with
        // 29.99 / 12 ≈ 2.499 a month and 1 − 29.99 / (12 × 5.99) ≈ 0.583.
        assertEquals("2.5 $ a month", text(view, R.id.premium_dialog_button_month12_monthly));
        assertEquals("Save 58%", text(view, R.id.premium_dialog_button_month12_tag));
        assertEquals("59.99 $", text(view, R.id.premium_dialog_button_forever_price_actual));
        assertEquals(View.GONE, view.findViewById(R.id.premium_dialog_discount).getVisibility());

        // Every plan button and the block are tapped; with billing unavailable, none of them may
        // show a toast, start an activity or write a purchase row.
        for (int id : new int[]{R.id.premium_dialog_button_month1, R.id.premium_dialog_button_month12, R.id.premium_dialog_button_forever, R.id.premium_dialog_block}) {
            view.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, DatabaseUtils.queryNumEntries(new UserDatabase(context).getDatabase(), "purchases"));
    }

    @Test
    public void eachOfferRemovesItsOwnHostExtraWhenClosed() {
        activity.premiumGeneral("access");
        View general = dialog("PremiumGeneralDialogFragment");
        assertEquals(context.getString(R.string.premium_general_dialog_title_access), text(general, R.id.premium_dialog_name));
        general.findViewById(R.id.premium_dialog_button_close).performClick();

        // Offer 1 is shown as a new fragment on the activity's fragment manager, not through an
        // activity method.
        new PremiumOffer1DialogFragment().show(activity.getSupportFragmentManager(), "PremiumOffer1DialogFragment");
        dialog("PremiumOffer1DialogFragment").findViewById(R.id.premium_dialog_button_close).performClick();

        new PremiumOffer2DialogFragment().show(activity.getSupportFragmentManager(), "PremiumOffer2DialogFragment");
        View offer2 = dialog("PremiumOffer2DialogFragment");
        // 29.99 against a previous 59.99 is 0.4999 of the old price, shown as -50%.
        assertEquals("-50%", text(offer2, R.id.premium_dialog_percent));
        assertEquals("59.99 $", text(offer2, R.id.premium_dialog_price_previous));
        assertEquals("29.99 $", text(offer2, R.id.premium_dialog_price_actual));
        offer2.findViewById(R.id.premium_dialog_button_close).performClick();
        ShadowLooper.idleMainLooper();
        // The paywall flag survives three closes, so no offer may clear a flag other than its own.
        assertTrue(activity.getIntent().hasExtra("show_premium_paywall_dialog"));

        activity.premiumPaywall(R.style.AppTheme_Dialog_Vertical);
        dialog("PremiumPaywallDialogFragment").findViewById(R.id.premium_dialog_button_close).performClick();
        ShadowLooper.idleMainLooper();
        // Only once the paywall, the last dialog, has closed must every flag be gone.
        for (String extra : EXTRAS) assertFalse(extra, activity.getIntent().hasExtra(extra));
    }
}
