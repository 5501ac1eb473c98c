/*
 * Robolectric tests of the task screen and of shifting task dates after the wedding date changes,
 * over a wedding that setUp dates and fills with the default plan. The first test edits a task and
 * its subtasks in TaskActivity, then resumes an already built ChecklistActivity to see the change
 * on its pages. Each shift test stores the old date under ceremony_date_previous and moves the
 * wedding with moveWedding. It then runs either shiftDateInItems with its confirm dialog or
 * shiftDatesProcessing directly.
 */
package app.milarix.android.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    private Context context;
    /**
     * The starting wedding date; expected task dates are derived from it with
     * ChecklistFixture.noon.
     */
    private final Date weddingDate = Helper.getDateFromString("2027-06-19", Helper.FORMAT_DATE_MAIN);

    @Before
    public void setUp() {
        context = TestSupport.reset();
        ChecklistFixture.createWedding(context, weddingDate);
    }

    private int taskId(String name) {
        return Integer.parseInt(ChecklistFixture.text(context, "SELECT _id FROM tasks WHERE name = '" + name + "'"));
    }

    /**
     * Reads one column of one task as text, the form every column assertion compares against.
     */
    private String column(String column, int id) {
        return ChecklistFixture.text(context, "SELECT " + column + " FROM tasks WHERE _id = " + id);
    }

    @Test
    public void editsTheTaskAndItsSubtasksAndTheChecklistShowsIt() {
        // Built first and kept as a controller, so it can be paused and resumed after the task is
        // saved.
        ActivityController<ChecklistActivity> checklist = Robolectric.buildActivity(ChecklistActivity.class).setup();
        int id = taskId("Draft the guest list");
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, new Intent(context, TaskActivity.class).putExtra("extra_id", id)).setup().get();
        EditText name = activity.findViewById(R.id.task_name);
        assertEquals("Draft the guest list", name.getText().toString());

        // Subtasks change at once: add one, tick one, delete one
        ((EditText) activity.findViewById(R.id.task_subtask_name)).setText("Ask the parents");
        activity.findViewById(R.id.task_subtask_add).performClick();
        LinearLayout subtasks = activity.findViewById(R.id.task_subtasks);
        // After the add there are 3 subtask rows, so the task had 2 before.
        assertEquals(3, subtasks.getChildCount());
        subtasks.getChildAt(0).findViewById(R.id.subtask_complete).performClick();
        subtasks.getChildAt(1).findViewById(R.id.subtask_delete).performClick();
        // Ticking the first row and deleting the second leaves 2 rows, with the added subtask now
        // second.
        assertEquals(2, subtasks.getChildCount());
        assertEquals("Ask the parents", ((CheckBox) subtasks.getChildAt(1).findViewById(R.id.subtask_complete)).getText().toString());
        // Only active subtasks are summed, so the deleted row is left out; the tick was stored at
        // once.
        assertEquals("1", ChecklistFixture.text(context, "SELECT SUM(complete) FROM subtasks WHERE active = 1 AND id_task = " + id));

        // An empty name is refused and nothing is saved
        name.setText(" ");
        activity.findViewById(R.id.toolbar_save).performClick();
        // The screen stays open and the error toast shows.
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.dialog_error), ShadowToast.getTextOfLatestToast());

        name.setText("Draft the full guest list");
        ((EditText) activity.findViewById(R.id.task_note)).setText("Both families");
        ((CheckBox) activity.findViewById(R.id.task_complete)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.task_category)).setSelection(2);
        activity.findViewById(R.id.toolbar_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Draft the full guest list", column("name", id));
        assertEquals("Both families", column("note", id));
        assertEquals("1", column("complete", id));
        assertEquals(ChecklistFixture.text(context, "SELECT _id FROM categories WHERE name = 'Ceremony'"), column("id_category", id));
        // The stored date reads 330 days before the wedding, at noon.
        assertEquals(ChecklistFixture.noon(weddingDate, -330), column("date", id));

        // Back on the checklist, the task stands on the Ceremony page, done, with 1 of 2 subtasks
        checklist.pause().resume();
        ShadowLooper.idleMainLooper();
        // Planning and Ceremony are the two pages the pager holds
        RecyclerView ceremony = null;
        for (int i = 0; i < checklist.get().getViewPager().getChildCount(); i++) {
            RecyclerView list = (RecyclerView) checklist.get().getViewPager().getChildAt(i);
            // Ceremony is recognised by its 3 rows, now that the moved task has joined it.
            if (list.getAdapter().getItemCount() == 3) ceremony = list;
        }
        ceremony.measure(0, 0);
        ceremony.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = ceremony.findViewHolderForAdapterPosition(0);
        assertEquals("Draft the full guest list", ((TextView) row.itemView.findViewById(R.id.task_card_name)).getText().toString());
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.task_card_complete)).isChecked());
        // 1 of the 2 remaining subtasks is done.
        assertEquals("1/2", ((TextView) row.itemView.findViewById(R.id.task_card_subtasks)).getText().toString());
    }

    @Test
    public void anUnknownTaskClosesTheScreen() {
        // 999 matches no task, and the screen closes at once.
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, new Intent(context, TaskActivity.class).putExtra("extra_id", 999)).setup().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Changes only the current wedding's date and saves it; task dates stay as they are until a
     * shift runs.
     */
    private void moveWedding(String date) {
        Wedding wedding = Settings.getWedding(context);
        wedding.setDate(date, null);
        new WeddingDatabase(context).update(wedding);
    }

    @Test
    public void aMovedWeddingDateShiftsTheTasksAfterTheConfirm() {
        int id = taskId("Set the budget");
        ChecklistActivity activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
        activity.getPreferences().edit().putString("ceremony_date_previous", "2027-06-19").apply();
        // The wedding moves ten days later than the stored previous date.
        moveWedding("2027-06-29");

        // "No" keeps the dates and forgets the previous date
        activity.shiftDateInItems();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering no leaves Set the budget 360 days before the original date and clears the
        // previous date.
        ShadowLooper.idleMainLooper();
        assertEquals(ChecklistFixture.noon(weddingDate, -360), column("date", id));
        assertNull(activity.getPreferences().getString("ceremony_date_previous", null));

        // Stored again, since the negative answer cleared it.
        activity.getPreferences().edit().putString("ceremony_date_previous", "2027-06-19").apply();
        activity.shiftDateInItems();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering yes shifts by the ten-day move, −360 + 10 = −350 days from the original date,
        // and clears the previous date.
        assertEquals(ChecklistFixture.noon(weddingDate, -350), column("date", id));
        assertNull(activity.getPreferences().getString("ceremony_date_previous", null));
    }

    @Test
    public void shiftDatesProcessingMovesTheTasksWithoutAsking() {
        int id = taskId("Set the budget");
        // Here the previous date goes into the default preferences file, built from the package
        // name, since no activity is involved.
        context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit().putString("ceremony_date_previous", "2027-06-19").apply();
        moveWedding("2027-06-09");

        // Moving ten days earlier returns the new date and shifts the task from −360 to −370 days
        // from the original date, with no dialog.
        Date result = TaskActivity.shiftDatesProcessing(context, weddingDate);
        assertEquals("2027-06-09", Helper.getStringFromDate(result, Helper.FORMAT_DATE_MAIN));
        assertEquals(ChecklistFixture.noon(weddingDate, -370), column("date", id));
        assertNull(context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("ceremony_date_previous", null));

        // The same date again moves nothing
        TaskActivity.shiftDatesProcessing(context, result);
        // Still −370 days from the original date.
        assertEquals(ChecklistFixture.noon(weddingDate, -370), column("date", id));
    }

    @Test
    public void aMoveAcrossTheSpringClockChangeShiftsWholeDays() {
        int id = taskId("Set the budget");
        // Computed before the default zone changes, so the expected string is built in the test's
        // usual zone.
        String expected = ChecklistFixture.noon(weddingDate, -350);
        TimeZone zone = TimeZone.getDefault();
        // The old and new dates, ten days apart, span the spring clock change in this zone, so one
        // day in between lasts 23 hours. The shift must still move ten whole days: −360 + 10 =
        // −350.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ChecklistActivity activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
            activity.getPreferences().edit().putString("ceremony_date_previous", "2027-03-05").apply();
            moveWedding("2027-03-15");
            activity.shiftDateInItems();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected, column("date", id));
        } finally {
            // Restored in finally, so later tests run in the original zone even when the assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
