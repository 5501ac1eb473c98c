/*
 * Static helpers and constants shared across the app: preference keys, intent extras, request
 * codes and free-tier limits, plus date parsing and formatting, id and password generation,
 * keyboard handling, email, camera and gallery intents, network checks, clock-change tracking, and
 * reporting to Firebase, Crashlytics, AppMetrika and Facebook app events. Date helpers all go
 * through per-thread SimpleDateFormat holders, and each call resets the holder's time zone before
 * use. The static block must build FORMAT_MAIN before DEFAULT_DATE is parsed, because the
 * one-argument getDateFromString reads it. Mutable shared state is limited to the touch position
 * used by the keyboard listener and values kept in the default shared preferences.
 */
package app.milarix.android.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseApplication;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.helpers.diagram.Diagram;
import app.milarix.android.helpers.diagram.LineDiagram;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no per-instance state, so callers use it only through
 * the class name.
 */
@SuppressWarnings({"WeakerAccess", "deprecation", "unused"})
public final class Helper {

    // Raw Y of the last ACTION_DOWN seen by any listener installed by hideKeyboardWhenLostFocus;
    // one field serves every view, so a press and release on different views are compared with
    // each other.
    private static float position;

    public static final ViewGroup nullGroup = null;

    public static final String APP_SYSTEM = "android";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_CONTENT = "https://app.example/content/";
    public static final String APP_API = "https://app.example/api/";

    public static final String APPMETRIKA_KEY = "YOUR_APPMETRIKA_KEY";

    public static final String ADMOB_BANNER = "YOUR_ADMOB_BANNER_ID";
    public static final String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";

    // Shared marker for "no value": sendEmail uses the same -1 to mean start without a result, and
    // getDateDifferenceInDays returns -1 when a date is missing.
    public static final int VALUE_DEFAULT = -1;

    // Free-tier ceilings per kind of record; all are plain counts, and only LIMITS_IMAGES lacks
    // the FREE_ prefix.
    public static final int FREE_LIMITS_GUESTS = 20;
    public static final int FREE_LIMITS_TASKS = 20;
    public static final int FREE_LIMITS_SUBTASKS = 2;
    public static final int FREE_LIMITS_VENDORS = 5;
    public static final int FREE_LIMITS_COMPANIONS = 2;
    public static final int FREE_LIMITS_COSTS = 15;
    public static final int FREE_LIMITS_PAYMENTS = 2;
    public static final int FREE_LIMITS_LISTS = 5;
    public static final int FREE_LIMITS_TABLES = 5;
    public static final int FREE_LIMITS_MENUS = 5;
    public static final int FREE_LIMITS_RECORDS = 20;
    public static final int LIMITS_IMAGES = 10;

    // Request codes for activity results; they must stay distinct, since a result handler can tell
    // the source apart only by this number.
    public static final int RESULT_EVENT = 1;
    public static final int RESULT_CATEGORY = 2;
    public static final int RESULT_GUEST = 3;
    public static final int RESULT_TABLE = 4;
    public static final int RESULT_GROUP = 5;
    public static final int RESULT_MENU = 6;
    public static final int RESULT_LIST = 7;
    public static final int RESULT_CONTACT = 8;
    public static final int RESULT_CAMERA = 9;
    public static final int RESULT_GALLERY = 10;
    public static final int RESULT_MUSIC = 11;

    // Twelve-hour pattern; getTimeAsLocale pairs it with the user's locale, not en-US, so the
    // AM/PM marker follows the app language.
    private static final String FORMAT_TIME_12 = "h:mm a";
    // Each holder gives every thread its own SimpleDateFormat, because one instance is not safe to
    // share between threads; all are built with the en-US locale so digits and field order stay
    // the same whatever the device language.
    public static final ThreadLocal<SimpleDateFormat> FORMAT_MAIN;
    public static final ThreadLocal<SimpleDateFormat> FORMAT_DATE_MAIN;
    public static final ThreadLocal<SimpleDateFormat> FORMAT_DATE_MONTH;
    public static final ThreadLocal<SimpleDateFormat> FORMAT_DATE_YEAR;
    public static final ThreadLocal<SimpleDateFormat> FORMAT_TIME_MAIN;
    private static final ThreadLocal<SimpleDateFormat> FORMAT_TIME_24;

    // Parsed once at class load in the device's default time zone, so its millisecond value
    // depends on the zone in force when the class first loads.
    public static final Date DEFAULT_DATE;

    static {
        // Order matters: FORMAT_MAIN is assigned here before DEFAULT_DATE is parsed below;
        // swapping these would make getDateFromString read an unassigned holder.
        FORMAT_MAIN = getSimpleDateFormatDefault("yyyy-MM-dd HH:mm:ss");
        FORMAT_DATE_MAIN = getSimpleDateFormatDefault("yyyy-MM-dd");
        FORMAT_DATE_MONTH = getSimpleDateFormatDefault("yyyy-MM");
        FORMAT_DATE_YEAR = getSimpleDateFormatDefault("yyyy");
        FORMAT_TIME_MAIN = getSimpleDateFormatDefault("HH:mm");
        FORMAT_TIME_24 = getSimpleDateFormatDefault("HH:mm");
        DEFAULT_DATE = getDateFromString("1970-01-01 12:00:00");
    }

