/*
 * Drives the schedule screen under Robolectric. Its database holds one current wedding on
 * 2027-06-12 at 15:00 and that wedding's default records. Each test opens ScheduleActivity and
 * forces a full measure and layout so the ViewPager and its RecyclerView bind view holders. It
 * then reads card text through text() and checks stored rows with count(). The current user's
 * stored schedule mode decides whether pages split by date or by event, so setMode must run before
 * open() or be followed by refresh() and layout(). Record and schedule forms are reached by
 * fragment tag, and date pickers through the latest dialog Robolectric recorded.
 */
package app.milarix.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.settings.Settings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The schedule of a new wedding dated 2027-06-12 15:00, filled with the default plan: three
 * ceremony records and four reception records, all on that day.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Context context;
    private User user;

    @Before
    public void setUp() {
        // TestSupport.reset hands back the context of a fresh store, so rows and preferences from
        // one test never leak into the next.
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setDate("2027-06-12", "15:00");
        new WeddingDatabase(context).add(wedding);
        // The wedding must be stored before fillDefaultData runs, since the counts below (seven
        // records, split three and four between two events) come from filling this wedding.
        new WeddingDatabase(context).fillDefaultData();
    }

    private ScheduleActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // layout() sizes them.
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(ScheduleActivity activity) {
        // The first idle runs work posted while the activity was created, such as filling the
        // pager. The second runs anything posted by measuring and laying out.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 size gives the pager real width. Without it every page has zero
        // width and list() could not tell which page is in view.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    private static ViewPager pager(ScheduleActivity activity) {
        return activity.findViewById(R.id.schedule_pager);
    }

    /** The list of the page shown. */
    private static RecyclerView list(ScheduleActivity activity) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is in view when its left edge minus the pager's scroll is zero. Example: at
            // scroll 0 the first page has left 0, while a second page starts one pager width to
            // the right.
            if (page.getLeft() - pager.getScrollX() == 0) {
                RecyclerView list = page.findViewById(R.id.schedule_list);
                // measure(0, 0) passes UNSPECIFIED for both sides. The layout then gives 3000 px
                // of height, enough for every card to get a bound holder, so
                // findViewHolderForAdapterPosition does not return null.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 3000);
                return list;
            }
        }
        // Reached when no child lines up with the scroll, for example if layout() was skipped
        // after a refresh.
        throw new AssertionError("no page shown");
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws a NullPointerException when the position has no bound holder, so callers must lay
        // out the list through list() first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void setMode(String mode) {
        // The activity reads the mode from the stored user, so the changed object is written back
        // with UserDatabase.update rather than only set in memory.
        User current = Settings.getUser(context);
        current.setModeSchedule(mode);
        new UserDatabase(context).update(current);
    }

    private static void pickDate(View listener, int day) {
        // The click opens a DatePickerDialog. The month passed is Calendar.JUNE, which counts from
        // zero. The positive button then confirms the date, and the idle lets the form react
        // before the caller goes on.
        listener.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, Calendar.JUNE, day);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment dialog(ScheduleActivity activity, String tag) {
        // Idling commits pending fragment transactions first. The lookup returns null once the
        // dialog is dismissed, which the save tests rely on.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int count(String where) {
        // active = 1 leaves out soft-deleted rows. The caller's condition is appended after AND,
        // and try-with-resources closes the cursor.
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery("SELECT COUNT(*) FROM records WHERE active = 1 AND " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void dayModeHasOnePagePerDateAndEventModeOnePerEvent() {
        ScheduleActivity activity = open();
        // In the default day mode all seven records share one date, so there is a single page
        // titled with that date in the device locale.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(Helper.getDateAsLocale(context, Settings.getWedding(context).getDate()), pager(activity).getAdapter().getPageTitle(0));
        RecyclerView list = list(activity);
        // Seven cards: three ceremony plus four reception records, in time order. In day mode the
        // info line shows the event's name, so the first card reads Ceremony and the last
        // (position 6) reads Reception.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Guests arrive", text(list, 0, R.id.record_card_name));
        assertEquals("Ceremony", text(list, 0, R.id.record_card_info));
        assertEquals("Reception", text(list, 6, R.id.record_card_info));
        // The expected time is built through the same locale helper from the stored value, so the
        // check holds whatever the test locale's time format is.
        assertEquals(Helper.getTimeAsLocale(context, Helper.getDateFromString("2027-06-12 14:30:01")), text(list, 0, R.id.record_card_time));

        setMode("event");
        // refresh() rereads the mode and rebuilds the pages. The new pages are not laid out until
        // layout() runs again.
        activity.refresh();
        layout(activity);
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals("Ceremony", pager(activity).getAdapter().getPageTitle(0));
        assertEquals("Reception", pager(activity).getAdapter().getPageTitle(1));
        list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        // In event mode the info line shows the record's date instead of its event, since the page
        // title already names the event.
        assertEquals(Helper.getDateAsLocale(context, Settings.getWedding(context).getDate()), text(list, 0, R.id.record_card_info));
    }

    @Test
    public void recordAddedToTheEventShownNeedsADateAndWithoutTimeShowsNoTime() {
        setMode("event");
        ScheduleActivity activity = open();
        // In event mode the new record's event is preset from the page in view, here the first
        // page, Ceremony.
        activity.findViewById(R.id.button_add).performClick();
        DialogFragment dialog = dialog(activity, "RecordDialogFragment");
        View form = dialog.getView();
        ((TextView) form.findViewById(R.id.record_edit_name)).setText("Speeches");
        assertEquals("Ceremony", ((TextView) form.findViewById(R.id.record_edit_event)).getText().toString());

        // Saving without a date turns the date field's hint into the error text and stores
        // nothing. The count of zero proves no row was written.
        form.findViewById(R.id.toolbar_save).performClick();
        assertEquals(context.getString(R.string.record_dialog_error_date), String.valueOf(((TextView) form.findViewById(R.id.record_edit_date)).getHint()));
        assertEquals(0, count("name = 'Speeches'"));

        // Picking 12 June with no time stores the record as 2027-06-12 12:00:00. The card later
        // shows the no-time text for it.
        pickDate(form.findViewById(R.id.record_edit_date_listener), 12);
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        // A successful save dismisses the form, so its fragment tag no longer resolves.
        assertNull(dialog(activity, "RecordDialogFragment"));
        assertEquals(1, count("name = 'Speeches' AND date = '2027-06-12 12:00:00' AND id_event = " + activity.getEvents().get(0).getId()));

        layout(activity);
        RecyclerView list = list(activity);
        // The first page now holds the three ceremony records plus Speeches, which sorts first and
        // shows schedule_card_time_null in its time slot.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Speeches", text(list, 0, R.id.record_card_name));
        assertEquals(context.getString(R.string.schedule_card_time_null), text(list, 0, R.id.record_card_time));
    }

    @Test
    public void tapEditsARecordAndLongPressDeletesIt() {
        ScheduleActivity activity = open();
        // Position 1 in day order is the ceremony record named "Ceremony begins".
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        DialogFragment dialog = dialog(activity, "RecordDialogFragment");
        TextView name = dialog.getView().findViewById(R.id.record_edit_name);
        assertEquals("Ceremony begins", name.getText().toString());
        name.setText("Vows");
        dialog.getView().findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();
        // Only the name changed; the stored date 2027-06-12 15:00:01 is kept as it was.
        assertEquals(1, count("name = 'Vows' AND date = '2027-06-12 15:00:01'"));

        layout(activity);
        RecyclerView list = list(activity);
        assertEquals("Vows", text(list, 1, R.id.record_card_name));
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // A long press starts an action mode kept in the static BaseActionMode.itemMode. Its
        // delete item is run straight through the MenuBuilder.
        MenuBuilder menu = (MenuBuilder) BaseActionMode.itemMode.getMenu();
        menu.performItemAction(menu.findItem(R.id.action_delete), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("name = 'Vows'"));
        // Deleting marks one row inactive: seven active rows drop to six, and none is named Vows.
        assertEquals(6, count("1 = 1"));
    }

    @Test
    public void settingsSwitchTheModeAndMovingTheDateAsksToShiftTasks() {
        ScheduleActivity activity = open();
        // configureMoreMenu fills the popup's menu. performIdentifierAction then runs the settings
        // item as a tap would, opening ScheduleDialogFragment.
        PopupMenu more = activity.configureMoreMenu(new PopupMenu(activity, activity.findViewById(R.id.toolbar_more)));
        more.getMenu().performIdentifierAction(R.id.menu_action_setting, 0);
        DialogFragment dialog = dialog(activity, "ScheduleDialogFragment");
        View form = dialog.getView();
        ((Spinner) form.findViewById(R.id.schedule_edit_mode_spinner)).setSelection(1);
        // Moves the wedding from the 12th to the 19th of June 2027.
        pickDate(form.findViewById(R.id.schedule_edit_date_listener), 19);
        form.findViewById(R.id.toolbar_save).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("event", new UserDatabase(context).getOne(user.getId(), null, null).getModeSchedule());
        Wedding wedding = new WeddingDatabase(context).getOne(Settings.getWedding(context).getId(), null, null, null);
        // The date moves to the 19th while the ceremony time 15:00:01 is carried over.
        assertEquals("2027-06-19 15:00:01", Helper.getStringFromDate(wedding.getDate()));
        // The old date is kept under ceremony_date_previous until the question about shifting
        // tasks is answered.
        assertEquals("2027-06-12", PreferenceManager.getDefaultSharedPreferences(context).getString("ceremony_date_previous", null));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Answering no removes the saved previous date. The two pages show that the new mode took
        // effect on the same save.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("ceremony_date_previous", null));
        assertEquals(2, pager(activity).getAdapter().getCount());
    }

}
