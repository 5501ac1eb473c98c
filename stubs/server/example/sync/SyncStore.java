// Stand-in for the sync/content server: what it holds and how it answers each request type.
package example.sync;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts with minted tokens, rows per table keyed by id_unique (the newer `update` is kept),
 * and files under user/, wedding/ and image/. Rows keep the app's form: foreign keys hold the
 * parent's id_unique and dates are "yyyy-MM-dd HH:mm:ss" on the server's clock; rows from a
 * device are moved by the device's clock difference on the way in, as the app moves them back
 * on the way out.
 */
final class SyncStore {

    private static final List<String> DATES = Arrays.asList("date", "date_read", "date_start", "date_end", "date_purchase", "date_expiration", "verification");
    private static final List<String> CONVERSATIONS = Arrays.asList("conversations", "messages", "images");
    // a new collaborator's access: all but the collaborators and the settings to change
    private static final List<String> WRITE = Arrays.asList("checklist", "budget", "guests", "vendors", "schedule", "conversations");
    private static final List<String> READ = Arrays.asList("collaborators", "settings");

    private static final class Account {
        String idUnique, email, password, token, idGoogle, idApple, idFacebook;
        // a deleted account: its e-mail stays taken and it cannot log in
        boolean blocked;
    }

    private static final class Row {
        final JSONObject values;
        // server time the row was stored, for "changed since"
        final long stored;

        Row(JSONObject values, long stored) {
            this.values = values;
            this.stored = stored;
        }
    }

    private final Map<String, Map<String, Row>> tables = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<SyncServer.Mail> outbox = new ArrayList<>();
    private final Path files;
    private final SecureRandom random = new SecureRandom();
    // the newest app version seen, for server_info
    private int version;

    // the request being answered
    private long now;
    private long difference;
    private TimeZone zone;

    SyncStore(Path files) {
        this.files = files;
    }

    /**
     * The saved file for "folder/name", or null for a key that leaves the files folder.
     */
    Path file(String key) {
        if (key.isEmpty() || key.contains("..")) return null;
        Path file = files.resolve(key).normalize();
        return file.startsWith(files) ? file : null;
    }

    synchronized List<SyncServer.Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    synchronized JSONObject answer(JSONObject data, Map<String, byte[]> parts, String ip) throws JSONException, IOException {
        JSONObject request = object(data, "request");
        JSONObject user = object(request, "user");
        JSONObject wedding = object(request, "wedding");
        JSONObject time = object(object(request, "device"), "time");
        JSONObject app = object(request, "app");

        now = System.currentTimeMillis();
        // seconds server - device; the device's timestamp is cut to whole seconds, half a second early on average
        difference = time.has("timestamp") ? Math.round((now - time.getLong("timestamp") * 1000 - 500) / 1000.0) : 0;
        zone = TimeZone.getTimeZone(time.optString("timezone", "UTC"));
        version = Math.max(version, app.optInt("version"));
        JSONObject synchronize = object(app, "synchronize");
        // rows stored since the device's last run, on the server's clock; all rows before a first run
        long since = synchronize.has("timestamp") ? (synchronize.getLong("timestamp") + difference) * 1000 : 0;

        JSONObject reply = new JSONObject();
        JSONObject response = new JSONObject();
        response.put("device", new JSONObject().put("time", new JSONObject().put("difference", difference)));
        reply.put("response", response);

        Account account = byToken(user.optString("token", null));
        int result;
        switch (request.optString("type")) {
            case "signup":
                result = signUp(user, response);
                break;
            case "login":
                result = logIn(user, response);
                break;
            case "check_user":
                result = checkUser(user);
                break;
            case "send_password":
                result = sendPassword(find(user.optString("email", null), null, null));
                break;
            case "change_password":
                result = changePassword(account, user, response);
                break;
            case "connect_google":
            case "connect_apple":
            case "connect_facebook":
                result = connect(account, request.getString("type").substring(8), user);
                break;
            case "join":
                result = join(account, wedding.optString("code", null));
                break;
            case "check_wedding":
                result = checkWedding(account, wedding.optString("code", null), reply);
                break;
            case "schedule":
            case "export":
                result = mail(account, wedding.optString("id_unique"), request.getString("type"));
                break;
            case "delete":
                result = delete(account);
                break;
            case "synchronize":
                result = synchronize(account, data, parts, since, null, null, reply);
                break;
            case "conversations":
                result = synchronize(account, data, parts, since, CONVERSATIONS, wedding.optString("id_unique", null), reply);
                break;
            case "purchases":
                // a licence check this stand-in never passes: nothing is verified, no row comes back
                result = 0;
                break;
            case "server_info":
                response.put("version", version);
                response.put("ip", ip);
                result = 2;
                break;
            default:
                result = 0;
                break;
        }
        response.put("result", result);
        return reply;
    }

