/*
 * Checks that a time-changed broadcast moves every stored time by the amount the wall clock
 * jumped. The test stores message and event dates, two preference timestamps and a photo file's
 * modification time. It launches SplashActivity so that a baseline is recorded. It then broadcasts
 * ACTION_TIME_CHANGED twice: once before any jump, which must change nothing, and once after the
 * clock offset is reset, which must move each value by the same shift. The launch has to come
 * first, because both broadcasts are measured against the baseline it stores.
 */
package app.milarix.android.helpers.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.milarix.android.TestSupport;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Date;

/**
 * The clock is set forward while the app is installed: the stored times move with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest {

    /**
     * Milliseconds in one hour.
     */
    private static final long HOUR = 3600000L;

    /**
     * Returns the first column of the first row; a query with no rows makes getString throw,
     * because moveToFirst is not checked.
     */
    private static String first(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Parses a stored date string and moves it by shift milliseconds, which gives the value the
     * receiver is expected to write.
     */
    private static Date shifted(String date, long shift) {
        return new Date(Helper.getDateFromString(date).getTime() + shift);
    }

    @Test
    public void aClockSetForwardShiftsDatesPreferencesAndPhotos() throws Exception {
        Context context = TestSupport.reset();
        User user = TestSupport.currentUser(context, "Anna");
        SQLiteDatabase db = new UserDatabase(context).getDatabase();
        ContentValues message = new ContentValues();
        message.put("date", "2026-01-01 10:00:00");
        // The column name is an SQL keyword, hence the backticks.
        message.put("`update`", "2026-01-01 10:00:05");
        db.insert("messages", null, message);
        ContentValues event = new ContentValues();
        event.put("date_start", "2026-06-01 23:30:00");
        db.insert("events", null, event);
        long now = Helper.getCurrentDate().getTime();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString("time_synchronize", Helper.getStringFromDate(new Date(now - HOUR / 2)))
                .putString("premium_discount_time", Helper.getStringFromDate(new Date(now - 3 * HOUR)))
                .commit();
        File photo = FileUtils.getFile(context, user);
        assertTrue(photo.createNewFile());
        // The photo has the same three-hour age as the discount time, so its new modification time
        // is checked with the same arithmetic.
        photo.setLastModified(now - 3 * HOUR);

        // Robolectric's time since boot stands still while the wall clock runs. Launching with it
        // one hour further on, then setting it back, leaves the wall clock one hour ahead of the
        // baseline the launch stored: as if the clock had been set forward an hour since.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The clock is still at the launch baseline, so this first broadcast must leave the stored
        // dates untouched.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-01-01 10:00:00", first(db, "SELECT date FROM messages"));

        ShadowPausedSystemClock.reset();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // One hour, plus the real seconds the test itself took since the launch.
        long shift = Helper.getDateFromString(first(db, "SELECT date FROM messages")).getTime() - Helper.getDateFromString("2026-01-01 10:00:00").getTime();
        // The 30-second upper bound leaves room for a slow run; a shift below one hour would mean
        // the jump was not applied in full.
        assertTrue(shift >= HOUR && shift < HOUR + 30000);
        assertEquals(Helper.getStringFromDate(shifted("2026-01-01 10:00:05", shift)), first(db, "SELECT `update` FROM messages"));
        assertEquals(Helper.getStringFromDate(shifted("2026-06-01 23:30:00", shift)), first(db, "SELECT date_start FROM events"));
        // Shifted past now, the sync time stays at now.
        Date synchronize = Helper.getDateFromString(preferences.getString("time_synchronize", null));
        // Allows five seconds of slack below the now captured before the launch.
        assertTrue(synchronize.getTime() <= Helper.getCurrentDate().getTime() && synchronize.getTime() > now - 5000);
        assertEquals(Helper.getStringFromDate(shifted(Helper.getStringFromDate(new Date(now - 3 * HOUR)), shift)), preferences.getString("premium_discount_time", null));
        // Compared in whole seconds, since file modification times may be stored more coarsely
        // than milliseconds.
        assertEquals((now - 3 * HOUR + shift) / 1000, photo.lastModified() / 1000);
    }
}
