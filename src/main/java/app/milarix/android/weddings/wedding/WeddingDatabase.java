/*
 * Manages wedding rows and decides which wedding is current for the user held in the inherited
 * id_user and id_wedding fields. Add, update and delete go through the base class and then refresh
 * the countdown and checklist widgets, and add may reuse the user's existing wedding instead of
 * inserting a new one. Lookups join active, unexpired purchases to flag a wedding as premium, and
 * the current-user listing also joins collaborators to include shared weddings. fillDefaultData
 * loads an SQL script from assets, fills in its tokens and runs it. restoreData soft-deletes the
 * planning rows and offers that fill again.
 */
package app.milarix.android.weddings.wedding;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.database.BaseDatabase;
import app.milarix.android.checklist.widget.WidgetChecklist;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.home.countdown.widget.WidgetCountdownBig;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.premium.purchase.PurchaseDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class WeddingDatabase extends BaseDatabase {

    public static final String TABLE = "weddings";
    private static final String COLUMN_ID_USER = "id_user";
    private static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATE = "date";
    private static final String COLUMN_BUDGET = "budget";
    private static final String COLUMN_CURRENCY = "currency";
    private static final String COLUMN_FORMAT = "format";
    public static final String COLUMN_CODE = "code";
    // The planning tables restoreData clears for the current wedding.
    private static final String[] RESTORE_TABLES = {"tasks", "subtasks", "categories", "costs", "payments", "events", "attendees", "groups", "tables", "menus", "lists", "guests", "vendors", "records"};

    /**
     * These tokens appear in the asset SQL scripts. fillDefaultData replaces each one with the
     * current user or wedding id, the getLastId value for its table, or the wedding date.
     */
    private static final String REPLACE_USER = "#ID_USER#";
    private static final String REPLACE_WEDDING = "#ID_WEDDING#";
    private static final String REPLACE_EVENT = "#ID_EVENT#";
    private static final String REPLACE_CATEGORY = "#ID_CATEGORY#";
    private static final String REPLACE_COLLABORATOR = "#ID_COLLABORATOR#";
    private static final String REPLACE_COUNTDOWN = "#ID_COUNTDOWN#";
    private static final String REPLACE_TASK = "#ID_TASK#";
    private static final String REPLACE_SUBTASK = "#ID_SUBTASK#";
    private static final String REPLACE_COST = "#ID_COST#";
    private static final String REPLACE_PAYMENT = "#ID_PAYMENT#";
    private static final String REPLACE_TABLE = "#ID_TABLE#";
    private static final String REPLACE_GROUP = "#ID_GROUP#";
    private static final String REPLACE_MENU = "#ID_MENU#";
    private static final String REPLACE_LIST = "#ID_LIST#";
    private static final String REPLACE_GUEST = "#ID_GUEST#";
    private static final String REPLACE_VENDOR = "#ID_VENDOR#";
    private static final String REPLACE_WEDDING_DATE = "#WEDDING_DATE#";

    public WeddingDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public int add(BaseClass item) {
        Wedding classItem = (Wedding) item;
        refreshIds();
        Wedding anotherWedding = null;
        // Because active is null here, deleted weddings also match and the newest by _id is
        // returned; with no user yet there is nothing to look up.
        if (id_user != null) anotherWedding = getOne(null, id_user, null, null);
        // If there is no earlier wedding, classItem is inserted, a user is created first when none
        // exists, and that user becomes the owner if the item has none. If an active earlier
        // wedding exists, it becomes current and classItem is not inserted. An inactive one leads
        // to goToNearest, and id_wedding is returned as that switch leaves it.
        if (anotherWedding == null) {
            if (id_user == null) id_user = new UserDatabase(context).addWithoutSync(new User(context));
            if (classItem.getIdUser() == 0) classItem.setIdUser(id_user);
            id_wedding = super.add(classItem);
            Wedding.setCurrentId(context, id_wedding);
        } else if (anotherWedding.getActive()) {
            id_wedding = anotherWedding.getId();
            Wedding.setCurrentId(context, id_wedding);
        } else {
            goToNearest();
        }
        // The widgets refresh in every branch, since the current wedding may have changed in any
        // of them.
        WidgetCountdownBig.refreshWidgetsFromActivity(context);
        WidgetChecklist.refreshWidgetsFromActivity(context);
        return id_wedding;
    }

    @Override
    public void update(BaseClass item) {
        super.update(item);
        // Settings.refreshWedding and the widget refreshes follow the base write, so they run
        // after the row has changed.
        Settings.refreshWedding(context);
        WidgetCountdownBig.refreshWidgetsFromActivity(context);
        WidgetChecklist.refreshWidgetsFromActivity(context);
    }

    @Override
    public void delete(BaseClass item) {
        super.delete(item);
        WidgetCountdownBig.refreshWidgetsFromActivity(context);
        WidgetChecklist.refreshWidgetsFromActivity(context);
    }

    public void delete(Wedding wedding, Runnable callback) {
        // Ownership is settled before the dialog opens: the owner of the active wedding is asked
        // to delete it, and anyone else is asked to leave it.
        boolean isOwner = isOwner(wedding.getId());
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_confirmation)
                .setMessage(isOwner ? R.string.settings_wedding_delete_message : R.string.settings_wedding_leave_message)
                .setNegativeButton(R.string.dialog_button_no, null)
                .setPositiveButton(R.string.dialog_button_yes,
                        (dialog, which) -> {
                            // Owners remove the whole wedding through delete(BaseClass), which
                            // also refreshes the widgets. Others only lose their own collaborator
                            // record, found by wedding id and current user, and nothing changes
                            // when there is none.
                            if (isOwner) {
                                Helper.setAnalyticsEvent(context, "button", "wedding", "delete");
                                delete(wedding);
                            } else {
                                CollaboratorDatabase collaboratorDatabase = new CollaboratorDatabase(context);
                                Collaborator collaborator = collaboratorDatabase.getOne(null, wedding.getId(), id_user);
                                if (collaborator != null) {
                                    collaboratorDatabase.delete(collaborator);
                                }
                            }
                            // The callback runs after either branch, but only on yes; choosing no
                            // just closes the dialog.
                            callback.run();
                        })
                .show();
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Wedding classItem = (Wedding) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_USER, classItem.getIdUser());
        values.put(COLUMN_NAME, classItem.getName());
        values.put(COLUMN_DATE, classItem.getFullDateAsString());
        values.put(COLUMN_BUDGET, classItem.getBudget());
        values.put(COLUMN_CURRENCY, classItem.getCurrency());
        values.put(COLUMN_FORMAT, classItem.getFormat());
        values.put(COLUMN_CODE, classItem.getCode());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Wedding getItemByCursor(Cursor cursor) {
        // Indices 0 to 10 are the wedding table's own columns. getOne adds premium at 11, and
        // getAllByCurrentUser adds premium at 11 and role at 12, which callers read after this
        // method returns.
        Wedding item = new Wedding(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setName(cursor.getString(3));
        item.setDate(Helper.getDateFromString(cursor.getString(4)));
        // A NULL budget stays null instead of being read as 0.0, so an unset budget can be told
        // apart from zero.
        item.setBudget(!cursor.isNull(5) ? cursor.getDouble(5) : null);
        item.setCurrency(cursor.getString(6));
        item.setFormat(cursor.getString(7));
        item.setCode(cursor.getString(8));
        item.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        item.setActive(cursor.getInt(10) > 0);
        return item;
    }

    public Wedding getOne(Integer idWedding, Integer idUser, String code, Boolean active) {
        // At least one of id, user or code is required; active on its own would match every
        // wedding, so that case returns null.
        if (idWedding == null && idUser == null && code == null) return null;

        Wedding item = null;
        Cursor cursor = null;
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The LEFT JOIN counts active purchases whose expiration is NULL or later than now in
            // local time. The count lands in column 11, and any value above zero marks the wedding
            // premium. Weddings without purchases still appear, with a count of 0.
            query.append(String.format(new Locale("en", "US"),
                    "SELECT w.*, COUNT(p._id) premium FROM %s w " +
                            "LEFT JOIN %s p ON (" +
                            "w._id = p.id_wedding " +
                            "AND p.active = 1 " +
                            "AND (" +
                            "p." + PurchaseDatabase.COLUMN_DATE_EXPIRATION + " IS NULL " +
                            "OR DATETIME(p." + PurchaseDatabase.COLUMN_DATE_EXPIRATION + ") > DATETIME('now', 'localtime')" +
                            ")" +
                            ") " +
                            "WHERE 1 = 1 ",
                    getTable(), PurchaseDatabase.TABLE));
            if (idWedding != null)
                query.append(String.format(new Locale("en", "US"), "AND w._id = %d ", idWedding));
            if (idUser != null)
                query.append(String.format(new Locale("en", "US"), "AND w." + COLUMN_ID_USER + " = %d ", idUser));
            if (code != null) {
                // The code is bound as a parameter; SQLite's LIKE compares it without regard to
                // ASCII case.
                query.append("AND w." + COLUMN_CODE + " LIKE ? ");
                args.add(code);
            }
            // A null active matches both active and deleted weddings, and add relies on this to
            // find a user's deleted wedding.
            if (active != null)
                query.append(String.format(new Locale("en", "US"), "AND w.active = %d ", active ? 1 : 0));
            // GROUP BY folds the purchase join into one row per wedding, and the newest match
            // wins: for a user owning weddings 5 and 8, looking up by that user returns 8.
            query.append("GROUP BY w._id ORDER BY w._id DESC LIMIT 1");
            cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                item = getItemByCursor(cursor);
                item.setPremium(cursor.getInt(11) > 0);
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return item;
    }

    public Wedding getOneByCode(String code) {
        return getOne(null, null, code, true);
    }

    /**
     * The active wedding with this id; null when it is deleted or unknown.
     */
    public Wedding getOneById(Integer idWedding) {
        return getOne(idWedding, null, null, true);
    }

    public Wedding getOne(Integer idWedding, Integer idUser, Boolean active) {
        return getOne(idWedding, idUser, null, active);
    }

    /**
     * Asks whether to fill the new wedding with default data: yes fills it, then runs onYes; no
     * runs onNo. While the question is open, the pref restore_fill brings it back after a restart.
     */
    public void showFillDefaultDataMessage(boolean ask, Runnable onYes, Runnable onNo) {
        // The flag is written before the dialog shows, so it is already set if the process ends
        // while the question is open.
        getPreferences().edit().putBoolean("restore_fill", true).apply();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_confirmation)
                .setMessage(R.string.wedding_fill_default_data_message)
                .setNegativeButton(R.string.dialog_button_no, (dialogInterface, which) -> onNo.run())
                .setPositiveButton(R.string.dialog_button_yes, (dialogInterface, which) -> {
                    fillDefaultData();
                    onYes.run();
                })
                .setCancelable(false)
                .create();
        // The dialog is not cancelable, so it only closes through yes or no, and this dismiss
        // listener clears the flag for both.
        dialog.setOnDismissListener(dialogInterface -> getPreferences().edit().remove("restore_fill").apply());
        dialog.show();
    }

    @Nullable
    private Wedding getOneByCurrentUser() {
        // With limit 1 the list holds the first wedding in getAllByCurrentUser's order or nothing,
        // and nothing gives null.
        List<Wedding> weddings = getAllByCurrentUser(1);
        if (weddings.size() == 1) {
            return weddings.get(0);
        }
        return null;
    }

    public List<Wedding> getAll() {
        SQLiteDatabase db = getDatabase();
        List<Wedding> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The result covers weddings the user owns or is listed as a collaborator on. A
            // deleted wedding stays in the list only when the user owns it.
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE (" +
                            COLUMN_ID_USER + " = %d " +
                            "OR _id IN (" +
                            "SELECT id_wedding FROM %s " +
                            "WHERE id_collaborator = %d" +
                            ") " +
                            ") AND (" +
                            "active = 1 " +
                            "OR " + COLUMN_ID_USER + " = %d)",
                    getTable(), id_user, "collaborators", id_user, id_user);
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Wedding item = getItemByCursor(cursor);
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

    public List<Wedding> getAllByCurrentUser(Integer limit) {
        StringBuilder query = new StringBuilder();
        SQLiteDatabase db = getDatabase();
        List<Wedding> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // Only active weddings qualify, joined with their active collaborator rows. The user
            // matches as owner or as one of those collaborators, and GROUP BY folds both joins
            // into one row per wedding.
            query.append(String.format(new Locale("en", "US"),
                    "SELECT w.*, COUNT(p._id) premium, c.role FROM %s w " +
                            "LEFT JOIN %s p ON (" +
                            "w._id = p.id_wedding " +
                            "AND p.active = 1 " +
                            "AND (" +
                            "p." + PurchaseDatabase.COLUMN_DATE_EXPIRATION + " IS NULL " +
                            "OR DATETIME(p." + PurchaseDatabase.COLUMN_DATE_EXPIRATION + ") > DATETIME('now', 'localtime')" +
                            ")" +
                            ") " +
                            "LEFT JOIN %s c ON (" +
                            "c.active = 1 " +
                            "AND w._id = c.id_wedding" +
                            ") " +
                            "WHERE w.active = 1 " +
                            "AND (" +
                            "w." + COLUMN_ID_USER + " = %d " +
                            "OR c.id_collaborator = %d" +
                            ") " +
                            "GROUP BY w._id " +
                            "ORDER BY w.id_user = %d DESC, " +
                            "date IS NULL ASC, " +
                            "DATE(w.date) ASC, " +
                            "w._id DESC ",
                    getTable(),
                    PurchaseDatabase.TABLE,
                    "collaborators",
                    id_user,
                    id_user,
                    id_user
            ));
            // Owned weddings come first, then dated before undated, earliest date first, then
            // newest _id; an owned undated wedding still comes before a shared wedding dated next
            // week. A null, zero or negative limit returns every row.
            if (limit != null && limit > 0)
                query.append(String.format(new Locale("en", "US"), "LIMIT %d", limit));
            cursor = db.rawQuery(query.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    Wedding item = getItemByCursor(cursor);
                    item.setPremium(cursor.getInt(11) > 0);
                    // Column 12 holds a collaborator role from the join; for a wedding with no
                    // active collaborators it is NULL.
                    item.setRole(cursor.getString(12));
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

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // The users join adds the owner's id_unique under the alias id_user, and the ids are
        // joined into the IN list as comma-separated numbers.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q." + COLUMN_ID_USER + ") " +
                        "WHERE q._id IN (%s) ",
                getTable(),
                "users",
                TextUtils.join(", ", weddingsIds)
        );
        return super.getSynchronize(query, "time_synchronize");
    }

    private boolean isOwner(Integer idWedding) {
        // The result is true only for an active wedding owned by the current user; a wedding where
        // the user is only a collaborator, a deleted one or a null id gives false.
        return id_user != null && idWedding != null && getOne(idWedding, id_user, null, true) != null;
    }

    public boolean isOwner() {
        return isOwner(id_wedding);
    }

    public boolean switchToNearest() {
        // The chosen wedding is the first active one in getAllByCurrentUser's order. When there is
        // none, id_wedding is left unchanged and the method returns false.
        Wedding anotherWedding = getOneByCurrentUser();
        if (anotherWedding != null) {
            id_wedding = anotherWedding.getId();
            Wedding.setCurrentId(context, id_wedding);
            return true;
        }
        return false;
    }

    public void goToNearest() {
        // The stored current id is cleared first, so when no other wedding exists it stays null
        // and StartActivity opens instead of HomeActivity.
        Wedding.setCurrentId(context, null);
        Class toClass = switchToNearest() ? HomeActivity.class : StartActivity.class;
        Intent intent = new Intent(context, toClass);
        // These flags start a fresh task and clear the old one, so the back stack holds only the
        // chosen screen; CLEAR_TASK only works together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void fillDefaultData() {
        String sqlData = Helper.readFromAssets(context, "database/initial.sql", true);

        // Without a current user, a current wedding or a readable script, nothing is inserted and
        // the widgets are not refreshed.
        if (id_user == null || id_wedding == null || sqlData == null) return;

        sqlData = sqlData.replace(REPLACE_USER, id_user.toString());
        sqlData = sqlData.replace(REPLACE_WEDDING, id_wedding.toString());

        // getLastId maps table names to ids, and each token takes its own table's entry; #ID_TASK#
        // becomes the tasks value, and a table missing from the map puts 0 in its place.
        Map<String, Integer> last = getLastId();
        sqlData = sqlData.replace(REPLACE_EVENT, Helper.parseString(last.get("events"), "0"));
        sqlData = sqlData.replace(REPLACE_CATEGORY, Helper.parseString(last.get("categories"), "0"));
        sqlData = sqlData.replace(REPLACE_COLLABORATOR, Helper.parseString(last.get("collaborators"), "0"));
        sqlData = sqlData.replace(REPLACE_COUNTDOWN, Helper.parseString(last.get("countdowns"), "0"));
        sqlData = sqlData.replace(REPLACE_TASK, Helper.parseString(last.get("tasks"), "0"));
        sqlData = sqlData.replace(REPLACE_SUBTASK, Helper.parseString(last.get("subtasks"), "0"));
        sqlData = sqlData.replace(REPLACE_COST, Helper.parseString(last.get("costs"), "0"));
        sqlData = sqlData.replace(REPLACE_PAYMENT, Helper.parseString(last.get("payments"), "0"));
        sqlData = sqlData.replace(REPLACE_TABLE, Helper.parseString(last.get("tables"), "0"));
        sqlData = sqlData.replace(REPLACE_GROUP, Helper.parseString(last.get("groups"), "0"));
        sqlData = sqlData.replace(REPLACE_MENU, Helper.parseString(last.get("menus"), "0"));
        sqlData = sqlData.replace(REPLACE_LIST, Helper.parseString(last.get("lists"), "0"));
        sqlData = sqlData.replace(REPLACE_GUEST, Helper.parseString(last.get("guests"), "0"));
        sqlData = sqlData.replace(REPLACE_VENDOR, Helper.parseString(last.get("vendors"), "0"));
        // The wedding date comes from Settings and falls back to Helper.DEFAULT_DATE when the
        // wedding has none.
        Date weddingDate = Settings.getWedding(context).getDate();
        if (weddingDate == null) weddingDate = Helper.DEFAULT_DATE;
        String defaultDate = Helper.getStringFromDate(weddingDate);
        sqlData = sqlData.replace(REPLACE_WEDDING_DATE, defaultDate);

        // The UUIDs and newlywed names are filled in after all the id and date tokens.
        sqlData = replaceUUID(sqlData);
        sqlData = replaceNewlywedsData(sqlData);

        SQLiteDatabase db = getDatabase();
        execMultipleSQL(db, sqlData);

        WidgetCountdownBig.refreshWidgetsFromActivity(context);
        WidgetChecklist.refreshWidgetsFromActivity(context);
    }

    /**
     * Restores the current wedding's default data: its planning rows are removed (soft, so the
     * next sync sends it) and the default data is offered again.
     */
    public void restoreData() {
        if (id_wedding == null) return;
        ContentValues values = new ContentValues();
        // update is an SQL keyword, so the column name is backtick-quoted; each row gets the
        // current time along with the inactive flag.
        values.put("`update`", Helper.getStringFromDate(Helper.getCurrentDate()));
        values.put("active", 0);
        SQLiteDatabase db = getDatabase();
        // Only rows of the current wedding that are still active change, so rows deleted earlier
        // keep their old update time.
        for (String table : RESTORE_TABLES)
            db.update(table, values, "id_wedding = ? AND active = 1", new String[]{id_wedding.toString()});
        // Both callbacks are empty, so the dialog alone decides whether the default data is filled
        // in.
        showFillDefaultDataMessage(true, () -> {}, () -> {});
    }

    private String replaceUUID(String sqlData) {
        // Each match is replaced on its own and the string is scanned again, so every occurrence
        // gets a different UUID; replaceAll would put one value everywhere. Three #ID_UNIQUE#
        // tokens take three passes and give three distinct values.
        Pattern pattern = Pattern.compile("#ID_UNIQUE#");
        Matcher matcher = pattern.matcher(sqlData);
        while (matcher.find()) {
            sqlData = matcher.replaceFirst(Helper.generateUUID());
            matcher = pattern.matcher(sqlData);
        }
        return sqlData;
    }

    private String replaceNewlywedsData(String sqlData) {
        User currentUser = Settings.getUser(context);
        // Names come from the user's default values under the keys user and partner and pass
        // through Helper.escapedString. Genders are wrapped in single quotes, or become the SQL
        // literal NULL when unset.
        Map<String, String> newlywedsData = currentUser.getDefaultValues();
        String userName = newlywedsData.get("user");
        String userGender = currentUser.getGender();
        String partnerName = newlywedsData.get("partner");
        String partnerGender = currentUser.getPartnerGender();
        sqlData = sqlData.replace("#USER_NAME#", Helper.escapedString(userName));
        sqlData = sqlData.replace("#USER_GENDER#", userGender != null ? "'" + userGender + "'" : "NULL");
        sqlData = sqlData.replace("#PARTNER_NAME#", Helper.escapedString(partnerName));
        sqlData = sqlData.replace("#PARTNER_GENDER#", partnerGender != null ? "'" + partnerGender + "'" : "NULL");
        return sqlData;
    }

    public void fillTestData() {
        String sqlData = Helper.readFromAssets(context, "database/test.sql", true);
        // The test script runs only when both the current user id and the current wedding id are
        // 1. Calling Integer.valueOf(1).equals makes a null id fail the check instead of throwing.
        if (sqlData != null && Integer.valueOf(1).equals(id_user) && Integer.valueOf(1).equals(id_wedding)) {
            sqlData = replaceUUID(sqlData);
            SQLiteDatabase db = getDatabase();
            execMultipleSQL(db, sqlData);
        }
    }

    public void restoreWedding(Wedding wedding) {
        Helper.setAnalyticsEvent(context, "button", "wedding", "restore");
        // The overridden update runs here, so settings and widgets are refreshed before this
        // wedding becomes current.
        wedding.setActive(true);
        update(wedding);
        Wedding.setCurrentId(context, wedding.getId());
    }
}
