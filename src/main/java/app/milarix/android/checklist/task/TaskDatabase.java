/*
 * Maps Task objects to the "tasks" table. getValues turns a task into columns, and getItemByCursor
 * reads a row back by column position, taking the subtask counts when the query supplies them.
 * List queries prepend SELECT_WITH_SUBTASKS and read through getList inside a non-exclusive
 * transaction. getAnalytics counts tasks and subtasks for a summary, and shiftDates moves dates in
 * SQL. Lists, counts and the shift are limited to the inherited id_wedding, while getSynchronize
 * exports the rows of a given set of weddings.
 */
package app.milarix.android.checklist.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.checklist.analytics.ChecklistAnalytics;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "tasks";
    public static final String COLUMN_ID_CATEGORY = "id_category";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NOTE = "note";
    public static final String COLUMN_DATE = "date";
    private static final String COLUMN_COMPLETE = "complete";

    // Each task row carries the counts of its active subtasks, all and complete
    private static final String SELECT_WITH_SUBTASKS = "SELECT t.*, " +
            "(SELECT COUNT(s._id) FROM subtasks s WHERE s.id_task = t._id AND s.active = 1), " +
            "(SELECT COUNT(s._id) FROM subtasks s WHERE s.id_task = t._id AND s.active = 1 AND s.complete = 1) " +
            "FROM " + TABLE + " t ";

    public TaskDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Task classItem = (Task) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CATEGORY, classItem.getIdCategory());
        values.put(COLUMN_NAME, classItem.getName());
        values.put(COLUMN_NOTE, classItem.getNote());
        // The date is stored as text from getDateAsString; the queries below depend on DATE() and
        // DATETIME() reading that text.
        values.put(COLUMN_DATE, classItem.getDateAsString());
        values.put(COLUMN_COMPLETE, classItem.isComplete() ? 1 : 0);
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Task getItemByCursor(Cursor cursor) {
        Task item = new Task(context);
        // Columns are read by position in the table's order: _id, id_unique, id_user, id_wedding,
        // id_category, name, note, date, complete, update, active. Reordering the table columns
        // breaks this read.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        // A NULL category stays null instead of becoming the 0 that getInt would give.
        item.setIdCategory(!cursor.isNull(4) ? cursor.getInt(4) : null);
        item.setName(cursor.getString(5));
        item.setNote(cursor.getString(6));
        item.setDate(Helper.getDateFromString(cursor.getString(7)));
        item.setComplete(cursor.getInt(8) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        item.setActive(cursor.getInt(10) > 0);
        // At least 13 columns are needed; SELECT_WITH_SUBTASKS puts its two counts at 11 and 12,
        // after the 11 table columns, and other rows leave the counts at 0.
        if (cursor.getColumnCount() > 12) item.setSubtasks(cursor.getInt(11), cursor.getInt(12));
        return item;
    }

    public Task getOne(Integer id) {
        if (id == null) return null;
        // There is no active or wedding filter here, so an inactive task or one of another wedding
        // is still found by its id.
        return (Task) getFirst(SELECT_WITH_SUBTASKS + "WHERE t._id = ?", listOf(String.valueOf(id)));
    }

    /**
     * Active tasks of the current wedding, undated last, then by date.
     */
    public List<Task> getAll() {
        // "t.date IS NULL" is 0 for dated rows and 1 for undated ones, so undated tasks sort last;
        // t._id orders tasks that share a date.
        return getList(SELECT_WITH_SUBTASKS + "WHERE t.active = 1 AND t.id_wedding = ? ORDER BY t.date IS NULL, DATETIME(t.date), t._id", listOf(String.valueOf(id_wedding)));
    }

    /**
     * Open tasks of the current wedding that are due by the end of today.
     */
    public List<Task> getAllCurrent() {
        // Undated tasks drop out, because DATE(NULL) is NULL and the comparison fails. The
        // comparison is by day, so a task due at 23:00 today is included.
        return getList(SELECT_WITH_SUBTASKS + "WHERE t.active = 1 AND t.id_wedding = ? AND t.complete = 0 AND DATE(t.date) <= DATE(?) ORDER BY DATETIME(t.date), t._id",
                listOf(String.valueOf(id_wedding), Helper.getStringFromDate(Helper.getCurrentDate())));
    }

    private List<Task> getList(String sql, List<String> args) {
        SQLiteDatabase db = getDatabase();
        List<Task> items = new ArrayList<>();
        // The transaction is always ended in finally, after the cursor is closed, even when the
        // query throws.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    items.add(getItemByCursor(cursor));
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return items;
    }

    /**
     * Counts of the current wedding's tasks and subtasks: all categories for a null idCategory,
     * the unassigned ones for 0. Open items dated before the day of `date` (now when null) are
     * overdue.
     */
    public ChecklistAnalytics getAnalytics(Integer idCategory, Date date) {
        String day = Helper.getStringFromDate(date != null ? date : Helper.getCurrentDate());
        String where = "WHERE t.active = 1 AND t.id_wedding = ? ";
        // The arguments must follow the placeholder order: the day comes first because both
        // SELECTs use it before the WHERE, then the wedding id, then the category id appended for
        // its trailing placeholder.
        List<String> args = listOf(day, String.valueOf(id_wedding));
        // Null means all categories and 0 means tasks without one; any other value filters by that
        // id.
        if (idCategory != null && idCategory == 0) {
            where += "AND t.id_category IS NULL ";
        } else if (idCategory != null) {
            where += "AND t.id_category = ? ";
            args.add(String.valueOf(idCategory));
        }
        ChecklistAnalytics analytics = new ChecklistAnalytics();
        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // SUM over a comparison counts the rows where it holds, since SQLite yields 1 or 0.
            // Overdue uses a strict <, so open items dated today are not overdue.
            cursor = db.rawQuery("SELECT COUNT(t._id), SUM(t.complete = 1), SUM(t.complete = 0 AND DATE(t.date) < DATE(?)) FROM " + TABLE + " t " + where, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                analytics.setTasksTotal(cursor.getInt(0));
                analytics.setTasksComplete(cursor.getInt(1));
                analytics.setTasksOverdue(cursor.getInt(2));
            }
            // This cursor is closed before the variable is reused, so the finally block only has
            // to close the second one.
            cursor.close();
            // Subtasks are overdue by their task's date and filtered by the same task conditions
            // and arguments; the WHERE text ends in a space, so "AND s.active = 1" joins cleanly.
            cursor = db.rawQuery("SELECT COUNT(s._id), SUM(s.complete = 1), SUM(s.complete = 0 AND DATE(t.date) < DATE(?)) FROM subtasks s JOIN " + TABLE + " t ON (t._id = s.id_task) " + where + "AND s.active = 1", args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                analytics.setSubtasksTotal(cursor.getInt(0));
                analytics.setSubtasksComplete(cursor.getInt(1));
                analytics.setSubtasksOverdue(cursor.getInt(2));
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return analytics;
    }

    /**
     * Moves every dated task of the current wedding by `days` (negative = earlier), keeping the
     * time of day, and stamps the rows so the next sync sends them.
     */
    public void shiftDates(long days) {
        // The days become a DATETIME modifier, e.g. 14 gives "+14 days" and -3 gives "-3 days";
        // the US locale keeps ASCII digits. Inactive rows move too, since only the wedding and a
        // non-null date are checked. update is quoted because UPDATE is an SQL keyword.
        getDatabase().execSQL("UPDATE " + TABLE + " SET " + COLUMN_DATE + " = DATETIME(" + COLUMN_DATE + ", ?), `update` = ? WHERE id_wedding = ? AND " + COLUMN_DATE + " IS NOT NULL",
                new Object[]{String.format(new Locale("en", "US"), "%+d days", days), Helper.getStringFromDate(Helper.getCurrentDate()), id_wedding});
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // Foreign keys go out as the id_unique of their rows; a task without category keeps NULL.
        List<String> args = new ArrayList<>();
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, c.id_unique id_category FROM %s q " +
                        "JOIN users u ON (u._id = q.id_user) " +
                        "JOIN weddings w ON (w._id = q.id_wedding) " +
                        "LEFT JOIN categories c ON (c._id = q.id_category) " +
                        "WHERE w._id IN (%s) ",
                getTable(), getPlaceholders(weddingsIds, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }

    /**
     * Returns a growable ArrayList, because getAnalytics appends the category id to it.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) list.add(value);
        return list;
    }
}
