/*
 * Robolectric tests open GroupsActivity on the Reception for one of three list types (table, menu
 * or group) and check adding, editing, the premium limits, deleting through the item action mode,
 * and drag sorting. Each open builds a new activity from an intent that carries the event id and
 * the type, then lays it out so rows can be fetched by position. Rows are added and checked with
 * SQL against the same database. Premium is granted by inserting an active purchase and then
 * refreshing the cached wedding settings.
 */
package app.milarix.android.guests.event.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.group.sort.SortTouchHelper;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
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

/**
 * The groupings screen of the Reception of a new wedding with the default plan: groups Family,
 * Friends and Colleagues; tables Newlyweds and Table 1 and three menus at the Reception.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    private Context context;
    /**
     * _id of the default Reception event, looked up once in setUp and passed to every screen and
     * insert.
     */
    private int reception;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // BaseActionMode keeps its state in static fields that outlive a single test; clearing
        // them stops a long press in one test from seeing the item mode or selection left by
        // another.
        BaseActionMode.itemMode = null;
        BaseActionMode.positions.clear();
        TestSupport.currentUser(context, "Anna");
        new WeddingDatabase(context).add(new Wedding(context));
        new WeddingDatabase(context).fillDefaultData();
        reception = id("events", "name = 'Reception'");
    }

    private SQLiteDatabase db() {
        return new UserDatabase(context).getDatabase();
    }

    private int id(String table, String where) {
        try (Cursor cursor = db().rawQuery("SELECT _id FROM " + table + " WHERE active = 1 AND " + where, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void premium() {
        // Inserts an active purchase for the current wedding with an expiration date far ahead.
        ContentValues purchase = new ContentValues();
        purchase.put("id_wedding", Wedding.getCurrentId(context));
        purchase.put("active", 1);
        purchase.put("date_expiration", "2099-01-01 00:00:00");
        db().insert("purchases", null, purchase);
        // The refresh comes after the insert, so the wedding settings are reloaded with the new
        // purchase in place before any screen is opened.
        Settings.refreshWedding(context);
    }

    private void insert(String table, String name) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        values.put("name", name);
        // Groups belong to the wedding as a whole; tables and menus also need an event, which here
        // is always the Reception.
        if (!table.equals("groups")) values.put("id_event", reception);
        db().insert(table, null, values);
    }

    private GroupsActivity open(String type) {
        // The extras tell the activity which event to show and which kind of grouping to list.
        Intent intent = new Intent().putExtra("extra_id", reception).putExtra("extra_type", type);
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(GroupsActivity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A window of 1080 by 5000 pixels gives room for every row, so view holders exist for each
        // position.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(GroupsActivity activity) {
        return activity.findViewById(R.id.group_list);
    }

    private static Fragment dialog(GroupsActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void addButtonAddsATableToTheEventAndARowTapEditsIt() {
        // The default Reception has two tables; adding one makes three.
        GroupsActivity activity = open("table");
        assertEquals(2, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.button_add).performClick();
        layout(activity);
        View form = dialog(activity, "GroupDialogFragment").getView();
        assertEquals(context.getString(R.string.table_dialog_title_add), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        ((TextInputEditText) form.findViewById(R.id.group_edit_name)).setText("Friends");
        ((Spinner) form.findViewById(R.id.group_edit_type_spinner)).setSelection(1);
        ((TextInputEditText) form.findViewById(R.id.group_edit_seats)).setText("8");
        // Saving with type entry 1 and 8 seats must store type 'square' and 8 seats for the
        // Reception.
        form.findViewById(R.id.toolbar_save).performClick();
        layout(activity);

        // A successful save closes the dialog.
        assertNull(dialog(activity, "GroupDialogFragment"));
        int friends = id("tables", "name = 'Friends' AND type = 'square' AND seats = 8 AND id_event = " + reception);
        assertEquals(true, friends > 0);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // A row tap opens the same dialog on that table
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(activity);
        // The new table sits at position 2, after the two default tables, and the dialog opened by
        // its tap must be filled with its name.
        form = dialog(activity, "GroupDialogFragment").getView();
        assertEquals("Friends", ((TextInputEditText) form.findViewById(R.id.group_edit_name)).getTextAsString());
        ((TextInputEditText) form.findViewById(R.id.group_edit_name)).setText("Old friends");
        form.findViewById(R.id.toolbar_save).performClick();
        layout(activity);
        // The rename updates the same row, so the _id found by the new name equals the one found
        // when the table was added.
        assertEquals(friends, id("tables", "name = 'Old friends'"));
    }

    @Test
    public void withoutPremiumTheSixthTableAndAnyGroupOpenThePremiumOffer() {
        // Three more tables make five at the Reception; without premium a sixth cannot be added,
        // and the premium offer opens instead of the edit dialog.
        for (int i = 2; i <= 4; i++) insert("tables", "Table " + i);
        GroupsActivity activity = open("table");
        activity.findViewById(R.id.button_add).performClick();
        layout(activity);
        assertNull(dialog(activity, "GroupDialogFragment"));
        assertNotNull(dialog(activity, "PremiumGeneralDialogFragment"));

        // A fifth menu is still free
        insert("menus", "Fish");
        // With Fish the Reception has four menus, so adding a fifth still opens the edit dialog.
        activity = open("menu");
        activity.findViewById(R.id.button_add).performClick();
        layout(activity);
        assertNotNull(dialog(activity, "GroupDialogFragment"));

        // Groups have no free allowance: even with only the three default groups, the add button
        // opens the premium offer.
        activity = open("group");
        activity.findViewById(R.id.button_add).performClick();
        layout(activity);
        assertNull(dialog(activity, "GroupDialogFragment"));
        assertNotNull(dialog(activity, "PremiumGeneralDialogFragment"));
    }

    @Test
    public void premiumWeddingAddsAGroupAndDeletesItByLongPress() {
        premium();
        // Premium lifts the group limit, so the add button opens the edit dialog.
        GroupsActivity activity = open("group");
        activity.findViewById(R.id.button_add).performClick();
        layout(activity);
        View form = dialog(activity, "GroupDialogFragment").getView();
        // Groups are not tied to a table, so the table field is hidden for this type.
        assertEquals(View.GONE, form.findViewById(R.id.group_edit_table).getVisibility());
        form.findViewById(R.id.toolbar_save).performClick();
        // A name is needed
        assertNotNull(dialog(activity, "GroupDialogFragment"));
        ((TextInputEditText) form.findViewById(R.id.group_edit_name)).setText("Neighbours");
        form.findViewById(R.id.toolbar_save).performClick();
        layout(activity);
        int neighbours = id("groups", "name = 'Neighbours'");
        assertEquals(true, neighbours > 0);

        // The new group is the fourth row, after the three default groups; the long press starts
        // the item action mode whose menu is used next.
        list(activity).findViewHolderForAdapterPosition(3).itemView.performLongClick();
        MenuBuilder menu = (MenuBuilder) BaseActionMode.itemMode.getMenu();
        // The action mode's menu is a MenuBuilder, so its delete item can be run without a visible
        // toolbar.
        menu.performItemAction(menu.findItem(R.id.action_delete), 0);
        layout(activity);
        // id() sees only active rows, so a result of 0 shows the group is no longer active,
        // whether it was removed or marked inactive.
        assertEquals(0, id("groups", "_id = " + neighbours));
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void draggingAMenuStoresTheNewOrder() {
        // Moving the first menu down one place and ending the drag with clearView must swap
        // Standard and Vegetarian in the stored positions; the database is read only after
        // clearView.
        GroupsActivity activity = open("menu");
        RecyclerView list = list(activity);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // A SortTouchHelper for this activity is driven directly with the two callbacks a drag
        // would raise.
        SortTouchHelper sort = new SortTouchHelper(activity);
        sort.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        sort.clearView(list, first);
        assertEquals(id("menus", "name = 'Vegetarian'"), id("menus", "position = 0 AND id_event = " + reception));
        assertEquals(id("menus", "name = 'Standard'"), id("menus", "position = 1 AND id_event = " + reception));
    }
}
