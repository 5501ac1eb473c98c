/*
 * Robolectric tests of WeddingsActivity, the screen that lists the current user's weddings, run
 * against the app's SQLite database. setUp builds a fixed world: Ben owns one wedding, Anna owns
 * another and is a Witness on Ben's, Ben's wedding has a purchase row, and Anna's wedding starts
 * as current. Each test opens the activity and lays out the RecyclerView by hand to reach its
 * rows. It then drives clicks, the long-click action mode and the dialogs, idling the main looper
 * after each step. Finally it checks row texts, Wedding.getCurrentId and the active flags stored
 * in the tables.
 */
package app.milarix.android.weddings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeddingsListTest {

    private Context context;
    private User anna;
    /**
     * Id of the wedding Anna owns; it is the current wedding when each test starts.
     */
    private int own;
    /**
     * Id of Ben's wedding, which Anna is tied to only through the collaborator row written in
     * setUp.
     */
    private int joined;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        User ben = TestSupport.currentUser(context, "Ben");
        joined = TestSupport.insertWedding(context, ben.getId(), "Ben's wedding", true);
        // Anna's currentUser call comes after Ben's, and the tests act as her: the wedding made in
        // addMenuCreatesAWeddingWhenTheUserOwnsNone must carry her id.
        anna = TestSupport.currentUser(context, "Anna");
        own = TestSupport.insertWedding(context, anna.getId(), "Our wedding", true);
        // This collaborator row links Anna to Ben's wedding; its role text, Witness, is what the
        // second card must show, and ownerDeletesAndCollaboratorLeaves expects its active flag to
        // drop to 0.
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_user", ben.getId());
        values.put("id_wedding", joined);
        values.put("id_collaborator", anna.getId());
        values.put("role", "Witness");
        values.put("active", 1);
        db().insert("collaborators", null, values);
        // Only Ben's wedding gets a purchase row, and the list test expects that card to read
        // premium while Anna's reads free.
        ContentValues purchase = new ContentValues();
        purchase.put("id_unique", Helper.generateUUID());
        purchase.put("id_wedding", joined);
        purchase.put("active", 1);
        db().insert("purchases", null, purchase);
        Wedding.setCurrentId(context, own);
    }

    /**
     * Opens a new UserDatabase on every call and hands back its SQLite database.
     */
    private android.database.sqlite.SQLiteDatabase db() {
        return new UserDatabase(context).getDatabase();
    }

    /**
     * Reads the active column of the first row that matches the raw where clause, so callers must
     * pass a clause that matches at least one row.
     */
    private int active(String table, String where) {
        try (Cursor cursor = db().rawQuery("SELECT active FROM " + table + " WHERE " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * setup() takes the activity through create, start and resume; idling the looper afterwards
     * runs the work it posted, so the list is filled before a test reads it.
     */
    private WeddingsActivity open() {
        WeddingsActivity activity = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The list is measured and laid out into a 1000 by 2000 box before the lookup so the first
     * positions get bound view holders; a position with no bound holder gives null and this helper
     * then throws.
     */
    private static View row(WeddingsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.weddings_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog, then idles the looper so the work that
     * button posted runs before the next assertion.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A long click on the row starts the item action mode kept in BaseActionMode.itemMode, and its
     * delete item is fired directly; callers follow with confirm() to accept the dialog that comes
     * next.
     */
    private static void delete(WeddingsActivity activity, int position) {
        row(activity, position).performLongClick();
        MenuBuilder menu = (MenuBuilder) BaseActionMode.itemMode.getMenu();
        menu.performItemAction(menu.findItem(R.id.action_delete), 0);
    }

    /**
     * Row 0 is Anna's own wedding, with no date, the owner role and free status; row 1 is Ben's,
     * whose role comes from the collaborator row and premium status from its purchase row.
     */
    @Test
    public void listsEachWeddingWithItsRoleAndStatus() {
        WeddingsActivity activity = open();
        View first = row(activity, 0);
        View second = row(activity, 1);
        assertEquals("Our wedding", text(first, R.id.wedding_card_name));
        assertEquals(context.getString(R.string.wedding_card_date_null), text(first, R.id.wedding_card_date));
        assertEquals(context.getString(R.string.wedding_card_role_owner), text(first, R.id.wedding_card_role));
        assertEquals(context.getString(R.string.wedding_card_status_free), text(first, R.id.wedding_card_status));
        assertEquals("Ben's wedding", text(second, R.id.wedding_card_name));
        assertEquals("Witness", text(second, R.id.wedding_card_role));
        assertEquals(context.getString(R.string.wedding_card_status_premium), text(second, R.id.wedding_card_status));
    }

    /**
     * After the switch, back must restart HomeActivity on a cleared task, and the refresh
     * preference must read false afterwards.
     */
    @Test
    public void tappingAnotherWeddingSwitchesAndBackRestartsOnHome() {
        WeddingsActivity activity = open();
        row(activity, 1).performClick();
        assertEquals(joined, (int) Wedding.getCurrentId(context));
        assertEquals("Ben's wedding", Settings.getWedding(context).getName());

        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(activity.getPreferences().getBoolean("refresh", false));
    }

    /**
     * Deleting her own wedding only sets its active flag to 0 and moves the current wedding to
     * Ben's, whose card then sits at row 0. Deleting that card as a collaborator leaves the
     * wedding active and clears her collaborator row instead.
     */
    @Test
    public void ownerDeletesAndCollaboratorLeaves() {
        WeddingsActivity activity = open();
        delete(activity, 0);
        confirm();
        assertEquals(0, active("weddings", "_id = " + own));
        assertEquals(joined, (int) Wedding.getCurrentId(context));

        delete(activity, 0);
        confirm();
        assertEquals(1, active("weddings", "_id = " + joined));
        assertEquals(0, active("collaborators", "id_wedding = " + joined));
    }

    /**
     * With her only owned wedding inactive, item 0 of the add menu must set it active again and
     * make it current.
     */
    @Test
    public void addMenuRestoresTheOwnedInactiveWedding() {
        db().execSQL("UPDATE weddings SET active = 0 WHERE _id = " + own);
        WeddingsActivity activity = open();
        activity.findViewById(R.id.button_add).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, active("weddings", "_id = " + own));
        assertEquals(own, (int) Wedding.getCurrentId(context));
    }

    @Test
    public void addMenuCreatesAWeddingWhenTheUserOwnsNone() {
        // The row is removed outright, not just marked inactive, so Anna owns nothing; Ben's
        // wedding is made current in its place, and item 0 of the add menu must open the create
        // dialog.
        db().execSQL("DELETE FROM weddings WHERE _id = " + own);
        Wedding.setCurrentId(context, joined);
        WeddingsActivity activity = open();
        activity.findViewById(R.id.button_add).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        WeddingCreateDialogFragment dialog = (WeddingCreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WeddingCreateDialogFragment");
        ((TextView) dialog.getView().findViewById(R.id.wedding_edit_wedding_name)).setText("Second try");
        dialog.getView().findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();

        // The saved wedding must be current, named as typed and owned by Anna; the list then holds
        // it and Ben's wedding.
        Wedding created = Settings.getWedding(context);
        assertEquals("Second try", created.getName());
        assertEquals(anna.getId(), created.getIdUser());
        RecyclerView list = activity.findViewById(R.id.weddings_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theListBindsWhenNoWeddingIsCurrent() {
        WeddingsActivity activity = open();
        // The current id is cleared after the list was built and the rows are rebound, so binding
        // must cope with a null current id and still show Anna's wedding with the owner role.
        Wedding.setCurrentId(context, null);
        ((RecyclerView) activity.findViewById(R.id.weddings_list)).getAdapter().notifyDataSetChanged();
        assertEquals(context.getString(R.string.wedding_card_role_owner), text(row(activity, 0), R.id.wedding_card_role));
    }
}
