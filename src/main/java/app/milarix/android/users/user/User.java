/*
 * Holds one user's row in memory: the account, the login and social ids, the partner's details,
 * the per-screen display modes and the notification switches. Static helpers store and read which
 * user is current through the BaseClass current-id helpers. They also build photo URIs by loading
 * a user by _id through UserDatabase. Login state comes only from the token, and being known to
 * the server comes from the token or the password. getDefaultValues feeds localized names, with
 * string resources as fallback, into a new wedding's data.
 */
package app.milarix.android.users.user;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.HashMap;
import java.util.Map;

/**
 * A user of this device (row of "users"): the newlywed's and partner's names, the account and the
 * per-user settings. value is transient (e.g. a new password on its way to the server).
 */
public class User extends BaseClass {

    /**
     * The key passed to the BaseClass current-id helpers. getCurrentId and setCurrentId see each
     * other's value only because both use it.
     */
    private static final String KEY_CURRENT_ID = "current_user";

    private String name;
    private String gender;
    private String email;
    private String password;
    private String token;
    private String id_google;
    private String id_apple;
    private String id_facebook;
    private String partner_name;
    private String partner_gender;
    private String partner_email;
    private String mode_checklist;
    private String mode_guests;
    private String mode_vendors;
    private String mode_schedule;
    private String language;
    /**
     * The notification switches and cellular start as true, so a new user saved without touching
     * them is stored with all of them on. UserDatabase.getItemByCursor overwrites them with the
     * row's values.
     */
    private boolean notification_messages = true;
    private boolean notification_tasks = true;
    private boolean notification_payments = true;
    private boolean cellular = true;
    /**
     * value has no column in UserDatabase.getValues or getItemByCursor, so it is not kept once the
     * user is saved and loaded again.
     */
    private String value;

    public User(Context context) {
        super(context);
    }

    public static Integer getCurrentId(Context context) {
        return getCurrentId(context, KEY_CURRENT_ID);
    }

    public static void setCurrentId(Context context, Integer id) {
        setCurrentId(context, KEY_CURRENT_ID, id);
    }

    public static Uri generatePhotoUri(Context context, int id, boolean temp) {
        // Looks the user up by _id only. If no row has that id, the result is null rather than a
        // URI, so callers must handle null.
        User user = new UserDatabase(context).getOne(id, null, null);
        return user != null ? user.generatePhotoUri(temp) : null;
    }

    /**
     * The photo file (filesDir/user/<id_unique>.jpg); with temp, a new file in the temp folder.
     */
    public Uri generatePhotoUri(boolean temp) {
        return FileUtils.getUri(temp ? FileUtils.getFile(context) : FileUtils.getFile(context, this));
    }

    /**
     * This user's collaborator row in the current wedding; null for its owner.
     */
    public Collaborator getCollaborator() {
        Integer idWedding = Wedding.getCurrentId(context);
        // An unsaved user has no _id to match, and without a current wedding there is nothing to
        // look in. Both cases return null before the database is queried.
        if (idWedding == null || !isSaved()) return null;
        return new CollaboratorDatabase(context).getOne(null, idWedding, getId());
    }

    public boolean isLogIn() {
        // Both null and "" count as logged out. removeToken therefore brings the user back to
        // logged out.
        return !TextUtils.isEmpty(token);
    }

    public boolean isSavedOnServer() {
        // A user with a stored password but no token still counts as saved on the server while
        // logged out.
        return isLogIn() || !TextUtils.isEmpty(password);
    }

    /**
     * Names used for the default data of a new wedding: "user" and "partner".
     */
    public Map<String, String> getDefaultValues() {
        Map<String, String> values = new HashMap<>();
        // Both keys are always put. Each passes its default resource as the fallback for the
        // localized name, so a user with no names still yields the default texts.
        values.put("user", getLocaleName(R.string.user_name_default));
        values.put("partner", getLocalePartnerName(R.string.partner_name_default));
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocaleName() {
        // getName returns the raw column value, and this getter passes it through
        // BaseClass.getLocaleValue.
        return getLocaleValue(name);
    }

    public String getLocaleName(int defaultRes) {
        // defaultRes is the string resource handed to getStringWithDefault together with the
        // localized name.
        return getStringWithDefault(getLocaleName(), defaultRes);
    }

    public String getPartnerName() {
        return partner_name;
    }

    public void setPartnerName(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getLocalePartnerName() {
        return getLocaleValue(partner_name);
    }

    public String getLocalePartnerName(int defaultRes) {
        return getStringWithDefault(getLocalePartnerName(), defaultRes);
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPartnerGender() {
        return partner_gender;
    }

    public void setPartnerGender(String partner_gender) {
        this.partner_gender = partner_gender;
    }

    public String getPartnerEmail() {
        return partner_email;
    }

    public void setPartnerEmail(String partner_email) {
        this.partner_email = partner_email;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail(int defaultRes) {
        // Same fallback pattern as getLocaleName(int), but applied to the raw email.
        return getStringWithDefault(email, defaultRes);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void removeToken() {
        // Only the in-memory token is cleared, and isLogIn turns false at once. The row keeps the
        // old token until the user goes through UserDatabase.update.
        this.token = null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIdFacebook() {
        return id_facebook;
    }

    public void setIdFacebook(String id_facebook) {
        this.id_facebook = id_facebook;
    }

    public void removeIdFacebook() {
        // After this, connectedFacebook returns false.
        this.id_facebook = null;
    }

    public String getIdGoogle() {
        return id_google;
    }

    public void setIdGoogle(String id_google) {
        this.id_google = id_google;
    }

    public String getIdApple() {
        return id_apple;
    }

    public void setIdApple(String id_apple) {
        this.id_apple = id_apple;
    }

    public boolean connectedGoogle() {
        // The connected checks test for a non-empty id, so an empty string counts as not
        // connected.
        return !TextUtils.isEmpty(id_google);
    }

    public boolean connectedApple() {
        return !TextUtils.isEmpty(id_apple);
    }

    public boolean connectedFacebook() {
        return !TextUtils.isEmpty(id_facebook);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getModeChecklist() {
        return mode_checklist;
    }

    public void setModeChecklist(String mode_checklist) {
        this.mode_checklist = mode_checklist;
    }

    public String getModeGuests() {
        return mode_guests;
    }

    public void setModeGuests(String mode_guests) {
        this.mode_guests = mode_guests;
    }

    public String getModeVendors() {
        // VendorsActivity compares this value with "alphabet". Any other value, null included,
        // shows the by-category page.
        return mode_vendors;
    }

    public void setModeVendors(String mode_vendors) {
        this.mode_vendors = mode_vendors;
    }

    public String getModeSchedule() {
        return mode_schedule;
    }

    public void setModeSchedule(String mode_schedule) {
        this.mode_schedule = mode_schedule;
    }

    public boolean getNotificationMessages() {
        return notification_messages;
    }

    public void setNotificationMessages(boolean notification_messages) {
        this.notification_messages = notification_messages;
    }

    public boolean getNotificationTasks() {
        return notification_tasks;
    }

    public void setNotificationTasks(boolean notification_tasks) {
        this.notification_tasks = notification_tasks;
    }

    public boolean getNotificationPayments() {
        return notification_payments;
    }

    public void setNotificationPayments(boolean notification_payments) {
        this.notification_payments = notification_payments;
    }

    public boolean getCellular() {
        // cellular is stored and read like the notification switches, as a boolean column read
        // back with getInt > 0.
        return cellular;
    }

    public void setCellular(boolean cellular) {
        this.cellular = cellular;
    }
}
