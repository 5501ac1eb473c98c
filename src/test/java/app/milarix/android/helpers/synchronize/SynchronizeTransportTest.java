/*
 * Exercises the client's sync transport end to end against a local HTTP server provided by a JUnit
 * rule. It covers sign-up and log-in queries, a full upload from one device, a wipe, a download
 * onto the emptied device, and two file download edge cases. The helpers build an unsaved account,
 * send a query and parse the reply into the same SynchronizeJson, and store the server's identity
 * as the local user. They also render the synced tables as text that can be compared across
 * devices. Each test starts from the context that TestSupport.reset returns.
 */
package app.milarix.android.helpers.synchronize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import app.milarix.android.TestSupport;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.image.Image;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import example.sync.SyncServerRule;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The transport against the sync server stand-in (stubs/server): queries as the authorization
 * flow sends them, and a synchronize up from one device and down to another.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeTransportTest {

    /**
     * Sign-up and log-in share this email and password, so a later log-in finds the account that
     * an earlier sign-up made.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret";

    /**
     * JUnit needs rule fields to be public; tests also use the rule's server directly, calling
     * createContext to add handlers for extra paths.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    /**
     * Builds the account in memory only; nothing is written to the database here, and signIn is
     * what makes it the stored user.
     */
    private User account(String password) {
        User user = new User(context);
        user.setName("Anna");
        user.setEmail(EMAIL);
        user.setPassword(password);
        return user;
    }

    /**
     * The same SynchronizeJson builds the request and then parses the reply, so afterwards
     * getResult and getUser describe the server's answer, not what was sent.
     */
    private SynchronizeJson query(String type, User user) {
        SynchronizeJson json = new SynchronizeJson(context);
        json.setQuery(SynchronizeRequest.send(json.getQuery(type, user)));
        return json;
    }

    /**
     * Saves the server's user as the current one, as the authorization flow does after sign-up or
     * log-in.
     */
    private void signIn(User server) {
        // The server's id_unique and token are copied onto a fresh account before the update, so
        // the local user row carries the identity that later synchronize requests send.
        User user = account(PASSWORD);
        user.setIdUnique(server.getIdUnique());
        user.setToken(server.getToken());
        new UserDatabase(context).update(user);
    }

    /**
     * getSynchronize returns the JSON body and the images to upload as one Pair, and both go out
     * in a single request. setSynchronize then applies the reply and returns the boolean the
     * download test expects to be true. The result check makes every caller fail on an
     * unsuccessful sync instead of going on to compare rows.
     */
    private boolean synchronize() {
        SynchronizeJson json = new SynchronizeJson(context);
        Pair<JSONObject, List<Image>> upload = json.getSynchronize();
        boolean updated = json.setSynchronize(SynchronizeRequest.send(upload.first, upload.second));
        assertEquals(2, json.getResult());
        return updated;
    }

    /**
     * The rows of a few tables by id_unique, with their foreign keys as their parents' id_unique.
     */
    private String rows() {
        // Local _id values differ between devices, so each foreign key is joined to its parent's
        // id_unique. A task line then reads "t", its id_unique, its name and its category's
        // id_unique, and it matches on both devices when the synced data does. ORDER BY 1, 2 sorts
        // by tag and then by id_unique, so insertion order does not matter.
        String sql = "SELECT 'w', w.id_unique, w.name, u.id_unique FROM weddings w JOIN users u ON u._id = w.id_user "
                + "UNION ALL SELECT 'c', c.id_unique, c.name, w.id_unique FROM categories c JOIN weddings w ON w._id = c.id_wedding "
                + "UNION ALL SELECT 't', t.id_unique, t.name, c.id_unique FROM tasks t JOIN categories c ON c._id = t.id_category "
                + "UNION ALL SELECT 'e', e.id_unique, e.name, w.id_unique FROM events e JOIN weddings w ON w._id = e.id_wedding "
                + "ORDER BY 1, 2";
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                        .append(cursor.getString(2)).append(' ').append(cursor.getString(3)).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void signUpGivesTheUserATokenAndServerId() {
        SynchronizeJson json = query(SynchronizeJson.TYPE_SIGNUP, account(PASSWORD));

        assertEquals(2, json.getResult());
        assertNotNull(json.getUser().getToken());
        assertNotNull(json.getUser().getIdUnique());
        assertEquals(EMAIL, json.getUser().getEmail());
    }

    @Test
    public void logInNeedsTheRightPassword() {
        User signedUp = query(SynchronizeJson.TYPE_SIGNUP, account(PASSWORD)).getUser();

        SynchronizeJson wrong = query(SynchronizeJson.TYPE_LOGIN, account("wrong"));
        assertNotEquals(2, wrong.getResult());
        assertNull(wrong.getUser());

        SynchronizeJson right = query(SynchronizeJson.TYPE_LOGIN, account(PASSWORD));
        assertEquals(2, right.getResult());
        assertEquals(signedUp.getToken(), right.getUser().getToken());
        assertEquals(signedUp.getIdUnique(), right.getUser().getIdUnique());
    }

    @Test
    public void weddingAndPhotoComeBackToAnEmptyDeviceOfTheSameUser() throws IOException {
        signIn(query(SynchronizeJson.TYPE_SIGNUP, account(PASSWORD)).getUser());
        Wedding wedding = new Wedding(context);
        // text outside ASCII goes up and comes back as UTF-8
        wedding.setName("Zoë & Łukasz");
        WeddingDatabase dbWedding = new WeddingDatabase(context);
        dbWedding.add(wedding);
        dbWedding.fillDefaultData();
        byte[] photo = "a wedding photo".getBytes(StandardCharsets.UTF_8);
        Files.write(FileUtils.getFile(context, wedding).toPath(), photo);
        String sent = rows();
        // At least one task row shows that the default data reached the deepest table, so the
        // later equality covers the whole hierarchy.
        assertTrue(sent.contains("t "));

        synchronize();

        // After the wipe the same account logs in again; the empty rows() proves that anything
        // found later can only have come from the server.
        TestSupport.wipeDevice();
        SynchronizeJson logIn = query(SynchronizeJson.TYPE_LOGIN, account(PASSWORD));
        signIn(logIn.getUser());
        assertEquals("", rows());

        // After the download, both the rows and the photo file at the wedding's computed path must
        // match exactly what was sent up.
        assertTrue(synchronize());
        assertEquals(sent, rows());
        assertArrayEquals(photo, Files.readAllBytes(FileUtils.getFile(context, wedding).toPath()));
    }

    @Test
    public void downloadOfAFileTheServerLacksLeavesTheLocalOne() throws IOException {
        // The file exists before the request, so the test can tell a kept file apart from one that
        // was overwritten or deleted.
        File file = FileUtils.getFile(context, "image", "missing.jpg");
        Files.write(file.toPath(), "local".getBytes(StandardCharsets.UTF_8));

        SynchronizeRequest.download(FileUtils.getUrl("image", "missing.jpg"), file);

        assertEquals("local", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadOfAReplyWithoutContentLengthWritesTheFile() throws IOException {
        byte[] photo = "a wedding photo".getBytes(StandardCharsets.UTF_8);
        // length 0: a chunked reply, without Content-Length
        server.createContext("/chunked/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(photo);
            exchange.close();
        });
        File file = FileUtils.getFile(context, "image", "chunked.jpg");

        // With no length to rely on, the download has to read the body to the end of the stream;
        // the file holding all the bytes proves it did.
        assertEquals(2, SynchronizeRequest.download(new URL("https://sync.example/chunked/"), file));
        assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
    }
}
