/*
 * Robolectric tests of CostDatabase and PaymentDatabase over a wedding that setUp creates with the
 * default plan. They cover the budget analytics totals, loading one cost with its payment counts,
 * and the JSON rows built for synchronising. Each test adds its payment rows through BudgetFixture
 * or raw SQL before reading back through the database classes, so every expected figure follows
 * from those rows alone.
 */
package app.milarix.android.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.budget.analytics.BudgetAnalytics;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.budget.payment.PaymentDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CostDatabaseTest {

    private Context context;
    /**
     * Id of the wedding setUp creates; the test payments are attached to it.
     */
    private int idWedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        idWedding = BudgetFixture.createWedding(context);
    }

    @Test
    public void analyticsSumPaidAndPendingPaymentsOfTheCurrentWeddingsActiveCosts() {
        int idVenue = BudgetFixture.costId(context, "Ceremony venue");
        int idCatering = BudgetFixture.costId(context, "Catering");
        // Rows that count are 1200.25 and 800 paid plus 400 pending. Expected paid is therefore
        // 1200.25 + 800 = 2000.25, and expected pending is 400.
        BudgetFixture.payment(context, idWedding, idVenue, 1200.25, true);
        BudgetFixture.payment(context, idWedding, idCatering, 800, true);
        BudgetFixture.payment(context, idWedding, idCatering, 400, false);
        // Another wedding's payment, a deleted payment and the payments of a deleted cost do not count
        int idOther = TestSupport.insertWedding(context, 1, "Other", true);
        // Gives the other wedding its own cost, so the 5000 payment hangs on a cost that belongs
        // to a different wedding.
        new CostDatabase(context).getDatabase().execSQL("INSERT INTO costs (id_wedding, name, active) VALUES (?, 'Other venue', 1)", new Object[]{idOther});
        BudgetFixture.payment(context, idOther, BudgetFixture.costId(context, "Other venue"), 5000, true);
        BudgetFixture.payment(context, idWedding, idVenue, 70, false);
        // Soft-deletes the 70 payment by clearing active; it is the only row with that amount.
        new CostDatabase(context).getDatabase().execSQL("UPDATE payments SET active = 0 WHERE amount = 70");
        BudgetFixture.payment(context, idWedding, BudgetFixture.costId(context, "Suit"), 90, false);
        CostDatabase db = new CostDatabase(context);
        // The Suit cost is deleted after its 90 payment is stored, so a deleted cost's payments
        // must also stay out of the totals.
        db.delete(db.getOne(BudgetFixture.costId(context, "Suit")));

        // Null covers every category; of the rows added, only the 5000, 70 and 90 payments must
        // fail to reach these totals.
        BudgetAnalytics analytics = db.getAnalytics(null);
        assertEquals(2000.25, analytics.getPaid(), 0.001);
        assertEquals(400, analytics.getPending(), 0.001);
        // The paid locale text groups thousands and keeps two decimals, and format_currency puts
        // the symbol after the amount. The whole 400 shows with no decimals.
        assertEquals("2,000.25 $", context.getString(R.string.format_currency, analytics.getPaidAsLocale(), "$"));
        assertEquals("400", analytics.getPendingAsLocale());

        // By category: Reception holds the catering; no cost is unassigned
        int idReception = Integer.parseInt(BudgetFixture.text(context, "SELECT _id FROM categories WHERE name = 'Reception'"));
        // Within Reception only the 800 paid catering payment counts; the 1200.25 venue payment
        // falls outside it.
        assertEquals(800, db.getAnalytics(idReception).getPaid(), 0.001);
        // Passing 0 instead of null selects costs with no category, and the pending total there is
        // 0.
        assertEquals(0, db.getAnalytics(0).getPending(), 0.001);
    }

    @Test
    public void getOneCarriesThePaymentCountsAndTheActiveFormSkipsADeletedCost() {
        int idVenue = BudgetFixture.costId(context, "Ceremony venue");
        BudgetFixture.payment(context, idWedding, idVenue, 10, true);
        BudgetFixture.payment(context, idWedding, idVenue, 20, false);
        CostDatabase db = new CostDatabase(context);
        // Both overloads return null for a null id instead of throwing.
        assertNull(db.getOne(null));
        assertNull(db.getOne(null, true));

        // With the flag set, the counts come from the two payments: total 2, complete 1.
        Cost venue = db.getOne(idVenue, true);
        assertEquals(2, venue.getPaymentsTotal());
        assertEquals(1, venue.getPaymentsComplete());

        // As VendorDatabase.delete does for a vendor's linked cost
        db.delete(venue);
        // After delete, the flagged form returns null, yet the plain form still loads the cost
        // with active false. delete therefore only marks the row.
        assertNull(db.getOne(idVenue, true));
        assertEquals(false, db.getOne(idVenue).getActive());
    }

    @Test
    public void syncRowsCarryTheUniqueIdsOfTheirCategoryAndCost() throws Exception {
        int idVenue = BudgetFixture.costId(context, "Ceremony venue");
        BudgetFixture.payment(context, idWedding, idVenue, 10, true);
        // Gives the payment a unique id and copies the cost's user onto it before the sync rows
        // are read.
        new CostDatabase(context).getDatabase().execSQL("UPDATE payments SET id_unique = 'payment-1', id_user = (SELECT id_user FROM costs WHERE _id = ?)", new Object[]{idVenue});

        JSONArray costs = new CostDatabase(context).getSynchronize(Collections.singleton(idWedding));
        // The sync yields 12 cost rows for this wedding. The first is the venue, whose id_category
        // holds the Ceremony category's id_unique rather than a local _id.
        assertEquals(12, costs.length());
        JSONObject venue = costs.getJSONObject(0);
        assertEquals(BudgetFixture.text(context, "SELECT id_unique FROM categories WHERE name = 'Ceremony'"), venue.getString("id_category"));

        JSONArray payments = new PaymentDatabase(context).getSynchronize(Collections.singleton(idWedding));
        assertEquals(1, payments.length());
        // The payment row likewise refers to its cost by the cost's id_unique.
        assertEquals(BudgetFixture.text(context, "SELECT id_unique FROM costs WHERE _id = " + idVenue), payments.getJSONObject(0).getString("id_cost"));
    }
}
