/*
 * SQLite helper shared by the table classes, with one static connection to the wedding database.
 * The database is created from an asset script and upgraded by chained per-version scripts.
 * Subclasses name their table and map items to and from rows. add, update and delete stamp
 * `update` and keep deleted rows as inactive; the WithoutSync variants write without restamping.
 * For sync, getSynchronize collects rows changed since a stored time, and the setSynchronize
 * overloads merge server rows matched by id_server or by id_unique. Most queries run in a
 * non-exclusive transaction whose cursor and transaction are closed in finally.
 */
package app.milarix.android.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.payment.Payment;
import app.milarix.android.category.Category;
import app.milarix.android.checklist.subtask.Subtask;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.guests.groups.group.Group;
import app.milarix.android.guests.groups.menu.Menu;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.weddings.wedding.Wedding;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the per-table data classes. Subclasses supply the table name, the cursor-to-item
 * mapping and the column values. Every synced table carries the id_unique, update and active
 * columns used here.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    protected static final String COLUMN_ID = "_id";
    public static final String COLUMN_PHOTO_DATA = "data";
    public static final String COLUMN_PHOTO_UPDATE = "update";

    protected static final String COLUMN_ID_SERVER = "id_server";
    protected static final String COLUMN_ID_UNIQUE = "id_unique";
    /**
     * update is an SQL keyword, so it is back-quoted wherever it goes into SQL or ContentValues.
     * COLUMN_UPDATE_CLEAN is the bare name, which matches the keys of server JSON.
     */
    private static final String COLUMN_UPDATE = "`update`";
    private static final String COLUMN_UPDATE_CLEAN = "update";
    private static final String COLUMN_ACTIVE = "active";

    /**
     * This is the token in database/time.sql that changeTime replaces with its count.
     */
    private static final String REPLACE_COUNT = "#COUNT#";

    /**
     * Raising this runs onUpgrade, which accepts old versions 1 to 3 and throws for any other.
     */
    private static final int VERSION = 4;
    private static final String DATABASE_NAME = "wedding";
    /**
     * One connection serves all instances, guarded by the class lock in getDatabase.
     */
    private static SQLiteDatabase db;

    protected Context context;
    protected SharedPreferences preferences;
    /**
     * The current user and wedding are loaded in the constructor; call refreshIds to reload them.
     */
    protected Integer id_user;
    protected Integer id_wedding;

    public BaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        refreshIds();
    }

    /**
     * Synchronized on the class, as the connection is static, so concurrent callers of any
     * instance never open two connections. The connection is reopened if its version differs from
     * VERSION.
     */
    public SQLiteDatabase getDatabase() {
        synchronized (BaseDatabase.class) {
            if (db == null || db.getVersion() != VERSION) db = getWritableDatabase();
            return db;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The create script holds several statements, which execMultipleSQL runs one by one.
        execMultipleSQL(db, Helper.readFromAssets(context, "database/create.sql", true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("Call", "BaseDatabase -> onUpgrade: upgrade DB from version " + oldVersion + " to " + newVersion);
        // No case breaks before the end of case 3, so each old version runs its own step and then
        // every later one in order. Starting from 1, scripts 1, 2 and 3 all run.
        switch (oldVersion) {
            case 1: {
                execMultipleSQL(db, Helper.readFromAssets(context, "database/upgrade/1.sql", true));

                // Ties an item class to its table and to the text columns whose stored default
                // texts get rewritten.
                final class Item {
                    private Class<?> cls;
                    private String table;
                    private String[] columns;

                    private Class<?> getCls() {
                        return cls;
                    }

                    public String getTable() {
                        return table;
                    }

                    private String[] getColumns() {
                        return columns;
                    }

                    Item(Class<?> cls, String table, String[] columns) {
                        this.cls = cls;
                        this.table = table;
                        this.columns = columns;
                    }
                }

                Item[] items = {
                        new Item(Category.class, "categories", new String[]{"name"}),
                        new Item(Task.class, "tasks", new String[]{"name"}),
                        new Item(Subtask.class, "subtasks", new String[]{"name"}),
                        new Item(Cost.class, "costs", new String[]{"name", "note"}),
                        new Item(Payment.class, "payments", new String[]{"name"}),
                        new Item(Table.class, "tables", new String[]{"name"}),
                        new Item(Group.class, "groups", new String[]{"name"}),
                        new Item(Menu.class, "menus", new String[]{"name"}),
                        new Item(Place.class, "places", new String[]{"name"}),
                        new Item(Guest.class, "guests", new String[]{"name", "surname", "address"}),
                        new Item(Vendor.class, "vendors", new String[]{"name", "address"})
                };

                // These are all generated string resource fields, scanned by name prefix below.
                Field[] fields = R.string.class.getFields();

                // replace default English texts with placeholder keys
                for (Item item : items) {
                    // The prefix comes from the format_default pattern, filled with the
                    // lower-cased class name and an empty suffix.
                    String prefix = context.getString(R.string.format_default, item.getCls().getSimpleName().toLowerCase(), "");
                    for (Field field : fields) {
                        String nameField = field.getName();
                        if (nameField.startsWith(prefix)) {
                            // The rest of the resource name after the prefix becomes the
                            // placeholder. A field named prefix plus party turns matching values
                            // into #PARTY#.
                            String name = nameField.replaceAll(prefix, "");
                            int id = context.getResources().getIdentifier(nameField, "string", context.getPackageName());
                            // The text is read in US English, so the match is made against the
                            // English default whatever the device locale.
                            String text = Helper.getString(context, new Locale("en", "US"), id);
                            for (String column : item.getColumns()) {
                                // Every listed column whose value matches that English text
                                // through LIKE, which ignores ASCII case, is replaced.
                                db.execSQL(String.format(new Locale("en", "US"), "UPDATE %s SET %s = \"#%s#\" WHERE %s LIKE \"%s\"", item.getTable(), column, name.toUpperCase(), column, text));
                            }
                        }
                    }
                }
            }
            case 2: {
                execMultipleSQL(db, Helper.readFromAssets(context, "database/upgrade/2.sql", true));
            }
            case 3: {
                execMultipleSQL(db, Helper.readFromAssets(context, "database/upgrade/3.sql", true));
            }
            break;
            default:
                throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
        }
    }

    public int add(BaseClass item) {
        // An item that already has a stamp keeps it; only a missing stamp is set to now.
        if (item.getUpdate() == null) item.setUpdate(Helper.getCurrentDate());
        // insert returns the new row id, or -1 on failure, and that value is stored on the item as
        // its id.
        item.setId((int) getDatabase().insert(getTable(), null, getValues(item)));
        return item.getId();
    }

    public <T extends BaseClass> void update(T item) {
        // The row is restamped on every update so the next sync sends it.
        item.setUpdate(Helper.getCurrentDate());
        getDatabase().update(getTable(), getValues(item), COLUMN_ID + " = ?", new String[]{String.valueOf(item.getId())});
    }

    public <T extends BaseClass> void delete(T item) {
        item.setUpdate(Helper.getCurrentDate());
        // Soft delete: the row stays, with active false and a fresh stamp, so the deletion syncs
        // like any other edit.
        item.setActive(false);
        getDatabase().update(getTable(), getValues(item), COLUMN_ID + " = ?", new String[]{String.valueOf(item.getId())});
    }

    protected <T extends BaseClass> ContentValues addDefaultContentValues(ContentValues values, T item) {
        // A row gets its id_unique on its first save and keeps it from then on.
        if (item.getIdUnique() == null) item.setIdUnique(Helper.generateUUID());
        values.put(COLUMN_ID_UNIQUE, item.getIdUnique());
        values.put(COLUMN_UPDATE, item.getUpdateAsString());
        values.put(COLUMN_ACTIVE, item.getActive());
        return values;
    }

    protected void execMultipleSQL(SQLiteDatabase db, String sql) {
        if (sql != null) {
            // The script is split on every semicolon, so no statement may contain one inside a
            // literal or a trigger body. Empty pieces, such as the one after the final semicolon,
            // are skipped.
            String[] statements = sql.split(";");
            for (String statement : statements) {
                if (!TextUtils.isEmpty(statement)) db.execSQL(statement);
            }
        }
    }

    public abstract String getTable();

    protected abstract BaseClass getItemByCursor(Cursor cursor);

    protected abstract ContentValues getValues(BaseClass item);

    /**
     * Maps each table name in SQLITE_SEQUENCE to its last AUTOINCREMENT value, in row order. The
     * result is empty when there are no rows or the first row's name is null.
     */
    protected final Map<String, Integer> getLastId() {
        SQLiteDatabase database = getDatabase();
        Map<String, Integer> items = new LinkedHashMap<>();
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        String sql = "SELECT * FROM SQLITE_SEQUENCE";
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                do {
                    items.put(cursor.getString(0), cursor.getInt(1));
                }
                while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return items;
    }

    /**
     * The time filter is appended straight into sql, which must end ready for an AND clause and
     * alias its table as q. Rows with no id_server pass the filter whatever their stamp. Without a
     * stored synchronize_time_client, every row of the query is returned.
     */
    protected JSONArray getSynchronize(StringBuilder sql) {
        SQLiteDatabase database = getDatabase();
        database.beginTransactionNonExclusive();
        JSONArray items = null;
        Cursor cursor = null;
        try {
            String synchronize_time = preferences.getString("synchronize_time_client", null);
            if (synchronize_time != null) sql.append(String.format(new Locale("en", "US"), "AND (q." + COLUMN_ID_SERVER + " IS NULL OR DATETIME(q." + COLUMN_UPDATE + ") > DATETIME(\"%s\")) ", synchronize_time));
            cursor = database.rawQuery(sql.toString(), null);
            items = Helper.cursorToJSON(cursor);
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return items;
    }

    /**
     * Maps id_server to the `update` text of each row of this table that has an id_server. A
     * JSONException is logged, and the map built so far is returned.
     */
    public final JSONObject getSynchronized() {
        SQLiteDatabase database = getDatabase();
        JSONObject items = new JSONObject();
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String sql = "SELECT " + COLUMN_ID_SERVER + ", " + COLUMN_UPDATE + " FROM %s WHERE " + COLUMN_ID_SERVER + " NOT NULL";
            cursor = database.rawQuery(String.format(new Locale("en", "US"), sql, getTable()), null);
            if (cursor.moveToFirst()) {
                do {
                    items.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (JSONException e) {
            Helper.logException(e);
            Log.e(JSONException.class.getSimpleName(), BaseDatabase.class.getSimpleName() + " -> " + "getSynchronized: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return items;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void refreshIds() {
        id_user = User.getCurrentId(context);
        id_wedding = Wedding.getCurrentId(context);
    }

    /**
     * Stores the server id from items on the local row whose _id is id. It returns early when
     * id_server is null or missing in items.
     */
    public void setForeignerId(String id, JSONObject items) {
        SQLiteDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        try {
            if (items.isNull(COLUMN_ID_SERVER)) return;
            values.put(COLUMN_ID_SERVER, items.getLong(COLUMN_ID_SERVER));
        } catch (JSONException e) {
            Helper.logException(e);
            Log.e(JSONException.class.getSimpleName(), BaseDatabase.class.getSimpleName() + " -> " + "setForeignerId: " + e.getMessage());
        }
        database.update(getTable(), values, COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * Gives the local _id of the row in table with this server id, or 0 when id_server is 0 or no
     * row matches. table is formatted into the SQL, so it must be a known table name.
     */
    public final int getIdByIdServer(String table, long id_server) {
        if (id_server == 0) return 0;
        SQLiteDatabase database = getDatabase();
        database.beginTransactionNonExclusive();
        int id = 0;
        Cursor cursor = null;
        String sql = "SELECT " + COLUMN_ID + " FROM %s WHERE " + COLUMN_ID_SERVER + " = %d LIMIT 1";
        try {
            cursor = database.rawQuery(String.format(new Locale("en", "US"), sql, table, id_server), null);
            if (cursor.moveToFirst()) id = cursor.getInt(0);
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return id;
    }

    /**
     * Gives the stored stamp of the row with this server id, or null when id_server is 0 or no row
     * matches.
     */
    private Date getUpdateByIdServer(String table, long id_server) {
        if (id_server == 0) return null;
        SQLiteDatabase database = getDatabase();
        database.beginTransactionNonExclusive();
        Date update = null;
        Cursor cursor = null;
        String sql = "SELECT " + COLUMN_UPDATE + " FROM %s WHERE " + COLUMN_ID_SERVER + " = %d LIMIT 1";
        try {
            cursor = database.rawQuery(String.format(new Locale("en", "US"), sql, table, id_server), null);
            if (cursor.moveToFirst()) update = Helper.getDateFromString(cursor.getString(0));
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return update;
    }

    /**
     * Merges one server row keyed by its server id. Each JSON key becomes a column, and _id is
     * renamed to id_server. The `update` and premium times are shifted by
     * difference_time_milliseconds and combined with current through Helper.getSmallestDate. Rows
     * with a null or missing _id are ignored, and a JSONException drops the whole row after it is
     * logged.
     */
    public final void setSynchronize(String table, JSONObject items, Date current, long difference_time_milliseconds) {
        ContentValues values = new ContentValues();
        try {
            if (items.isNull(COLUMN_ID)) return;
            long id_server = 0;
            Date update = null;
            for (Iterator<String> i = items.keys(); i.hasNext(); ) {
                String key = i.next();
                switch (key) {
                    case COLUMN_ID:
                        id_server = items.getLong(key);
                        values.put(COLUMN_ID_SERVER, id_server);
                        break;
                    case COLUMN_UPDATE_CLEAN:
                        String update_string = items.getString(key);
                        Date datetime = Helper.getDateFromString(update_string);
                        // For example, an `update` of 12:00:10 with a difference of 10000 ms
                        // shifts to 12:00:00, which then goes to getSmallestDate with current.
                        update = Helper.getSmallestDate(new Date(datetime.getTime() - difference_time_milliseconds), current);
                        values.put(COLUMN_UPDATE, Helper.getStringFromDate(update));
                        break;
                    case "premium":
                        if (!items.isNull(key)) {
                            String premium_string = items.getString(key);
                            if (Helper.getDateFromString(premium_string) != null) {
                                Date premium = new Date(Helper.getDateFromString(premium_string).getTime() - difference_time_milliseconds);
                                values.put("premium", Helper.getStringFromDate(Helper.getSmallestDate(premium, current)));
                            }
                        }
                        break;
                    default:
                        String value = items.getString(key);
                        // The JSON text null, in any case, becomes an SQL NULL.
                        if (value.toLowerCase().equals("null")) value = null;
                        values.put(key, value);
                }
                // map server ids of foreign keys to local ids
                Map<String, String> foreigners = new LinkedHashMap<>();
                foreigners.put("id_user", "users");
                foreigners.put("id_wedding", "weddings");
                foreigners.put("id_collaborator", "users");
                foreigners.put("id_category", "categories");
                foreigners.put("id_task", "tasks");
                foreigners.put("id_cost", "costs");
                foreigners.put("id_payment", "payments");
                foreigners.put("id_table", "tables");
                foreigners.put("id_group", "groups");
                foreigners.put("id_menu", "menus");
                foreigners.put("id_place", "places");
                foreigners.put("id_guest", "guests");
                for (Map.Entry<String, String> foreigner : foreigners.entrySet()) {
                    String column = foreigner.getKey();
                    String foreign_table = foreigner.getValue();
                    long foreign_id_server = items.optLong(key);
                    if (foreign_id_server > 0 && key.equals(column)) {
                        int foreign_id = getIdByIdServer(foreign_table, foreign_id_server);
                        if (foreign_id != 0) values.put(key, foreign_id);
                    }
                }
            }
            // No local row with this server id means insert. Otherwise the row is updated only
            // when the shifted incoming stamp is newer, or, for users, when the incoming row is
            // inactive, so a deactivation applies even without a newer stamp.
            Date update_local = getUpdateByIdServer(table, id_server);
            if (update_local == null) {
                // insert
                getDatabase().insert(table, null, values);
            } else if (update != null && (update_local.getTime() < update.getTime() || table.equals("users") && !values.getAsBoolean(COLUMN_ACTIVE))) {
                // update
                getDatabase().update(table, values, COLUMN_ID_SERVER + " = ?", new String[]{String.valueOf(id_server)});
            }
        } catch (JSONException e) {
            Helper.logException(e);
            Log.e(JSONException.class.getSimpleName(), BaseDatabase.class.getSimpleName() + " -> " + "setSynchronize (" + table + "): " + e.getMessage());
        }
    }

    /**
     * Writes the item as add/update/delete do, but keeps its `update` stamp, so the next sync does
     * not send it as changed.
     */
    public int addWithoutSync(BaseClass item) {
        item.setId((int) getDatabase().insert(getTable(), null, getValues(item)));
        return item.getId();
    }

    public void updateWithoutSync(BaseClass item) {
        getDatabase().update(getTable(), getValues(item), COLUMN_ID + " = ?", new String[]{String.valueOf(item.getId())});
    }

    public void deleteWithoutSync(BaseClass item) {
        // Soft delete as in delete, but the stored stamp is left unchanged.
        item.setActive(false);
        updateWithoutSync(item);
    }

    /**
     * The item of the first row the query returns, or null.
     */
    protected BaseClass getFirst(String sql, List<String> args) {
        SQLiteDatabase database = getDatabase();
        BaseClass item = null;
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // args must not be null; an empty list means the query has no parameters.
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) item = getItemByCursor(cursor);
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return item;
    }

    /**
     * Runs sql (which ends in a WHERE clause and aliases its table as q), limited to the rows
     * changed since the time stored under prefKey, or all rows before a first sync. That time has
     * whole seconds, so the rows of its own second go up again.
     */
    protected JSONArray getSynchronize(String sql, String prefKey) {
        return getSynchronize(sql, new ArrayList<>(), prefKey);
    }

    /**
     * The same, with the query's own parameters in args (the list is extended).
     */
    protected JSONArray getSynchronize(String sql, List<String> args, String prefKey) {
        String time = preferences.getString(prefKey, null);
        if (time != null) {
            // Rows with no stamp pass this filter too.
            sql += "AND (q." + COLUMN_UPDATE + " IS NULL OR DATETIME(q." + COLUMN_UPDATE + ") >= DATETIME(?)) ";
            args.add(time);
        }
        SQLiteDatabase database = getDatabase();
        database.beginTransactionNonExclusive();
        JSONArray items;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            items = Helper.cursorToJSON(cursor);
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return items;
    }

    /**
     * Converts only the cursor's current row; subclasses may override this to shape the JSON.
     */
    protected JSONObject cursorToJSON(Cursor cursor) {
        return Helper.rowToJSON(cursor);
    }

    /**
     * Merges one server row, matched on id_unique: an unknown row is inserted, a known one is
     * overwritten only when the incoming `update` is newer. Returns whether anything changed.
     */
    public boolean setSynchronize(String table, ContentValues values) {
        String idUnique = values.getAsString(COLUMN_ID_UNIQUE);
        if (idUnique == null) return false;
        Date updateLocal = null;
        boolean exists = false;
        Cursor cursor = getDatabase().rawQuery("SELECT " + COLUMN_UPDATE + " FROM " + table + " WHERE " + COLUMN_ID_UNIQUE + " = ? LIMIT 1", new String[]{idUnique});
        try {
            if (cursor.moveToFirst()) {
                exists = true;
                updateLocal = Helper.getDateFromString(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // insert returns -1 on failure, which is reported as no change.
        if (!exists) return getDatabase().insert(table, null, values) != -1;
        Date update = Helper.getDateFromString(values.getAsString(COLUMN_UPDATE));
        // A null incoming stamp never overwrites. With a null local stamp, any incoming stamp
        // does. An equal stamp does not count as newer, so the row is left as it is.
        if (update == null || (updateLocal != null && !update.after(updateLocal))) return false;
        return getDatabase().update(table, values, COLUMN_ID_UNIQUE + " = ?", new String[]{idUnique}) > 0;
    }

    /**
     * The local _id, as text, of the row with this id_unique in the table that the foreign key
     * column points at; null when there is no such row.
     */
    public String convertForeignerId(String column, String idUnique) {
        // A column missing from FOREIGN_TABLES gives null without a query.
        String table = FOREIGN_TABLES.get(column);
        if (table == null || idUnique == null) return null;
        Cursor cursor = getDatabase().rawQuery("SELECT " + COLUMN_ID + " FROM " + table + " WHERE " + COLUMN_ID_UNIQUE + " = ? LIMIT 1", new String[]{idUnique});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * "?, ?, ..." for the values, which are added to args as text.
     */
    protected static String getPlaceholders(Collection<?> values, List<String> args) {
        // For values [3, 5], args gains "3" and "5" and the result is "?, ?". An empty collection
        // yields an empty string and leaves args unchanged.
        List<String> marks = new ArrayList<>();
        for (Object value : values) {
            marks.add("?");
            args.add(String.valueOf(value));
        }
        return TextUtils.join(", ", marks);
    }

    /**
     * SQL for the id_unique of the row that q.id_item points at in the table of q.type, the
     * reverse of convertForeignerId("id_" + type).
     */
    protected static String getItemIdUnique() {
        StringBuilder sql = new StringBuilder("CASE q.type ");
        for (Map.Entry<String, String> foreign : FOREIGN_TABLES.entrySet()) {
            // substring(3) drops the id_ prefix, so id_task gives WHEN 'task' THEN the id_unique
            // from tasks. id_user and id_collaborator both read users, under the types user and
            // collaborator. HashMap order leaves the order of the WHEN branches unspecified, but
            // each type appears only once.
            sql.append("WHEN '").append(foreign.getKey().substring(3)).append("' THEN (SELECT i." + COLUMN_ID_UNIQUE + " FROM ")
                    .append(foreign.getValue()).append(" i WHERE i." + COLUMN_ID + " = q.id_item) ");
        }
        return sql.append("END").toString();
    }

    /**
     * Maps each foreign key column to the table it references, for convertForeignerId and
     * getItemIdUnique. It covers more columns than the map built inside the JSON setSynchronize.
     */
    private static final Map<String, String> FOREIGN_TABLES = new HashMap<>();
    static {
        FOREIGN_TABLES.put("id_user", "users");
        FOREIGN_TABLES.put("id_collaborator", "users");
        FOREIGN_TABLES.put("id_wedding", "weddings");
        FOREIGN_TABLES.put("id_conversation", "conversations");
        FOREIGN_TABLES.put("id_message", "messages");
        FOREIGN_TABLES.put("id_event", "events");
        FOREIGN_TABLES.put("id_category", "categories");
        FOREIGN_TABLES.put("id_task", "tasks");
        FOREIGN_TABLES.put("id_subtask", "subtasks");
        FOREIGN_TABLES.put("id_cost", "costs");
        FOREIGN_TABLES.put("id_payment", "payments");
        FOREIGN_TABLES.put("id_group", "groups");
        FOREIGN_TABLES.put("id_guest", "guests");
        FOREIGN_TABLES.put("id_table", "tables");
        FOREIGN_TABLES.put("id_menu", "menus");
        FOREIGN_TABLES.put("id_list", "lists");
        FOREIGN_TABLES.put("id_vendor", "vendors");
        FOREIGN_TABLES.put("id_record", "records");
    }

    /**
     * Runs database/time.sql with every #COUNT# replaced by count. Nothing runs when reading the
     * asset returns null.
     */
    public final void changeTime(long count) {
        String sql = Helper.readFromAssets(context, "database/time.sql", true);
        if (sql != null) {
            sql = sql.replace(REPLACE_COUNT, String.valueOf(count));
            execMultipleSQL(getDatabase(), sql);
        }
    }
}