    private int signUp(JSONObject user, JSONObject response) throws JSONException {
        String email = user.optString("email", null);
        String idGoogle = user.optString("id_google", null);
        String idFacebook = user.optString("id_facebook", null);
        if (email == null && idGoogle == null && idFacebook == null) return 0;
        if (find(email, idGoogle, idFacebook) != null) return 1;
        Account account = new Account();
        account.idUnique = UUID.randomUUID().toString();
        account.token = token();
        account.email = email;
        account.password = user.optString("password", null);
        account.idGoogle = idGoogle;
        account.idFacebook = idFacebook;
        accounts.add(account);
        response.put("user", user(account));
        return 2;
    }

    private int logIn(JSONObject user, JSONObject response) throws JSONException {
        String email = user.optString("email", null);
        String password = user.optString("password", null);
        String idGoogle = user.optString("id_google", null);
        String idFacebook = user.optString("id_facebook", null);
        for (Account account : accounts) {
            if (account.blocked) continue;
            // a sign-in service's id stands for itself; an e-mail needs its password
            if ((idFacebook != null && idFacebook.equals(account.idFacebook))
                    || (idGoogle != null && idGoogle.equals(account.idGoogle))
                    || (email != null && email.equalsIgnoreCase(account.email) && password != null && password.equals(account.password))) {
                response.put("user", user(account));
                return 2;
            }
        }
        return 1;
    }

    private int checkUser(JSONObject user) {
        Account account = find(user.optString("email", null), null, user.optString("id_facebook", null));
        if (account == null) return 0;
        if (account.blocked) return 2;
        return account.idFacebook != null ? 4 : 3;
    }

    /**
     * A new password, in the form the app sends passwords, set on the account and mailed to it.
     */
    private int sendPassword(Account account) {
        if (account == null || account.blocked) return 2;
        account.password = letters("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ0123456789", 10);
        outbox.add(new SyncServer.Mail(account.email, "send_password", account.password));
        return 1;
    }

    private int changePassword(Account account, JSONObject user, JSONObject response) throws JSONException {
        if (account == null) return 0;
        String value = user.optString("value", null);
        if (value == null || value.isEmpty() || !user.optString("password", "").equals(account.password)) return 1;
        account.password = value;
        // other devices of the account have to log in again
        account.token = token();
        response.put("user", user(account));
        return 2;
    }

    /**
     * Links a sign-in service's id (google, apple or facebook) to the account, or unlinks it when
     * the request carries none.
     */
    private int connect(Account account, String service, JSONObject user) {
        if (account == null) return 0;
        String id = user.optString("id_" + service, null);
        for (Account other : accounts) {
            if (other != account && id != null && id.equals(service(other, service))) return 3;
        }
        if (service.equals("google")) account.idGoogle = id;
        else if (service.equals("apple")) account.idApple = id;
        else account.idFacebook = id;
        return 2;
    }

    private static String service(Account account, String service) {
        return service.equals("google") ? account.idGoogle : service.equals("apple") ? account.idApple : account.idFacebook;
    }

