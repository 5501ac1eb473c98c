/*
 * Robolectric tests drive GuestsAnalyticsActivity over a database that setUp resets and seeds with
 * the default plan, add rows straight through SQL, and then read the counts shown on the screen
 * and in its bucket dialogs. Each test builds the activity only after its rows are in place,
 * because the counts it checks come from the data present at creation. The layout helper measures
 * and lays out the window at a fixed size between idle passes, so RecyclerView rows exist and can
 * be fetched by adapter position. The bucket helper opens the dialog for a tapped view, keeps that
 * dialog's view and then closes it, so later steps start with no dialog shown.
 */
package app.milarix.android.guests.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.guests.GuestsDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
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
 * Guest analytics of a new wedding with the default plan: the couple accepted at the Ceremony and
 * at the Reception, seated at the Reception's head table.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestsAnalyticsActivityTest {

    /**
     * Application context returned by TestSupport.reset; every helper below opens its database
     * through it, so setUp must assign it before any helper runs.
     */
    private Context context;

    @Before
    public void setUp() {
        // The reset comes first so rows and settings left by an earlier test cannot leak into the
        // counts checked here.
        context = TestSupport.reset();
        User user = TestSupport.currentUser(context, "Anna");
        // The partner name is written back to the user row before the wedding and its default data
        // are created; the tests then count two couple guests before adding any of their own.
        user.setPartnerName("Ben");
        new UserDatabase(context).update(user);
        new WeddingDatabase(context).add(new Wedding(context));
        // Default data is filled only after the wedding row exists; the tests rely on its Ceremony
        // and Reception events, its groups and its tables.
        new WeddingDatabase(context).fillDefaultData();
    }

    private SQLiteDatabase db() {
        // Each call opens a new UserDatabase on the same tables the activity reads, so rows
        // written here are seen by the screen.
        return new UserDatabase(context).getDatabase();
    }

    private int id(String table, String where) {
        // Only active rows match, and the caller's condition is appended after AND as raw SQL.
        try (Cursor cursor = db().rawQuery("SELECT _id FROM " + table + " WHERE active = 1 AND " + where, null)) {
            // Returns the first matching _id, or 0 when nothing matches, so looking up a missing
            // row does not throw.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private long insert(String table, ContentValues values) {
        // Adds the two keys every wedding row needs to the caller's ContentValues, which is
        // changed in place.
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", Wedding.getCurrentId(context));
        // Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert
        // does.
        return db().insert(table, null, values);
    }

    private static void layout(GuestsAnalyticsActivity activity) {
        // The first idle runs posted work, such as fragment transactions, before measuring.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // An exact window of 1080 by 8000 pixels is tall enough for RecyclerView to lay out every
        // row, so findViewHolderForAdapterPosition does not return null for rows far down the
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        // The second idle runs anything that was posted during layout.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the bucket's analytics dialog and returns its view.
     */
    private static View bucket(GuestsAnalyticsActivity activity, View label) {
        // The label view is passed in as the tapped view, and the activity chooses the bucket from
        // it.
        activity.showAnalyticsDialog(label);
        layout(activity);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GuestsAnalyticsDialogFragment");
        // The dialog's root view is reached through one of its fields and is kept after dismissal,
        // so its TextViews still hold the numbers that were shown.
        View view = fragment.getDialog().findViewById(R.id.guests_analytics_dialog_type_guest).getRootView();
        // Dismissing before returning leaves no dialog behind, so a later lookup by the same tag
        // finds only a dialog that was opened after this one.
        fragment.dismiss();
        layout(activity);
        return view;
    }

    /**
     * Carl is a child guest outside the couple, so the title counts 3 guests while the adult
     * bucket holds only the couple: adult 2, child 0, guests 2.
     */
    @Test
    public void guestsBlockCountsAllGuestsAndABucketTapListsThem() {
        ContentValues carl = new ContentValues();
        carl.put("name", "Carl");
        carl.put("age", "child");
        carl.put("couple", 0);
        insert("guests", carl);

        GuestsAnalyticsActivity activity = Robolectric.buildActivity(GuestsAnalyticsActivity.class).setup().get();
        layout(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guests_analytics_guests_block).getVisibility());
        assertEquals(context.getString(R.string.guests_analytics_type_guests_title, "3"), text(activity.getWindow().getDecorView(), R.id.guests_analytics_main_title));

        View dialog = bucket(activity, activity.findViewById(R.id.guests_analytics_guest_age_adult));
        assertEquals("2", text(dialog, R.id.guests_analytics_dialog_age_adult));
        assertEquals("0", text(dialog, R.id.guests_analytics_dialog_age_child));
        assertEquals("2", text(dialog, R.id.guests_analytics_dialog_type_guest));

        // The groups block: one row per group and the unassigned one, tagged with the diagram key
        RecyclerView groups = activity.findViewById(R.id.guests_analytics_groups_1_list);
        // There are four rows: the default plan's three groups and the unassigned row, which comes
        // last at position 3.
        assertEquals(4, groups.getAdapter().getItemCount());
        View unassigned = groups.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Group_0", unassigned.getTag());
        // A tap on a group row has to open the same bucket dialog that the labels open.
        unassigned.performClick();
        layout(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GuestsAnalyticsDialogFragment"));
    }

    /**
     * Two pending Reception attendees are added: Carl and one whose id_guest of 999 matches no
     * guest. With the couple the event lists 4 attendees, but only attendees whose guest exists
     * can reach a bucket.
     */
    @Test
    public void eventBlockLeavesAttendeesWithoutAGuestOutOfTheBuckets() {
        int reception = id("events", "name = 'Reception'");
        ContentValues carl = new ContentValues();
        carl.put("name", "Carl");
        carl.put("age", "adult");
        carl.put("couple", 0);
        long idCarl = insert("guests", carl);
        for (long guest : new long[]{idCarl, 999}) {
            ContentValues attendee = new ContentValues();
            attendee.put("id_event", reception);
            attendee.put("id_guest", guest);
            attendee.put("status", "pending");
            attendee.put("invitation", 0);
            insert("attendees", attendee);
        }

        GuestsAnalyticsActivity activity = Robolectric.buildActivity(GuestsAnalyticsActivity.class).setup().get();
        layout(activity);
        ((Spinner) activity.findViewById(R.id.guests_analytics_main_type)).setSelection(2);
        // Entry 2 of the type spinner switches the screen to the view whose block and title are
        // checked next.
        layout(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guests_analytics_events_block).getVisibility());
        assertEquals(context.getString(R.string.guests_analytics_type_attendees_title, "4"), text(activity.getWindow().getDecorView(), R.id.guests_analytics_main_title));

        // Carl alone sits at no table; the attendee without a guest is in no bucket
        RecyclerView tables = activity.findViewById(R.id.guests_analytics_tables_list);
        // The unassigned table row is always the last one, so its position is taken from the item
        // count rather than fixed.
        View unassigned = tables.findViewHolderForAdapterPosition(tables.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Table_0", unassigned.getTag());
        View dialog = bucket(activity, unassigned);
        // The bucket shows 1 guest, Carl; the attendee without a guest is not counted.
        assertEquals("1", text(dialog, R.id.guests_analytics_dialog_type_guest));
        // The pending diagram holds only Carl, although two pending attendees exist.
        assertEquals(1, activity.getDiagram("pending").getList().size());
        // the couple and Carl have no group
        assertEquals(3, activity.getDiagram("Group_0").getList().size());
    }

    /**
     * Picking entry 1 of the mode spinner and saving must store 'group' both in the cached
     * settings user and in that user's database row.
     */
    @Test
    public void settingsButtonChangesTheGuestsMode() {
        GuestsAnalyticsActivity activity = Robolectric.buildActivity(GuestsAnalyticsActivity.class).setup().get();
        activity.findViewById(R.id.toolbar_settings).performClick();
        layout(activity);
        GuestsDialogFragment dialog = (GuestsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GuestsDialogFragment");
        ((Spinner) dialog.getView().findViewById(R.id.guests_edit_mode_spinner)).setSelection(1);
        dialog.getView().findViewById(R.id.toolbar_save).performClick();
        layout(activity);
        assertEquals("group", Settings.getUser(context).getModeGuests());
        // The users row that has mode 'group' must belong to the current user.
        assertEquals(Settings.getUser(context).getId(), id("users", "mode_guests = 'group'"));
    }

    private static String shownAdults(GuestsAnalyticsActivity activity) {
        // Laying out first lets the posted fragment transaction attach the dialog before it is
        // looked up.
        layout(activity);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GuestsAnalyticsDialogFragment");
        return ((TextView) fragment.getDialog().findViewById(R.id.guests_analytics_dialog_age_adult)).getText().toString();
    }

    /**
     * The same adult bucket dialog is read three times: as first shown, after recreate keeps it
     * through a configuration change, and after a new activity is built from a saved Bundle. Each
     * read must still show 2, the couple, and not a total that was added up again.
     */
    @Test
    public void aBucketDialogMadeAgainCountsItsGuestsOnce() {
        ActivityController<GuestsAnalyticsActivity> controller = Robolectric.buildActivity(GuestsAnalyticsActivity.class).setup();
        layout(controller.get());
        controller.get().showAnalyticsDialog(controller.get().findViewById(R.id.guests_analytics_guest_age_adult));
        assertEquals("2", shownAdults(controller.get()));

        // A rotation keeps the dialog; after the process ended, the system restores it from its state
        controller.recreate();
        assertEquals("2", shownAdults(controller.get()));
        Bundle state = new Bundle();
        // Saving the recreated controller's state stands in for what the system stores before
        // ending the process; the new activity below is set up from that Bundle.
        controller.saveInstanceState(state);
        assertEquals("2", shownAdults(Robolectric.buildActivity(GuestsAnalyticsActivity.class).setup(state).get()));
    }
}
