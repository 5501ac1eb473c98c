/*
 * Robolectric tests cover a guest's screen with its companions page, the guest dialog opened from
 * the guests list, the invitations screen, and the guests picker. Rows go in through SQL helpers:
 * guest() makes a guest of its own when idGuest is null and a companion of that guest otherwise,
 * and attend() adds a pending attendee at a named event. Screens are built with open(), which lays
 * them out. dialog() finds a dialog fragment by tag after idling and returns null once the dialog
 * is gone, so closing can be checked. BaseActionMode.itemMode carries the menu for long-press
 * actions.
 */
package app.milarix.android.guests.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.guest.companion.CompanionFragment;
import app.milarix.android.guests.guest.invitation.InvitationActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.pickers.contacts.Contact;
import app.milarix.android.helpers.pickers.contacts.ContactsPickerActivity;
import app.milarix.android.helpers.pickers.guests.GuestsPickerActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * One guest of a new wedding with the default plan (the couple Anna and Ben at the Ceremony and
 * the Reception): the guest screen and its companions, the guest and attendee dialogs, the
 * invitations and the guests picker with the contacts import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xxhdpi")
public class GuestActivityTest {

    /**
     * Set in setUp from TestSupport.reset; every helper opens its database through it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // GuestsActivity keeps its event and action mode in static fields; clearing them stops one
        // test's screen state from reaching the next.
        GuestsActivity.event = null;
        GuestsActivity.actionMode = null;
        User user = TestSupport.currentUser(context, "Anna");
        user.setPartnerName("Ben");
        new UserDatabase(context).update(user);
        Wedding wedding = new Wedding(context);
        // The wedding gets a fixed date and time, so every run starts from the same wedding.
        wedding.setDate("2027-06-12", "15:00");
        new WeddingDatabase(context).add(wedding);
        new WeddingDatabase(context).fillDefaultData();
    }

    private SQLiteDatabase db() {
        return new UserDatabase(context).getDatabase();
    }

    private int id(String table, String where) {
        try (Cursor cursor = db().rawQuery("SELECT _id FROM " + table + " WHERE active = 1 AND " + where, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private int count(String table, String where) {
        // COUNT(*) always returns exactly one row, so moveToFirst needs no check, and the result
        // is 0 when nothing matches.
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE active = 1 AND " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private int guest(String name, Integer idGuest) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        values.put("name", name);
        // A null idGuest is stored as SQL NULL, which makes a guest of their own; an id links the
        // new row to that guest as a companion.
        values.put("id_guest", idGuest);
        values.put("age", "adult");
        values.put("couple", 0);
        // The long row id is narrowed to int to match the int extras and ids that the screens use.
        return (int) db().insert("guests", null, values);
    }

    private void attend(String event, int idGuest) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        // The event is looked up by name, and an unknown name gives id_event 0.
        values.put("id_event", id("events", "name = '" + event + "'"));
        values.put("id_guest", idGuest);
        // New attendees start pending and without an invitation, which the invitations screen
        // shows as Pending.
        values.put("status", "pending");
        values.put("invitation", 0);
        db().insert("attendees", null, values);
    }

    private void premium() {
        ContentValues purchase = new ContentValues();
        purchase.put("id_wedding", Wedding.getCurrentId(context));
        purchase.put("active", 1);
        purchase.put("date_expiration", "2099-01-01 00:00:00");
        db().insert("purchases", null, purchase);
        // Reloads the wedding settings after the purchase is stored; it is called before the next
        // screen opens, or before the next add as in the guest-limit test.
        Settings.refreshWedding(context);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A window of 1080 by 5000 pixels lets each RecyclerView bind all its rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        ShadowLooper.idleMainLooper();
    }

    private static View dialog(FragmentActivity activity, String tag) {
        // Idling runs pending fragment transactions, so a dialog just shown is found and a dialog
        // just dismissed is gone.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but not added counts as no dialog, so checks that a dialog
        // closed do not pick up a removed instance.
        return fragment != null && fragment.isAdded() ? fragment.requireView() : null;
    }

    private static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void save(View dialog) {
        dialog.findViewById(R.id.toolbar_save).performClick();
        // Idling after the click finishes the save's posted work, whether that closes the form or
        // moves it to the next guest, before the next check.
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView companions(GuestActivity activity) {
        ViewPager pager = activity.findViewById(R.id.guest_pager);
        // instantiateItem for page 1 returns the companions page fragment, whose list is then
        // read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        return page.requireView().findViewById(R.id.companions_list);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Reads a TextView inside the row bound at the given position, so that row must already be
        // laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void action(int id) {
        // itemMode is set by the long press that comes before each call, and the item is run
        // straight on its menu.
        MenuBuilder menu = (MenuBuilder) BaseActionMode.itemMode.getMenu();
        menu.performItemAction(menu.findItem(id), 0);
    }

    @Test
    public void guestScreenAddsEditsMovesAndDeletesCompanions() {
        // Move needs premium. Carl has a companion, Dora, who attends the Ceremony, and the extra
        // makes the screen open on the companions page.
        premium();
        int carl = guest("Carl", null);
        int dora = guest("Dora", carl);
        attend("Ceremony", dora);

        GuestActivity activity = open(GuestActivity.class, new Intent().putExtra("extra_id", carl)
                .putExtra(CompanionFragment.SHOW_COMPANION_FRAGMENT, true));
        // Page 1 is the companions page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.guest_pager)).getCurrentItem());
        assertEquals("Carl", ((TextView) activity.findViewById(R.id.guest_card_name)).getText().toString());
        RecyclerView list = companions(activity);
        assertEquals("Dora", text(list, 0, R.id.guest_card_name));
        TextView chip = (TextView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guest_card_events)).getChildAt(0);
        // Dora's card lists her events as chips, and the first chip is the Ceremony she attends.
        assertEquals("Ceremony", chip.getText().toString());

        // A companion added on its page is Carl's, with his surname field prefilled
        activity.findViewById(R.id.button_add).performClick();
        View form = dialog(activity, "GuestDialogFragment");
        type(form, R.id.guest_edit_name, "Eve");
        save(form);
        layout(activity);
        // The new row must name Carl as its guest, which shows the dialog was opened for a
        // companion of his.
        int eve = id("guests", "name = 'Eve' AND id_guest = " + carl);
        assertTrue(eve > 0);
        list = companions(activity);
        // The page now lists Dora and Eve.
        assertEquals(2, list.getAdapter().getItemCount());

        // A tap edits the companion
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        form = dialog(activity, "GuestDialogFragment");
        assertEquals("Eve", ((EditText) form.findViewById(R.id.guest_edit_name)).getText().toString());
        type(form, R.id.guest_edit_name, "Eva");
        save(form);
        layout(activity);
        // The edit changes Eve's row in place: the same _id with the new name.
        assertEquals(1, count("guests", "name = 'Eva' AND _id = " + eve));

        // Move (premium) makes Dora a guest of her own
        companions(activity).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        action(R.id.action_move);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation, Dora's id_guest is NULL and only Eva is left on the page.
        layout(activity);
        assertEquals(1, count("guests", "id_guest IS NULL AND _id = " + dora));
        assertEquals(1, companions(activity).getAdapter().getItemCount());

        // Delete removes Eva, and her attendee leaves the event
        attend("Reception", eve);
        // Eva is now the only companion, at position 0, and she has a Reception attendee, so the
        // delete can be seen to reach that attendee too.
        companions(activity).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        action(R.id.action_delete);
        layout(activity);
        assertEquals(0, count("guests", "_id = " + eve));
        // The Reception's attendees for Eva must be empty: deleting the guest also removes her
        // attendee.
        assertTrue(new app.milarix.android.guests.event.attendee.AttendeeDatabase(context)
                .getAll(id("events", "name = 'Reception'"), eve, true).isEmpty());
        // With no companions left, the empty-list placeholder is shown.
        assertEquals(View.VISIBLE, companions(activity).getRootView().findViewById(R.id.companions_list_none).getVisibility());
    }

    @Test
    public void deletingAGuestDeletesItsCompanions() {
        // Deleting Carl through the screen's database helper must also delete his companion Dora;
        // a refresh then finds no guest and closes the screen.
        int carl = guest("Carl", null);
        int dora = guest("Dora", carl);
        GuestActivity activity = open(GuestActivity.class, new Intent().putExtra("extra_id", carl));
        activity.getDbGuest().delete(activity.getDbGuest().getOne(carl));
        assertEquals(0, count("guests", "_id IN (" + carl + ", " + dora + ")"));
        // refresh is called by hand because the delete bypassed the screen's own controls.
        activity.refresh();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestDialogAddsAGuestAndWalksTheListOfGuests() {
        // Friends is the group picked by label in the dialog, and its _id is used to check the
        // stored id_group.
        int group = id("groups", "name = 'Friends'");
        GuestsActivity guests = open(GuestsActivity.class, new Intent());
        guests.findViewById(R.id.button_add).performClick();
        View form = dialog(guests, "GuestDialogFragment");
        assertEquals(context.getString(R.string.guest_dialog_title_add), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        type(form, R.id.guest_edit_name, "Carl");
        type(form, R.id.guest_edit_surname, "Stone");
        ((Spinner) form.findViewById(R.id.guest_edit_age)).setSelection(1);
        ((Spinner) form.findViewById(R.id.guest_edit_gender)).setSelection(1);
        // The group spinner is searched by label because each group's position depends on the
        // group order.
        Spinner groups = form.findViewById(R.id.guest_edit_group);
        for (int i = 0; i < groups.getCount(); i++) if ("Friends".equals(groups.getItemAtPosition(i))) groups.setSelection(i);
        type(form, R.id.guest_edit_phone, "+1 555 0100");
        type(form, R.id.guest_edit_email, "carl@example.com");
        // Age entry 1 and gender entry 1 must be stored as 'child' and 'male', and a guest added
        // from the list has no id_guest.
        save(form);
        assertNull(dialog(guests, "GuestDialogFragment"));
        assertEquals(1, count("guests", "name = 'Carl' AND surname = 'Stone' AND age = 'child' AND gender = 'male' AND id_group = " + group
                + " AND phone = '+1 555 0100' AND email = 'carl@example.com' AND id_guest IS NULL"));

        // Editing two guests walks them one after another; renaming Carl's surname renames his companion
        int carl = id("guests", "name = 'Carl'");
        // Dora is given Carl's surname so that the rename below can carry over to her.
        int dora = guest("Dora", carl);
        db().execSQL("UPDATE guests SET surname = 'Stone' WHERE _id = " + dora);
        GuestActivity activity = open(GuestActivity.class, new Intent().putExtra("extra_id", carl));
        java.util.List<Guest> list = new ArrayList<>();
        list.add(activity.getDbGuest().getOne(carl));
        list.add(activity.getDbGuest().getOne(id("guests", "name = 'Anna'")));
        // A GuestDialogListener built on two guests opens the edit dialog on the first one; each
        // save moves the same form on to the next guest, and the last save closes it.
        new GuestDialogListener(list).onClick(new View(activity));
        form = dialog(activity, "GuestDialogFragment");
        assertEquals(context.getString(R.string.guest_dialog_title_edit), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        type(form, R.id.guest_edit_surname, "Rock");
        save(form);
        // After Carl is saved, the form shows the second guest.
        assertEquals("Anna", ((EditText) form.findViewById(R.id.guest_edit_name)).getText().toString());
        type(form, R.id.guest_edit_note, "Bride");
        save(form);
        assertNull(dialog(activity, "GuestDialogFragment"));
        // Both Carl and his companion Dora now carry the new surname.
        assertEquals(2, count("guests", "surname = 'Rock' AND _id IN (" + carl + ", " + dora + ")"));
        assertEquals(1, count("guests", "name = 'Anna' AND note = 'Bride'"));
    }

    @Test
    public void guestDialogRefusesABadEmailAndAFreeWeddingStopsAtTwentyGuests() {
        // An email without a domain must keep the dialog open and store nothing, while an empty
        // email is accepted.
        GuestsActivity guests = open(GuestsActivity.class, new Intent());
        guests.findViewById(R.id.button_add).performClick();
        View form = dialog(guests, "GuestDialogFragment");
        type(form, R.id.guest_edit_name, "Carl");
        type(form, R.id.guest_edit_email, "carl@");
        save(form);
        assertNotNull(dialog(guests, "GuestDialogFragment"));
        assertEquals(0, count("guests", "name = 'Carl'"));
        type(form, R.id.guest_edit_email, "");
        save(form);
        assertEquals(1, count("guests", "name = 'Carl'"));

        // Anna, Ben, Carl and 17 more make 20: no dialog opens; companions do not count
        for (int i = 0; i < 17; i++) guest("Guest " + i, null);
        // Dora is a companion, so the count stays at 20 guests of their own: the couple, Carl and
        // the 17 added.
        guest("Dora", id("guests", "name = 'Carl'"));
        guests.findViewById(R.id.button_add).performClick();
        // At this limit, a free wedding's add button opens no guest dialog.
        assertNull(dialog(guests, "GuestDialogFragment"));

        // With premium there is no limit
        premium();
        // premium() has just refreshed the settings, so the same screen now allows the add.
        guests.findViewById(R.id.button_add).performClick();
        assertNotNull(dialog(guests, "GuestDialogFragment"));
    }

    @Test
    public void invitationsListTheGuestsEventsAndEditTheAttendee() {
        // Dora, Carl's companion, is invited only to the Reception, so her invitations list has a
        // single row.
        int carl = guest("Carl", null);
        int dora = guest("Dora", carl);
        attend("Reception", dora);
        InvitationActivity activity = open(InvitationActivity.class, new Intent().putExtra("extra_id", dora));

        RecyclerView list = activity.findViewById(R.id.invitation_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Reception", text(list, 0, R.id.invitation_card_name));
        assertEquals("Pending", text(list, 0, R.id.invitation_card_status));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View form = dialog(activity, "AttendeeDialogFragment");
        assertEquals("Reception", ((TextView) form.findViewById(R.id.attendee_edit_event)).getText().toString());
        ((Spinner) form.findViewById(R.id.attendee_edit_status)).setSelection(0);
        ((CheckBox) form.findViewById(R.id.attendee_edit_invitation)).setChecked(true);
        // Status entry 0 must be stored as 'accepted'; table position 1 is Newlyweds.
        Spinner tables = form.findViewById(R.id.attendee_edit_table);
        assertEquals("Newlyweds", tables.getItemAtPosition(1));
        tables.setSelection(1);
        save(form);
        layout(activity);
        assertEquals(1, count("attendees", "status = 'accepted' AND invitation = 1 AND id_guest = " + dora
                + " AND id_table = " + id("tables", "name = 'Newlyweds'")));
        list = activity.findViewById(R.id.invitation_list);
        assertEquals("Accepted", text(list, 0, R.id.invitation_card_status));
        // The groups line is built from the table name and the unassigned texts for menu and list,
        // because only a table was set.
        assertEquals(context.getString(R.string.invitation_card_groups, "Newlyweds",
                context.getString(R.string.invitation_card_menu_unassigned), context.getString(R.string.invitation_card_list_unassigned)),
                text(list, 0, R.id.invitation_card_groups));

        // The card of a companion opens her guest on the companions page
        View card = activity.findViewById(R.id.guest_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Tapping a companion's guest card starts GuestActivity for her main guest, Carl, with the
        // companions page flag set.
        card.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(carl, intent.getIntExtra("extra_id", 0));
        assertTrue(intent.getBooleanExtra(CompanionFragment.SHOW_COMPANION_FRAGMENT, false));
    }

    @Test
    public void pickerSearchesDisablesAttendeesAndReturnsThePickedIds() {
        // Carl and Dora join the couple, so the picker for the Ceremony lists 4 guests.
        int carl = guest("Carl", null);
        guest("Dora", null);
        GuestsPickerActivity activity = open(GuestsPickerActivity.class,
                new Intent().putExtra("extra_id", id("events", "name = 'Ceremony'")));
        RecyclerView list = activity.findViewById(R.id.guests_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // Anna is at the Ceremony already: greyed out, a tap picks nobody
        assertEquals("Anna", text(list, 0, R.id.guest_card_name));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guest_card_disable).getVisibility());
        // Anna attends the Ceremony already, so this tap leaves her unpicked and the result below
        // holds a single id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        ((EditText) activity.findViewById(R.id.guests_filters_search)).setText("car");
        layout(activity);
        // The search 'car' narrows the list to Carl, and the next tap picks him.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) activity.findViewById(R.id.guests_filters_search)).setText("");

        // Clearing the search before saving keeps the pick made while the list was filtered, so
        // the result holds only Carl's id.
        activity.findViewById(R.id.toolbar_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(carl, shadowOf(activity).getResultIntent().getIntArrayExtra("extra_value")[0]);
        assertEquals(1, shadowOf(activity).getResultIntent().getIntArrayExtra("extra_value").length);
    }

    @Test
    public void pickerAddsAGuestAndImportsContacts() {
        // At the start the picker lists only the couple.
        GuestsPickerActivity activity = open(GuestsPickerActivity.class,
                new Intent().putExtra("extra_id", id("events", "name = 'Ceremony'")));

        // Add a guest
        activity.findViewById(R.id.button_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Entry 0 of the add chooser opens the guest dialog; after Carl is saved the list shows 3.
        View form = dialog(activity, "GuestDialogFragment");
        type(form, R.id.guest_edit_name, "Carl");
        save(form);
        layout(activity);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.guests_list)).getAdapter().getItemCount());

        // Import: with READ_CONTACTS granted the contacts picker opens, its contacts prefill the dialog
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With READ_CONTACTS granted beforehand, entry 1 of the chooser starts
        // ContactsPickerActivity for a result.
        activity.findViewById(R.id.button_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Contact> contacts = new ArrayList<>();
        for (String name : new String[]{"Dora", "Eve"}) {
            Contact contact = new Contact();
            contact.setName(name);
            contact.setSurname("Stone");
            // Each phone ends with the length of the name, 4 for Dora and 3 for Eve, so the two
            // differ and both match the LIKE prefix checked below.
            contact.setPhone("+1 555 01" + name.length());
            contacts.add(contact);
        }
        // The result hands both contacts back; the dialog opens on the first contact, and each
        // save moves it to the next.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_value", contacts));
        form = dialog(activity, "GuestDialogFragment");
        assertEquals("Dora", ((EditText) form.findViewById(R.id.guest_edit_name)).getText().toString());
        assertEquals("Stone", ((EditText) form.findViewById(R.id.guest_edit_surname)).getText().toString());
        save(form);
        assertEquals("Eve", ((EditText) form.findViewById(R.id.guest_edit_name)).getText().toString());
        save(form);
        assertEquals(2, count("guests", "surname = 'Stone' AND phone LIKE '+1 555 01%'"));
        assertNull(dialog(activity, "GuestDialogFragment"));
        // The couple, Carl, Dora and Eve make 5.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.guests_list)).getAdapter().getItemCount());
    }
}