    private int join(Account account, String code) throws JSONException {
        if (account == null) return 0;
        JSONObject wedding = byCode(code);
        if (wedding == null) return 1;
        if (account.idUnique.equals(wedding.optString("id_user"))) return 2;
        for (Row row : rows("collaborators")) {
            if (wedding.getString("id_unique").equals(row.values.optString("id_wedding")) && account.idUnique.equals(row.values.optString("id_collaborator"))) {
                return row.values.optInt("active", 1) == 1 ? 5 : 7;
            }
        }
        JSONObject collaborator = new JSONObject();
        collaborator.put("id_unique", UUID.randomUUID().toString());
        collaborator.put("id_user", wedding.optString("id_user"));
        collaborator.put("id_wedding", wedding.getString("id_unique"));
        collaborator.put("id_collaborator", account.idUnique);
        collaborator.put("active", 1);
        access(collaborator);
        table("collaborators").put(collaborator.getString("id_unique"), new Row(collaborator, now));
        return 4;
    }

    /**
     * A wedding found by its code comes with its row and its owner's, so the app can look it up,
     * and with the asking account's own collaborators rows of it, so the app sees a removal.
     */
    private int checkWedding(Account account, String code, JSONObject reply) throws JSONException {
        JSONObject wedding = byCode(code);
        if (wedding == null) return 0;
        String owner = wedding.optString("id_user");
        if (account != null && account.idUnique.equals(owner)) return 1;
        reply.put("weddings", new JSONArray().put(wedding));
        Row user = table("users").get(owner);
        if (user != null) {
            reply.put("users", new JSONArray().put(user.values));
        }
        JSONArray own = new JSONArray();
        for (Row row : rows("collaborators")) {
            if (account != null && wedding.getString("id_unique").equals(row.values.optString("id_wedding")) && account.idUnique.equals(row.values.optString("id_collaborator"))) own.put(row.values);
        }
        reply.put("collaborators", own);
        return 2;
    }

    /**
     * Mails the wedding's stored rows (all tables for export, its records for schedule) to an
     * account that owns or collaborates on it.
     */
    private int mail(Account account, String idWedding, String type) throws JSONException {
        if (account == null) return 0;
        if (!weddings(account).contains(idWedding)) return 1;
        JSONObject rows = new JSONObject();
        for (Map.Entry<String, Map<String, Row>> table : tables.entrySet()) {
            if (type.equals("schedule") && !table.getKey().equals("records")) continue;
            JSONArray array = new JSONArray();
            for (Row row : table.getValue().values()) {
                if (idWedding.equals(row.values.optString(table.getKey().equals("weddings") ? "id_unique" : "id_wedding"))) array.put(row.values);
            }
            if (array.length() > 0) rows.put(table.getKey(), array);
        }
        outbox.add(new SyncServer.Mail(account.email, type, rows.toString()));
        return 2;
    }

    private int delete(Account account) throws JSONException {
        if (account == null) return 0;
        account.blocked = true;
        account.token = null;
        Row user = table("users").get(account.idUnique);
        if (user != null) {
            JSONObject values = new JSONObject(user.values.toString());
            values.put("active", 0);
            values.put("update", format(now));
            table("users").put(account.idUnique, new Row(values, now));
        }
        return 2;
    }

