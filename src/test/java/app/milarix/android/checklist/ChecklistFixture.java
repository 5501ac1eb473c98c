/*
 * Test helpers for the checklist tests. createWedding makes a named current wedding, dated or not,
 * and fills it with the default plan. text, taskDate and noon read stored values and build the
 * date strings those values are compared with. No state is kept between calls.
 */
package app.milarix.android.checklist;

import android.content.Context;
import android.database.Cursor;

import app.milarix.android.TestSupport;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Date;

/**
 * A current wedding filled with the default plan, as the create form's "yes" fills it.
 */
final class ChecklistFixture {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. The L makes the product, and days × DAY in
     * noon, long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    private ChecklistFixture() {}

    static int createWedding(Context context, Date date) {
        TestSupport.currentUser(context, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        // A null date leaves the wedding undated; otherwise the date goes in as a main-format
        // string, with null as the second argument.
        if (date != null) wedding.setDate(Helper.getStringFromDate(date, Helper.FORMAT_DATE_MAIN), null);
        WeddingDatabase db = new WeddingDatabase(context);
        int id = db.add(wedding);
        db.fillDefaultData();
        return id;
    }

    static String text(Context context, String sql) {
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static String taskDate(Context context, String name) {
        // Returns null when no task has that name.
        return text(context, "SELECT date FROM tasks WHERE name = '" + name + "'");
    }

    /**
     * The day `days` after `date`, as the tasks store it (noon).
     */
    static String noon(Date date, long days) {
        // Adds days × DAY to the time. For example, noon(date, -360) formats the day 360 days
        // earlier and appends 12:00:00.
        return Helper.getStringFromDate(new Date(date.getTime() + days * DAY), Helper.FORMAT_DATE_MAIN) + " 12:00:00";
    }
}
