/*
 * Stores wedding guests in the guests table and reads them back as Guest objects. A guest row may
 * point through id_guest to another guest's _id, which makes it that guest's companion. Most reads
 * filter by the current id_wedding and the active flag, and the full list and the count leave out
 * companions whose parent is no longer active. Row-to-object reads go through the positional
 * getItemByCursor, which puts a companion count in column 17 where the query supplies one. Update
 * and delete also walk the guest list held by the context to carry surname changes and deletions
 * to companions.
 */
package app.milarix.android.guests.guest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class GuestDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "guests";

    public static final String COLUMN_ID_GUEST = "id_guest";

    public static final String COLUMN_ID_GROUP = "id_group";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_SURNAME = "surname";

    private static final String COLUMN_GENDER = "gender";

    private static final String COLUMN_AGE = "age";

    private static final String COLUMN_NOTE = "note";

    private static final String COLUMN_PHONE = "phone";

    private static final String COLUMN_EMAIL = "email";

    public static final String COLUMN_ADDRESS = "address";

    public GuestDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * Reads the stored row before saving, because after super.update the old surname can no longer
     * be loaded. Companions are taken from the context's guest list, and only when the context
     * implements GuestInterface. Example: renaming guest 5 from Smith to Jones also renames each
     * companion with id_guest 5 whose surname was Smith, and leaves a companion named Brown
     * unchanged.
     */
    public void update(Guest item) {
        Guest row = getOne(item.getId());
        super.update(item);
        if (context instanceof GuestInterface) {
            List<Guest> guests = ((GuestInterface) context).getGuests();
            // getOne returns null for a guest that is inactive or belongs to another wedding; then
            // no companion is touched.
            if (row != null) {
                for (Guest el : guests) {
                    if (el.getIdGuest() == null || row.getId() != el.getIdGuest()) {
                        continue;
                    }
                    // Companions sharing the old surname follow the renamed guest
                    String oldSurname = row.getLocaleSurname();
                    // A null old surname matches nothing, and the comparison is made on the locale
                    // surname values.
                    if (oldSurname != null && oldSurname.equals(el.getLocaleSurname())) {
                        el.setSurname(item.getSurname());
                        super.update(el);
                    }
                }
            }
        }
    }

    /**
     * The cast requires the context to implement GuestInterface. Only direct companions found in
     * the context's list are deleted, each with a separate base delete after the guest itself.
     */
    public void delete(Guest item) {
        super.delete(item);
        List<Guest> guests = ((GuestInterface) context).getGuests();
        for (Guest el : guests) {
            if (el.getIdGuest() == null || item.getId() != el.getIdGuest()) {
                continue;
            }
            super.delete(el);
        }
    }

    @Override
    protected ContentValues getValues(BaseClass value) {
        Guest guest = (Guest) value;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_GUEST, guest.getIdGuest());
        values.put(COLUMN_ID_GROUP, guest.getIdGroup());
        values.put(COLUMN_NAME, guest.getName());
        values.put(COLUMN_SURNAME, guest.getSurname());
        values.put(COLUMN_GENDER, guest.getGender());
        values.put(COLUMN_AGE, guest.getAge());
        values.put(COLUMN_NOTE, guest.getNote());
        values.put(COLUMN_PHONE, guest.getPhone());
        values.put(COLUMN_EMAIL, guest.getEmail());
        values.put(COLUMN_ADDRESS, guest.getAddress());
        // The base class adds its own columns to these values before they are written.
        return addDefaultContentValues(values, guest);
    }

    /**
     * Reads by column position, not by name, so the guests table's column order must match these
     * offsets. index is the position of _id: 0 for a plain SELECT *, or a later position when the
     * guest columns follow others in a join. Column 17, if present, is left to the caller.
     */
    public static Guest getItemByCursor(Context context, Cursor cursor, int index) {
        Guest value = new Guest(context);
        value.setId(cursor.getInt(index));
        value.setIdUnique(cursor.getString(1 + index));
        value.setIdUser(cursor.getInt(2 + index));
        value.setIdWedding(cursor.getInt(3 + index));
        // id_guest and id_group are read as strings and parsed, so an SQL NULL becomes null
        // instead of the 0 that getInt would give.
        value.setIdGuest(Helper.parseInteger(cursor.getString(4 + index), null));
        value.setIdGroup(Helper.parseInteger(cursor.getString(5 + index), null));
        value.setName(cursor.getString(6 + index));
        value.setSurname(cursor.getString(7 + index));
        value.setGender(cursor.getString(8 + index));
        value.setAge(cursor.getString(9 + index));
        value.setNote(cursor.getString(10 + index));
        value.setPhone(cursor.getString(11 + index));
        value.setEmail(cursor.getString(12 + index));
        value.setAddress(cursor.getString(13 + index));
        value.setCouple(cursor.getInt(14 + index) > 0);
        value.setUpdate(Helper.getDateFromString(cursor.getString(15 + index)));
        value.setActive(cursor.getInt(16 + index) > 0);
        return value;
    }

    @Override
    protected Guest getItemByCursor(Cursor cursor) {
        return getItemByCursor(context, cursor, 0);
    }

    public Guest getOne(int id) {
        Guest guest = null;
        SQLiteDatabase database = getDatabase();
        // Each read runs in a non-exclusive transaction; the finally block closes the cursor and
        // then ends the transaction, also when the query throws.
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The trailing constant 0 becomes column 17, giving the same row shape as getAll, so
            // the companion count reads as 0.
            String sql = String.format(new Locale("en", "US"), "SELECT *, 0 FROM %s WHERE _id = %d AND active = 1 AND id_wedding = %d",
                    getTable(), id, id_wedding);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                guest = getItemByCursor(cursor);
                guest.setCompanions(cursor.getInt(17));
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        return guest;
    }

    public List<Guest> getNewlyweds() {
        SQLiteDatabase database = getDatabase();
        List<Guest> list = new ArrayList<>();
        // Without a current wedding there is nothing to match, so an empty list is returned before
        // any transaction starts.
        if (id_wedding == null) {
            return list;
        }
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // Newlyweds are top-level guests flagged as couple. Unlike the other list reads, this
            // query does not filter on active, and no companion count is set.
            String sql = String.format(new Locale("en", "US"), "SELECT * FROM %s  WHERE id_wedding = %d AND id_guest IS NULL AND couple = 1 ORDER BY _id ASC",
                    getTable(), id_wedding);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // A first row whose _id is null is treated as no result and leaves the list empty.
                if (cursor.getString(0) != null) {
                    do {
                        list.add(getItemByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        return list;
    }

    public List<Guest> getAll() {
        StringBuilder sql = new StringBuilder();
        SQLiteDatabase database = getDatabase();
        List<Guest> list = new ArrayList<>();
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // Column 17 is the number of active companions and column 18 the parent's _id. The
            // WHERE keeps top-level guests and companions whose parent is active in this wedding.
            // Example: guest 5 with active companions 8 and 9 gives row 5 with 2 and rows 8 and 9
            // with 0; a companion of an inactive guest has a NULL parent and is dropped.
            sql.append(String.format(new Locale("en", "US"), "SELECT g.*, COUNT(c._id) companions, p._id parent FROM %s g " +
                    "LEFT JOIN %s c ON (c.active = 1 AND c.id_wedding = %d AND g._id = c.id_guest) " +
                    "LEFT JOIN %s p ON (p.active = 1 AND p.id_wedding = %d AND g.id_guest IS NOT NULL AND g.id_guest = p._id) " +
                    "WHERE g.active = 1 AND g.id_wedding = %d AND (g.id_guest IS NULL OR parent IS NOT NULL)" +
                    "GROUP BY g._id ORDER BY g._id ASC",
                    getTable(), getTable(), id_wedding, getTable(), id_wedding, id_wedding));
            cursor = database.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                if (cursor.getString(0) != null) {
                    do {
                        Guest guest = getItemByCursor(cursor);
                        guest.setCompanions(cursor.getInt(17));
                        list.add(guest);
                    } while (cursor.moveToNext());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        // The final order is by the locale full name, ignoring case. List.sort is stable, so
        // guests with equal names keep the _id order from the SQL.
        list.sort((value1, value2) -> value1.getLocaleFullName().compareToIgnoreCase(value2.getLocaleFullName()));
        return list;
    }

    /**
     * Lists the active companions of the guest with _id id in the current wedding; the constant
     * column 17 gives each a count of 0. The name sort replaces the SQL order, and ties keep the
     * name, surname, _id order.
     */
    List<Guest> getCompanionsById(int id) {
        SQLiteDatabase database = getDatabase();
        List<Guest> list = new ArrayList<>();
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String sql = String.format(new Locale("en", "US"), "SELECT *, 0 FROM %s WHERE active = 1 AND id_wedding = %d AND id_guest = %d ORDER BY name ASC, surname ASC, _id ASC",
                    getTable(), id_wedding, id);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Guest guest = getItemByCursor(cursor);
                    guest.setCompanions(cursor.getInt(17));
                    list.add(guest);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        list.sort((value1, value2) -> value1.getLocaleFullName().compareToIgnoreCase(value2.getLocaleFullName()));
        return list;
    }

    /**
     * Counts the same rows that getAll lists. Example: three top-level guests, two companions of
     * them, and one companion of an inactive guest give 5. The aggregate has no GROUP BY, so it
     * yields a single row, and its value is returned from inside the try.
     */
    public int getSummary() {
        StringBuilder sql = new StringBuilder();
        SQLiteDatabase database = getDatabase();
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            sql.append(String.format(new Locale("en", "US"), "SELECT COUNT(g._id) count, p._id parent FROM %s g " +
                    "LEFT JOIN %s p ON (p.active = 1 AND p.id_wedding = %d AND g.id_guest IS NOT NULL AND g.id_guest = p._id) " +
                    "WHERE g.active = 1 AND g.id_wedding = %d AND (g.id_guest IS NULL OR parent IS NOT NULL) ",
                    getTable(), getTable(), id_wedding, id_wedding));
            cursor = database.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        return 0;
    }

    public final JSONArray getSynchronize(Set<Integer> ids) throws JSONException {
        // q.* supplies the guest columns first. The trailing columns reuse the names id_user,
        // id_wedding, id_guest and id_group but hold the related rows' id_unique values. The LEFT
        // JOINs keep guests without a parent or group, with those columns null. Rows are chosen by
        // the wedding _id values in ids joined with commas; for example, a set of 3 and 7 gives IN
        // (3, 7) in the set's iteration order.
        String sql = String.format(new Locale("en", "US"), "SELECT q.*, " +
                "u.id_unique id_user, w.id_unique id_wedding, g.id_unique id_guest, gr.id_unique id_group FROM %s q " +
                "JOIN %s u ON (u._id = q.id_user) JOIN %s w ON (w._id = q.id_wedding) " +
                "LEFT JOIN %s g ON (g._id = q.id_guest) LEFT JOIN %s gr ON (gr._id = q.id_group) " +
                "WHERE w._id IN (%s) ",
                getTable(), "users",
                "weddings", TABLE, "groups", TextUtils.join(", ", ids));
        return super.getSynchronize(sql, "time_synchronize");
    }
}