    // Preference keys below: changing a string makes values already stored under the old key
    // unreachable, e.g. the launch count read by setAnalyticsProperties would drop back to 0.
    public static final String START_ACTIVITY = "start_activity";

    public static final String KEY_PAGE_NUMBER = "page_number";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUES = "values";
    public static final String KEY_ENTRIES = "entries";
    public static final String KEY_AUTHORIZATION_LOGIN = "authorization_login";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_BOOT_TIME_DIFFERENCE = "boot_time_difference";
    public static final String KEY_BOOT_TIME_DIFFERENCE_TIME_ZONE = "boot_time_difference_time_zone";
    public static final String KEY_RATE_CLICK = "user_rated";
    public static final String KEY_PREMIUM_OFFER_TYPE = "premium_offer_type";
    public static final String KEY_PREMIUM_OFFER_TIME = "premium_offer_time";

    public static final String TOOLTIP_LIST = "tooltip_list";
    public static final String TOOLTIP_COLLABORATOR = "tooltip_collaborator";

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_GROUP = "extra_group";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_VALUE = "extra_value";
    public static final String EXTRA_PASSWORD = "extra_password";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_TEXT = "extra_search";

    public static final String ANALYTICS_KEY_AUTHORIZATION = "authorization";
    public static final String ANALYTICS_KEY_START = "start";
    public static final String ANALYTICS_KEY_WEDDING = "wedding";
    public static final String ANALYTICS_KEY_APP = "app";
    public static final String ANALYTICS_KEY_DIALOG = "dialog";
    public static final String ANALYTICS_KEY_ACCOUNT = "account";
    public static final String ANALYTICS_KEY_CHAT = "chat";
    public static final String ANALYTICS_KEY_RECOMMEND = "recommend";
    public static final String ANALYTICS_KEY_FEEDBACK = "feedback";
    public static final String ANALYTICS_KEY_RATE = "rate";
    public static final String ANALYTICS_KEY_SYNCHRONIZE = "synchronize";
    public static final String ANALYTICS_KEY_PURCHASE = "purchase";
    public static final String ANALYTICS_KEY_PREMIUM = "premium";
    public static final String ANALYTICS_EVENT_ACTIVITY = "activity";
    public static final String ANALYTICS_EVENT_DIALOG = "dialog";
    public static final String ANALYTICS_EVENT_ALERT = "alert";
    public static final String ANALYTICS_EVENT_PREMIUM = "premium";
    public static final String ANALYTICS_EVENT_BUTTON = "button";
    public static final String ANALYTICS_VALUE_LOGOUT = "logout";
    public static final String ANALYTICS_VALUE_DELETE = "delete";
    public static final String ANALYTICS_VALUE_PASSWORD = "password";
    public static final String ANALYTICS_VALUE_LOGIN = "login";
    public static final String ANALYTICS_VALUE_START = "start";
    public static final String ANALYTICS_VALUE_SIGNUP = "signup";
    public static final String ANALYTICS_VALUE_SKIP = "skip";
    public static final String ANALYTICS_VALUE_CREATE = "create";
    public static final String ANALYTICS_VALUE_JOIN = "join";
    public static final String ANALYTICS_VALUE_LANGUAGE = "language";
    public static final String ANALYTICS_VALUE_STOP = "stop";
    public static final String ANALYTICS_VALUE_RATE = "rate";
    public static final String ANALYTICS_VALUE_NORMAL = "rate_normal";
    public static final String ANALYTICS_VALUE_BAD = "rate_bad";
    public static final String ANALYTICS_VALUE_GOOD = "rate_good";
    public static final String ANALYTICS_VALUE_ALERT = "alert";
    public static final String ANALYTICS_VALUE_CLOSE = "close";
    public static final String ANALYTICS_VALUE_CONGRATULATION = "congratulation";
    public static final String ANALYTICS_VALUE_FACEBOOK = "facebook";
    public static final String ANALYTICS_VALUE_GOOGLE = "google";
    public static final String ANALYTICS_VALUE_QR = "qr";
    public static final String ANALYTICS_VALUE_PAYWALL = "paywall";
    public static final String ANALYTICS_VALUE_RESTORE = "restore";
    public static final String ANALYTICS_VALUE_UPGRADE = "upgrade";
    public static final String ANALYTICS_VALUE_SETTINGS = "settings";
    public static final String ANALYTICS_VALUE_NAVIGATION = "navigation";
    public static final String ANALYTICS_VALUE_MENU = "menu";
    public static final String ANALYTICS_VALUE_RECOMMEND = "recommend";

    // Sixteen colour strings; getColor reduces any index modulo this length, so the array can grow
    // or shrink without changing callers.
    private static final String[] colors = new String[]{
            "#FF5722", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
            "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800"
    };

