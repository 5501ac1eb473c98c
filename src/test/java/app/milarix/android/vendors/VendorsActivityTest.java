/*
 * Robolectric tests drive the vendors screen end to end: setUp resets the app through TestSupport
 * and adds a wedding with its default categories and costs, the static helpers write vendors and
 * payments straight into the tables, and each test opens the screen (usually through the weddings
 * screen's bottom bar) before checking rows, dialogs and stored values. The list helpers force a
 * fixed-size measure and layout so RecyclerView binds its rows, and idle the main looper so posted
 * work and fragment transactions run before any assertion. Action-mode menus are reached through
 * static fields on BaseActionMode and VendorsActivity, so a test must start a mode by long press
 * before calling action.
 */
package app.milarix.android.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.fastscroll.FastScrollInterface;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.vendors.vendor.VendorActivity;
import app.milarix.android.vendors.vendor.VendorDatabase;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VendorsActivityTest {

    /**
     * Context returned by TestSupport.reset, shared by every helper and query in a test.
     */
    private Context context;
    /**
     * Id of the wedding made in setUp; payments and collaborator rows point at it.
     */
    private int idWedding;

    /**
     * Runs before each test; fillDefaultData supplies the categories ("Music", "Photo and video",
     * "Reception") and costs ("Ceremony venue") that the tests look up by name.
     */
    @Before
    public void setUp() {
        context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        WeddingDatabase db = new WeddingDatabase(context);
        idWedding = db.add(new Wedding(context));
        db.fillDefaultData();
    }

    /**
     * Returns column 0 of the first row as a string, or null when the query yields no row, so
     * COUNT(*) comes back as "1" and numeric columns as their text; the cursor is closed by
     * try-with-resources.
     */
    static String text(Context context, String sql) {
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The name is pasted into the SQL as a quoted literal; when no row matches, text returns null
     * and parseInt throws NumberFormatException, failing the test early.
     */
    static int id(Context context, String table, String name) {
        return Integer.parseInt(text(context, "SELECT _id FROM " + table + " WHERE name = '" + name + "'"));
    }

    /**
     * Null arguments leave that field unset; the vendor is stored at once through
     * VendorDatabase.add and returned so a test can read its id.
     */
    static Vendor vendor(Context context, String name, Integer idCategory, Integer idCost, Double amount, String status) {
        Vendor vendor = new Vendor(context);
        vendor.setName(name);
        vendor.setIdCategory(idCategory);
        vendor.setIdCost(idCost);
        vendor.setAmount(amount);
        vendor.setStatus(status);
        new VendorDatabase(context).add(vendor);
        return vendor;
    }

    /**
     * Every payment is for 100 and complete is stored as 1 or 0; the row goes in by raw insert,
     * with no payment class involved.
     */
    static void payment(Context context, int idWedding, int idCost, boolean complete) {
        ContentValues values = new ContentValues();
        values.put("id_wedding", idWedding);
        values.put("id_cost", idCost);
        values.put("amount", 100);
        values.put("complete", complete ? 1 : 0);
        new UserDatabase(context).getDatabase().insert("payments", null, values);
    }

    /**
     * Opens the vendors screen the way a user does: a click on the weddings screen's vendors
     * button must start VendorsActivity, and that same Intent builds the activity so whatever it
     * carries reaches the screen.
     */
    private VendorsActivity fromBottomBar() {
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        weddings.findViewById(R.id.navigation_button_vendors).performClick();
        Intent next = shadowOf(weddings).getNextStartedActivity();
        assertEquals(VendorsActivity.class.getName(), next.getComponent().getClassName());
        VendorsActivity activity = Robolectric.buildActivity(VendorsActivity.class, next).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Idling before measuring lets posted setup work finish; idling after lets work posted during
     * layout run, so a layout pass at 1080 by 1920 leaves the screen settled.
     */
    private static void layout(VendorsActivity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list is measured unconstrained and then laid out 3000 px tall, tall enough that every
     * row in these tests gets a bound view holder.
     */
    private static RecyclerView list(VendorsActivity activity) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.vendors_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Throws NullPointerException when the position has no laid-out holder, so callers lay the
     * list out first through list.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Uses the item mode when one is active, otherwise the group mode, then idles so the action's
     * queued work finishes.
     */
    private static void action(int id) {
        MenuBuilder menu = (MenuBuilder) (BaseActionMode.itemMode != null ? BaseActionMode.itemMode : BaseActionMode.groupMode).getMenu();
        menu.performItemAction(menu.findItem(id), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so a committed fragment transaction has run; returns null when no fragment with
     * that tag is shown, which tests use to check a dialog closed.
     */
    private static DialogFragment dialog(VendorsActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void categoryModeGroupsVendorsWithAStickyHeaderAndKeepsACollapseAlphabetModeListsThemAToZ() {
        int music = id(context, "categories", "Music");
        int venue = id(context, "costs", "Ceremony venue");
        // A complete payment on the venue cost makes the photo vendor, which is linked to that
        // cost, show "1/1" in A–Z mode.
        payment(context, idWedding, venue, true);
        vendor(context, "Swing Band", music, null, null, "reserved");
        vendor(context, "DJ Max", music, null, 400.0, null);
        vendor(context, "Studio Light", id(context, "categories", "Photo and video"), venue, 1200.0, null);
        vendor(context, "aunt Mary", null, null, null, "rejected");
        VendorsActivity activity = fromBottomBar();

        // Categories by position, each with its vendors by name, the vendors without one last
        RecyclerView list = list(activity);
        // 7 rows are 3 category headers plus 4 vendors.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Photo and video", text(row(list, 0), R.id.group_card_name));
        assertEquals("Studio Light", text(row(list, 1), R.id.vendor_card_name));
        assertEquals("1,200 $", text(row(list, 1), R.id.vendor_card_amount_2));
        assertEquals("Music", text(row(list, 2), R.id.group_card_name));
        assertEquals("2 in all", text(row(list, 2), R.id.group_card_count));
        assertEquals("DJ Max", text(row(list, 3), R.id.vendor_card_name));
        // Row 4 is the reserved Music vendor with no amount, so its amount is hidden and its icon
        // is the reserved one.
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.vendor_card_amount_2).getVisibility());
        assertEquals(R.drawable.ic_list_complete, shadowOf(((ImageView) row(list, 4).findViewById(R.id.vendor_card_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("No category", text(row(list, 5), R.id.group_card_name));
        assertEquals("aunt Mary", text(row(list, 6), R.id.vendor_card_name));

        // The sticky header shows the group of the top row
        list.draw(new Canvas(Bitmap.createBitmap(1000, 3000, Bitmap.Config.ARGB_8888)));
        View header = activity.findViewById(R.id.vendors_list_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Photo and video", text(header, R.id.group_card_name));

        // A collapsed category stays collapsed on the next visit
        row(list, 2).performClick();
        // Collapsing Music removes its 2 vendor rows: 7 less 2 leaves 5.
        assertEquals(5, list.getAdapter().getItemCount());
        // The "expanded_category" preference set holds Music's id once it is collapsed, and a new
        // visit through the bottom bar again shows 5 rows.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("expanded_category", null).contains(String.valueOf(music)));
        assertEquals(5, list(fromBottomBar()).getAdapter().getItemCount());

        User user = Settings.getUser(context);
        // The mode is saved on the user row and refresh rebuilds the page from it.
        user.setModeVendors("alphabet");
        new UserDatabase(context).update(user);
        activity.refresh();
        list = list(activity);
        // A–Z mode has no headers, so only the 4 vendors remain.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("aunt Mary", text(row(list, 0), R.id.vendor_card_name));
        assertEquals("No category", text(row(list, 0), R.id.vendor_card_category));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vendor_card_info).getVisibility());
        assertEquals("Photo and video", text(row(list, 2), R.id.vendor_card_category));
        assertEquals("1/1", text(row(list, 2), R.id.vendor_card_payment));
        assertEquals("400 $", text(row(list, 1), R.id.vendor_card_amount));
        // Each letter maps to the first row whose name starts with it, ignoring case: the
        // lower-case name sits under "A", and "S" maps to 2 because two names start with S and 2
        // is the first.
        Map<String, Integer> index = new HashMap<>();
        index.put("A", 0);
        index.put("D", 1);
        index.put("S", 2);
        assertEquals(index, ((FastScrollInterface) list.getAdapter()).getIndex());

        // The A–Z page's actions reload the page
        row(list, 0).performLongClick();
        // On the A–Z page the selection mode is VendorsActivity.actionMode, not
        // BaseActionMode.itemMode, and it is null again once the action ran.
        MenuBuilder menu = (MenuBuilder) VendorsActivity.actionMode.getMenu();
        menu.performItemAction(menu.findItem(R.id.action_status_reserved), 0);
        ShadowLooper.idleMainLooper();
        assertNull(VendorsActivity.actionMode);
        assertEquals("reserved", text(context, "SELECT status FROM vendors WHERE name = 'aunt Mary'"));
        // In A–Z mode a reserved vendor shows ic_complete, while the category page uses
        // ic_list_complete.
        assertEquals(R.drawable.ic_complete, shadowOf(((ImageView) row(list(activity), 0).findViewById(R.id.vendor_card_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnTheLetterBarScrollsTheAToZListToThatLettersFirstVendor() {
        // Twelve vendors with twelve different first letters give the bar 12 letters, A through Z.
        for (String name : "Arch Band Cake Dress Flowers Gowns Hair Invites Jewels Limo Music Zither".split(" ")) vendor(context, name, null, null, null, null);
        User user = Settings.getUser(context);
        user.setModeVendors("alphabet");
        new UserDatabase(context).update(user);
        RecyclerView list = fromBottomBar().findViewById(R.id.vendors_list);
        // A short list whose bar (the right padding) holds 12 letters of 25 px each, "Z" the last
        Runnable layout = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 300);
        };
        layout.run();
        // At 300 px tall the list has not bound the last row yet.
        assertNull(list.findViewHolderForAdapterPosition(11));
        // x 995 lies in the right padding of the 1000 px list; y 290 divided by 25 px is 11.6, so
        // the tap falls in slot 11, the "Z" letter.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 995, 290, 0);
        list.dispatchTouchEvent(tap);
        // The same event object is sent again as the lift, completing the tap.
        tap.setAction(MotionEvent.ACTION_UP);
        list.dispatchTouchEvent(tap);
        // A second layout binds the rows the tap scrolled to.
        layout.run();
        assertEquals("Zither", text(row(list, 11), R.id.vendor_card_name));
    }

    @Test
    public void aVendorRowOpensTheVendorWithItsCostAndTheDialogAddsAndEditsVendors() {
        int venue = id(context, "costs", "Ceremony venue");
        // One complete and one open payment on the venue cost give "paid 1/2" on the vendor
        // screen.
        payment(context, idWedding, venue, true);
        payment(context, idWedding, venue, false);
        Vendor studio = vendor(context, "Studio Light", id(context, "categories", "Photo and video"), venue, 1200.0, null);
        VendorsActivity activity = fromBottomBar();

        // Row 0 is the category header, so row 1 is the vendor.
        row(list(activity), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VendorActivity.class.getName(), next.getComponent().getClassName());
        // The vendor screen finds its vendor through the "extra_id" int extra.
        assertEquals(studio.getId(), next.getIntExtra("extra_id", 0));
        VendorActivity screen = Robolectric.buildActivity(VendorActivity.class, next).setup().get();
        View content = screen.findViewById(android.R.id.content);
        assertEquals("Studio Light", text(content, R.id.toolbar_title));
        assertEquals("Photo and video", text(content, R.id.vendor_view_category));
        assertEquals("Pending", text(content, R.id.vendor_view_status));
        assertEquals("Ceremony venue: 0 $, paid 1/2", text(content, R.id.vendor_view_cost));
        // With no phone stored, the phone field's parent row is hidden; after the edit below it
        // shows the new number.
        assertEquals(View.GONE, ((View) content.findViewById(R.id.vendor_view_phone).getParent()).getVisibility());

        // Edited from its screen
        screen.findViewById(R.id.toolbar_edit).performClick();
        ShadowLooper.idleMainLooper();
        View form = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("VendorDialogFragment")).getView();
        assertEquals("Studio Light", text(form, R.id.vendor_edit_name));
        ((TextView) form.findViewById(R.id.vendor_edit_phone)).setText("555 0100");
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("555 0100", text(content, R.id.vendor_view_phone));

        // Added from the list: a name is needed and an e-mail must be one
        activity.findViewById(R.id.button_add).performClick();
        form = dialog(activity, "VendorDialogFragment").getView();
        assertEquals(context.getString(R.string.vendor_dialog_title_add), text(form, R.id.toolbar_title));
        ((TextView) form.findViewById(R.id.vendor_edit_email)).setText("cakes");
        form.findViewById(R.id.toolbar_save).performClick();
        ((TextView) form.findViewById(R.id.vendor_edit_name)).setText("Cake Shop");
        form.findViewById(R.id.toolbar_save).performClick();
        assertEquals("1", text(context, "SELECT COUNT(*) FROM vendors"));
        ((TextView) form.findViewById(R.id.vendor_edit_email)).setText("cakes@example.org");
        ((Spinner) form.findViewById(R.id.vendor_edit_category)).setSelection(3);
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(activity, "VendorDialogFragment"));
        // A vendor saved without a status is stored as "pending".
        assertEquals(String.valueOf(id(context, "categories", "Reception")) + "|pending|cakes@example.org",
                text(context, "SELECT id_category || '|' || status || '|' || email FROM vendors WHERE name = 'Cake Shop'"));
        // Reception comes before Photo and video
        assertEquals("Cake Shop", text(row(list(activity), 1), R.id.vendor_card_name));
    }

    @Test
    public void longPressReservesRejectsEditsAndDeletesVendorsWithTheirCost() {
        int music = id(context, "categories", "Music");
        int venue = id(context, "costs", "Ceremony venue");
        // Both vendors are in Music and only the second is tied to the venue cost, which the
        // delete step below takes along.
        vendor(context, "DJ Max", music, null, null, null);
        vendor(context, "Swing Band", music, venue, null, null);
        VendorsActivity activity = fromBottomBar();

        // Row 1 is the first Music vendor by name; while pending, its menu offers reserve but not
        // reject, and once reserved it offers reject.
        row(list(activity), 1).performLongClick();
        assertTrue(BaseActionMode.itemMode.getMenu().findItem(R.id.action_status_reserved).isVisible());
        assertFalse(BaseActionMode.itemMode.getMenu().findItem(R.id.action_status_rejected).isVisible());
        action(R.id.action_status_reserved);
        assertEquals("reserved", text(context, "SELECT status FROM vendors WHERE name = 'DJ Max'"));
        row(list(activity), 1).performLongClick();
        assertTrue(BaseActionMode.itemMode.getMenu().findItem(R.id.action_status_rejected).isVisible());
        action(R.id.action_status_rejected);
        assertEquals("rejected", text(context, "SELECT status FROM vendors WHERE name = 'DJ Max'"));

        // Edit walks the selection, one vendor per save
        row(list(activity), 1).performLongClick();
        row(list(activity), 2).performLongClick();
        action(R.id.action_edit);
        View form = dialog(activity, "VendorDialogFragment").getView();
        assertEquals("DJ Max", text(form, R.id.vendor_edit_name));
        ((TextView) form.findViewById(R.id.vendor_edit_amount)).setText("350");
        // Each save stores the vendor shown and loads the next selected one into the same dialog;
        // the last save closes it.
        form.findViewById(R.id.toolbar_save).performClick();
        assertEquals("Swing Band", text(form, R.id.vendor_edit_name));
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(activity, "VendorDialogFragment"));
        // The amount column reads back as "350" through text.
        assertEquals("350", text(context, "SELECT amount FROM vendors WHERE name = 'DJ Max'"));

        // Deleting a vendor also deletes its cost
        row(list(activity), 2).performLongClick();
        action(R.id.action_delete);
        assertEquals("0", text(context, "SELECT active FROM vendors WHERE name = 'Swing Band'"));
        assertEquals("0", text(context, "SELECT active FROM costs WHERE _id = " + venue));
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aCollaboratorWithoutVendorsWriteCannotSelectNorAdd() {
        // The owner is read before the current user switches to the guest, whose collaborator row
        // grants only "read" on vendors for this wedding.
        User owner = Settings.getUser(context);
        User guest = TestSupport.currentUser(context, "Ben");
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", idWedding);
        values.put("id_user", owner.getId());
        values.put("id_collaborator", guest.getId());
        values.put("access_vendors", "read");
        new UserDatabase(context).getDatabase().insert("collaborators", null, values);
        Wedding.setCurrentId(context, idWedding);
        vendor(context, "DJ Max", null, null, null, null);

        // Built directly rather than through the bottom bar, since the current wedding was set
        // explicitly.
        VendorsActivity activity = Robolectric.buildActivity(VendorsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.button_add).getVisibility());
        // A false return means the long press was not handled, and no item mode starts.
        assertFalse(row(list(activity), 1).performLongClick());
        assertNull(BaseActionMode.itemMode);
    }

    @Test
    public void categoryHeaderEditsDeletesOnlyWhenPremiumAndShowsItsNote() {
        int music = id(context, "categories", "Music");
        // Only Music gets a note, so the no-category header at row 2 hides its info button while
        // Music's opens a dialog with the note.
        new UserDatabase(context).getDatabase().execSQL("UPDATE categories SET note = 'Ask for the playlist' WHERE _id = " + music);
        vendor(context, "DJ Max", music, null, null, null);
        vendor(context, "aunt Mary", null, null, null, null);
        VendorsActivity activity = fromBottomBar();

        RecyclerView list = list(activity);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.group_card_info).getVisibility());
        row(list, 0).findViewById(R.id.group_card_info).performClick();
        assertEquals("Ask for the playlist", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The unassigned group cannot be selected
        row(list, 2).performLongClick();
        assertNull(BaseActionMode.groupMode);

        row(list, 0).performLongClick();
        action(R.id.action_edit);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Music", ((TextView) edit.findViewById(R.id.group_edit_name)).getText().toString());
        edit.dismiss();

        // Free wedding: nothing is deleted, the premium offer is asked for
        row(list(activity), 0).performLongClick();
        // Without a purchase the category stays active and the premium dialog is shown instead.
        action(R.id.action_delete);
        assertEquals("1", text(context, "SELECT active FROM categories WHERE _id = " + music));
        assertNotNull(dialog(activity, "PremiumGeneralDialogFragment"));

        // A purchases row for this wedding, followed by refreshWedding, makes the same delete go
        // through.
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", idWedding);
        values.put("vendor", "google-play");
        new UserDatabase(context).getDatabase().insert("purchases", null, values);
        Settings.refreshWedding(context);
        row(list(activity), 0).performLongClick();
        action(R.id.action_delete);
        assertEquals("0", text(context, "SELECT active FROM categories WHERE _id = " + music));
        // With Music gone its vendor falls into the no-category group, now the first row.
        assertEquals("No category", text(row(list(activity), 0), R.id.group_card_name));
    }

    @Test
    public void theSettingsDialogSwitchesTheModeAndTheScreenFollows() {
        vendor(context, "DJ Max", id(context, "categories", "Music"), null, null, null);
        VendorsActivity activity = fromBottomBar();
        // 2 rows: the Music header and its vendor.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // configureMoreMenu fills a popup tied to the toolbar's more button, and triggering its
        // settings item opens the mode dialog.
        PopupMenu more = activity.configureMoreMenu(new PopupMenu(activity, activity.findViewById(R.id.toolbar_more)));
        more.getMenu().performIdentifierAction(R.id.menu_action_setting, 0);
        View form = dialog(activity, "VendorsDialogFragment").getView();
        assertEquals("By category", text(form, R.id.vendors_edit_mode));
        ((Spinner) form.findViewById(R.id.vendors_edit_mode_spinner)).setSelection(1);
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("alphabet", Settings.getUser(context).getModeVendors());
        RecyclerView list = list(activity);
        // A–Z mode drops the header, leaving 1 row, and uses the fast-scroll adapter.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.getAdapter() instanceof FastScrollInterface);
    }
}
