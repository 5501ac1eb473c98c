/*
 * Reads and writes "users" rows as User objects. update and addWithoutSync make any newly inserted
 * user the current one and then call refreshIds. getOne builds its query from whichever of _id,
 * id_unique and token are given. The two getAll variants read either every row or only the owners
 * and collaborators of some weddings, each inside a non-exclusive transaction. getValues and
 * getItemByCursor map the same columns in opposite directions, and the cursor side depends on the
 * table's column order.
 */
package app.milarix.android.users.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.database.BaseDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDatabase extends BaseDatabase {

    public static final String TABLE = "users";
    /**
     * These names are the columns written by getValues. getItemByCursor reads by position instead,
     * so adding a column means updating both methods and the index list.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_ID_GOOGLE = "id_google";
    public static final String COLUMN_ID_APPLE = "id_apple";
    public static final String COLUMN_ID_FACEBOOK = "id_facebook";
    public static final String COLUMN_PARTNER_NAME = "partner_name";
    public static final String COLUMN_PARTNER_GENDER = "partner_gender";
    public static final String COLUMN_PARTNER_EMAIL = "partner_email";
    public static final String COLUMN_MODE_CHECKLIST = "mode_checklist";
    public static final String COLUMN_MODE_GUESTS = "mode_guests";
    public static final String COLUMN_MODE_VENDORS = "mode_vendors";
    public static final String COLUMN_MODE_SCHEDULE = "mode_schedule";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_NOTIFICATION_MESSAGES = "notification_messages";
    public static final String COLUMN_NOTIFICATION_TASKS = "notification_tasks";
    public static final String COLUMN_NOTIFICATION_PAYMENTS = "notification_payments";
    public static final String COLUMN_CELLULAR = "cellular";

    public UserDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * A user that is not saved yet is inserted and becomes the current user.
     */
    @Override
    public <T extends BaseClass> void update(T item) {
        // isSaved picks update or insert. For a new user, the id returned by add is stored as the
        // current user before refreshIds runs, so saving a brand-new user switches the current
        // user to it.
        if (item.isSaved()) {
            super.update(item);
        } else {
            User.setCurrentId(context, add(item));
            refreshIds();
        }
    }

    /**
     * Inserts the user as it is (not sent as changed) and makes it the current user.
     */
    @Override
    public int addWithoutSync(BaseClass item) {
        int id = super.addWithoutSync(item);
        // Every user inserted this way becomes current, replacing any earlier current user, and
        // the new id is also returned to the caller.
        User.setCurrentId(context, id);
        refreshIds();
        return id;
    }

    /**
     * The user with this _id, id_unique or token (the given ones must all match); null if none is
     * given or found.
     */
    public User getOne(Integer id, String idUnique, String token) {
        // With all three null no condition would be added, and the query would return the newest
        // user of any kind, so null is returned early instead.
        if (id == null && idUnique == null && token == null) return null;
        // WHERE 1 = 1 lets each optional condition start with AND. For example, getOne(5, null,
        // "t") appends the id and token conditions, with args ["5", "t"] in the same order as
        // their placeholders.
        StringBuilder query = new StringBuilder("SELECT * FROM " + TABLE + " WHERE 1 = 1 ");
        List<String> args = new ArrayList<>();
        if (id != null) {
            query.append("AND " + COLUMN_ID + " = ? ");
            args.add(String.valueOf(id));
        }
        if (idUnique != null) {
            query.append("AND " + COLUMN_ID_UNIQUE + " = ? ");
            args.add(idUnique);
        }
        if (token != null) {
            query.append("AND " + COLUMN_TOKEN + " = ? ");
            args.add(token);
        }
        // If several rows match, for example two rows with the same token, the one with the
        // highest _id wins.
        query.append("ORDER BY " + COLUMN_ID + " DESC LIMIT 1");
        return (User) getFirst(query.toString(), args);
    }

    /**
     * Every row, inactive ones included, in no guaranteed order.
     */
    public List<User> getAll() {
        SQLiteDatabase db = getDatabase();
        List<User> items = new ArrayList<>();
        // The read runs in a non-exclusive transaction. The cursor is closed and the transaction
        // ended in finally, so an exception while mapping a row still releases both.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s",
                    getTable());
            cursor = db.rawQuery(query, null);
            // On an empty table moveToFirst is false and an empty list is returned, never null.
            if (cursor.moveToFirst()) {
                do {
                    User item = getItemByCursor(cursor);
                    items.add(item);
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
     * The owners and the collaborators of these weddings.
     */
    public List<User> getAll(Set<Integer> weddingsIds) {
        SQLiteDatabase db = getDatabase();
        List<User> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<>();
            // Both getPlaceholders calls take the same set and the same args list, so args must
            // hold the ids once per IN list, in the order the lists appear in the query. For
            // example, {3, 7} needs ["3", "7", "3", "7"].
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE " + COLUMN_ID + " IN (SELECT id_user FROM %s WHERE _id IN (%s)) " +
                            "OR " + COLUMN_ID + " IN (SELECT id_collaborator FROM %s WHERE id_wedding IN (%s))",
                    getTable(),
                    "weddings",
                    getPlaceholders(weddingsIds, args),
                    "collaborators",
                    getPlaceholders(weddingsIds, args));
            cursor = db.rawQuery(query, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    User item = getItemByCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return items;
    }

    public final JSONArray getSynchronize(Set<Integer> usersIds) throws JSONException {
        // Only users whose _id is in usersIds are exported, with their own columns as they are;
        // unlike the tokens export, nothing is joined in.
        List<String> args = new ArrayList<>();
        String query = String.format(new Locale("en", "US"),
                "SELECT q.* " +
                        "FROM %s q " +
                        "WHERE q._id IN (%s) ",
                getTable(),
                getPlaceholders(usersIds, args)
        );
        return super.getSynchronize(query, args, "time_synchronize");
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        // The cast limits this to User items; any other BaseClass subclass throws
        // ClassCastException here.
        User user = (User) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, user.getName());
        values.put(COLUMN_GENDER, user.getGender());
        values.put(COLUMN_EMAIL, user.getEmail());
        values.put(COLUMN_PASSWORD, user.getPassword());
        values.put(COLUMN_TOKEN, user.getToken());
        values.put(COLUMN_ID_GOOGLE, user.getIdGoogle());
        values.put(COLUMN_ID_APPLE, user.getIdApple());
        values.put(COLUMN_ID_FACEBOOK, user.getIdFacebook());
        values.put(COLUMN_PARTNER_NAME, user.getPartnerName());
        values.put(COLUMN_PARTNER_GENDER, user.getPartnerGender());
        values.put(COLUMN_PARTNER_EMAIL, user.getPartnerEmail());
        values.put(COLUMN_MODE_CHECKLIST, user.getModeChecklist());
        values.put(COLUMN_MODE_GUESTS, user.getModeGuests());
        values.put(COLUMN_MODE_VENDORS, user.getModeVendors());
        values.put(COLUMN_MODE_SCHEDULE, user.getModeSchedule());
        values.put(COLUMN_LANGUAGE, user.getLanguage());
        // The switches are put as booleans, and getItemByCursor reads them back as getInt(...) >
        // 0.
        values.put(COLUMN_NOTIFICATION_MESSAGES, user.getNotificationMessages());
        values.put(COLUMN_NOTIFICATION_TASKS, user.getNotificationTasks());
        values.put(COLUMN_NOTIFICATION_PAYMENTS, user.getNotificationPayments());
        values.put(COLUMN_CELLULAR, user.getCellular());
        // The base columns are added by addDefaultContentValues on top of the user's own columns.
        return addDefaultContentValues(values, user);
    }

    @Override
    protected User getItemByCursor(Cursor cursor) {
        User item = new User(context);
        // Positions follow the table's order under SELECT *. 0 is _id, 1 is id_unique, 2 to 21
        // follow the same field order as getValues, 22 is the update time and 23 is the active
        // flag. Adding or moving a column shifts every later index.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setName(cursor.getString(2));
        item.setGender(cursor.getString(3));
        item.setEmail(cursor.getString(4));
        item.setPassword(cursor.getString(5));
        item.setToken(cursor.getString(6));
        item.setIdGoogle(cursor.getString(7));
        item.setIdApple(cursor.getString(8));
        item.setIdFacebook(cursor.getString(9));
        item.setPartnerName(cursor.getString(10));
        item.setPartnerGender(cursor.getString(11));
        item.setPartnerEmail(cursor.getString(12));
        item.setModeChecklist(cursor.getString(13));
        item.setModeGuests(cursor.getString(14));
        item.setModeVendors(cursor.getString(15));
        item.setModeSchedule(cursor.getString(16));
        item.setLanguage(cursor.getString(17));
        item.setNotificationMessages(cursor.getInt(18) > 0);
        item.setNotificationTasks(cursor.getInt(19) > 0);
        item.setNotificationPayments(cursor.getInt(20) > 0);
        item.setCellular(cursor.getInt(21) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(22)));
        item.setActive(cursor.getInt(23) > 0);
        return item;
    }
}
