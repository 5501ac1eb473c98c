/*
 * Tests of TaskDatabase.getAnalytics over the default plan. setUp places the wedding 200 days
 * ahead and marks the first task complete. The first argument filters by category, where null
 * means all tasks and 0 means tasks with no category; the second gives the reference day for
 * overdue tasks. The totals checked are the values the home card reads.
 */
package app.milarix.android.checklist;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.milarix.android.TestSupport;
import app.milarix.android.checklist.analytics.ChecklistAnalytics;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.category.CategoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChecklistAnalyticsTest {

    private Context context;
    private TaskDatabase db;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // In 200 days: the 8 tasks due more than 200 days before the wedding are overdue
        ChecklistFixture.createWedding(context, new Date(System.currentTimeMillis() + 200 * ChecklistFixture.DAY));
        db = new TaskDatabase(context);
        // The first task from getAll is marked complete and saved, so the totals include one done
        // task.
        Task first = db.getAll().get(0);
        first.setComplete(true);
        db.update(first);
    }

    @Test
    public void countsTheDefaultPlanAsTheHomeCardReadsIt() {
        ChecklistAnalytics analytics = db.getAnalytics(null, null);
        assertEquals("16", analytics.getTasksTotalAsString());
        assertEquals("1", analytics.getTasksCompleteAsString());
        // 1 of 16 tasks complete is 1 / 16 = 6.25 percent.
        assertEquals(6.25, analytics.getTasksCompleteAsPercent(), 0.001);
        // The first task is among the 8 past due, but being complete it no longer counts, leaving
        // 7.
        assertEquals(7, analytics.getTasksOverdue().intValue());
        // 16 total, minus 1 complete, minus 7 overdue, leaves 8; overdue tasks are not counted
        // again as uncomplete.
        assertEquals(8, analytics.getTasksUncomplete().intValue());
        assertEquals(6, analytics.getSubtasksTotal().intValue());
    }

    @Test
    public void filtersByCategoryAndByTheReferenceDay() {
        int planning = new CategoryDatabase(context).getAll().get(0).getId();
        assertEquals(2, db.getAnalytics(planning, null).getTasksTotal().intValue());
        // 0 selects tasks with no category, and the default plan has none until one is cleared
        // below.
        assertEquals(0, db.getAnalytics(0, null).getTasksTotal().intValue());

        Task task = db.getAll().get(1);
        // Setting the category to null moves the task into the unassigned count, which becomes 1.
        task.setIdCategory(null);
        db.update(task);
        assertEquals(1, db.getAnalytics(0, null).getTasksTotal().intValue());

        // An open task is overdue from the day after its date on
        assertEquals(0, db.getAnalytics(null, task.getDate()).getTasksOverdue().intValue());
        // A reference day one DAY after the task's date makes it overdue, while the date itself
        // did not.
        assertEquals(1, db.getAnalytics(null, new Date(task.getDate().getTime() + ChecklistFixture.DAY)).getTasksOverdue().intValue());
    }
}
