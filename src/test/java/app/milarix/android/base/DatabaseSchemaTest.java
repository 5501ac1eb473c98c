/*
 * Checks the schema a freshly opened database gets. Each of the 24 app tables starts with _id and
 * id_unique and has update and active columns, and no other tables exist besides those SQLite and
 * Android add. Several tables have the column counts and positions that code reading columns by
 * index depends on. columns lists a table's column names in declaration order.
 */
package app.milarix.android.base;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.TestSupport;
import app.milarix.android.users.user.UserDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // Each table_info row describes one column, in declaration order; field 1 is the name
        // (field 0 is its index), so list positions equal column positions.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        return names;
    }

    @Test
    public void createdFromCreateSqlWithTheColumnOrdersTheCodeReads() {
        // Opening the database on a freshly reset context is what creates the tables checked
        // below.
        SQLiteDatabase db = new UserDatabase(TestSupport.reset()).getDatabase();
        List<String> tables = Arrays.asList("weddings", "events", "purchases", "guests", "vendors", "groups", "menus",
                "lists", "categories", "tables", "users", "collaborators", "tasks", "subtasks", "costs", "payments",
                "attendees", "records", "countdowns", "conversations", "messages", "images", "tokens", "notifications");
        for (String table : tables) {
            List<String> names = columns(db, table);
            assertEquals(table, "_id", names.get(0));
            assertEquals(table, "id_unique", names.get(1));
            // The table name is the assertion message, so a failure names the table lacking update
            // or active.
            assertEquals(table, true, names.contains("update") && names.contains("active"));
        }
        // The filters leave out SQLite's internal sqlite_ tables and Android's locale table, so
        // only app tables are counted. Matching the 24 names listed above means an extra table
        // fails even when every listed one passes.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            cursor.moveToFirst();
            assertEquals(24, cursor.getInt(0));
        }
        // The whole weddings column list is compared in order, not just as a set.
        assertEquals(Arrays.asList("_id", "id_unique", "id_user", "name", "date", "budget", "currency", "format", "code", "update", "active"), columns(db, "weddings"));
        assertEquals(13, columns(db, "events").size());
        assertEquals(14, columns(db, "purchases").size());
        assertEquals(17, columns(db, "guests").size());
        assertEquals(16, columns(db, "vendors").size());
        assertEquals(9, columns(db, "groups").size());
        // Index 9 is the tenth column; menus and categories are checked by position, which is what
        // reads by index rely on.
        assertEquals("id_event", columns(db, "menus").get(9));
        assertEquals("id_icon", columns(db, "categories").get(9));
    }
}
