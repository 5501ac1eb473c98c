/*
 * Builds and posts notifications on one of four app channels. The constructor registers the
 * channel with the system and prepares a NotificationCompat.Builder with shared defaults. The
 * fluent setIntent, setContent and setCount calls then fill that same builder, and send posts it.
 * The channel number doubles as the channel's string id and, through send(), as the notification
 * id, so a later send() for the same channel replaces the earlier notification.
 */
package app.milarix.android.helpers.utils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;
import app.milarix.android.start.splash.SplashActivity;

public class NotificationUtils {

    /**
     * These numbers become channel ids as strings; for example, 10 gives "10".
     */
    public static final int CHANNEL_MESSAGES = 10;
    public static final int CHANNEL_TASKS = 11;
    public static final int CHANNEL_PAYMENTS = 12;
    public static final int CHANNEL_OTHER = 13;

    private final Context context;
    private final NotificationCompat.Builder builder;
    private final int channelId;

    private final NotificationManager notificationManager;
    private final PowerManager powerManager;

    public NotificationUtils(Context context, int channelId) {

        this.context = context;
        this.channelId = channelId;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The channel is registered before the builder refers to it.
        configureChannel(channelId);

        // Auto-cancel removes the notification when it is tapped.
        builder = new NotificationCompat.Builder(context, String.valueOf(channelId))
                .setLargeIcon(ImageUtils.getBitmap(context, R.drawable.ic_logo_colored))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
    }

    private void configureChannel(int channelId) {

        String name;
        String description;

        switch (channelId) {
            case CHANNEL_MESSAGES:
                name = context.getString(R.string.notification_channel_messages_name);
                description = context.getString(R.string.notification_channel_messages_description);
                break;
            case CHANNEL_TASKS:
                name = context.getString(R.string.notification_channel_tasks_name);
                description = context.getString(R.string.notification_channel_tasks_description);
                break;
            case CHANNEL_PAYMENTS:
                name = context.getString(R.string.notification_channel_payments_name);
                description = context.getString(R.string.notification_channel_payments_description);
                break;
            case CHANNEL_OTHER:
                name = context.getString(R.string.notification_channel_other_name);
                description = context.getString(R.string.notification_channel_other_description);
                break;
            // Any other number returns without creating a channel, and the builder below still
            // uses it as the channel id.
            default:
                return;
        }

        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up.
        NotificationChannel channel = new NotificationChannel(String.valueOf(channelId), name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableVibration(true);
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);
    }

    public NotificationUtils setIntent(Intent intent) {

        // The request code comes from the intent's URI, extras included, so a notification with
        // another target or extras keeps its own PendingIntent. FLAG_UPDATE_CURRENT then only
        // updates an equal one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.toUri(0).hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return this;
    }

    public NotificationUtils setIntent(Class<?> cls, Integer position, Integer id) {

        // The tap always opens SplashActivity. It receives the target screen's simple class name
        // under START_ACTIVITY, plus the optional position and id extras.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(Helper.START_ACTIVITY, cls.getSimpleName());

        if (position != null) {
            intent.putExtra(Helper.EXTRA_POSITION, position);
        }

        if (id != null) {
            intent.putExtra(Helper.EXTRA_ID, id);
        }

        // These flags start a new task and clear any existing one, so a tap rebuilds the app's
        // stack from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // As above: one PendingIntent per target and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, intent.toUri(0).hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return this;
    }

    public NotificationUtils setIntent(Class<?> cls) {
        return this.setIntent(cls, null, null);
    }

    public NotificationUtils setContent(String ticker, String text) {

        builder.setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(text);

        // Texts over 25 characters get a BigTextStyle so the full text shows when expanded.
        if (text.length() > 25) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        return this;
    }

    public NotificationUtils setCount(int count) {

        // Zero or negative counts leave the number unset.
        if (count > 0) {
            builder.setNumber(count);
        }

        return this;
    }

    public void send(int id) {

        // The notification is posted first. The wake lock then turns the screen on, and
        // ON_AFTER_RELEASE keeps it lit briefly after release. The 600000 ms timeout is only an
        // upper bound because release follows at once.
        notificationManager.notify(id, builder.build());

        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                "milarix:tag"
        );

        wakeLock.acquire(600000L);
        wakeLock.release();
    }

    public void send() {
        // Uses the channel number as the notification id, so this path shows one notification per
        // channel at a time.
        send(channelId);
    }
}
