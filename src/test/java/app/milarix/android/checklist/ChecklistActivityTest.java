/*
 * Robolectric tests of the checklist screen. They cover one tab per category plus an unassigned
 * page, the task rows, adding a task through TaskActivity, the date picker offered to an undated
 * wedding, and the tab strip keeping its selection after a rebuild. Each test creates its wedding
 * through ChecklistFixture before any activity is built, so the screen opens on that data. open
 * passes the show_date_picker extra and idles the looper so posted work such as the picker has
 * run, and firstPage lays out the pager's first child so its rows are bound.
 */
package app.milarix.android.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.WeddingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChecklistActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    private ChecklistActivity open(boolean showDatePicker) {
        Intent intent = new Intent(context, ChecklistActivity.class).putExtra("show_date_picker", showDatePicker);
        // setup drives the activity through create, start and resume before it is returned.
        ChecklistActivity activity = Robolectric.buildActivity(ChecklistActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // The first page is the first child the pager adds
    private RecyclerView firstPage(ChecklistActivity activity) {
        RecyclerView list = (RecyclerView) activity.getViewPager().getChildAt(0);
        // Measuring and laying out at a fixed size makes the RecyclerView bind view holders that
        // findViewHolderForAdapterPosition can return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void showsOneTabPerCategoryWithItsTasksAndOpensATask() {
        ChecklistFixture.createWedding(context, new Date(System.currentTimeMillis() + 200 * ChecklistFixture.DAY));
        // Reached from the bottom bar
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        // Robolectric only records the started intent, so that intent is fed into a new
        // ChecklistActivity by hand.
        weddings.findViewById(R.id.navigation_button_checklist).performClick();
        ChecklistActivity activity = Robolectric.buildActivity(ChecklistActivity.class, shadowOf(weddings).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.checklist_tabs);
        // 11 categories of the default plan, then the unassigned page
        assertEquals(12, tabs.getTabCount());
        assertEquals("Planning", activity.getCategories().get(0).getLocaleName());
        assertEquals("No category", activity.getCategories().get(11).getLocaleName());
        // The tab's count text may hold other characters, so all non-digits are stripped before
        // comparing with the 2 Planning tasks.
        assertEquals("2", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_count)).getText().toString().replaceAll("\\D", ""));

        RecyclerView planning = firstPage(activity);
        assertEquals(2, planning.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = planning.findViewHolderForAdapterPosition(0);
        assertEquals("Set the budget", ((TextView) row.itemView.findViewById(R.id.task_card_name)).getText().toString());
        // The subtask counter reads complete over total: none of 2 done.
        assertEquals("0/2", ((TextView) row.itemView.findViewById(R.id.task_card_subtasks)).getText().toString());
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.task_card_complete)).isChecked());
        // Checks only that some date text is shown, not its format.
        assertTrue(((TextView) row.itemView.findViewById(R.id.task_card_date)).getText().length() > 0);

        row.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // The click opens TaskActivity with the task's _id in extra_id.
        assertEquals(Integer.parseInt(ChecklistFixture.text(context, "SELECT _id FROM tasks WHERE name = 'Set the budget'")), next.getIntExtra("extra_id", 0));

        // Ticking a row marks the task done
        ((CheckBox) row.itemView.findViewById(R.id.task_card_complete)).performClick();
        // The complete column reads 1 straight after the click, with no save step in between.
        assertEquals("1", ChecklistFixture.text(context, "SELECT complete FROM tasks WHERE name = 'Set the budget'"));
    }

    @Test
    public void addTaskMakesANewTaskOnThePageShown() {
        ChecklistFixture.createWedding(context, Helper.getDateFromString("2027-06-19", Helper.FORMAT_DATE_MAIN));
        ChecklistActivity activity = open(false);
        // The add button starts TaskActivity, and the intent it records builds that screen.
        activity.findViewById(R.id.button_add).performClick();
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("", ((EditText) task.findViewById(R.id.task_date)).getText().toString());

        // An empty name stores nothing
        task.findViewById(R.id.toolbar_save).performClick();
        assertFalse(task.isFinishing());
        // The count stays at the default plan's 16 tasks, since the refused save stores nothing.
        assertEquals("16", ChecklistFixture.text(context, "SELECT COUNT(*) FROM tasks"));

        ((EditText) task.findViewById(R.id.task_name)).setText("Order the rings");
        task.findViewById(R.id.toolbar_save).performClick();
        // A named task saves and closes the screen. With the date field left empty, the stored
        // date is null.
        assertTrue(task.isFinishing());
        assertNull(ChecklistFixture.taskDate(context, "Order the rings"));
        // Resuming by hand makes the checklist pick up the task stored while it was in the
        // background.
        activity.onResume();
        RecyclerView planning = firstPage(activity);
        // Planning now holds 3 rows, with the new task last at position 2.
        assertEquals(3, planning.getAdapter().getItemCount());
        assertEquals("Order the rings", ((TextView) planning.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.task_card_name)).getText().toString());
    }

    @Test
    public void withoutAWeddingDateTheDatePickerSetsItAndMovesTheDefaultPlan() {
        ChecklistFixture.createWedding(context, null);
        // Undated weddings date the plan from the built-in default day
        assertEquals("1969-01-06 12:00:00", ChecklistFixture.taskDate(context, "Set the budget"));

        // The extra asks for the picker, and it appears because the wedding has no date.
        open(true);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.JUNE, 19);
        // Confirming the picked date saves it on the wedding and moves the plan's task dates
        // relative to it. Set the budget ends up 360 days before the picked date, the same offset
        // TaskActivityTest starts from.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("2027-06-19", Settings.getWedding(context).getDateAsString());
        assertEquals("2026-06-24 12:00:00", ChecklistFixture.taskDate(context, "Set the budget"));
        // The preference is read from the default preferences file, whose name is built from the
        // package name.
        assertNull(context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("ceremony_date_previous", null));
    }

    @Test
    public void aWeddingWithADateOpensNoPicker() {
        ChecklistFixture.createWedding(context, Helper.getDateFromString("2027-06-19", Helper.FORMAT_DATE_MAIN));
        open(true);
        // A wedding that already has a date gets no dialog, even when the extra asks for one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabsRebuiltWithTheDefaultAddGetTheirSelectedTabBack() {
        ChecklistFixture.createWedding(context, Helper.getDateFromString("2027-06-19", Helper.FORMAT_DATE_MAIN));
        TabLayout tabs = open(false).findViewById(R.id.checklist_tabs);
        // Selects the third tab, then removes every tab and adds four blank ones before
        // notifyDataSetChanged. Once the looper has run, the selection is back at index 2.
        tabs.getTabAt(2).select();
        tabs.removeAllTabs();
        for (int i = 0; i < 4; i++) tabs.addTab(tabs.newTab());
        tabs.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getSelectedTabPosition());
    }
}
