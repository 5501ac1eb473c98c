/*
 * Tests GuestsActivity, a ViewPager screen with a guests page followed by one page per event. It
 * runs against a wedding with the default plan and a partner name set on the current user. Helpers
 * switch the user's guests mode, insert guests and attendees with raw SQL, and open the activity
 * with a full-size layout of its window so pages and rows are bound. Another helper finds the list
 * inside the current page or its child fragment. The static event and actionMode fields of
 * GuestsActivity outlive a test, so setUp clears them. Long-press tests run contextual menu items
 * directly, and collapse tests read the state kept in the default shared preferences.
 */
package app.milarix.android.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventActivity;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.analytics.GuestsAnalyticsActivity;
import app.milarix.android.guests.event.groups.GroupsActivity;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Validator;
import app.milarix.android.helpers.pickers.guests.GuestsPickerActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The guests screen of a new wedding with the default plan: the couple (Anna and Ben) accepted at
 * the Ceremony and at the Reception, seated at the Reception's head table "Newlyweds".
 */
@RunWith(RobolectricTestRunner.class)
public class GuestsActivityTest {

    private Context context;
    private User user;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // Static fields keep their values from one test to the next in the same process, so a
        // previous test's event or action mode is cleared here.
        GuestsActivity.event = null;
        GuestsActivity.actionMode = null;
        user = TestSupport.currentUser(context, "Anna");
        // The partner name is saved on the user before fillDefaultData runs, which creates the
        // couple's guests.
        user.setPartnerName("Ben");
        new UserDatabase(context).update(user);
        Wedding wedding = new Wedding(context);
        wedding.setDate("2027-06-12", "15:00");
        new WeddingDatabase(context).add(wedding);
        new WeddingDatabase(context).fillDefaultData();
    }

    private SQLiteDatabase db() {
        return new UserDatabase(context).getDatabase();
    }

    /**
     * The guests mode is stored on the current user record, so it must be set before the activity
     * opens.
     */
    private void mode(String mode) {
        User current = Settings.getUser(context);
        current.setModeGuests(mode);
        new UserDatabase(context).update(current);
    }

    /**
     * Returns 0 when no active row matches; the where string goes into the SQL as is.
     */
    private int id(String table, String where) {
        try (Cursor cursor = db().rawQuery("SELECT _id FROM " + table + " WHERE active = 1 AND " + where, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private int count(String table, String where) {
        // COUNT(*) always returns exactly one row, so moveToFirst needs no check.
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE active = 1 AND " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * idGuest makes the new guest a companion of that guest, and idGroup puts it in a group; a
     * null for either is stored as NULL. Returns the new row id.
     */
    private long guest(String name, Integer idGuest, Integer idGroup) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        values.put("name", name);
        values.put("id_guest", idGuest);
        values.put("id_group", idGroup);
        values.put("age", "adult");
        values.put("couple", 0);
        return db().insert("guests", null, values);
    }

    /**
     * Adds an attendee with the given status and invitation 0 for a guest of the current wedding.
     */
    private void attend(int idEvent, long idGuest, String status) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        values.put("id_event", idEvent);
        values.put("id_guest", idGuest);
        values.put("status", status);
        values.put("invitation", 0);
        db().insert("attendees", null, values);
    }

    private GuestsActivity open(Intent intent) {
        GuestsActivity activity = Robolectric.buildActivity(GuestsActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * The looper is idled before measuring so pending work has run, and again after layout so work
     * posted during layout, such as page creation, completes.
     */
    private static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs of 1080 by 5000 give every page and list a real size, so all rows in these
        // tests bind.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        ShadowLooper.idleMainLooper();
    }

    private static void page(GuestsActivity activity, int position) {
        // Switching without smooth scrolling changes the page at once; the new layout then binds
        // the new page's views.
        activity.getViewPager().setCurrentItem(position, false);
        layout(activity);
    }

    /** The list of the current page. */
    private static RecyclerView list(GuestsActivity activity, int id) {
        ViewPager pager = activity.getViewPager();
        // Asks the pager's adapter for the fragment at the current position.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The by-group guests page sits inside the guests page
        List<Fragment> children = page.getChildFragmentManager().getFragments();
        // requireView throws if the chosen fragment has no view yet.
        return (children.isEmpty() ? page : children.get(0)).requireView().findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        TextView view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // Returns null for a view that is not VISIBLE, so tests can tell hidden text apart from
        // empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void action(int id) {
        // itemMode is the static action mode opened by a long press; performItemAction with flags
        // 0 runs the item's handler as a tap would.
        MenuBuilder menu = (MenuBuilder) BaseActionMode.itemMode.getMenu();
        menu.performItemAction(menu.findItem(id), 0);
    }

    @Test
    public void guestsPageListsTheGuestsAtoZWithTheirCompanions() {
        long carl = guest("Carl", null, null);
        guest("Dora", (int) carl, null);
        // A guest without a name still has a row text, sorted by it
        guest(null, null, null);

        GuestsActivity activity = open(new Intent());
        assertEquals(0, activity.getViewPager().getCurrentItem());
        // Three pages: the guests page, then the Ceremony at 1 and the Reception at 2.
        assertEquals(3, activity.getViewPager().getAdapter().getCount());
        assertEquals("Reception", activity.getViewPager().getAdapter().getPageTitle(2));

        RecyclerView list = list(activity, R.id.guests_list);
        // Five rows sorted by name: the couple at 0 and 1, Carl at 2, Dora at 3, and the unnamed
        // guest at 4. Carl's companion text counts Dora as "1".
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Anna", text(list, 0, R.id.guest_card_name));
        assertEquals("Carl", text(list, 2, R.id.guest_card_name));
        assertEquals(context.getString(R.string.guests_list_companion, "1"), text(list, 2, R.id.guest_card_companion));
        assertEquals(context.getString(R.string.user_name_null), text(list, 4, R.id.guest_card_name));
    }

    @Test
    public void groupModeShowsTheGuestsByGroupWithTheUnassignedLast() {
        mode("group");
        // Carl is put in the default Friends group; no other guest has a group.
        guest("Carl", null, id("groups", "name = 'Friends'"));

        RecyclerView list = list(open(new Intent()), R.id.guests_list);
        // Friends (Carl), then the unassigned group (Anna, Ben); empty groups are left out
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Friends", text(list, 0, R.id.group_card_name));
        assertEquals("Carl", text(list, 1, R.id.guest_card_name));
        assertEquals(context.getString(R.string.invitation_card_group_unassigned), text(list, 2, R.id.group_card_name));

        // Collapsing a group is remembered under expanded_group
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Collapsing Friends hides Carl's row, leaving four rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("expanded_group", null)
                .contains(String.valueOf(id("groups", "name = 'Friends'"))));
    }

    @Test
    public void homeEventRowOpensThatEventsAttendeesAtoZ() {
        int reception = id("events", "name = 'Reception'");
        // Carl joins the Reception as pending; positions 0 and 1 hold the couple.
        attend(reception, guest("Carl", null, null), "pending");
        // A removed guest's attendee is not listed
        long gone = guest("Gone", null, null);
        attend(reception, gone, "pending");
        // The guest is deactivated after its attendee row was added, so only the guest's active
        // flag hides it.
        db().execSQL("UPDATE guests SET active = 0 WHERE _id = " + gone);

        // extra_id selects that event's page, 2 here, and sets the static event.
        GuestsActivity activity = open(new Intent().putExtra("extra_id", reception));
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertEquals(reception, GuestsActivity.event.getId());

        RecyclerView list = list(activity, R.id.attendees_list);
        // The couple plus Carl make three rows; the deactivated guest's attendee is absent.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Carl", text(list, 2, R.id.attendee_card_name));

        // Choosing the Ceremony page shows its attendees
        page(activity, 1);
        assertEquals("Ceremony", GuestsActivity.event.getLocaleName());
        // The Ceremony has only the couple, so two rows.
        assertEquals(2, list(activity, R.id.attendees_list).getAdapter().getItemCount());
    }

    @Test
    public void tableModeGroupsTheAttendeesByTableWithTheirSeats() {
        mode("table");
        int reception = id("events", "name = 'Reception'");
        attend(reception, guest("Carl", null, null), "pending");

        RecyclerView list = list(open(new Intent().putExtra("extra_id", reception)), R.id.group_list);
        // Newlyweds (Anna, Ben), Table 1 (empty), unassigned (Carl)
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Newlyweds", text(list, 0, R.id.group_card_name));
        // The head table's count text is formatted with "2" and "2"; the table rows then run to
        // position 5, where Carl sits in the unassigned group.
        assertEquals(context.getString(R.string.group_card_count_table, "2", "2"), text(list, 0, R.id.group_card_count));
        assertEquals("Table 1", text(list, 3, R.id.group_card_name));
        assertEquals("Carl", text(list, 5, R.id.attendee_card_name));
    }

    @Test
    public void attendeeLongPressAcceptsDeniesAndDeletes() {
        int ceremony = id("events", "name = 'Ceremony'");
        long carl = guest("Carl", null, null);
        attend(ceremony, carl, "pending");

        GuestsActivity activity = open(new Intent().putExtra("extra_id", ceremony));
        RecyclerView list = list(activity, R.id.attendees_list);
        // Position 2 is Carl, after the couple; the long press opens the item action mode checked
        // next.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(BaseActionMode.itemMode.getMenu().findItem(R.id.action_status_confirmed).isVisible());
        action(R.id.action_status_confirmed);
        layout(activity);

        // Accepting moves the event's counts
        Event event = new EventDatabase(context).getAllWithCount().get(0);
        assertEquals(3, event.getAttendeesAccepted());
        assertEquals(0, event.getAttendeesPending());

        list(activity, R.id.attendees_list).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        action(R.id.action_status_cancelled);
        layout(activity);
        // The cancel action stores the status as "denied".
        assertEquals(1, count("attendees", "status = 'denied' AND id_guest = " + carl));

        list(activity, R.id.attendees_list).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        action(R.id.action_delete);
        layout(activity);
        // After delete no active attendee row is left for Carl, and the list shrinks back to the
        // couple.
        assertEquals(0, count("attendees", "id_guest = " + carl));
        assertEquals(2, list(activity, R.id.attendees_list).getAdapter().getItemCount());
    }

    @Test
    public void groupedAttendeeLongPressAcceptsThroughTheGroupList() {
        mode("group");
        int ceremony = id("events", "name = 'Ceremony'");
        // Carl is in the Family group and pending at the Ceremony, so the group list starts with
        // Family and Carl at position 1.
        long carl = guest("Carl", null, id("groups", "name = 'Family'"));
        attend(ceremony, carl, "pending");

        GuestsActivity activity = open(new Intent().putExtra("extra_id", ceremony));
        RecyclerView list = list(activity, R.id.group_list);
        assertEquals("Family", text(list, 0, R.id.group_card_name));
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        action(R.id.action_status_confirmed);
        // Accepting from the grouped list updates the same attendees table as the flat list.
        assertEquals(1, count("attendees", "status = 'accepted' AND id_guest = " + carl));
    }

    @Test
    public void guestLongPressMovesACompanionAndDeletesAGuestWithItsCompanions() {
        // Moving needs premium: a test's own active purchase
        ContentValues purchase = new ContentValues();
        purchase.put("id_wedding", Wedding.getCurrentId(context));
        purchase.put("active", 1);
        // An active purchase with a distant expiry; refreshWedding reloads the wedding so the
        // premium check sees it.
        purchase.put("date_expiration", "2099-01-01 00:00:00");
        db().insert("purchases", null, purchase);
        Settings.refreshWedding(context);
        long carl = guest("Carl", null, null);
        long dora = guest("Dora", (int) carl, null);
        long eve = guest("Eve", (int) carl, null);

        GuestsActivity activity = open(new Intent());
        RecyclerView list = list(activity, R.id.guests_list);
        // Sorted rows are the couple, Carl, Dora at 3 and Eve at 4; Dora is a companion of Carl.
        assertEquals("Dora", text(list, 3, R.id.guest_card_name));
        list.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        MenuBuilder menu = (MenuBuilder) GuestsActivity.actionMode.getMenu();
        assertTrue(menu.findItem(R.id.action_move).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // The move action opens a confirmation dialog; its positive button detaches Dora, leaving
        // her id_guest NULL.
        menu.performItemAction(menu.findItem(R.id.action_move), 0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        layout(activity);
        assertEquals(1, count("guests", "id_guest IS NULL AND _id = " + dora));

        list = list(activity, R.id.guests_list);
        // Carl stays at position 2 and still has Eve as a companion.
        assertEquals("Carl", text(list, 2, R.id.guest_card_name));
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        menu = (MenuBuilder) GuestsActivity.actionMode.getMenu();
        menu.performItemAction(menu.findItem(R.id.action_delete), 0);
        layout(activity);
        // Deleting Carl also removes Eve, who is still his companion; Dora survives because she
        // was moved out first. The couple and Dora leave three rows.
        assertEquals(0, count("guests", "_id IN (" + carl + ", " + eve + ")"));
        assertEquals(3, list(activity, R.id.guests_list).getAdapter().getItemCount());
    }

    @Test
    public void collapsingATableIsRemembered() {
        mode("table");
        int reception = id("events", "name = 'Reception'");
        int newlyweds = id("tables", "name = 'Newlyweds'");

        GuestsActivity activity = open(new Intent().putExtra("extra_id", reception));
        RecyclerView list = list(activity, R.id.group_list);
        // The Reception in table mode shows four rows: the head table's header and the couple,
        // then the empty Table 1 header. Collapsing the head table leaves two.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // Right after the collapse, expanded_table contains the head table's id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("expanded_table", null).contains(String.valueOf(newlyweds)));

        // Still collapsed when the screen opens again, and open again on a second tap
        activity.finish();
        activity = open(new Intent().putExtra("extra_id", reception));
        list = list(activity, R.id.group_list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("expanded_table", null).contains(String.valueOf(newlyweds)));
    }

    @Test
    public void moreMenuOpensEventsGroupingsAnalyticsAndThePicker() {
        mode("menu");
        int reception = id("events", "name = 'Reception'");
        GuestsActivity activity = open(new Intent().putExtra("extra_id", reception));
        // configureMoreMenu fills the popup's menu; performIdentifierAction runs each item's
        // handler without showing the popup.
        PopupMenu more = activity.configureMoreMenu(new PopupMenu(activity, activity.findViewById(R.id.toolbar_more)));

        more.getMenu().performIdentifierAction(R.id.menu_action_events, 0);
        // getNextStartedActivity returns and consumes the oldest started intent, so each check
        // sees only the intent of the item just run.
        assertEquals(EventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        more.getMenu().performIdentifierAction(R.id.menu_action_groups, 0);
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals(reception, groups.getIntExtra("extra_id", 0));
        // The extra_type sent matches the "menu" guests mode set at the start of the test.
        assertEquals("menu", groups.getStringExtra("extra_type"));

        more.getMenu().performIdentifierAction(R.id.menu_action_analytics, 0);
        assertEquals(GuestsAnalyticsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The picked guests become pending attendees of the event
        long carl = guest("Carl", null, null);
        more.getMenu().performIdentifierAction(R.id.menu_action_add_attendees, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestsPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(reception, picker.getIntExtra("extra_id", 0));
        // The picker's result is delivered by hand, with extra_value holding the picked guest ids;
        // Carl becomes a pending attendee, and the activity's attendees grow to the couple plus
        // Carl.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_value", new int[]{(int) carl}));
        assertEquals(1, count("attendees", "status = 'pending' AND id_event = " + reception + " AND id_guest = " + carl));
        assertEquals(3, activity.getAttendees().size());
    }

    @Test
    public void seatsMayNotBeFewerThanTheTablesSeatedGuests() {
        mode("table");
        GuestsActivity activity = open(new Intent().putExtra("extra_id", id("events", "name = 'Reception'")));
        // The first table is the head table, with the couple seated, so its item count is 2.
        Table newlyweds = activity.getTables().get(0);
        list(activity, R.id.group_list);
        EditText seats = new EditText(activity);
        seats.setText("1");
        // One seat is fewer than the two seated guests, so it fails; two seats pass, and the field
        // is left with no error.
        assertFalse(Validator.isValidSeats(seats, newlyweds.getItemCount()));
        seats.setText("2");
        assertTrue(Validator.isValidSeats(seats, newlyweds.getItemCount()));
        assertNull(seats.getError());
    }
}
