/*
 * Stores each user's collaborator row for a wedding: a role, one access string per app area, and
 * an active flag. The private getOne builds a filtered query that the public lookups narrow in
 * different ways. getAll lists the current wedding's active rows, and getSynchronize exports the
 * rows of a set of weddings with unique ids in place of local ones. getValues and getItemByCursor
 * convert between Collaborator objects and rows, and both depend on the table's column order. The
 * current user and wedding come from the base class's id_user and id_wedding fields.
 */
package app.milarix.android.collaborators.collaborator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CollaboratorDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "collaborators";
    public static final String COLUMN_ID_COLLABORATOR = "id_collaborator";
    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_ACCESS_CHECKLIST = "access_checklist";
    public static final String COLUMN_ACCESS_BUDGET = "access_budget";
    public static final String COLUMN_ACCESS_GUESTS = "access_guests";
    public static final String COLUMN_ACCESS_VENDORS = "access_vendors";
    public static final String COLUMN_ACCESS_SCHEDULE = "access_schedule";
    public static final String COLUMN_ACCESS_COLLABORATORS = "access_collaborators";
    public static final String COLUMN_ACCESS_CONVERSATIONS = "access_conversations";
    public static final String COLUMN_ACCESS_SETTINGS = "access_settings";

    public CollaboratorDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * The active row matching the given ids (null ones are not compared); null if there is none.
     */
    public Collaborator getOne(Integer id, Integer idWedding, Integer idCollaborator) {
        // Passes active as true, so an inactive row is never returned here, even when every id
        // matches.
        return getOne(id, idWedding, idCollaborator, true);
    }

    /**
     * The row of this user in this wedding, active or not.
     */
    public Collaborator checkAlreadyJoin(int idWedding, int idUser) {
        // Passing null for active drops that filter, so a user who has left still matches.
        return getOne(null, idWedding, idUser, null);
    }

    /**
     * Whether the current user is an active collaborator of the current wedding.
     */
    public boolean isCollaborator() {
        // Both ids must be known before any query runs; otherwise the answer is false at once.
        return id_user != null && id_wedding != null && getOne(null, id_wedding, id_user) != null;
    }

    private Collaborator getOne(Integer id, Integer idWedding, Integer idCollaborator, Boolean active) {
        // "WHERE 1 = 1" lets every optional filter start with AND, whichever filters are present.
        // For example, getOne(null, 5, 9, true) adds the wedding, collaborator and active clauses
        // in that order, with args "5", "9" and "1". With all four arguments null, the query
        // returns the newest row of the whole table.
        StringBuilder query = new StringBuilder("SELECT * FROM " + TABLE + " WHERE 1 = 1 ");
        List<String> args = new ArrayList<>();
        if (id != null) {
            query.append("AND " + COLUMN_ID + " = ? ");
            args.add(String.valueOf(id));
        }
        if (idWedding != null) {
            query.append("AND " + COLUMN_ID_WEDDING + " = ? ");
            args.add(String.valueOf(idWedding));
        }
        if (idCollaborator != null) {
            query.append("AND " + COLUMN_ID_COLLABORATOR + " = ? ");
            args.add(String.valueOf(idCollaborator));
        }
        if (active != null) {
            query.append("AND active = ? ");
            args.add(active ? "1" : "0");
        }
        // Ordering by id descending with LIMIT 1 means the row with the highest id wins when
        // several match, for example when a user has joined more than once.
        query.append("ORDER BY " + COLUMN_ID + " DESC LIMIT 1");
        return (Collaborator) getFirst(query.toString(), args);
    }

    /**
     * The active collaborators of the current wedding, in the order they joined.
     */
    public List<Collaborator> getAll() {
        SQLiteDatabase db = getDatabase();
        List<Collaborator> items = new ArrayList<>();
        // The read runs inside a non-exclusive transaction. The finally block closes the cursor
        // and then ends the transaction, even if reading a row throws.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + TABLE + " WHERE " + COLUMN_ID_WEDDING + " = ? AND active = 1 ORDER BY " + COLUMN_ID;
            cursor = db.rawQuery(query, new String[]{String.valueOf(id_wedding)});
            if (cursor.moveToFirst()) {
                do {
                    // Each row goes through getItemByCursor, so this list relies on the same
                    // column order.
                    Collaborator item = getItemByCursor(cursor);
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
        // The inner joins swap the local user, wedding and collaborator ids for their id_unique
        // values.
        List<String> args = new ArrayList<>();
        // A fixed locale keeps the formatted SQL the same on every device. The users table is
        // joined twice: u for the row's own user and c for the collaborator's user. Because the
        // joins are inner, a row whose user, wedding or collaborator has no match is left out of
        // the export.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user, " +
                        "w.id_unique id_wedding, " +
                        "c.id_unique id_collaborator " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "JOIN %s c ON (c._id = q." + COLUMN_ID_COLLABORATOR + ") " +
                        "WHERE w._id IN (%s) ",
                getTable(),
                "users",
                "weddings",
                "users",
                getPlaceholders(weddingsIds, args)
        );
        return super.getSynchronize(query, args, "time_synchronize");
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Collaborator collaborator = (Collaborator) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_COLLABORATOR, collaborator.getIdCollaborator());
        values.put(COLUMN_ROLE, collaborator.getRole());
        values.put(COLUMN_ACCESS_CHECKLIST, collaborator.getAccessChecklist());
        values.put(COLUMN_ACCESS_BUDGET, collaborator.getAccessBudget());
        values.put(COLUMN_ACCESS_GUESTS, collaborator.getAccessGuests());
        values.put(COLUMN_ACCESS_VENDORS, collaborator.getAccessVendors());
        values.put(COLUMN_ACCESS_SCHEDULE, collaborator.getAccessSchedule());
        values.put(COLUMN_ACCESS_COLLABORATORS, collaborator.getAccessCollaborators());
        values.put(COLUMN_ACCESS_CONVERSATIONS, collaborator.getAccessConversations());
        values.put(COLUMN_ACCESS_SETTINGS, collaborator.getAccessSettings());
        // Only the collaborator's own columns are set here; the remaining columns are left to
        // addDefaultContentValues.
        return addDefaultContentValues(values, collaborator);
    }

    @Override
    protected Collaborator getItemByCursor(Cursor cursor) {
        Collaborator item = new Collaborator(context);
        // Columns are read by position, so the table must keep this order: id, unique id, user,
        // wedding, collaborator, role, the eight access strings, update time and active flag.
        // Adding or moving a column shifts every later index.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdCollaborator(cursor.getInt(4));
        item.setRole(cursor.getString(5));
        item.setAccessChecklist(cursor.getString(6));
        item.setAccessBudget(cursor.getString(7));
        item.setAccessGuests(cursor.getString(8));
        item.setAccessVendors(cursor.getString(9));
        item.setAccessSchedule(cursor.getString(10));
        item.setAccessCollaborators(cursor.getString(11));
        item.setAccessConversations(cursor.getString(12));
        item.setAccessSettings(cursor.getString(13));
        item.setUpdate(Helper.getDateFromString(cursor.getString(14)));
        // Any stored value above zero counts as active.
        item.setActive(cursor.getInt(15) > 0);
        return item;
    }
}
