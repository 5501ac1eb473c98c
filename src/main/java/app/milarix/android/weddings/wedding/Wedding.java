/*
 * Holds one wedding with its owner id, name, date, budget, currency, format, code and the flags
 * set by the queries that read it. The date also carries an optional time. setDate(String, String)
 * builds the date from text and marks a chosen time with non-zero seconds, which getTimeAsString
 * checks to decide whether a time exists. Static helpers store the current wedding id under one
 * settings key and build photo URIs by reading a wedding first.
 */
package app.milarix.android.weddings.wedding;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A wedding (row of "weddings"). Address and the count flag are kept in memory only; premium and
 * role come from the queries that read the wedding.
 */
public class Wedding extends BaseClass {

    /**
     * Settings key for the current wedding's id; within this file only the two static methods use
     * it.
     */
    private static final String KEY_CURRENT_ID = "current_wedding";

    /**
     * Stays 0 until it is set.
     */
    private int id_user = 0;
    private String name;
    private Date date;
    private Double budget;
    private String currency;
    private String format;
    private String code;
    private String address;
    private boolean count = false;
    private boolean premium = false;
    private String role;

    public Wedding(Context context) {
        super(context);
    }

    public static Integer getCurrentId(Context context) {
        return getCurrentId(context, KEY_CURRENT_ID);
    }

    public static void setCurrentId(Context context, Integer id) {
        setCurrentId(context, KEY_CURRENT_ID, id);
    }

    public static Uri generatePhotoUri(Context context, int id, boolean temp) {
        // Reads the wedding so that its own photo file can be used; no wedding found gives null.
        Wedding wedding = new WeddingDatabase(context).getOne(id, null, null, null);
        return wedding != null ? wedding.generatePhotoUri(temp) : null;
    }

    /**
     * The photo file (filesDir/wedding/<id_unique>.jpg); with temp, a new file in the temp folder.
     */
    public Uri generatePhotoUri(boolean temp) {
        // temp picks a fresh temp file; otherwise the wedding's own file is used.
        return FileUtils.getUri(temp ? FileUtils.getFile(context) : FileUtils.getFile(context, this));
    }

    public int getIdUser() {
        return id_user;
    }

    public void setIdUser(int id_user) {
        this.id_user = id_user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocaleName() {
        return getLocaleValue(name);
    }

    public String getDefaultName() {
        return getDefaultName(Settings.getUser(context));
    }

    /**
     * "<user> & <partner>", from the newlyweds' names.
     */
    public String getDefaultName(User user) {
        Map<String, String> names = user.getDefaultValues();
        // The names map is read by the user and partner keys, and a missing key passes null into
        // the format.
        return context.getString(R.string.format_wedding_name, names.get("user"), names.get("partner"));
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * date "yyyy-MM-dd" (null keeps the current date), time "HH:mm" or null. A time that was set
     * is marked by non-zero seconds.
     */
    public void setDate(String date, String time) {
        // A null date keeps the stored day, so only the time changes; if there is no stored date
        // either, nothing happens.
        if (TextUtils.isEmpty(date)) date = getDateAsString();
        if (TextUtils.isEmpty(date)) return;
        // With no time, the default time text is used, which getTimeAsString later reads as no
        // time; a given time such as 18:30 is formatted so that its seconds mark it as set.
        time = TextUtils.isEmpty(time) ? context.getString(R.string.format_time_default) : context.getString(R.string.format_time, time);
        setDate(Helper.getDateFromString(context.getString(R.string.format_date, date, time)));
    }

    public String getDateAsString() {
        return Helper.getStringFromDate(date, Helper.FORMAT_DATE_MAIN);
    }

    public String getTimeAsString() {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Zero seconds means no time was chosen, so null is returned and only the date counts.
        return calendar.get(Calendar.SECOND) != 0 ? Helper.getStringFromDate(date, Helper.FORMAT_TIME_MAIN) : null;
    }

    public String getFullDateAsString() {
        return getDateAsString(date);
    }

    public String getDateAsLocale(int nullResId) {
        // nullResId supplies the text shown when there is no date.
        return date != null ? Helper.getDateAsLocale(context, date) : context.getString(nullResId);
    }

    public Double getBudget() {
        return budget;
    }

    public void setBudget(Double budget) {
        this.budget = budget;
    }

    public String getBudgetAsString() {
        // Raw double text that is not localized; for example, 5000 gives 5000.0.
        return budget != null ? String.valueOf(budget) : null;
    }

    public String getBudgetAsLocale() {
        return getDoubleAsLocale(budget);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getCount() {
        return count;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoleWithDefault() {
        // An empty or unset role reads as owner.
        return !TextUtils.isEmpty(role) ? role : context.getString(R.string.wedding_card_role_owner);
    }
}
