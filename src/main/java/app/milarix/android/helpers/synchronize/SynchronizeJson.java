/*
 * Builds the JSON bodies the app sends to its sync server and applies the server's JSON answers to
 * the local tables. On the way out, getQuery, getSynchronize, getConversations and getPurchases
 * each wrap a request block made by getRequest. That block nests device, app, user and wedding
 * blocks, chosen by the request type, and the sync builders also add one array per local table
 * plus a list of local image files to upload. On the way in, setQuery, setSynchronize and
 * setPurchases first pass the response block to setResponse, which stores the result code, the
 * server clock difference and any returned user in instance fields. prepareJSON then reads that
 * difference to shift timestamps while turning each server row into ContentValues, and callers
 * read result and user back through getResult and getUser.
 */
package app.milarix.android.helpers.synchronize;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import app.milarix.android.base.BaseClass;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.budget.payment.PaymentDatabase;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.checklist.subtask.SubtaskDatabase;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.home.countdown.CountdownDatabase;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.messages.MessagesActivity;
import app.milarix.android.messages.conversation.ConversationDatabase;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.schedule.record.RecordDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.notification.NotificationDatabase;
import app.milarix.android.users.token.TokenDatabase;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.vendors.vendor.VendorDatabase;
import app.milarix.android.weddings.premium.purchase.PurchaseDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a database helper per synced table plus the state parsed from responses it
 * has read; a field is only replaced when a later response carries its key, so the values seen
 * through the getters describe the latest response that set them.
 */
public class SynchronizeJson {

    /**
     * Request types used only inside this class: conversations and synchronize are sent by the
     * builders below, and purchases also names the top-level array that setPurchases reads from
     * the answer.
     */
    private static final String TYPE_CONVERSATIONS = "conversations";
    private static final String TYPE_PURCHASES = "purchases";
    private static final String TYPE_SYNCHRONIZE = "synchronize";

    /**
     * Request types that callers pass to getQuery; getUser and getWedding switch on them to choose
     * which fields go into the request, and a type with no case there gets no user or wedding
     * block at all.
     */
    public static final String TYPE_SIGNUP = "signup";
    public static final String TYPE_JOIN = "join";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_SEND_PASSWORD = "send_password";
    public static final String TYPE_CHANGE_PASSWORD = "change_password";
    public static final String TYPE_CONNECT_GOOGLE = "connect_google";
    public static final String TYPE_CONNECT_APPLE = "connect_apple";
    public static final String TYPE_CONNECT_FACEBOOK = "connect_facebook";
    public static final String TYPE_SCHEDULE = "schedule";
    public static final String TYPE_EXPORT = "export";
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_CHECK_USER = "check_user";
    public static final String TYPE_CHECK_WEDDING = "check_wedding";
    public static final String TYPE_SERVER_INFO = "server_info";


    /**
     * Key names of the outgoing tree: request holds type, device, app and, when non-empty, user
     * and wedding; device holds id, system, language and a time object; app holds version and a
     * last-sync object.
     */
    private static final String KEY_REQUEST = "request";
    private static final String KEY_REQUEST_TYPE = "type";
    private static final String KEY_REQUEST_DEVICE = "device";
    private static final String KEY_REQUEST_DEVICE_ID = "id";
    private static final String KEY_REQUEST_DEVICE_SYSTEM = "system";
    private static final String KEY_REQUEST_DEVICE_LANGUAGE = "language";
    private static final String KEY_REQUEST_DEVICE_TIME = "time";
    private static final String KEY_REQUEST_DEVICE_TIME_STRING = "string";
    private static final String KEY_REQUEST_DEVICE_TIME_TIMESTAMP = "timestamp";
    private static final String KEY_REQUEST_DEVICE_TIME_TIMEZONE = "timezone";

    private static final String KEY_REQUEST_APP = "app";
    private static final String KEY_REQUEST_APP_VERSION = "version";
    private static final String KEY_REQUEST_APP_SYNCHRONIZE = "synchronize";
    private static final String KEY_REQUEST_APP_SYNCHRONIZE_STRING = "string";
    private static final String KEY_REQUEST_APP_SYNCHRONIZE_TIMESTAMP = "timestamp";

    private static final String KEY_REQUEST_USER = "user";
    private static final String KEY_REQUEST_USER_TOKEN = "token";
    private static final String KEY_REQUEST_USER_VALUE = "value";
    private static final String KEY_REQUEST_USER_NAME = "name";
    private static final String KEY_REQUEST_USER_EMAIL = "email";
    private static final String KEY_REQUEST_USER_PASSWORD = "password";
    private static final String KEY_REQUEST_USER_ID_GOOGLE = "id_google";
    private static final String KEY_REQUEST_USER_ID_APPLE = "id_apple";
    private static final String KEY_REQUEST_USER_ID_FACEBOOK = "id_facebook";
    private static final String KEY_REQUEST_USER_ID_UNIQUE = "id_unique";