    // The returned holder creates its SimpleDateFormat lazily, on a thread's first get(), with the
    // captured pattern and locale.
    private static ThreadLocal<SimpleDateFormat> getSimpleDateFormat(final String pattern, final Locale locale) {
        return new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, locale);
            }
        };
    }

    private static ThreadLocal<SimpleDateFormat> getSimpleDateFormatDefault(final String pattern) {
        return getSimpleDateFormat(pattern, new Locale("en", "US"));
    }

    // Uses the device locale as it is when a thread first calls get(); a later locale change does
    // not affect a formatter already created on that thread.
    public static ThreadLocal<SimpleDateFormat> getSimpleDateFormatLocale(final String pattern) {
        return getSimpleDateFormat(pattern, Locale.getDefault());
    }

    // Reads the platform's per-device ANDROID_ID setting through the content resolver.
    public static String getDeviceId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    // Random (version 4) UUID in its 36-character text form, forced to lower case.
    public static String generateUUID() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    // Deterministic name-based UUID: the same input always yields the same id. The MD5 digest is
    // stamped as version 3 and IETF variant; if hashing fails or gives other than 16 bytes, a
    // random UUID is returned instead.
    public static String generateUUID(String string) {
        byte[] hash = Encryption.md5(string);
        if (hash == null || hash.length != 16) {
            return generateUUID();
        } else {
            // Keep the low nibble of byte 6 and set the high nibble to 3, the version field.
            hash[6] &= 0x0f;
            hash[6] |= 0x30;
            // Keep the low six bits of byte 8 and set the top two to binary 10, the variant field.
            hash[8] &= 0x3f;
            hash[8] |= 0x80;
            long msb = 0;
            long lsb = 0;
            // Pack bytes 0 to 7, big-endian, into the high long and bytes 8 to 15 into the low
            // long; masking with 0xff stops a negative byte from sign-extending over the bits
            // already shifted in.
            for (int i = 0; i < 8; i++)
                msb = (msb << 8) | (hash[i] & 0xff);
            for (int i = 8; i < 16; i++)
                lsb = (lsb << 8) | (hash[i] & 0xff);

            return new UUID(msb, lsb).toString().toLowerCase();
        }
    }

    // Ten characters, each drawn independently with SecureRandom from a 60-character alphabet: 25
    // lower-case letters without l, 25 upper-case letters without I, and 10 digits.
    public static String generatePassword() {
        Random rnd = new SecureRandom();
        String range = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder result = new StringBuilder();
        while (result.length() < 10)
            result.append(range.charAt(rnd.nextInt(range.length())));

        return result.toString();
    }

    // A null or non-numeric string makes Integer.parseInt throw NumberFormatException, so both
    // return defaultValue; "12" gives 12, "12a" the default.
    public static Integer parseInteger(String value, Integer defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // A null value throws on toString, and that is the case turned into defaultValue.
    public static String parseString(Integer value, String defaultValue) {
        try {
            return value.toString();
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    // A comma becomes the decimal point first, so "3,5" parses as 3.5; "1,234.5" becomes
    // "1.234.5", fails, and gives the default.
    public static Double parseDouble(String value, Double defaultValue) {
        if (value != null) {
            value = value.replace(',', '.');
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    // Returns the asset's text, decrypted with Encryption.decrypt when asked, or null when the
    // asset could not be opened. readLine strips line endings, so lines are joined with no
    // separator between them.
    public static String readFromAssets(Context context, String path, boolean decryption) {
        BufferedReader in = null;
        StringBuilder builder = null;
        try {
            InputStream inputStream = context.getAssets().open(path);
            in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            builder = new StringBuilder();
            while ((line = in.readLine()) != null)
                builder.append(line);
        } catch (IOException e) {
            // If reading fails after the builder exists, the text read so far is still returned
            // below, not null.
            logException(e);
            Log.e("IOException", "Helper -> readFromAssets (read): " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("IOException", "Helper -> readFromAssets (close): " + e.getMessage());
                }
            }
        }

        if (builder != null)
            return decryption ? Encryption.decrypt(builder.toString()) : builder.toString();
        else
            return null;
    }

    // For each listed asset, reads the plain text and hands it to Encryption.encryptToFile under
    // the same folder and file name.
    public static void encryptionAssets(Context context) {
        // This local File is a plain path and name pair; inside this method it hides java.io.File.
        final class File {

            private final String path;
            private final String name;

            File(String path, String name) {
                this.path = path;
                this.name = name;
            }

            private String getPath() {
                return path;
            }

            private String getName() {
                return name;
            }

        }

        // Adding an upgrade script means adding an entry here with its folder and number, or it is
        // not written out.
        List<File> files = new ArrayList<>(Arrays.asList(
                //Files from assets to encryption (1.sql, 2.sql, 3.sql and so on).
                new File("database/upgrade", "1.sql"),
                new File("database/upgrade", "2.sql"),
                new File("database/upgrade", "3.sql"),
                new File("database/upgrade", "4.sql"),
                new File("database/upgrade", "5.sql"),
                new File("database/upgrade", "6.sql"),
                new File("database/upgrade", "7.sql"),
                new File("database", "create.sql"),
                new File("database", "initial.sql"),
                new File("database", "test.sql")));

        for (File file : files) {
            // Read with decryption off, since these assets are the plain source.
            String data = readFromAssets(context, file.getPath() + "/" + file.getName(), false);
            Encryption.encryptToFile(context, data, file.getPath(), file.getName());
        }
    }

    // Returns null for a null string or text that does not match the pattern; a parse failure is
    // also logged. The time zone is set on the thread's shared formatter before each parse, so a
    // zone set by an earlier call cannot leak into this one.
    public static Date getDateFromString(String date, ThreadLocal<SimpleDateFormat> dateFormat, TimeZone timeZone) {
        if (date == null)
            return null;
        try {
            SimpleDateFormat sdf = dateFormat.get();
            if (sdf != null) {
                sdf.setTimeZone(timeZone);
                return sdf.parse(date);
            }
        } catch (ParseException e) {
            logException(e);
            Log.e("ParseException", "Helper -> getDateFromString: " + e.getMessage());
        }
        return null;
    }

    // Parses in the device's current default time zone.
    public static Date getDateFromString(String date, ThreadLocal<SimpleDateFormat> dateFormat) {
        return getDateFromString(date, dateFormat, TimeZone.getDefault());
    }

    // Expects "yyyy-MM-dd HH:mm:ss", e.g. "1970-01-01 12:00:00".
    public static Date getDateFromString(String date) {
        return getDateFromString(date, FORMAT_MAIN);
    }

    // Uses the user's system date format; a null date gives null.
    public static String getDateAsLocale(Context context, Date date) {
        Format dateFormat = DateFormat.getDateFormat(context);
        return date != null ? dateFormat.format(date) : null;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    // In 24-hour mode uses the shared "HH:mm" holder; otherwise builds a new holder per call with
    // the "h:mm a" pattern and the app locale, so 14:05 shows as "2:05 PM" in English.
    public static String getTimeAsLocale(Context context, Date time) {
        if (is24HourFormat(context))
            return getStringFromDate(time, FORMAT_TIME_24);
        else
            return getStringFromDate(time, getSimpleDateFormat(FORMAT_TIME_12, Language.getLocale(context)));
    }

    // Mirror of getDateFromString: null date gives null, and the zone is reset on the thread's
    // formatter before each format.
    public static String getStringFromDate(Date date, ThreadLocal<SimpleDateFormat> dateFormat, TimeZone timeZone) {
        if (date == null)
            return null;
        SimpleDateFormat sdf = dateFormat.get();
        if (sdf != null) {
            sdf.setTimeZone(timeZone);
            return sdf.format(date);
        }
        return null;
    }

    public static String getStringFromDate(Date date, ThreadLocal<SimpleDateFormat> dateFormat) {
        return getStringFromDate(date, dateFormat, TimeZone.getDefault());
    }

    public static String getStringFromDate(Date date) {
        return getStringFromDate(date, FORMAT_MAIN);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    // Midnight at the start of today in the default time zone, e.g. 15:42:10.250 becomes
    // 00:00:00.000 of the same day.
    public static Date getCurrentDateWithoutTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getCurrentDate());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // The first install time is capped at now, so a device clock set earlier than the install
    // cannot give a future date; returns null if the package cannot be found.
    public static Date getInstallDate(Context context) {
        try {
            // GET_PERMISSIONS is not needed for firstInstallTime; any flags would return it.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return getSmallestDate(new Date(packageInfo.firstInstallTime), getCurrentDate());

        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
            Log.e("NameNotFoundException", "Helper -> getInstallDate: " + e.getMessage());
            return null;
        }
    }

    // Walks the view tree from view down and installs a touch listener that clears focus and hides
    // the keyboard on a tap. Text inputs, the password visibility toggle and, unless
    // forceTouchListener is true, the toolbar save button get no listener. setOnTouchListener
    // replaces any listener a view already had.
    public static void hideKeyboardWhenLostFocus(final Activity activity, final View view, final boolean forceTouchListener) {
        //Set up touch listener for non-text box views to hide keyboard.
        int viewId = view.getId();
        if (!(view instanceof TextInputEditText) && (forceTouchListener || viewId != R.id.toolbar_save) && viewId != R.id.authorization_edit_password_visibility) {
            view.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Record where the press started so the release can tell a tap from a
                        // scroll.
                        position = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float currentPosition = event.getRawY();
                        // A tap is a release within 10 pixels of the press: press at 500 and
                        // release at 507 hides the keyboard, release at 515 counts as a scroll and
                        // does nothing.
                        if (position < currentPosition + 10 && position > currentPosition - 10) {
                            View focusView = view.getRootView().findFocus();
                            if (focusView != null)
                                focusView.clearFocus();
                            hideKeyboard(activity, v);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so clicks and scrolling on the view
                // still work.
                return false;
            });
        }

        // Recursion happens whether or not this view got a listener, so children of a skipped
        // group are still handled.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardWhenLostFocus(activity, innerView, forceTouchListener);
            }
        }
    }

    public static void hideKeyboardWhenLostFocus(final Activity activity, final View view) {
        hideKeyboardWhenLostFocus(activity, view, false);
    }

    // Focus is requested before showSoftInput, since the input method attaches to the focused
    // view; a null activity makes this a no-op.
    public static void showKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                view.requestFocus();
                inputMethodManager.showSoftInput(view, 0);
            }
        }
    }

    // activity is not checked for null here, unlike in showKeyboard; a null view does nothing.
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            view.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Plain list membership, compared with equals.
    public static boolean checkValues(List<String> values, String value) {
        return values.contains(value);
    }

    // Formats with the country of the default locale; an empty input gives defaultValue, and if
    // formatting yields nothing the raw number is returned.
    public static String formatPhoneNumber(String number, String defaultValue) {
        if (TextUtils.isEmpty(number))
            return defaultValue;
        String formattedNumber = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        if (TextUtils.isEmpty(formattedNumber))
            formattedNumber = number;
        return formattedNumber;
    }

    // Index is folded into 0 to 15 with abs and modulo, e.g. 17 gives entry 1 and -3 gives entry
    // 3, so the same index always maps to the same colour.
    public static int getColor(int index) {
        return Color.parseColor(colors[Math.abs(index) % colors.length]);
    }

    // Picks a random index in range, so the modulo in getColor(int) leaves it unchanged.
    public static int getColor() {
        return getColor(new Random().nextInt(colors.length));
    }

    public static int getRandomColor() {
        return getColor();
    }

    /**
     * Samsung's Android 5.0/5.1 builds crash in the themed date and time picker dialogs.
     */
    public static boolean isBrokenSamsungDevice() {
        return "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    // Toast.getView may return null for plain text toasts on newer platform versions; then the
    // toast is shown with default styling. When a view exists, it is assumed to contain the
    // standard message TextView.
    public static void showToast(Context context, @StringRes int resourceId, int duration) throws Resources.NotFoundException {
        Toast toast = Toast.makeText(context, resourceId, duration);
        View view = toast.getView();
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null)
                background.setColorFilter(ContextCompat.getColor(context, R.color.toastBackgroundColor), PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite));
        }
        toast.show();
    }

    // True when the screen is on and ready for interaction; a missing service or any exception
    // gives false.
    public static boolean isInteractive(Context context) {
        PowerManager pm;
        try {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null)
                return pm.isInteractive();
        } catch (Exception e) {
            logException(e);
            Log.e("Exception", "Helper -> isInteractive: " + e.getMessage());
        }
        return false;
    }

    public static void sendEmail(BaseActivity baseActivity, String to, String subject, String text) {
        sendEmail(baseActivity, -1, to, subject, text);
    }

    // First targets the Gmail app directly; if starting it throws, for example because that app is
    // not installed, falls back to a mailto chooser carrying the same recipient, subject and text.
    private static void sendEmail(BaseActivity baseActivity, int requestCode, String to, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Empty subject or text is left out of the intent rather than sent as a blank extra.
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            if (!TextUtils.isEmpty(subject))
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.google.android.gm");
            // A requestCode of -1 means start without expecting a result.
            if (requestCode == -1)
                baseActivity.startActivity(intent);
            else
                baseActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // The recipient travels in the mailto Uri here instead of EXTRA_EMAIL.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
            if (!TextUtils.isEmpty(subject))
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (!TextUtils.isEmpty(text))
                intent.putExtra(Intent.EXTRA_TEXT, text);
            intent = Intent.createChooser(intent, baseActivity.getString(R.string.app_chooser_email));
            if (requestCode == -1)
                baseActivity.startActivity(intent);
            else
                baseActivity.startActivityForResult(intent, requestCode);
        }
    }

    // The path of the given Uri is wrapped by the app's FileProvider so the camera app can write
    // the photo there; an empty path leaves EXTRA_OUTPUT unset and the camera decides where the
    // result goes.
    public static Intent getIntentImageCapture(Context context, Uri uri) {
        String path = uri.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (path != null && !TextUtils.isEmpty(path))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "app.milarix.android.provider", new File(path)));
        // Read permission on the Uri is granted to whichever app handles the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // Prefers ACTION_PICK, but switches to ACTION_GET_CONTENT when no activity resolves for it or
    // the one found is not exported, since another app could not start it.
    public static Intent getIntentPickImage(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags());
        if (activityInfo == null || !activityInfo.exported)
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    // True when the active network is connected, unless the mobile network is connected,
    // checkCellular is true and the user setting disallows cellular. With Wi-Fi on and mobile off
    // the setting is never consulted; with mobile on and the setting off it returns false only
    // when checkCellular is true.
    public static boolean isNetworkAvailable(Context context, boolean checkCellular) {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        NetworkInfo cellular = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            cellular = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && (cellular == null || !cellular.isConnected() || !checkCellular || Settings.getUser(context).getCellular());
    }

    /**
     * Whether the sync server's name resolves, i.e. the network reaches the internet. It blocks,
     * so it is called off the main thread.
     */
    public static boolean isInternetAvailable() {
        try {
            return InetAddress.getByName("sync.example") != null;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Whether an activity of the app is alive (resumed and not yet destroyed).
     */
    public static boolean isAppRunning(Context context) {
        return BaseApplication.getActivity() != null;
    }

    // The Application must be the app's BaseApplication, or the cast throws.
    public static boolean isAppInForeground(Application application) {
        return ((BaseApplication) application).isAppInForeground();
    }

    // Returns the earlier date, treating null as absent: one null gives the other, two nulls give
    // null, and equal times return date2.
    public static Date getSmallestDate(Date date1, Date date2) {
        if (date1 == null && date2 == null)
            return null;
        else if ((date1 != null && date2 == null) || (date1 != null && date1.getTime() < date2.getTime()))
            return date1;
        else
            return date2;
    }

    /**
     * Wall clock less time since boot: it changes only when the clock is set. The value stored at
     * launch (setBootTimeDifference) is the baseline TimeChangedReceiver measures a jump from.
     */
    public static long getCurrentTimeDifference() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The same plus the zone's offset, so that a zone change shows as a jump too.
     */
    public static long getCurrentTimeDifferenceWithTimeZone() {
        long current = System.currentTimeMillis();
        return current - SystemClock.elapsedRealtime() + TimeZone.getDefault().getOffset(current);
    }

    // Defaults to 0 before setBootTimeDifference has first run.
    public static long getBootTimeDifference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_BOOT_TIME_DIFFERENCE, 0);
    }

    public static long getBootTimeDifferenceWithTimeZone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_BOOT_TIME_DIFFERENCE_TIME_ZONE, 0);
    }

    // Both baselines go into one editor so they are saved together; apply writes in the
    // background.
    public static void setBootTimeDifference(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(KEY_BOOT_TIME_DIFFERENCE, getCurrentTimeDifference())
                .putLong(KEY_BOOT_TIME_DIFFERENCE_TIME_ZONE, getCurrentTimeDifferenceWithTimeZone())
                .apply();
    }

    // Whole days from valueB to valueA: each time is shifted by its own zone offset, then the
    // difference is divided by 86,400,000 and truncated toward zero. A being 3 days 5 hours after
    // B gives 3; B being 1.5 days after A gives -1.
    public static int getDateDifferenceInDays(Date valueA, Date valueB) {
        if (valueA != null && valueB != null)
            // On the local clock, so a day of 23 or 25 hours, when the clocks change, counts as one.
            return (int) ((valueA.getTime() + TimeZone.getDefault().getOffset(valueA.getTime()) - valueB.getTime() - TimeZone.getDefault().getOffset(valueB.getTime())) / (1000 * 60 * 60 * 24));
        else
            return -1;
    }

    // Does nothing when value is null. Sends one event with a single key and value to Firebase and
    // to AppMetrika; only the Firebase copy gets price and currency from productDetails. A failure
    // in one service is logged and does not stop the other.
    public static void setAnalyticsEvent(Context context, String event, String key, String value, ProductDetails productDetails) {
        if (value != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            if (productDetails != null) {
                // US dollars by default, replaced by the offer's own currency code when an offer
                // is found.
                String currencyCode = Currency.getInstance(new Locale("en", "US")).getCurrencyCode();
                long priceMicros = 0;
                switch (productDetails.getProductType()) {
                    case BillingClient.ProductType.SUBS:
                        // Subscriptions take their price from the pricing phase BillingManager
                        // selects; one-time products from their single offer. Any other product
                        // type keeps price 0.
                        ProductDetails.PricingPhase pricingPhase = BillingManager.getPricingPhase(productDetails);
                        if (pricingPhase != null) {
                            priceMicros = pricingPhase.getPriceAmountMicros();
                            currencyCode = pricingPhase.getPriceCurrencyCode();
                        }
                        break;
                    case BillingClient.ProductType.INAPP:
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails != null) {
                            priceMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                            currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                        }
                        break;
                }

                // Micros to units: 2,990,000 becomes 2.99.
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, priceMicros / 1000000.0);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            }

            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent(event, bundle);
            } catch (Exception e) {
                logException(e);
                Log.e("Exception", "Helper -> setAnalyticsEvent (Firebase): " + e.getMessage());
            }

            // AppMetrika gets only the key and value, without price or currency.
            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put(key, value);
            try {
                YandexMetrica.reportEvent(event, eventAttributes);
            } catch (Exception e) {
                logException(e);
                Log.e("Exception", "Helper -> setAnalyticsEvent (AppMetrika): " + e.getMessage());
            }
        }
    }

    public static void setAnalyticsEvent(Context context, String event, String key, String value) {
        setAnalyticsEvent(context, event, key, value, null);
    }

    /**
     * The item's id_unique is the value; a dialog without an item reports "new".
     */
    public static void setAnalyticsEvent(Context context, String event, String key, BaseClass item) {
        // The item's unique id is converted with String.valueOf, so a null id becomes the text
        // "null".
        setAnalyticsEvent(context, event, key, item != null ? String.valueOf(item.getIdUnique()) : "new", null);
    }

    public static void setAnalyticsEvent(Context context, String event, String value) {
        // Uses "name" as the parameter key.
        setAnalyticsEvent(context, event, "name", value, null);
    }

    public static void setAnalyticsEvent(Context context, String event, String key, int value) {
        setAnalyticsEvent(context, event, key, String.valueOf(value), null);
    }

    // Reports a completed purchase to Facebook app events and to AppMetrika; does nothing when
    // productDetails is null. The amount and currency come from the subscription pricing phase or
    // the one-time offer, defaulting to 0 US dollars.
    public static void setAnalyticsRevenue(Context context, ProductDetails productDetails, @NonNull String orderId) {
        if (productDetails != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Currency currency = Currency.getInstance(new Locale("en", "US"));
            long value = 0;
            switch (productDetails.getProductType()) {
                case BillingClient.ProductType.SUBS:
                    ProductDetails.PricingPhase pricingPhase = BillingManager.getPricingPhase(productDetails);
                    if (pricingPhase != null) {
                        value = pricingPhase.getPriceAmountMicros();
                        // Currency.getInstance throws on a code it does not recognise, and nothing
                        // in this method catches it.
                        currency = Currency.getInstance(pricingPhase.getPriceCurrencyCode());
                    }
                    break;
                case BillingClient.ProductType.INAPP:
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null) {
                        value = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                        currency = Currency.getInstance(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    }
                    break;
            }
            // Micros to units for Facebook, e.g. 4,990,000 becomes 4.99; AppMetrika below takes
            // the raw micros.
            double amount = (double) value / 1000000;
            switch (productDetails.getProductType()) {
                // A subscription is logged as a subscribe event with the order id and currency; a
                // one-time product as a purchase, which carries no order id.
                case BillingClient.ProductType.SUBS:
                    Bundle bundle = new Bundle();
                    bundle.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
                    bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
                    logger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, amount, bundle);
                    break;
                case BillingClient.ProductType.INAPP:
                    logger.logPurchase(new BigDecimal(amount), currency);
                    break;
            }

            // The order id and store name travel to AppMetrika as a JSON payload string.
            JSONObject payloadJson = new JSONObject();
            try {
                payloadJson.put("id", orderId);
                payloadJson.put("source", "Google Play");
            } catch (JSONException e) {
                logException(e);
                Log.e("JSONException", "BillingManager -> setPurchase: " + e.getMessage());
            }
            try {
                YandexMetrica.reportRevenue(Revenue.newBuilderWithMicros(value, currency)
                        .withProductID(productDetails.getProductId())
                        .withQuantity(1)
                        .withPayload(payloadJson.toString())
                        .build());
            } catch (Exception e) {
                logException(e);
                Log.e("Exception", "BillingManager -> setPurchase: " + e.getMessage());
            }
        }
    }

    // Pushes the same five values, launch count, user id, email, wedding id and premium flag, to
    // Firebase user properties, Crashlytics custom keys and the AppMetrika profile. The user and
    // the stored wedding must not be null. An empty email is left out everywhere, and each
    // service's failure is caught on its own.
    public static void setAnalyticsProperties(Context context, User user) {
        if (context == null || context.getApplicationContext() == null)
            return;
        // Read as a long from preferences; 0 before any launch has been counted.
        String launchCount = String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getLong(Helper.KEY_LAUNCH_COUNT, 0));
        String userUnique = String.valueOf(user.getIdUnique());
        String email = user.getEmail();
        Wedding wedding = Settings.getWedding(context);
        String weddingUnique = String.valueOf(wedding.getIdUnique());
        String premium = String.valueOf(wedding.isPremium());

        //Firebase
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty("launch_count", launchCount);
            firebaseAnalytics.setUserProperty("user_id_unique", userUnique);
            if (!TextUtils.isEmpty(email))
                firebaseAnalytics.setUserProperty("user_email", email);
            firebaseAnalytics.setUserProperty("wedding_id_unique", weddingUnique);
            firebaseAnalytics.setUserProperty("wedding_premium", premium);
        } catch (Exception e) {
            logException(e);
            Log.e("Exception", "Helper -> setAnalyticsProperties (Firebase): " + e.getMessage());
        }

        //Firebase Crashlytics
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            crashlytics.setCustomKey("launch_count", launchCount);
            crashlytics.setCustomKey("user_id_unique", userUnique);
            if (!TextUtils.isEmpty(email))
                crashlytics.setCustomKey("user_email", email);
            crashlytics.setCustomKey("wedding_id_unique", weddingUnique);
            crashlytics.setCustomKey("wedding_premium", premium);
        } catch (Exception e) {
            logException(e);
            Log.e("Exception", "Helper -> setAnalyticsProperties (Crashlytics): " + e.getMessage());
        }

        //AppMetrika
        try {
            UserProfile.Builder userProfileUpdateBuilder = UserProfile.newBuilder();
            userProfileUpdateBuilder.apply(Attribute.customString("launch_count").withValue(launchCount));
            userProfileUpdateBuilder.apply(Attribute.customString("user_id_unique").withValue(userUnique));
            if (!TextUtils.isEmpty(email))
                userProfileUpdateBuilder.apply(Attribute.customString("user_email").withValue(email));
            userProfileUpdateBuilder.apply(Attribute.customString("wedding_id_unique").withValue(weddingUnique));
            // Unlike the other attributes, premium uses withValueIfUndefined, so AppMetrika keeps
            // a value the profile already has.
            userProfileUpdateBuilder.apply(Attribute.customString("wedding_premium").withValueIfUndefined(premium));
            // The AppMetrika profile id is the user's unique id, so reports from several devices
            // join one profile.
            YandexMetrica.setUserProfileID(userUnique);
            YandexMetrica.reportUserProfile(userProfileUpdateBuilder.build());
        } catch (Exception e) {
            logException(e);
            Log.e("Exception", "Helper -> setAnalyticsProperties (AppMetrika): " + e.getMessage());
        }
    }

    public static void setAnalyticsProperties(Context context) {
        setAnalyticsProperties(context, Settings.getUser(context));
    }

    // Sends the throwable to Crashlytics and AppMetrika; a failure while reporting is only written
    // to logcat, so callers can use this inside their own catch blocks.
    public static void logException(Throwable e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
            YandexMetrica.reportError("Error", e);
        } catch (Exception e2) {
            Log.e("Exception", "Helper -> logException: " + e2.getMessage());
        }
    }

    //Cut string if long.
    public static String cutString(Context context, String string, int maxLength) {
        // A null string stays null; longer than maxLength gives the first maxLength characters
        // inside the format_ellipsize string, e.g. "abcdefgh" with 5 keeps "abcde". A negative
        // maxLength keeps nothing.
        if (string == null)
            return null;

        if (string.length() > maxLength)
            return context.getString(R.string.format_ellipsize, string.substring(0, Math.max(maxLength, 0)));
        else
            return string;
    }

    //Escaped string before sending it to SQL queries.
    public static String escapedString(String in) {
        // Removes every semicolon and doubles every single quote: "it's; ok" becomes "it''s ok".
        // Null or empty input is returned unchanged.
        String out = in;
        if (!TextUtils.isEmpty(out)) {
            out = out.replace(";", "");
            out = out.replace("'", "''");
        }
        return out;
    }

    // Reads the resource through the Context that Language.setLocale returns for the given locale.
    public static String getString(Context context, Locale locale, int resId) {
        return Language.setLocale(context, locale).getString(resId);
    }

    //Get the list of values for a key, or an empty list if there is none.
    public static List<String> getValue(Map<String, List<String>> map, String key) {
        // When the key exists the map's own list is returned, so adding to it changes the map; the
        // empty list for a missing key is new and is not stored.
        List<String> value = map.get(key);
        if (value != null) {
            return value;
        } else {
            return new ArrayList<>();
        }
    }

    // An out-of-range index gives null; a null list is not guarded and throws.
    public static <T> T getValue(List<T> list, int index) {
        try {
            return list.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static void createLineDiagram(android.widget.ImageView view, Map<String, ? extends Diagram> diagram) {
        LineDiagram.draw(view, diagram);
    }

    public static Bitmap getBitmapFromAsset(Context context, String path, Integer size) {
        return ImageUtils.getBitmap(context, path, size);
    }

    /**
     * Every row of the cursor as a JSON object, column name to text (or null).
     */
    public static JSONArray cursorToJSON(Cursor cursor) {
        // Starts from the cursor's current position and leaves it past the last row; the cursor is
        // not closed here.
        JSONArray items = new JSONArray();
        while (cursor.moveToNext()) items.put(rowToJSON(cursor));
        return items;
    }

    /**
     * The cursor's current row; a later column of the same name (an alias such as
     * "u.id_unique id_user") replaces an earlier one.
     */
    public static JSONObject rowToJSON(Cursor cursor) {
        JSONObject item = new JSONObject();
        try {
            // Every value is read as text, so numbers come back as strings; SQL NULL becomes
            // JSONObject.NULL.
            for (int i = 0; i < cursor.getColumnCount(); i++)
                item.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
        } catch (JSONException e) {
            logException(e);
        }
        return item;
    }

    public static Bitmap getBitmapFromUri(Uri uri, Integer size) {
        return ImageUtils.getBitmap(uri, size);
    }

    /**
     * A path to the picked file: a file Uri's own path, otherwise a temp copy of its content.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A null Uri gives null.
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Content is copied into the file FileUtils.getFile provides; null is returned when no
        // file exists after the copy.
        File copy = FileUtils.getFile(context);
        FileUtils.copyFile(context, uri, copy);
        return copy.exists() ? copy.getPath() : null;
    }

    public static void copyFile(File from, File to) {
        // Both streams are closed by try-with-resources even when the copy fails; a failure is
        // logged, and the target may be left partly written.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            FileUtils.copyStream(in, out);
        } catch (IOException e) {
            logException(e);
            Log.e("IOException", "Helper -> copyFile: " + e.getMessage());
        }
    }

    /**
     * Scales the image file down to ImageUtils' size; the size argument is not used.
     */
    public static void resizeImageFile(File file, Integer size) {
        ImageUtils.resizeImage(file);
    }

    // Same as getStringFromDate(date, format), with the arguments in the other order.
    public static String getStringFromDate(ThreadLocal<SimpleDateFormat> dateFormat, Date date) {
        return getStringFromDate(date, dateFormat);
    }

    // Same as getDateFromString(date, format), with the arguments in the other order.
    public static Date getDateFromString(ThreadLocal<SimpleDateFormat> dateFormat, String date) {
        return getDateFromString(date, dateFormat);
    }
}
