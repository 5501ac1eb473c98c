/*
 * Draws the home-screen checklist widget. onUpdate reads all active tasks of the current wedding,
 * skips done ones, and writes the first LIMIT_TASKS as lines with the count of all open tasks in
 * the title. A tap on the widget opens SplashActivity. refreshWidgetsFromActivity sends the same
 * update broadcast the system uses, so screens can redraw the widget after a change.
 */
package app.milarix.android.checklist.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.milarix.android.R;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.start.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen widget: the open tasks of the current wedding, the nearest first; a tap opens the
 * app.
 */
public class WidgetChecklist extends AppWidgetProvider {

    /**
     * Caps the lines shown; the title still counts every open task.
     */
    private static final int LIMIT_TASKS = 5;

    /**
     * Asks every placed checklist widget to redraw.
     */
    public static void refreshWidgetsFromActivity(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetChecklist.class));
        Intent intent = new Intent(context, WidgetChecklist.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only this provider's widgets: an update meant for the other widget provider leaves them alone
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetChecklist.class));
        List<String> lines = new ArrayList<>();
        int count = 0;
        for (Task task : new TaskDatabase(context).getAll()) {
            if (task.isComplete()) continue;
            // count goes up for every open task, even past the limit. So 8 open tasks give 5 lines
            // and a title showing 8.
            if (count++ < LIMIT_TASKS) {
                String date = task.getDateAsLocale();
                // When no date string is available, the line is just the name.
                lines.add(date != null ? context.getString(R.string.widget_checklist_task, task.getLocaleName(), date) : task.getLocaleName());
            }
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_checklist);
        views.setTextViewText(R.id.widget_checklist_title, context.getString(R.string.widget_checklist_title, String.valueOf(count)));
        // With no open tasks, the fixed "none" text replaces the empty list.
        views.setTextViewText(R.id.widget_checklist_tasks, count > 0 ? String.join("\n", lines) : context.getString(R.string.widget_checklist_none));

        Intent intent = new Intent(context, SplashActivity.class);
        // Android 12 and later require a mutability flag on a PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_checklist, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
