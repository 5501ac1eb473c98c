/*
 * Opens the budget screen the way a user reaches it, through the weddings list's bottom bar or the
 * start screen, over a wedding built by BudgetFixture. It then checks the tabs, the paid and
 * pending sums, the cost form with its payments, deletion, input limits and validation.
 * fromBottomBar builds BudgetActivity from the very intent the bar started, so extras the bar adds
 * reach the screen. dialog and click idle the main looper so dialog creation and button handlers
 * finish before the asserts.
 */
package app.milarix.android.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.WeddingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BudgetActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // Only a reset here; each test builds the user and wedding it needs.
        context = TestSupport.reset();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog posted by the preceding click be shown, so it is the latest
        // one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private BudgetActivity fromBottomBar() {
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        weddings.findViewById(R.id.navigation_button_budget).performClick();
        Intent next = shadowOf(weddings).getNextStartedActivity();
        assertEquals(BudgetActivity.class.getName(), next.getComponent().getClassName());
        BudgetActivity activity = Robolectric.buildActivity(BudgetActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsOneTabPerCategoryWithItsCostsAndThePaidAndPendingSums() {
        int idWedding = BudgetFixture.createWedding(context);
        int idVenue = BudgetFixture.costId(context, "Ceremony venue");
        // Worked sums: the payment of 1000 passed with true shows as Paid: 1,000 $ with a group
        // separator, and 250.5 passed with false as Pending: 250.5 $.
        BudgetFixture.payment(context, idWedding, idVenue, 1000, true);
        BudgetFixture.payment(context, idWedding, idVenue, 250.5, false);
        BudgetActivity activity = fromBottomBar();

        TabLayout tabs = activity.findViewById(R.id.budget_tabs);
        // 11 categories of the default plan, then the unassigned page
        assertEquals(12, tabs.getTabCount());
        // Index 1 is Ceremony and index 11, the last of the 12 tabs, is the unassigned page.
        assertEquals("Ceremony", activity.getCategories().get(1).getLocaleName());
        assertEquals("No category", activity.getCategories().get(11).getLocaleName());
        assertEquals("Paid: 1,000 $", text(activity.findViewById(android.R.id.content), R.id.budget_paid));
        assertEquals("Pending: 250.5 $", text(activity.findViewById(android.R.id.content), R.id.budget_pending));

        View row = BudgetFixture.row(activity, "Ceremony venue");
        // The card shows 0 $ although the venue's payments total 1,250.5, so the card amount is
        // the cost's own amount, not the sum of its payments.
        assertEquals("0 $", text(row, R.id.cost_card_amount));
        // Paid payments first, then all
        assertEquals("1/2", text(row, R.id.cost_card_payments));
    }

    @Test
    public void theCostFormAddsACostItsPaymentsMarksThemPaidAndDeletesIt() {
        BudgetFixture.createWedding(context);
        BudgetActivity activity = fromBottomBar();

        // A new cost goes to the category of the page shown (Planning)
        activity.findViewById(R.id.button_add).performClick();
        AlertDialog form = dialog();
        ((EditText) form.findViewById(R.id.cost_name)).setText("Cake");
        ((EditText) form.findViewById(R.id.cost_amount)).setText("300");
        click(form, DialogInterface.BUTTON_POSITIVE);
        int idCake = BudgetFixture.costId(context, "Cake");
        // Ids are compared as text because BudgetFixture.text returns query results as strings.
        assertEquals(BudgetFixture.text(context, "SELECT _id FROM categories WHERE name = 'Planning'"), BudgetFixture.text(context, "SELECT id_category FROM costs WHERE _id = " + idCake));
        assertEquals("300 $", text(BudgetFixture.row(activity, "Cake"), R.id.cost_card_amount));

        // The row opens the form with its payments
        BudgetFixture.row(activity, "Cake").performClick();
        form = dialog();
        // The form reopens with the saved amount of 300.
        assertEquals("300", ((EditText) form.findViewById(R.id.cost_amount)).getText().toString());
        ((EditText) form.findViewById(R.id.payment_name)).setText("Deposit");
        ((EditText) form.findViewById(R.id.payment_amount)).setText("100");
        form.findViewById(R.id.payment_add).performClick();
        ((EditText) form.findViewById(R.id.payment_amount)).setText("200");
        form.findViewById(R.id.payment_add).performClick();
        LinearLayout payments = form.findViewById(R.id.cost_payments);
        assertEquals(2, payments.getChildCount());
        // The pending sum updates before the form is saved: 100 + 200 = 300.
        assertEquals("Pending: 300 $", text(activity.findViewById(android.R.id.content), R.id.budget_pending));

        CheckBox deposit = payments.getChildAt(0).findViewById(R.id.payment_complete);
        assertEquals("Deposit", deposit.getText().toString());
        // Ticking the first payment writes complete = 1 at once and moves 100 from pending to
        // paid, so paid is 100 and pending is 300 - 100 = 200.
        deposit.performClick();
        assertEquals("1", BudgetFixture.text(context, "SELECT complete FROM payments WHERE name = 'Deposit'"));
        assertEquals("Paid: 100 $", text(activity.findViewById(android.R.id.content), R.id.budget_paid));
        assertEquals("Pending: 200 $", text(activity.findViewById(android.R.id.content), R.id.budget_pending));
        assertEquals("1/2", text(BudgetFixture.row(activity, "Cake"), R.id.cost_card_payments));

        // Editing keeps the row; delete marks it inactive and its payments leave the sums
        ((EditText) form.findViewById(R.id.cost_name)).setText("Wedding cake");
        // The same row id keeps the new name, so saving an edit updates the cost rather than
        // adding one.
        click(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wedding cake", BudgetFixture.text(context, "SELECT name FROM costs WHERE _id = " + idCake));
        BudgetFixture.row(activity, "Wedding cake").performClick();
        // The neutral button of the cost form deletes the cost.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("0", BudgetFixture.text(context, "SELECT active FROM costs WHERE _id = " + idCake));
        assertNull(BudgetFixture.row(activity, "Wedding cake"));
        // Paid returns to 0 because the paid deposit belonged to the deleted cost.
        assertEquals("Paid: 0 $", text(activity.findViewById(android.R.id.content), R.id.budget_paid));
    }

    @Test
    public void theAmountKeepsTwoDecimalsAndANamelessCostIsRefused() {
        BudgetFixture.createWedding(context);
        BudgetActivity activity = fromBottomBar();
        activity.findViewById(R.id.button_add).performClick();
        AlertDialog form = dialog();
        EditText amount = form.findViewById(R.id.cost_amount);
        amount.setText("12.34");
        // A third decimal typed after 12.34 is rejected, so the field keeps 12.34.
        amount.append("5");
        assertEquals("12.34", amount.getText().toString());

        // The cost count is read before saving and compared after, proving the refused save wrote
        // nothing.
        String count = BudgetFixture.text(context, "SELECT COUNT(*) FROM costs");
        click(form, DialogInterface.BUTTON_POSITIVE);
        // With no name entered, the form stays open and the error text is set on the name field.
        assertTrue(form.isShowing());
        assertEquals(context.getString(R.string.dialog_error), ((EditText) form.findViewById(R.id.cost_name)).getError().toString());
        assertEquals(count, BudgetFixture.text(context, "SELECT COUNT(*) FROM costs"));
    }

    @Test
    public void theStartScreenOpensTheBudgetWhenAskedTo() {
        User user = TestSupport.currentUser(context, "Anna");
        // The user's only wedding is saved inactive.
        TestSupport.insertWedding(context, user.getId(), "Old plan", false);
        // start_activity names the screen to open afterwards by its class's simple name.
        Intent intent = new Intent(context, StartActivity.class).putExtra("start_activity", "BudgetActivity");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Restores the inactive wedding, then starts the screen asked for
        ((Button) start.findViewById(R.id.authorization_main_button_add)).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BudgetActivity.class.getName(), next.getComponent().getClassName());
        BudgetActivity activity = Robolectric.buildActivity(BudgetActivity.class, next).setup().get();
        // The budget title in the toolbar shows the activity was set up from that intent.
        assertEquals(context.getString(R.string.activity_budget_title), text(activity.findViewById(android.R.id.content), R.id.toolbar_title));
    }
}