    private static final String KEY_REQUEST_WEDDING = "wedding";
    private static final String KEY_REQUEST_WEDDING_CODE = "code";
    private static final String KEY_REQUEST_WEDDING_ID_UNIQUE = "id_unique";
    private static final String KEY_REQUEST_WEDDING_ACTIVE = "active";

    /**
     * Key names read from the server answer: response may hold result, device.time.difference and
     * a user object carrying id_unique, email and token.
     */
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_RESPONSE_DEVICE = "device";
    private static final String KEY_RESPONSE_USER_ID_UNIQUE = "id_unique";
    private static final String KEY_RESPONSE_USER_EMAIL = "email";
    private static final String KEY_RESPONSE_USER_TOKEN = "token";

    private static final String KEY_RESPONSE_DEVICE_TIME = "time";
    private static final String KEY_RESPONSE_DEVICE_TIME_DIFFERENCE = "difference";

    /**
     * Public so other classes can use the same key names when reading an answer.
     */
    public static final String KEY_RESPONSE_RESULT = "result";
    public static final String KEY_RESPONSE_USER = "user";

    /**
     * Shared by every table helper and by the preference, settings and file lookups below.
     */
    private final Context context;
    /**
     * One helper per synced table, created once in the constructor; getSynchronize and
     * getConversations read each table through its own helper, while setSynchronize writes every
     * table through db_user.
     */
    private final UserDatabase db_user;
    private final TokenDatabase db_token;
    private final WeddingDatabase db_wedding;
    private final EventDatabase db_event;
    private final CollaboratorDatabase db_collaborator;
    private final ConversationDatabase db_conversation;
    private final MessageDatabase db_message;
    private final PurchaseDatabase db_purchase;
    private final CountdownDatabase db_countdown;
    private final CategoryDatabase db_category;
    private final TaskDatabase db_task;
    private final SubtaskDatabase db_subtask;
    private final CostDatabase db_cost;
    private final PaymentDatabase db_payment;
    private final GroupDatabase db_group;
    private final GuestDatabase db_guest;
    private final TableDatabase db_table;
    private final MenuDatabase db_menu;
    private final ListDatabase db_list;
    private final AttendeeDatabase db_attendee;
    private final VendorDatabase db_vendor;
    private final RecordDatabase db_record;
    private final ImageDatabase db_image;
    private final NotificationDatabase db_notification;

    /**
     * Result code from the parsed response; stays -1 until a response carrying result is read, and
     * becomes 0 if that value cannot be read as a number.
     */
    private int result = -1;
    /**
     * Server clock difference in seconds, as sent in device.time.difference; 0 until a response
     * sets it. getDifference turns it into milliseconds for prepareJSON.
     */
    private long difference;
    /**
     * User built from the response's user object; null until one is read, and exposed through
     * getUser().
     */
    private User user;

    /**
     * Opens every table helper up front so any builder or setter can be called on the same
     * instance without further setup.
     */
    public SynchronizeJson(Context context) {
        this.context = context;
        this.db_user = new UserDatabase(context);
        this.db_token = new TokenDatabase(context);
        this.db_wedding = new WeddingDatabase(context);
        this.db_event = new EventDatabase(context);
        this.db_collaborator = new CollaboratorDatabase(context);
        this.db_conversation = new ConversationDatabase(context);
        this.db_message = new MessageDatabase(context);
        this.db_purchase = new PurchaseDatabase(context);
        this.db_countdown = new CountdownDatabase(context);
        this.db_category = new CategoryDatabase(context);
        this.db_task = new TaskDatabase(context);
        this.db_subtask = new SubtaskDatabase(context);
        this.db_cost = new CostDatabase(context);
        this.db_payment = new PaymentDatabase(context);
        this.db_group = new GroupDatabase(context);
        this.db_guest = new GuestDatabase(context);
        this.db_table = new TableDatabase(context);
        this.db_menu = new MenuDatabase(context);
        this.db_list = new ListDatabase(context);
        this.db_attendee = new AttendeeDatabase(context);
        this.db_vendor = new VendorDatabase(context);
        this.db_record = new RecordDatabase(context);
        this.db_image = new ImageDatabase(context);
        this.db_notification = new NotificationDatabase(context);
    }

