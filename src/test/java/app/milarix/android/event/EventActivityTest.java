/*
 * Exercises EventActivity over a wedding created in setUp and filled with the default plan.
 * Helpers read event columns with raw SQL limited to active rows, and they add guests and
 * attendees directly. Another helper fetches the editor dialog fragment by tag after draining the
 * looper. The tests cover attendee counts per status and the date shown on each card. They also
 * cover adding an event through the dialog with a picked day, editing one while its stored start
 * stays the same, saving a drag reorder through the sort helper, and sending back a collaborator
 * whose settings access is read-only.
 */
package app.milarix.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.group.sort.SortTouchHelper;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The events list of a new wedding dated 2027-06-12 15:00 with the default plan's Ceremony and
 * Reception.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private Context context;
    private User user;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setDate("2027-06-12", "15:00");
        new WeddingDatabase(context).add(wedding);
        new WeddingDatabase(context).fillDefaultData();
    }

    /**
     * Each call opens a new UserDatabase helper; the events, guests and attendees tables are all
     * reached through it.
     */
    private SQLiteDatabase db() {
        return new UserDatabase(context).getDatabase();
    }

    private EventActivity open() {
        // The looper is idled after setup so work posted while the screen loads has finished
        // before the views are read.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(EventActivity activity) {
        RecyclerView list = activity.findViewById(R.id.group_list);
        // measure(0, 0) passes UNSPECIFIED specs; the fixed 1000 by 3000 layout is what makes
        // every event row bind.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first matching active row's column as text, or null when none matches; the where
     * string is pasted into the SQL as is, so callers pass a full condition with quoted values.
     */
    private String column(String column, String where) {
        try (Cursor cursor = db().rawQuery("SELECT " + column + " FROM events WHERE active = 1 AND " + where, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Creates a guest whose name is the status text, then links it to the event as an attendee
     * with that status; both rows belong to the current wedding.
     */
    private void attend(int idEvent, String status) {
        ContentValues guest = new ContentValues();
        guest.put("id_unique", Helper.generateUUID());
        guest.put("id_wedding", Wedding.getCurrentId(context));
        guest.put("name", status);
        long idGuest = db().insert("guests", null, guest);
        ContentValues attendee = new ContentValues();
        attendee.put("id_unique", Helper.generateUUID());
        attendee.put("id_wedding", Wedding.getCurrentId(context));
        attendee.put("id_event", idEvent);
        attendee.put("id_guest", idGuest);
        attendee.put("status", status);
        db().insert("attendees", null, attendee);
    }

    /**
     * Idling first commits the pending fragment transaction; the result is null when no editor is
     * showing.
     */
    private static DialogFragment dialog(EventActivity activity) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EventDialogFragment");
    }

    /** The default plan has the couple accepted at both events. */
    @Test
    public void listsEventsWithTheirAttendeeCounts() {
        int ceremony = Integer.parseInt(column("_id", "name = 'Ceremony'"));
        attend(ceremony, "accepted");
        attend(ceremony, "accepted");
        attend(ceremony, "pending");
        attend(ceremony, "denied");

        RecyclerView list = list(open());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ceremony", text(list, 0, R.id.event_card_name));
        // Worked count: the Ceremony gets two accepted, one pending and one denied added on top of
        // the couple's two accepted, giving "4", "1", "1"; the Reception keeps only the couple,
        // giving "2", "0", "0".
        assertEquals(context.getString(R.string.event_card_attendees, "4", "1", "1"), text(list, 0, R.id.event_card_attendees));
        assertEquals(context.getString(R.string.event_card_attendees, "2", "0", "0"), text(list, 1, R.id.event_card_attendees));
        // The expected text is built with the same locale helpers from the stored start, which
        // ends at one second past the hour, so the check holds in any locale.
        assertEquals(context.getString(R.string.format_date_time, Helper.getDateAsLocale(context, Helper.getDateFromString("2027-06-12 15:00:01")),
                Helper.getTimeAsLocale(context, Helper.getDateFromString("2027-06-12 15:00:01"))), text(list, 0, R.id.event_card_date));
    }

    @Test
    public void addsAnEventAndEditsOneKeepingItsTime() {
        EventActivity activity = open();
        activity.findViewById(R.id.button_add).performClick();
        View form = dialog(activity).getView();
        ((TextView) form.findViewById(R.id.event_edit_name)).setText("After party");
        ((Spinner) form.findViewById(R.id.event_edit_icon_spinner)).setSelection(3);
        ((TextView) form.findViewById(R.id.event_edit_address)).setText("Beach bar");
        ((TextView) form.findViewById(R.id.event_edit_note)).setText("Bring shoes");
        // The date row opens a DatePickerDialog; its day is set directly and its positive button
        // confirms it before the form is saved.
        form.findViewById(R.id.event_edit_date_listener).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, Calendar.JUNE, 13);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();

        String party = "name = 'After party'";
        assertEquals("3", column("id_icon", party));
        assertEquals("Beach bar", column("address", party));
        assertEquals("Bring shoes", column("note", party));
        // With only a day picked and no time, the stored start is that day at 12:00:00.
        assertEquals("2027-06-13 12:00:00", column("date_start", party));
        RecyclerView list = list(activity);
        // Ceremony, Reception and the new event make three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping the first row opens the editor filled with the Ceremony's fields.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        form = dialog(activity).getView();
        TextView name = form.findViewById(R.id.event_edit_name);
        assertEquals("Ceremony", name.getText().toString());
        name.setText("Church ceremony");
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        // Saving a name change leaves date_start exactly as it was, seconds included.
        assertEquals("2027-06-12 15:00:01", column("date_start", "name = 'Church ceremony'"));
        assertEquals("Church ceremony", text(list(activity), 0, R.id.event_card_name));
    }

    @Test
    public void draggingARowSavesTheNewOrder() {
        EventActivity activity = open();
        RecyclerView list = list(activity);
        // onMove swaps the first two rows in the adapter, and clearView, called when a drag ends,
        // is the step that writes the new positions.
        SortTouchHelper sort = new SortTouchHelper(activity);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        sort.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        sort.clearView(list, first);

        // Positions are zero-based and swapped: Reception moves to 0 and Ceremony to 1.
        assertEquals("0", column("position", "name = 'Reception'"));
        assertEquals("1", column("position", "name = 'Ceremony'"));
        // refresh reloads from the database, proving the order was saved and not only changed in
        // the adapter.
        activity.refresh();
        assertEquals("Reception", text(list(activity), 0, R.id.event_card_name));
    }

    @Test
    public void collaboratorWithoutSettingsWriteIsSentBack() {
        User owner = TestSupport.currentUser(context, "Ben");
        int wedding = TestSupport.insertWedding(context, owner.getId(), "Ben's", true);
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", wedding);
        values.put("id_collaborator", user.getId());
        // Only access_settings is set, to "read"; this is what makes the screen send the user
        // back.
        values.put("access_settings", "read");
        db().insert("collaborators", null, values);
        User.setCurrentId(context, user.getId());
        Wedding.setCurrentId(context, wedding);

        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class).setup();
        // Right after setup the activity is not finishing; only a later pause and resume ends it.
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