    /**
     * Stores the rows and files the device sent (only the given tables, when named) and replies
     * with the rows of the user's weddings (or only the named one) stored since the device's last
     * run.
     */
    private int synchronize(Account account, JSONObject data, Map<String, byte[]> parts, long since, List<String> only, String idWedding, JSONObject reply) throws JSONException, IOException {
        if (account == null) return 0;
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String table = keys.next();
            JSONArray array = data.optJSONArray(table);
            if (array == null || (only != null && !only.contains(table))) continue;
            for (int i = 0; i < array.length(); i++) {
                store(table, array.getJSONObject(i));
            }
        }
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            String folder = table("users").containsKey(part.getKey()) ? "user" : table("weddings").containsKey(part.getKey()) ? "wedding" : table("images").containsKey(part.getKey()) ? "image" : null;
            Path file = folder == null ? null : file(folder + "/" + part.getKey() + ".jpg");
            if (file != null && part.getValue().length > 0) {
                Files.createDirectories(file.getParent());
                Files.write(file, part.getValue());
            }
        }

        Set<String> weddings = weddings(account);
        if (idWedding != null) {
            weddings.retainAll(Set.of(idWedding));
        }
        Set<String> users = new HashSet<>();
        users.add(account.idUnique);
        for (Row row : rows("weddings")) {
            if (weddings.contains(row.values.optString("id_unique"))) users.add(row.values.optString("id_user"));
        }
        for (Row row : rows("collaborators")) {
            if (weddings.contains(row.values.optString("id_wedding"))) users.add(row.values.optString("id_collaborator"));
        }
        // a wedding the account joined since its last run comes whole, with its people, and a
        // collaborators row of its weddings that goes out in this run brings its person
        Set<String> joined = new HashSet<>();
        Set<String> people = new HashSet<>();
        for (Row row : rows("collaborators")) {
            if (row.stored >= since && account.idUnique.equals(row.values.optString("id_collaborator")) && weddings.contains(row.values.optString("id_wedding"))) joined.add(row.values.optString("id_wedding"));
        }
        for (Row row : rows("weddings")) {
            if (joined.contains(row.values.optString("id_unique"))) people.add(row.values.optString("id_user"));
        }
        for (Row row : rows("collaborators")) {
            if (joined.contains(row.values.optString("id_wedding")) || (row.stored >= since && weddings.contains(row.values.optString("id_wedding")))) people.add(row.values.optString("id_collaborator"));
        }
        for (Map.Entry<String, Map<String, Row>> table : tables.entrySet()) {
            if (only != null && !only.contains(table.getKey())) continue;
            JSONArray array = new JSONArray();
            for (Row row : table.getValue().values()) {
                if ((row.stored >= since || whole(table.getKey(), row.values, joined, people)) && visible(table.getKey(), row.values, account, weddings, users, since)) array.put(row.values);
            }
            if (array.length() > 0) reply.put(table.getKey(), array);
        }
        return 2;
    }

    private static boolean visible(String table, JSONObject row, Account account, Set<String> weddings, Set<String> users, long since) {
        switch (table) {
            case "weddings":
                return weddings.contains(row.optString("id_unique"));
            case "users":
                return users.contains(row.optString("id_unique"));
            case "tokens":
            case "notifications":
                return account.idUnique.equals(row.optString("id_user"));
            case "collaborators":
                // the account's own rows of weddings it left, to a device that has them: a first
                // run has none, and such a row would lose its wedding (check_wedding brings it)
                return weddings.contains(row.optString("id_wedding")) || (since > 0 && account.idUnique.equals(row.optString("id_collaborator")));
            default:
                return weddings.contains(row.optString("id_wedding"));
        }
    }

    private static boolean whole(String table, JSONObject row, Set<String> joined, Set<String> people) {
        switch (table) {
            case "weddings":
                return joined.contains(row.optString("id_unique"));
            case "users":
                return people.contains(row.optString("id_unique"));
            case "tokens":
            case "notifications":
                return false;
            default:
                return joined.contains(row.optString("id_wedding"));
        }
    }

    /**
     * The weddings the account owns or collaborates on (active collaborator rows).
     */
    private Set<String> weddings(Account account) {
        Set<String> weddings = new HashSet<>();
        for (Row row : rows("weddings")) {
            if (account.idUnique.equals(row.values.optString("id_user"))) weddings.add(row.values.optString("id_unique"));
        }
        for (Row row : rows("collaborators")) {
            if (account.idUnique.equals(row.values.optString("id_collaborator")) && row.values.optInt("active", 1) == 1) weddings.add(row.values.optString("id_wedding"));
        }
        return weddings;
    }

    /**
     * Keeps the row unless the stored one has the same or a newer `update`. Passwords and tokens
     * stay with the accounts, and the device's local _id stays on the device.
     */
    private void store(String table, JSONObject device) throws JSONException {
        JSONObject row = new JSONObject(device.toString());
        String idUnique = row.optString("id_unique", null);
        if (idUnique == null) return;
        row.remove("_id");
        if (table.equals("users")) {
            row.remove("token");
            row.remove("password");
        }
        for (String key : DATES) {
            // the app rounds this move to whole minutes
            move(row, key, Math.round(difference / 60.0F) * 60L);
        }
        move(row, "update", difference);
        Row stored = table(table).get(idUnique);
        Date update = parse(row.optString("update", null));
        if (stored != null) {
            Date storedUpdate = parse(stored.values.optString("update", null));
            if (update == null || (storedUpdate != null && !update.after(storedUpdate))) return;
        }
        if (table.equals("weddings") && (row.isNull("code") || row.getString("code").isEmpty())) {
            // the server gives each wedding its join code; the row becomes newer so that it goes
            // back to the device with the code
            String code = stored == null || stored.values.isNull("code") ? "" : stored.values.getString("code");
            row.put("code", code.isEmpty() ? code() : code);
            stamp(row);
        }
        if (table.equals("collaborators") && stored == null) {
            access(row);
        }
        table(table).put(idUnique, new Row(row, now));
    }

    /**
     * A collaborators row without any access gets a new collaborator's, stamped so that it goes
     * back to the device.
     */
    private void access(JSONObject row) throws JSONException {
        for (String key : WRITE) if (!row.isNull("access_" + key)) return;
        for (String key : READ) if (!row.isNull("access_" + key)) return;
        for (String key : WRITE) row.put("access_" + key, "write");
        for (String key : READ) row.put("access_" + key, "read");
        stamp(row);
    }

    /**
     * Makes the row newer than its `update`, on the server's clock.
     */
    private void stamp(JSONObject row) throws JSONException {
        Date update = parse(row.optString("update", null));
        long at = Math.max(parse(format(now)).getTime(), update == null ? 0 : update.getTime() + 1000);
        row.put("update", format(at, TimeZone.getTimeZone("UTC")));
    }

    private void move(JSONObject row, String key, long seconds) throws JSONException {
        Date date = row.isNull(key) ? null : parse(row.optString(key));
        if (date != null) {
            row.put(key, format(date.getTime() + seconds * 1000, TimeZone.getTimeZone("UTC")));
        }
    }

    private static Date parse(String string) {
        if (string == null) return null;
        try {
            return format(TimeZone.getTimeZone("UTC")).parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Server time as the device writes its times: in its time zone.
     */
    private String format(long time) {
        return format(time, zone);
    }

    private static String format(long time, TimeZone zone) {
        return format(zone).format(new Date(time));
    }

    private static SimpleDateFormat format(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(zone);
        format.setLenient(false);
        return format;
    }

    private JSONObject byCode(String code) {
        if (code == null) return null;
        for (Row row : rows("weddings")) {
            if (code.equals(row.values.optString("code", null)) && row.values.optInt("active", 1) == 1) return row.values;
        }
        return null;
    }

    private Account byToken(String token) {
        if (token == null) return null;
        for (Account account : accounts) {
            if (token.equals(account.token)) return account;
        }
        return null;
    }

    private Account find(String email, String idGoogle, String idFacebook) {
        for (Account account : accounts) {
            if ((email != null && email.equalsIgnoreCase(account.email))
                    || (idGoogle != null && idGoogle.equals(account.idGoogle))
                    || (idFacebook != null && idFacebook.equals(account.idFacebook))) return account;
        }
        return null;
    }

    private static JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("id_unique", account.idUnique).put("token", account.token).put("email", account.email);
    }

    /**
     * A join code no stored wedding has: six letters and digits.
     */
    private String code() {
        while (true) {
            String code = letters("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
            if (byCode(code) == null) return code;
        }
    }

    private String letters(String letters, int count) {
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < count; i++) {
            string.append(letters.charAt(random.nextInt(letters.length())));
        }
        return string.toString();
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private Map<String, Row> table(String name) {
        return tables.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    private Iterable<Row> rows(String name) {
        return table(name).values();
    }

    private static JSONObject object(JSONObject parent, String key) {
        JSONObject object = parent.optJSONObject(key);
        return object != null ? object : new JSONObject();
    }
}
