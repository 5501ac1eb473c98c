/*
 * Runs BillingManager against a real ChecklistActivity and the app databases, feeding it Purchase
 * and ProductDetails objects built from JSON. Each test starts with a signed-in user and one
 * stored wedding. The checks are that a purchase whose signature fails verification leaves no row
 * and no premium, and that a purchase flow only begins when the wedding has been saved.
 */
package app.milarix.android.helpers.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;

/**
 * The store's answers as the billing library hands them to the manager, for a saved free wedding.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private Context context;
    private ChecklistActivity activity;

    @Before
    public void setUp() {
        // Setup runs in order: user, then wedding, then activity, so the activity is created with
        // both already stored.
        context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        // This stored wedding is the one the tests read back through Settings.getWedding.
        new WeddingDatabase(context).add(new Wedding(context));
        activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
    }

    /**
     * Counts the rows of the purchases table in the user database. No step in either test should
     * add one.
     */
    private long purchases() {
        return DatabaseUtils.queryNumEntries(new UserDatabase(context).getDatabase(), "purchases");
    }

    @Test
    public void aPlayPurchaseWhoseSignatureDoesNotVerifyIsNotStoredAndTheWeddingStaysFree() throws Exception {
        BillingManager manager = BillingManager.newInstance(activity, Settings.getWedding(context));
        // The JSON describes an unacknowledged purchase in state 0, paired with a signature string
        // that does not verify.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"app.milarix.android\","
                + "\"productId\":\"premium.general.forever.1\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "c2lnbmF0dXJl");

        // Calls the purchase listener directly with an OK result, which is how the billing library
        // reports a new purchase.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));

        // Not kept for acknowledging or consuming, no row, no premium
        assertTrue(manager.getPurchases().isEmpty());
        assertEquals(0, purchases());
        assertFalse(Settings.getWedding(context).isPremium());
    }

    @Test
    public void aPurchaseFlowStartsOnlyForASavedWedding() throws Exception {
        // ProductDetails is built from JSON through its String constructor, which reflection makes
        // accessible, because no store is reachable from the test.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        // A one-time offer: 59990000 micros divided by 1,000,000 is 59.99, which matches
        // formattedPrice.
        ProductDetails forever = constructor.newInstance("{\"productId\":\"premium.general.forever.1\",\"type\":\"inapp\","
                + "\"title\":\"Premium\",\"name\":\"Premium\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":59990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$59.99\"}}");

        // This wedding was never added to the database, so no flow begins and no toast appears.
        BillingManager.newInstance(activity, new Wedding(context)).startPurchaseFlow(forever);
        // A manager given no wedding reports that it is not processing.
        assertFalse(BillingManager.newInstance(activity, null).getProcessing());
        assertNull(ShadowToast.getTextOfLatestToast());

        BillingManager manager = BillingManager.newInstance(activity, Settings.getWedding(context));
        manager.startPurchaseFlow(forever);
        assertTrue(manager.getProcessing());
        // For a saved wedding the manager switches to processing and shows the loading toast. No
        // row exists yet because the store has not answered.
        assertEquals(context.getString(R.string.premium_purchase_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(0, purchases());
    }
}
