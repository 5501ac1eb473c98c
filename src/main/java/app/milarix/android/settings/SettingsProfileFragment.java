/*
 * Profile settings screen that mirrors the current User into shared preferences and writes each
 * edit back. onCreate first copies the user's fields into preferences and then inflates the
 * preference XML, so each widget shows those values. It also sets the cropped photo as an icon,
 * attaches email and password validators and shows login or logout items by login state.
 * Afterwards onSharedPreferenceChanged maps each changed key to the matching User setter and saves
 * through UserDatabase; password changes go to the server, and a language change restarts the app.
 * Every key is then passed on to the base fragment.
 */
package app.milarix.android.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.checklist.widget.WidgetChecklist;
import app.milarix.android.helpers.synchronize.Synchronize.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.Validator;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

public class SettingsProfileFragment extends BasePreferenceFragment {
    /**
     * Extras put on the splash intent when a language change restarts the app.
     */
    public static final String SHOW_LANGUAGE_MESSAGE = "show_language_message";
    public static final String SHOW_PROFILE_FRAGMENT = "show_setting_profile_fragment";

    public static final String KEY_SYNCHRONIZE_AUTO = "synchronize_call";
    public static final String KEY_SYNCHRONIZE_TIME_SERVER = "synchronize_time_server";
    public static final String KEY_SYNCHRONIZE_TIME_CLIENT = "synchronize_time_client";

    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_AUTHORIZATION = "authorization";
    public static final String KEY_AUTHORIZATION_LOGIN_PROCESS = "login_process";
    private static final String KEY_AUTHORIZATION_LOGIN = "login";
    private static final String KEY_AUTHORIZATION_LOGOUT = "logout";
    private static final String KEY_USER_PHOTO = "user_photo";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_GENDER = "user_gender";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_PARTNER_NAME = "partner_name";
    private static final String KEY_PARTNER_GENDER = "partner_gender";
    private static final String KEY_PARTNER_EMAIL = "partner_email";

    public static final String KEY_MODE_CHECKLIST = "mode_checklist";
    private static final String KEY_SCREEN = "profile_screen";
    private static final String KEY_OTHER = "profile_other";
    public static final String KEY_MODE_VENDORS = "mode_vendors";
    private static final String KEY_NOTIFICATION_TASKS = "notification_tasks";
    private static final String KEY_NOTIFICATION_PAYMENTS = "notification_payments";

    public static final String KEY_CELLULAR = "cellular";

    private User user;
    private UserDatabase db_user;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // activity comes from the base fragment and must be set by the time super.onCreate
        // returns.
        db_user = new UserDatabase(activity);
        user = Settings.getUser(activity);

        // Seeded before addPreferencesFromResource so the widgets show the user's current values.
        // A null gender is stored as the text "null", and the change handler maps that back to
        // null.
        preferences.edit()
                .putString(KEY_USER_NAME, user.getLocaleName())
                .putString(KEY_USER_GENDER, user.getGender() != null ? user.getGender() : "null")
                .putString(KEY_USER_EMAIL, user.getEmail())
                .putString(KEY_PARTNER_NAME, user.getLocalePartnerName())
                .putString(KEY_PARTNER_GENDER, user.getPartnerGender() != null ? user.getPartnerGender() : "null")
                .putString(KEY_PARTNER_EMAIL, user.getPartnerEmail())
                .putString(KEY_MODE_CHECKLIST, user.getModeChecklist())
                .putString(KEY_MODE_VENDORS, user.getModeVendors())
                .putBoolean(KEY_NOTIFICATION_TASKS, user.getNotificationTasks())
                .putBoolean(KEY_NOTIFICATION_PAYMENTS, user.getNotificationPayments())
                .putString(KEY_LANGUAGE, user.getLanguage())
                .putBoolean(KEY_CELLULAR, user.getCellular())
                .apply();

        addPreferencesFromResource(R.xml.settings_profile);