    /**
     * Reports the device clock three ways so the server can compare it with its own: the formatted
     * string, Unix seconds and the default time zone id. Dividing milliseconds by 1000 truncates,
     * e.g. 1700000000999 ms gives 1700000000.
     */
    private JSONObject getDeviceTime() {
        Date date = Helper.getCurrentDate();
        String string = Helper.getStringFromDate(date);
        long timestamp = date.getTime() / 1000;
        TimeZone timezone = TimeZone.getDefault();

        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST_DEVICE_TIME_STRING, string);
            json.put(KEY_REQUEST_DEVICE_TIME_TIMESTAMP, timestamp);
            json.put(KEY_REQUEST_DEVICE_TIME_TIMEZONE, timezone.getID());
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getDeviceTime: " + exception.getMessage());
        }
        return json;
    }

    /**
     * The system value is fixed as android; the time object comes from getDeviceTime and is built
     * fresh on each call, so it reflects the moment the request is assembled.
     */
    private JSONObject getDevice() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST_DEVICE_ID, Helper.getDeviceId(context));
            json.put(KEY_REQUEST_DEVICE_SYSTEM, "android");
            json.put(KEY_REQUEST_DEVICE_LANGUAGE, Language.getCurrentLanguage(context));
            json.put(KEY_REQUEST_DEVICE_TIME, getDeviceTime());
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getDevice: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Tells the server when this device last synced. Conversation requests read the
     * time_conversations preference and every other type reads time_synchronize, so the two syncs
     * keep separate marks.
     */
    private JSONObject getAppSynchronize(String type) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String key_time_synchronize = type.equals(TYPE_CONVERSATIONS) ? "time_conversations" : "time_synchronize";
        String string = sharedPreferences.getString(key_time_synchronize, null);
        Date date = Helper.getDateFromString(string);
        // Unix seconds of the stored mark, or null when nothing is stored or the string does not
        // parse; org.json drops a key put with a null value, so a device that never synced sends
        // an empty synchronize object.
        Long timestamp = date != null ? date.getTime() / 1000 : null;

        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST_APP_SYNCHRONIZE_STRING, string);
            json.put(KEY_REQUEST_APP_SYNCHRONIZE_TIMESTAMP, timestamp);
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getAppSynchronize: " + exception.getMessage());
        }
        return json;
    }

    private JSONObject getApp(String type) {
        JSONObject json = new JSONObject();
        try {
            // The version key carries this fixed number on every request, whatever the type.
            json.put(KEY_REQUEST_APP_VERSION, 365);
            json.put(KEY_REQUEST_APP_SYNCHRONIZE, getAppSynchronize(type));
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getApp: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Picks the user fields each request type needs. A User passed as object is used; any other
     * object, or null, falls back to the stored settings user. Types with no case, such as
     * server_info and purchases, leave the object empty, and getRequest then omits the user block.
     */
    private JSONObject getUser(String type, Object object) {
        User user = (object instanceof User) ? (User) object : Settings.getUser(context);

        JSONObject json = new JSONObject();
        try {
            switch (type) {
                // These types act for a signed-in user and send only its token.
                case TYPE_JOIN:
                case TYPE_CHECK_WEDDING:
                case TYPE_SCHEDULE:
                case TYPE_EXPORT:
                case TYPE_DELETE:
                case TYPE_SYNCHRONIZE:
                case TYPE_CONVERSATIONS:
                    json.put(KEY_REQUEST_USER_TOKEN, user.getToken());
                    break;
                // Linking a provider takes the provider id from the passed user but the token from
                // the stored settings user, so the token is always the stored user's even when a
                // different User is passed.
                case TYPE_CONNECT_GOOGLE:
                    json.put(KEY_REQUEST_USER_ID_GOOGLE, user.getIdGoogle());
                    json.put(KEY_REQUEST_USER_TOKEN, Settings.getUser(context).getToken());
                    break;
                case TYPE_CONNECT_APPLE:
                    json.put(KEY_REQUEST_USER_ID_APPLE, user.getIdApple());
                    json.put(KEY_REQUEST_USER_TOKEN, Settings.getUser(context).getToken());
                    break;
                case TYPE_CONNECT_FACEBOOK:
                    json.put(KEY_REQUEST_USER_ID_FACEBOOK, user.getIdFacebook());
                    json.put(KEY_REQUEST_USER_TOKEN, Settings.getUser(context).getToken());
                    break;
                // Sends the passed user's token together with its password and value fields.
                case TYPE_CHANGE_PASSWORD:
                    json.put(KEY_REQUEST_USER_TOKEN, user.getToken());
                    json.put(KEY_REQUEST_USER_PASSWORD, user.getPassword());
                    json.put(KEY_REQUEST_USER_VALUE, user.getValue());
                    break;
                // Password reset and user check identify the account by email alone.
                case TYPE_SEND_PASSWORD:
                case TYPE_CHECK_USER:
                    json.put(KEY_REQUEST_USER_EMAIL, user.getEmail());
                    break;
                // Signup and login send the Google and Facebook ids with name, email and password;
                // any of these that is null is dropped by org.json rather than sent as null.
                case TYPE_SIGNUP:
                case TYPE_LOGIN:
                    json.put(KEY_REQUEST_USER_ID_GOOGLE, user.getIdGoogle());
                    json.put(KEY_REQUEST_USER_ID_FACEBOOK, user.getIdFacebook());
                    json.put(KEY_REQUEST_USER_NAME, user.getName());
                    json.put(KEY_REQUEST_USER_EMAIL, user.getEmail());
                    json.put(KEY_REQUEST_USER_PASSWORD, user.getPassword());
                    break;
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getUser: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Same selection for the wedding block: a passed Wedding wins over the stored one. Join and
     * check_wedding identify a wedding by code, the other listed types by id_unique, and
     * synchronize also sends active as 1 or 0; remaining types produce an empty object that
     * getRequest leaves out.
     */
    private JSONObject getWedding(String type, Object object) {
        Wedding wedding = (object instanceof Wedding) ? (Wedding) object : Settings.getWedding(context);

        JSONObject json = new JSONObject();
        try {
            switch (type) {
                case TYPE_JOIN:
                case TYPE_CHECK_WEDDING:
                    json.put(KEY_REQUEST_WEDDING_CODE, wedding.getCode());
                    break;
                case TYPE_SCHEDULE:
                case TYPE_EXPORT:
                case TYPE_CONVERSATIONS:
                    json.put(KEY_REQUEST_WEDDING_ID_UNIQUE, wedding.getIdUnique());
                    break;
                case TYPE_SYNCHRONIZE:
                    json.put(KEY_REQUEST_WEDDING_ID_UNIQUE, wedding.getIdUnique());
                    json.put(KEY_REQUEST_WEDDING_ACTIVE, wedding.getActive() ? 1 : 0);
                    break;
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getWedding: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Assembles the request block shared by every outgoing message. Type, device and app are
     * always written; user and wedding are added only when non-empty, so the server sees a missing
     * key rather than an empty object.
     */
    private JSONObject getRequest(String type, Object object) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST_TYPE, type);
            json.put(KEY_REQUEST_DEVICE, getDevice());
            json.put(KEY_REQUEST_APP, getApp(type));

            JSONObject user = getUser(type, object);
            if (user.length() > 0) {
                json.put(KEY_REQUEST_USER, user);
            }

            JSONObject wedding = getWedding(type, object);
            if (wedding.length() > 0) {
                json.put(KEY_REQUEST_WEDDING, wedding);
            }

        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getRequest: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Wraps the request under the request key; used for plain calls that carry no table data, such
     * as login or server_info.
     */
    public JSONObject getQuery(String type, Object object) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REQUEST, getRequest(type, object));
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getQuery: " + exception.getMessage());
        }
        return json;
    }

    /**
     * Builds a fresh User from the response's user object, copying only id_unique, token and
     * email; null values and other keys are skipped, and a bad value logs and moves on to the next
     * key. Returns null only for a null input, so an empty object still yields a User with none of
     * these set.
     */
    private User setUser(JSONObject json) {
        if (json == null) return null;
        User user = new User(context);
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (json.isNull(key)) continue;
            try {
                switch (key) {
                    case KEY_RESPONSE_USER_ID_UNIQUE:
                        user.setIdUnique(json.getString(key));
                        break;
                    case KEY_RESPONSE_USER_TOKEN:
                        user.setToken(json.getString(key));
                        break;
                    case KEY_RESPONSE_USER_EMAIL:
                        user.setEmail(json.getString(key));
                        break;
                }
            } catch (JSONException exception) {
                Helper.logException(exception);
                Log.e("JSONException", "SynchronizeJson -> setUser (" + key + "): " + exception.getMessage());
            }
        }
        return user;
    }

    /**
     * Copies the known response keys into instance fields; keys that are absent leave earlier
     * values in place. It must run before prepareJSON handles rows of the same answer, because the
     * difference it stores drives the time shift there.
     */
    private void setResponse(JSONObject json) {
        if (json == null) return;
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            switch (key) {
                case KEY_RESPONSE_RESULT:
                    result = json.optInt(key);
                    break;
                case KEY_RESPONSE_DEVICE:
                    JSONObject device = json.optJSONObject(key);
                    if (device == null) break;
                    JSONObject time = device.optJSONObject(KEY_RESPONSE_DEVICE_TIME);
                    if (time == null) break;
                    // optLong gives 0 when the key is missing or not a number, which turns the
                    // time shift off.
                    difference = time.optLong(KEY_RESPONSE_DEVICE_TIME_DIFFERENCE);
                    break;
                case KEY_RESPONSE_USER:
                    // A user value that is not an object makes optJSONObject return null, and
                    // setUser then returns null, clearing any earlier user.
                    user = setUser(json.optJSONObject(key));
                    break;
            }
        }
    }

    /**
     * Reads only the response block of a plain answer; if it is absent, setResponse returns at
     * once and result keeps its value, -1 on a fresh instance.
     */
    public void setQuery(JSONObject object) {
        if (object == null) return;
        JSONObject response = object.optJSONObject(KEY_RESPONSE);
        setResponse(response);
    }

    /**
     * Builds the full upload: one array per table keyed by the helper's table name, the request
     * block, and the local image files belonging to the rows being sent. Empty arrays are left
     * out. Each table has its own try, so a JSON error on one table drops only that table from the
     * payload while the others are still sent.
     */
    public Pair<JSONObject, List<Image>> getSynchronize() {
        JSONObject json = new JSONObject();
        List<Image> images = new ArrayList<>();

        // wedding_ids holds the ids of the rows db_wedding.getAll() returns; it scopes most of the
        // arrays below.
        Set<Integer> wedding_ids = BaseClass.getIds(db_wedding.getAll());
        // user_ids is taken from the users db_user returns for wedding_ids, and only those ids are
        // passed when reading the users array.
        Set<Integer> user_ids = BaseClass.getIds(db_user.getAll(wedding_ids));

        try {
            JSONArray array = db_user.getSynchronize(user_ids);
            if (array.length() > 0) {
                json.put(db_user.getTable(), array);
                // Only users, weddings and images rows add upload candidates, each from its own
                // image folder; getImages keeps only files that are current with their row.
                images.addAll(getImages(array, FileUtils.PATH_USER_IMAGE));
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (users): " + exception.getMessage());
        }
        try {
            // Tokens, like notifications further down, are read without any wedding or user ids.
            JSONArray array = db_token.getSynchronize();
            if (array.length() > 0) {
                json.put(db_token.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (tokens): " + exception.getMessage());
        }
        try {
            JSONArray array = db_wedding.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_wedding.getTable(), array);
                images.addAll(getImages(array, FileUtils.PATH_WEDDING_IMAGE));
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (weddings): " + exception.getMessage());
        }
        try {
            JSONArray array = db_event.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_event.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (events): " + exception.getMessage());
        }
        try {
            JSONArray array = db_purchase.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_purchase.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (purchases): " + exception.getMessage());
        }
        try {
            JSONArray array = db_collaborator.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_collaborator.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (collaborators): " + exception.getMessage());
        }
        try {
            JSONArray array = db_conversation.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_conversation.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (conversations): " + exception.getMessage());
        }
        try {
            JSONArray array = db_message.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_message.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (messages): " + exception.getMessage());
        }
        try {
            JSONArray array = db_countdown.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_countdown.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (countdowns): " + exception.getMessage());
        }

        try {
            JSONArray array = db_category.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_category.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (categories): " + exception);
        }

        try {
            JSONArray array = db_task.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_task.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (tasks): " + exception);
        }

        try {
            JSONArray array = db_subtask.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_subtask.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (subtasks): " + exception);
        }

        try {
            JSONArray array = db_cost.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_cost.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (costs): " + exception);
        }

        try {
            JSONArray array = db_payment.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_payment.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (payments): " + exception);
        }

        try {
            JSONArray array = db_group.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_group.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (groups): " + exception);
        }

        try {
            JSONArray array = db_guest.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_guest.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (guests): " + exception);
        }

        try {
            JSONArray array = db_table.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_table.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (tables): " + exception);
        }

        try {
            JSONArray array = db_menu.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_menu.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (menus): " + exception);
        }

        try {
            JSONArray array = db_list.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_list.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (lists): " + exception);
        }

        try {
            JSONArray array = db_attendee.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_attendee.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (attendees): " + exception);
        }

        try {
            JSONArray array = db_vendor.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_vendor.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (vendors): " + exception);
        }

        try {
            JSONArray array = db_record.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_record.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (records): " + exception);
        }

        try {
            JSONArray array = db_image.getSynchronize(wedding_ids);
            if (array.length() > 0) {
                json.put(db_image.getTable(), array);
                images.addAll(getImages(array, FileUtils.PATH_IMAGE));
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (images): " + exception);
        }

        try {
            JSONArray array = db_notification.getSynchronize();
            if (array.length() > 0) {
                json.put(db_notification.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (notifications): " + exception);
        }

        try {
            // The request block goes in last with type synchronize, so it carries the
            // time_synchronize mark and the wedding's id_unique and active flag.
            json.put(KEY_REQUEST, getRequest(TYPE_SYNCHRONIZE, null));
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (request): " + exception);
        }

        // The caller gets the JSON body and the images to upload with it as one Pair.
        return Pair.create(json, images);
    }

    /**
     * Turns one server row into ContentValues for a local table, shifting server times onto the
     * device clock and translating foreign ids. difference is in milliseconds. The table name is
     * used only in the log message.
     */
    private ContentValues prepareJSON(String table, JSONObject json, long difference) {
        ContentValues contentValues = new ContentValues();

        try {
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String string = json.getString(key);
                // isNull is read per key so the date fields and the default branch can store SQL
                // NULL instead of text.
                boolean isNull = json.isNull(key);

                switch (key) {

                    case "date":
                    case "date_read":
                    case "date_start":
                    case "date_end":
                    case "date_purchase":
                    case "date_expiration":
                    case "verification":
                        if (!isNull) {
                            Date date = Helper.getDateFromString(string);
                            if (date != null) { // Time offset, rounded to whole minutes
                                // Example: a difference of 90500 ms is 1.508 minutes, rounded to
                                // 2, so 120000 ms is subtracted; a 29000 ms difference rounds to 0
                                // and leaves the date unchanged.
                                float minutes = difference / 60000.0F;
                                long offset = Math.round(minutes) * 60000L;
                                date = new Date(date.getTime() - offset);
                            }
                            string = Helper.getStringFromDate(date);
                            contentValues.put(key, string);
                        } else {
                            contentValues.put(key, (String) null);
                        }
                        break;
                    case "update":
                        Date date = Helper.getDateFromString(string);
                        if (date != null) { // Time offset
                            // Unlike the date fields, update is shifted by the exact difference,
                            // so 90500 ms subtracts exactly 90500 ms rather than the rounded
                            // 120000.
                            date = new Date(date.getTime() - difference);
                        }
                        string = Helper.getStringFromDate(date);
                        // "update" is a reserved keyword
                        contentValues.put("`" + key + "`", string);
                        break;

                    case "id_user":
                    case "id_collaborator":
                    case "id_wedding":
                    case "id_conversation":
                    case "id_event":
                    case "id_category":
                    case "id_task":
                    case "id_cost":
                    case "id_payment":
                    case "id_group":
                    case "id_guest":
                    case "id_table":
                    case "id_menu":
                    case "id_list":
                        // Foreign keys are passed through db_user.convertForeignerId together with
                        // their column name, and the converted value replaces the server's value
                        // in the row.
                        string = db_user.convertForeignerId(key, string);
                        contentValues.put(key, string);
                        break;
                    case "id_item":
                        // id_item refers to a row whose kind is named by this row's type field,
                        // e.g. type guest gives id_guest for the conversion; a row without type
                        // throws here and ends the loop.
                        String id_item_key = "id_" + json.getString("type");
                        string = db_user.convertForeignerId(id_item_key, string);
                        contentValues.put(key, string);
                        break;
                    default:
                        if (isNull) {
                            contentValues.put(key, (String) null);
                        } else {
                            contentValues.put(key, string);
                        }
                        break;
                }
            }

        } catch (JSONException exception) {
            // Any JSONException stops the loop, so the returned ContentValues holds only the keys
            // handled before the failure.
            Helper.logException(exception);
            Log.e("JSONException", "BaseDatabase -> prepareJSON (" + table + "): " + exception);
        }

        return contentValues;
    }

    /**
     * Chooses which local image files to upload along with the given rows. Rows with fewer than
     * three keys are skipped; any other row must have id_unique, update and active, or it throws
     * and ends the whole call. The file looked up is id_unique plus .jpg in the given folder.
     */
    private List<Image> getImages(JSONArray array, String folder) throws JSONException {
        List<Image> images = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.length() < 3) {
                continue;
            }

            String id_unique = object.getString("id_unique");
            Date update = Helper.getDateFromString(object.getString("update"));
            boolean active = object.getInt("active") > 0;

            // Rows whose update time does not parse, or whose active is 0 or less, never add a
            // file.
            if (update != null && active) {
                String file_name = id_unique + ".jpg";
                File file = FileUtils.getFile(context, folder, file_name);

                if (file.exists()) {
                    Date modified = new Date(file.lastModified());
                    // A file qualifies when the row's update time is no later than one minute
                    // after the file's last change, e.g. update 100000 ms with modified 50000 ms
                    // passes because 100000 <= 110000; a file older than that window is left out.
                    if (update.getTime() <= modified.getTime() + 60000L) {
                        Image image = new Image(context);
                        image.setIdUnique(id_unique);
                        image.setFile(file);
                        images.add(image);
                    }
                }
            }
        }
        return images;
    }

    /**
     * Applies a full sync answer: reads the response block first so difference is set, then writes
     * each table's rows, downloads user and wedding images, refreshes the stored user and wedding,
     * and passes changed messages on for notification. Returns true when any row outside
     * notifications was written as a change; a null input returns false without touching anything.
     */
    public boolean setSynchronize(JSONObject json) {
        if (json == null) return false;

        JSONObject response = json.optJSONObject(KEY_RESPONSE);
        setResponse(response);

        // The insertion order of this LinkedHashMap fixes the write order, whatever order keys
        // arrive in: users and weddings come before tables whose rows carry id_user or id_wedding,
        // and messages follow conversations. Only these names are read from the answer.
        Map<String, JSONArray> tables = new LinkedHashMap<>();
        tables.put("users", null);
        tables.put("tokens", null);
        tables.put("weddings", null);
        tables.put("events", null);
        tables.put("purchases", null);
        tables.put("collaborators", null);
        tables.put("conversations", null);
        tables.put("messages", null);
        tables.put("countdowns", null);
        tables.put("categories", null);
        tables.put("tasks", null);
        tables.put("subtasks", null);
        tables.put("costs", null);
        tables.put("payments", null);
        tables.put("groups", null);
        tables.put("guests", null);
        tables.put("tables", null);
        tables.put("menus", null);
        tables.put("lists", null);
        tables.put("attendees", null);
        tables.put("vendors", null);
        tables.put("records", null);
        tables.put("images", null);
        tables.put("notifications", null);

        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Top-level keys not listed, including response, are skipped; a listed key whose value
            // is not an array logs and stays null, so that table is passed over below.
            if (!tables.containsKey(key)) continue;
            try {
                tables.put(key, json.getJSONArray(key));
            } catch (JSONException exception) {
                Helper.logException(exception);
            }
        }

        boolean updated = false;
        // Messages that came in or changed, for their notifications
        List<String> messages = new ArrayList<>();
        for (Map.Entry<String, JSONArray> table : tables.entrySet()) {
            String table_name = table.getKey();
            JSONArray array = table.getValue();
            // Tables absent from the answer, or sent as empty arrays, write nothing.
            if (array == null || array.length() == 0) continue;
            // The try covers the whole table, so a JSON error on one row skips the rest of that
            // table but not the tables after it.
            try {
                for (int i = 0; i < array.length(); i++) {
                    ContentValues contentValues;
                    JSONObject object;

                    switch (table_name) {
                        case "users":
                        case "tokens":
                        case "weddings":
                        case "events":
                        case "purchases":
                        case "collaborators":
                        case "conversations":
                        case "messages":
                        case "countdowns":
                        case "categories":
                        case "tasks":
                        case "subtasks":
                        case "costs":
                        case "payments":
                        case "groups":
                        case "guests":
                        case "tables":
                        case "menus":
                        case "lists":
                        case "attendees":
                        case "vendors":
                        case "records":
                        case "images":
                        case "notifications":
                            // Every name in the map matches a case, so each element is read as an
                            // object; an element that is not an object throws.
                            object = array.getJSONObject(i);
                            break;
                        default:
                            continue;
                    }
                    // getDifference converts the stored seconds to milliseconds for the time
                    // shift.
                    contentValues = prepareJSON(table_name, object, getDifference());

                    // Every table is written through db_user.setSynchronize with its table name; a
                    // true result counts as a change here.
                    boolean update = db_user.setSynchronize(table_name, contentValues);
                    // Notification rows never make the method report an update.
                    if (update && !table_name.equals("notifications")) {
                        updated = true;
                    }
                    // Only changed message rows are collected, by id_unique, for the notification
                    // call after the loop.
                    if (update && table_name.equals("messages")) {
                        messages.add(contentValues.getAsString("id_unique"));
                    }

                    switch (table_name) {
                        case "users":
                        case "weddings":
                            // For every user or wedding row with an id_unique, changed or not, the
                            // matching .jpg is fetched from the URL FileUtils builds for that
                            // folder into the local file of the same name.
                            String id_unique = contentValues.getAsString("id_unique");
                            if (id_unique != null) {
                                String file_name = id_unique + ".jpg";
                                String folder = table_name.equals("users") ? FileUtils.PATH_USER_IMAGE : FileUtils.PATH_WEDDING_IMAGE;
                                URL url = FileUtils.getUrl(folder, file_name);
                                File file = FileUtils.getFile(context, folder, file_name);
                                SynchronizeRequest.download(url, file);
                            }
                            break;
                    }
                }

            } catch (JSONException exception) {
                Helper.logException(exception);
                Log.e("JSONException", "SynchronizeJson -> setSynchronize (" + table_name + "): " + exception);
            }
        }

        // Runs after all tables are written, so the stored user and wedding are reloaded once; the
        // message list is empty when no message changed.
        Settings.refreshUser(context);
        Settings.refreshWedding(context);
        MessagesActivity.notifyNewMessages(context, messages);

        return updated;
    }

    /**
     * Builds the smaller conversation upload: conversation, message and image rows from their
     * getConversations queries, the image files to send, and a request of type conversations,
     * which carries the time_conversations mark and the wedding's id_unique.
     */
    public Pair<JSONObject, List<Image>> getConversations() {
        JSONObject json = new JSONObject();
        List<Image> images = new ArrayList<>();

        try {
            JSONArray array = db_conversation.getConversations();
            if (array.length() > 0) {
                json.put(db_conversation.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getConversations (conversations): " + exception);
        }
        try {
            JSONArray array = db_message.getConversations();
            if (array.length() > 0) {
                json.put(db_message.getTable(), array);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getConversations (messages): " + exception);
        }
        try {
            JSONArray array = db_image.getConversations();
            if (array.length() > 0) {
                json.put(db_image.getTable(), array);
                images.addAll(getImages(array, FileUtils.PATH_IMAGE));
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getSynchronize (images): " + exception);
        }

        try {
            json.put(KEY_REQUEST, getRequest(TYPE_CONVERSATIONS, null));
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getConversations (request): " + exception);
        }

        return Pair.create(json, images);
    }

    /**
     * The answer has the same shape as a full sync, so it goes through setSynchronize, with its
     * table order, image downloads and message notifications.
     */
    boolean setConversations(JSONObject json) {
        return setSynchronize(json);
    }

    /**
     * Sends the stored purchases that getAllForVerification returns. With no such rows it returns
     * an empty object with no request block, which a caller can test with length() == 0.
     */
    public JSONObject getPurchases() {
        JSONObject json = new JSONObject();

        try {
            JSONArray array = db_purchase.getAllForVerification();
            if (array.length() == 0) return json;
            json.put(db_purchase.getTable(), array);
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getPurchases (purchases): " + exception);
        }

        try {
            // The purchases type has no case in getUser or getWedding, so this request holds only
            // type, device and app.
            json.put(KEY_REQUEST, getRequest(TYPE_PURCHASES, null));
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> getPurchases (request): " + exception);
        }

        return json;
    }

    /**
     * Applies a purchase answer: response fields first, then each row under the top-level
     * purchases key, time-shifted and written through db_purchase, whose result is not used. A
     * JSON error stops the remaining rows.
     */
    public void setPurchases(JSONObject json) {
        if (json == null) return;

        JSONObject response = json.optJSONObject(KEY_RESPONSE);
        setResponse(response);

        JSONArray array = json.optJSONArray(TYPE_PURCHASES);
        if (array == null || array.length() == 0) return;

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ContentValues contentValues = prepareJSON(TYPE_PURCHASES, object, getDifference());
                db_purchase.setSynchronize(TYPE_PURCHASES, contentValues);
            }
        } catch (JSONException exception) {
            Helper.logException(exception);
            Log.e("JSONException", "SynchronizeJson -> setPurchases: " + exception);
        }

        // Runs after the loop even when a JSON error ended it; an answer with no purchase rows
        // returns earlier and skips this refresh.
        Settings.refreshWedding(context);
    }

    /**
     * Meaningful after setQuery, setSynchronize or setPurchases; -1 means no result key has been
     * read yet.
     */
    public int getResult() {
        return result;
    }

    /**
     * Seconds from the server times 1000, e.g. 5 becomes 5000 ms, the unit prepareJSON subtracts
     * from dates.
     */
    private long getDifference() {
        return difference * 1000;
    }

    public User getUser() {
        return user;
    }

    /**
     * Asks the server for the newest app version and this device's ip; a key the answer lacks is
     * left out of the map.
     */
    public static Map<String, Object> getServerInfo(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A separate instance builds the query, and the answer is read here directly instead of
        // through setResponse, so no instance fields are set by this call.
        JSONObject json = SynchronizeRequest.send(new SynchronizeJson(context).getQuery(TYPE_SERVER_INFO, null));
        // A null answer, or one without a response object, yields an empty map; optInt gives 0
        // when version is present but not a number.
        JSONObject response = json != null ? json.optJSONObject(KEY_RESPONSE) : null;
        if (response != null && response.has("version")) {
            map.put("version", response.optInt("version"));
        }
        if (response != null && response.has("ip")) {
            map.put("ip", response.optString("ip"));
        }
        return map;
    }

}
