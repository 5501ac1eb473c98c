/*
 * Robolectric tests for the vendor summary screen and VendorDatabase: setUp makes one wedding with
 * default data, two payments of 100 (one complete) on the venue cost and three vendors, two in
 * Music and one without a category, with amounts 400, 600 and 50. Tests read the screen after a
 * fixed-size layout, call getAnalytics and delete directly, and check results through raw SQL.
 */
package app.milarix.android.vendors.summary;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.vendors.analytics.VendorsAnalytics;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.vendors.vendor.VendorDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * VendorDatabase.getAnalytics by category, as the old summary screen shows it, and the vendor
 * delete that takes its cost along.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    private Context context;
    /**
     * Ids of the wedding, the Music category and the venue cost, filled in setUp and reused by the
     * queries.
     */
    private int idWedding, music, venue;
    private VendorDatabase db;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        WeddingDatabase weddings = new WeddingDatabase(context);
        idWedding = weddings.add(new Wedding(context));
        weddings.fillDefaultData();
        // Both ids come from rows fillDefaultData created; parseInt fails at once if either name
        // is missing.
        music = Integer.parseInt(text("SELECT _id FROM categories WHERE name = 'Music'"));
        venue = Integer.parseInt(text("SELECT _id FROM costs WHERE name = 'Ceremony venue'"));
        payment(true);
        payment(false);
        db = new VendorDatabase(context);
        // Only the reserved Music vendor is tied to the venue cost, so both payments belong to it.
        vendor("DJ Max", music, venue, 400.0, "reserved");
        vendor("Swing Band", music, null, 600.0, null);
        vendor("aunt Mary", null, null, 50.0, "rejected");
    }

    /**
     * Column 0 of the first row as text, or null when no row comes back.
     */
    private String text(String sql) {
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void payment(boolean complete) {
        ContentValues values = new ContentValues();
        values.put("id_wedding", idWedding);
        values.put("id_cost", venue);
        values.put("amount", 100);
        values.put("complete", complete ? 1 : 0);
        new UserDatabase(context).getDatabase().insert("payments", null, values);
    }

    private Vendor vendor(String name, Integer idCategory, Integer idCost, Double amount, String status) {
        Vendor vendor = new Vendor(context);
        vendor.setName(name);
        vendor.setIdCategory(idCategory);
        vendor.setIdCost(idCost);
        vendor.setAmount(amount);
        vendor.setStatus(status);
        db.add(vendor);
        return vendor;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays the window out at 1080 by 1920, then idles so posted UI updates show
     * before the asserts.
     */
    private static void layout(SummaryActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSummaryShowsTheAnalyticsOfTheCategoryChosen() {
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        layout(activity);
        View content = activity.findViewById(android.R.id.content);
        // Totals follow from setUp: amounts 400 + 600 + 50 make 1,050, one payment of 100 is paid
        // and one pending, and 1,050 less both payments gives +850.
        assertEquals("Vendors: 3", text(content, R.id.vendors_summary_main_title));
        assertEquals("1,050 $", text(content, R.id.vendors_summary_amount));
        assertEquals("100 $", text(content, R.id.vendors_summary_paid));
        assertEquals("100 $", text(content, R.id.vendors_summary_pending));
        assertEquals("+850 $", text(content, R.id.vendors_summary_balance));
        assertEquals("1", text(content, R.id.vendors_summary_total_costs));
        assertEquals("2", text(content, R.id.vendors_summary_total_payments));
        assertEquals("1", text(content, R.id.vendors_summary_total_payments_paid));
        assertEquals("1", text(content, R.id.vendors_summary_status_reserved));
        assertEquals("1", text(content, R.id.vendors_summary_status_pending));
        assertEquals("1", text(content, R.id.vendors_summary_status_rejected));

        // The last entry holds the vendors without a category
        Spinner category = activity.findViewById(R.id.vendors_summary_main_category);
        // The last spinner entry is the no-category group, holding only the rejected vendor with
        // its 50.
        category.setSelection(category.getCount() - 1);
        layout(activity);
        assertEquals("1", text(content, R.id.vendors_summary_total_vendors));
        assertEquals("50 $", text(content, R.id.vendors_summary_amount));
        assertEquals("0", text(content, R.id.vendors_summary_status_reserved));
        assertEquals("1", text(content, R.id.vendors_summary_status_rejected));
    }

    @Test
    public void analyticsCountVendorsOnceAndAVanishedCategoryCountsAsNone() {
        // Music has the 400 and 600 vendors, so the amount is 1000 though the 400 vendor's cost
        // carries two payments.
        VendorsAnalytics analytics = db.getAnalytics(music);
        // DJ Max's cost has two payments, yet its amount counts once
        assertEquals(1000, analytics.getAmount(), 0);
        assertEquals("2", analytics.getVendorsTotalAsString());
        assertEquals("1", analytics.getVendorsPendingAsString());
        assertEquals("0", analytics.getVendorsRejectedAsString());
        assertEquals("1", analytics.getPaymentsPendingAsString());

        Category deleted = new Category(context);
        deleted.setId(music);
        // After its category is deleted, getAnalytics(0) counts all three vendors and the full
        // 1,050.
        new CategoryDatabase(context).delete(deleted);
        analytics = db.getAnalytics(0);
        assertEquals("3", analytics.getVendorsTotalAsString());
        assertEquals(1050, analytics.getAmount(), 0);
    }

    @Test
    public void deletingAVendorDeletesItsCostOnly() {
        // The test relies on index 2 of getAll being the vendor with no cost, which the next
        // assertion checks.
        Vendor band = db.getAll().get(2);
        assertEquals("Swing Band", band.getLocaleName());
        String costs = text("SELECT COUNT(*) FROM costs WHERE active = 1");
        // A vendor with no cost is made inactive and leaves the active cost count unchanged.
        db.delete(band);
        assertEquals("0", text("SELECT active FROM vendors WHERE name = 'Swing Band'"));
        assertEquals(costs, text("SELECT COUNT(*) FROM costs WHERE active = 1"));

        // The vendor fetched by the venue cost is the reserved one; deleting it makes that cost
        // inactive, one fewer active cost than before.
        db.delete(db.getOne(null, venue));
        assertEquals("0", text("SELECT active FROM vendors WHERE name = 'DJ Max'"));
        assertEquals("0", text("SELECT active FROM costs WHERE _id = " + venue));
        assertEquals(Integer.parseInt(costs) - 1, Integer.parseInt(text("SELECT COUNT(*) FROM costs WHERE active = 1")));
    }

    @Test
    public void aCategoryPickedAfterAReturnToTheScreenIsShown() {
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class).setup();
        layout(controller.get());
        // Runs the screen through a full pause-to-resume cycle before the category is picked.
        controller.pause().stop().restart().start().resume();
        Spinner category = controller.get().findViewById(R.id.vendors_summary_main_category);
        // The pick reported as on a device: once, at the spinner's next layout
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            category.setSelection(category.getCount() - 1);
            layout(controller.get());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // 50 is the no-category vendor's amount, so the pick made after the return reached the
        // screen.
        assertEquals("50 $", text(controller.get().findViewById(android.R.id.content), R.id.vendors_summary_amount));
    }
}
