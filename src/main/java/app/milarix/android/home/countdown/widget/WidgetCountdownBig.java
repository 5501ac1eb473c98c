/*
 * A home-screen widget for the current wedding. onUpdate loads the user, the wedding and its
 * countdown, and works out the day count and phrase from the wedding date. It then fills one
 * RemoteViews and pushes it to all of this provider's widgets. refreshWidgetsFromActivity lets app
 * code ask for that redraw by sending the standard update broadcast.
 */
package app.milarix.android.home.countdown.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.milarix.android.R;
import app.milarix.android.home.countdown.Countdown;
import app.milarix.android.home.countdown.CountdownDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.Calendar;

/**
 * Home-screen widget: the current wedding's name, the days to its date (since it, once past) with
 * the countdown phrase, and the date; a tap opens the app.
 */
public class WidgetCountdownBig extends AppWidgetProvider {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Asks every placed countdown widget to redraw.
     */
    public static void refreshWidgetsFromActivity(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetCountdownBig.class));
        Intent intent = new Intent(context, WidgetCountdownBig.class);
        // AppWidgetProvider routes ACTION_APPWIDGET_UPDATE to onUpdate with the ids sent here.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only this provider's widgets: an update meant for the other widget provider leaves them alone
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetCountdownBig.class));
        User user = Settings.getUser(context);
        Wedding wedding = Settings.getWedding(context);
        // Without a saved countdown, a fresh one supplies the default phrases.
        Countdown countdown = new CountdownDatabase(context).getOne();
        if (countdown == null) {
            countdown = new Countdown(context);
        }
        // The user is the owner when the wedding's id_user is the current user's id.
        boolean owner = wedding.getIdUser() == user.getId();

        // Days and phrase as on the home countdown: before the date, on its day, after it
        String days = "";
        String phrase = null;
        // Without a date, days stays empty and phrase stays null.
        if (wedding.getDate() != null) {
            Calendar now = Calendar.getInstance();
            Calendar date = Calendar.getInstance();
            date.setTime(wedding.getDate());
            // Positive before the date, negative after it.
            long diff = date.getTimeInMillis() - now.getTimeInMillis();
            // With the wedding at 18:00 today, 19:00 now gives the "now" phrase. At 10:00, diff is
            // positive and the "before" phrase shows with 0 days.
            if (diff <= 0 && date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                phrase = context.getString(owner ? R.string.countdown_phrase_owner_now : R.string.countdown_phrase_collaborator_now);
            } else if (diff < 0) {
                phrase = countdown.getPhrase(owner ? R.string.countdown_phrase_owner_after : R.string.countdown_phrase_collaborator_after);
            } else {
                phrase = countdown.getPhrase(owner ? R.string.countdown_phrase_owner_before : R.string.countdown_phrase_collaborator_before);
            }
            // Whole days, truncated: 36 hours gives 1.
            days = context.getString(R.string.widget_countdown_days, String.valueOf(Math.abs(diff) / DAY));
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_countdown_big);
        // Falls back to the default name when the localized name is empty.
        views.setTextViewText(R.id.widget_countdown_name, TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName());
        views.setTextViewText(R.id.widget_countdown_days, days);
        views.setTextViewText(R.id.widget_countdown_phrase, phrase);
        // Shows countdown_date_null text when there is no date.
        views.setTextViewText(R.id.widget_countdown_date, wedding.getDateAsLocale(R.string.countdown_date_null));

        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        views.setOnClickPendingIntent(R.id.widget_countdown, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Every widget of this provider gets the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