        Preference photo = findPreference(KEY_USER_PHOTO);
        Bitmap bitmap = Helper.getBitmapFromUri(user.generatePhotoUri(false), null);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap croppedBitmap;
            // Crops the centre square for the icon: for 400x300, x starts at 200 - 150 = 50 and a
            // 300x300 square is taken; tall images are cut vertically the same way.
            if (width >= height) {
                croppedBitmap = Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
            } else {
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width);
            }
            if (croppedBitmap != null) {
                photo.setIcon(new BitmapDrawable(getResources(), croppedBitmap));
            }
        }

        // Returning false rejects the edit, so an invalid address is never stored and
        // onSharedPreferenceChanged isn't called for it.
        Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, newValue) -> {
            if (!Validator.isValidEmail(newValue.toString())) {
                Toast.makeText(getActivity(), R.string.validator_email, Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        };

        EditTextPreference emailPartner = (EditTextPreference) findPreference(KEY_PARTNER_EMAIL);
        emailPartner.setOnPreferenceChangeListener(preferenceChangeListener);

        EditTextPreference email = (EditTextPreference) findPreference(KEY_USER_EMAIL);
        email.setOnPreferenceChangeListener(preferenceChangeListener);
        // An address already saved on the server is read-only here; the KEY_USER_EMAIL handler
        // checks the same condition.
        if (user.isSavedOnServer()) {
            email.setEnabled(false);
        } else {
            email.setEnabled(true);
        }

        // Same rejection rule for passwords: a failed check shows a toast and keeps the edit from
        // being stored.
        Preference.OnPreferenceChangeListener preferenceChangeListenerPassword = (preference, newValue) -> {
            if (!Validator.isValidPassword(newValue.toString(), true)) {
                Toast.makeText(getActivity(), R.string.validator_password, Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        };
        EditTextPreference password = (EditTextPreference) findPreference(KEY_USER_PASSWORD);
        password.setOnPreferenceChangeListener(preferenceChangeListenerPassword);

        PreferenceScreen profileScreen = (PreferenceScreen) findPreference(KEY_SCREEN);
        PreferenceCategory authorization = (PreferenceCategory) findPreference(KEY_AUTHORIZATION);
        PreferenceCategory other = (PreferenceCategory) findPreference(KEY_OTHER);

        Preference authorizationPassword = authorization.findPreference(KEY_USER_PASSWORD);
        Preference authorizationLogIn = authorization.findPreference(KEY_AUTHORIZATION_LOGIN);
        Preference authorizationLogOut = authorization.findPreference(KEY_AUTHORIZATION_LOGOUT);
        // Logged-in users see password and logout plus the "other" category, while everyone else
        // sees only login. All items are looked up before any removal, so either state can re-add
        // them.
        if (user.isLogIn()) {
            authorization.removePreference(authorizationLogIn);
            authorization.addPreference(authorizationPassword);
            authorization.addPreference(authorizationLogOut);
            profileScreen.addPreference(other);
        } else {
            authorization.removePreference(authorizationPassword);
            authorization.removePreference(authorizationLogOut);
            authorization.addPreference(authorizationLogIn);
            profileScreen.removePreference(other);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case KEY_USER_NAME: {
                String name = sharedPreferences.getString(key, null);
                if (name != null) {
                    name = name.trim();
                }
                // Saves when the stored name is empty or differs from the trimmed value; an equal
                // name skips the write.
                if (TextUtils.isEmpty(user.getLocaleName()) || !user.getLocaleName().equals(name)) {
                    user.setName(name);
                    db_user.update(user);
                }
                break;
            }
            case KEY_USER_GENDER: {
                String gender = sharedPreferences.getString(key, null);
                // Turns the "null" placeholder written in onCreate back into no gender.
                user.setGender("null".equals(gender) ? null : gender);
                db_user.update(user);
                break;
            }
            case KEY_USER_EMAIL: {
                String email = sharedPreferences.getString(key, null);
                if (email != null) {
                    email = email.trim();
                }
                // Blank addresses and users already saved on the server are ignored, so the
                // preference may hold text the User doesn't.
                if (!TextUtils.isEmpty(email) && !user.isSavedOnServer()) {
                    user.setEmail(email);
                    db_user.update(user);
                }
                break;
            }
            case KEY_USER_PASSWORD: {
                String password = sharedPreferences.getString(key, null);
                if (password != null) {
                    password = password.trim();
                }
                // A blank password does nothing, and this check also ends the pass if the key's
                // removal below is reported back here with a null value.
                if (TextUtils.isEmpty(password)) {
                    break;
                }

                // A separate User carrying only the new password is sent; the local user takes the
                // password and returned token only after the server returns a User.
                User changeUser = new User(activity);
                changeUser.setPassword(password);
                String finalPassword = password;
                Callback callback = result -> {
                    if (result instanceof User) {
                        user.setToken(((User) result).getToken());
                        user.setPassword(finalPassword);
                        db_user.update(user);

                        if (activity != null && !activity.isFinishing()) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.dialog_title_success)
                                    .setMessage(R.string.settings_user_password_update)
                                    .show();
                        }
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.dialog_title_error)
                                    .setMessage(R.string.synchronize_error_connection)
                                    .show();
                        }
                    }
                };
                new Synchronize(activity).changePassword(changeUser, callback);

                // Removed at once, before the server answers, so the typed password doesn't stay
                // in preferences; the User record receives it only on success.
                preferences.edit().remove(key).apply();
                break;
            }
            case KEY_PARTNER_NAME: {
                String name = sharedPreferences.getString(key, null);
                if (name != null) {
                    name = name.trim();
                }
                if (TextUtils.isEmpty(user.getLocalePartnerName()) || !user.getLocalePartnerName().equals(name)) {
                    user.setPartnerName(name);
                    db_user.update(user);
                }
                break;
            }
            case KEY_PARTNER_GENDER: {
                String gender = sharedPreferences.getString(key, null);
                user.setPartnerGender("null".equals(gender) ? null : gender);
                db_user.update(user);
                break;
            }
            case KEY_PARTNER_EMAIL: {
                String email = sharedPreferences.getString(key, null);
                if (email != null) {
                    email = email.trim();
                }
                // Unlike the user's own email, the partner's is saved even when blank or null.
                user.setPartnerEmail(email);
                db_user.update(user);
                break;
            }

            case KEY_MODE_CHECKLIST: {
                // Fallbacks when the key is missing: "timeline" here, "alphabet" for vendors, and
                // true for the notification and cellular switches.
                user.setModeChecklist(sharedPreferences.getString(key, "timeline"));
                db_user.update(user);

                //refresh widget checklist, when mode is changed
                WidgetChecklist.refreshWidgetsFromActivity(activity);
                break;
            }
            case KEY_MODE_VENDORS: {
                user.setModeVendors(sharedPreferences.getString(key, "alphabet"));
                db_user.update(user);
                break;
            }
            case KEY_NOTIFICATION_TASKS: {
                user.setNotificationTasks(sharedPreferences.getBoolean(key, true));
                db_user.update(user);
                break;
            }
            case KEY_NOTIFICATION_PAYMENTS: {
                user.setNotificationPayments(sharedPreferences.getBoolean(key, true));
                db_user.update(user);
                break;
            }
            case KEY_LANGUAGE: {
                // Read before saving, so the comparison below sees the language in effect now.
                String currentLanguage = Language.getCurrentLanguage(activity);
                user.setLanguage(sharedPreferences.getString(key, null));
                db_user.update(user);

                String userLanguage = user.getLanguage();
                // A null choice means the system language; if the effective language is unchanged,
                // the value is only saved and nothing restarts.
                if ((userLanguage != null ? userLanguage : Language.getSystemLanguage()).equals(currentLanguage)) {
                    break;
                }
                Helper.setAnalyticsEvent(activity, "button_click", "language");
                if (activity != null) {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("checklist_widget_refresh", true);
                    intent.putExtra("countdown_widget_refresh", true);
                    intent.putExtra(SHOW_LANGUAGE_MESSAGE, true);
                    intent.putExtra(SHOW_PROFILE_FRAGMENT, true);
                    startActivity(intent);
                    // Ends the process right after queuing the splash launch, so the app comes
                    // back up fresh with the new language.
                    System.exit(0); // app restart
                }
                break;
            }
            case KEY_CELLULAR: {
                user.setCellular(sharedPreferences.getBoolean(key, true));
                db_user.update(user);
                break;
            }
        }
        // Runs for every key, including the password and language cases, whose early breaks only
        // leave the switch.
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
