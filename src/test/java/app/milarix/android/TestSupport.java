/*
 * Shared setup for the Robolectric tests. reset clears the static state that one test would
 * otherwise leave for the next: the running sync thread, the open database handle, the cached user
 * and wedding, the billing manager and the action-mode state. It then returns the current test's
 * application. The other helpers build on that context: wipeDevice empties storage after a reset,
 * and signIn, currentUser and insertWedding save rows through UserDatabase. Every test calls reset
 * first, directly or through wipeDevice, before any of the builders.
 */
package app.milarix.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.RuntimeEnvironment;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.database.BaseDatabase;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeRequest;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helpers: each test gets a fresh application, database and preferences, so the app's
 * process-wide caches (the shared database connection, Settings) are cleared first.
 */
public final class TestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {}

    /**
     * The steps run in a fixed order: the leftover sync is joined first, then the database handle
     * is closed, so a finishing sync never meets a closed connection halfway through its writes.
     */
    public static Context reset() {
        // A sync of an ended test may still run: it would write into this test's database, and
        // while it is alive every sync of this test is refused as busy. It is let finish first.
        Thread sync = (Thread) clear(Synchronize.class, "thread");
        // The field is null when no sync has run since the last reset.
        if (sync != null) {
            try {
                // The wait is capped at ten seconds; if the thread is still alive after that,
                // reset goes on anyway.
                sync.join(10000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the test runner still sees the interruption,
                // and reset continues without waiting.
                Thread.currentThread().interrupt();
            }
        }
        // The static field is nulled before the handle is closed, so the field never holds a
        // closed database.
        Object db = clear(BaseDatabase.class, "db");
        if (db != null) ((SQLiteDatabase) db).close();
        // Cached objects of an ended test are dropped so they cannot carry its user, wedding or
        // billing state into this one.
        clear(Settings.class, "user");
        clear(Settings.class, "wedding");
        clear(BillingManager.class, "manager");
        // These statics are public, so they are reset directly. positions is emptied in place
        // rather than replaced, which keeps the same collection object.
        BaseActionMode.itemMode = null;
        BaseActionMode.groupMode = null;
        BaseActionMode.positions.clear();
        // Play services read the manifest's gms version once per process and keep it; read it here
        // with this test's application, before a late thread of an ended test can read it with its
        // torn-down one and keep 0 (then the Google sign-in intent throws).
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a static field by reflection, sets it to null and returns the old value. Passing null
     * as the target only works for static fields. A renamed or missing field fails the test at
     * once with an AssertionError instead of a checked exception.
     */
    private static Object clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            field.set(null, null);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Another device: no database, preferences or files.
     */
    public static void wipeDevice() throws IOException {
        // reset runs first so the database handle is closed before its files are deleted.
        Context context = reset();
        for (String name : context.databaseList()) context.deleteDatabase(name);
        // commit writes synchronously, so the preferences are empty on disk before the method
        // returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        try (Stream<Path> paths = Files.walk(context.getFilesDir().toPath())) {
            // Reverse order places every path after its children, so files and subdirectories are
            // deleted before their directory. The walk's root, the files directory itself, is
            // deleted last.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /**
     * Signs up or logs in (type) on the sync server and saves the server's user as the current one,
     * as the authorization flow does.
     */
    public static User signIn(Context context, String type, String name, String email, String password) {
        User user = new User(context);
        user.setName(name);
        user.setEmail(email);
        user.setPassword(password);
        SynchronizeJson json = new SynchronizeJson(context);
        // The request for type is built from the user and sent. The reply is stored back as the
        // query, which is what getUser reads the server's user from.
        json.setQuery(SynchronizeRequest.send(json.getQuery(type, user)));
        // Only the unique id and the token come from the server; name, email and password stay as
        // given.
        user.setIdUnique(json.getUser().getIdUnique());
        user.setToken(json.getUser().getToken());
        new UserDatabase(context).update(user);
        return user;
    }

    /**
     * A saved user that is the current one.
     */
    public static User currentUser(Context context, String name) {
        // Only the name is set. A later call saves another user that becomes current, so tests
        // that need the first user again set its id back themselves.
        User user = new User(context);
        user.setName(name);
        new UserDatabase(context).update(user);
        return user;
    }

    /**
     * Inserts a weddings row owned by idUser, as the app's own queries read it.
     */
    public static int insertWedding(Context context, int idUser, String name, boolean active) {
        ContentValues values = new ContentValues();
        // The id_unique is the name plus "-unique", so a wedding named Ours gets Ours-unique,
        // which tests compare against. Two weddings with the same name would share it.
        values.put("id_unique", name + "-unique");
        values.put("id_user", idUser);
        values.put("name", name);
        values.put("active", active ? 1 : 0);
        // insert returns the new row id, or -1 on failure, narrowed to int as the app's ids are.
        return (int) new UserDatabase(context).getDatabase().insert("weddings", null, values);
    }

    /**
     * A thin wrapper for Wedding.setCurrentId, which some tests also call directly.
     */
    public static void makeCurrent(Context context, int idWedding) {
        Wedding.setCurrentId(context, idWedding);
    }
}
