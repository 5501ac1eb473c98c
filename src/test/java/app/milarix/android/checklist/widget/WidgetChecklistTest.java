/*
 * Checks that refreshing the checklist widget from app code sends an app-widget update broadcast
 * addressed to the widget provider, carrying the ids of every placed widget. It then checks that
 * each widget renders its title and the list of open tasks. The test places two widgets through
 * Robolectric's app-widget shadow and seeds a dated wedding with its default data. It marks the
 * first task complete, then inspects the newest broadcast and, after the main looper drains, each
 * widget's views.
 */
package app.milarix.android.checklist.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetChecklistTest {

    @Test
    public void refreshBroadcastsToItsWidgetsWhichShowTheOpenTasks() {
        Context context = TestSupport.reset();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidgets binds two instances of the provider to the layout and returns their ids;
        // assertArrayEquals below compares order too, so the broadcast must list them in this same
        // order.
        int[] ids = widgets.createWidgets(WidgetChecklist.class, R.layout.widget_checklist, 2);

        TestSupport.currentUser(context, "Anna");
        WeddingDatabase db = new WeddingDatabase(context);
        Wedding wedding = new Wedding(context);
        wedding.setDate("2027-06-19", null);
        db.add(wedding);
        // The default data is filled after the wedding is added; it supplies the tasks read next.
        db.fillDefaultData();
        TaskDatabase tasks = new TaskDatabase(context);
        // The first task returned is marked complete and saved, so it must not appear among the
        // widget's task lines.
        Task first = tasks.getAll().get(0);
        first.setComplete(true);
        tasks.update(first);

        WidgetChecklist.refreshWidgetsFromActivity(context);
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // Only the newest broadcast is inspected, which is the one sent by the refresh call;
        // broadcasts from the setup steps are ignored.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, last.getAction());
        assertEquals(WidgetChecklist.class.getName(), last.getComponent().getClassName());
        assertArrayEquals(ids, last.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // The broadcast is delivered on the main looper, so idling it lets the provider build and
        // apply its views before they are read.
        ShadowLooper.idleMainLooper();

        for (int id : ids) {
            TextView title = widgets.getViewFor(id).findViewById(R.id.widget_checklist_title);
            TextView lines = widgets.getViewFor(id).findViewById(R.id.widget_checklist_tasks);
            // The expected title is formatted from the same string resource with the argument
            // "15", so it matches in any locale.
            assertEquals(context.getString(R.string.widget_checklist_title, "15"), title.getText().toString());
            // The nearest open task comes first; the done one is left out
            assertTrue(lines.getText().toString().startsWith("Draft the guest list"));
            // The task text must split into exactly five newline-separated lines.
            assertEquals(5, lines.getText().toString().split("\n").length);
        }
    }
}
