/*
 * Holds the fields every stored item shares, plus static helpers for lists of such items: lookup
 * by local id, reset of the process flag, and the current-id store in preferences. getLocaleValue
 * turns stored built-in texts into the device language through string resources. Subclasses can
 * therefore keep the raw value for saving and show a localized one.
 */
package app.milarix.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;

import java.text.NumberFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of every stored item: the local _id (0 = not saved yet), the id_unique shared with the
 * server, the `update` stamp and the active flag, plus the transient process flag used when a
 * dialog walks a list of items.
 */
public class BaseClass {

    /**
     * Matches a whole value wrapped in #, capturing what is inside; the group is greedy, so
     * "#a#b#" captures "a#b".
     */
    private static final Pattern DEFAULT_TEXT = Pattern.compile("^#(.+)#$");

    protected Context context;

    private int id = 0;
    private String id_unique;
    private Date update;
    private boolean active = true;
    private boolean process = false;

    public BaseClass(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSaved() {
        return id > 0;
    }

    public String getIdUnique() {
        return id_unique;
    }

    public void setIdUnique(String id_unique) {
        this.id_unique = id_unique;
    }

    public Date getUpdate() {
        return update;
    }

    public void setUpdate(Date update) {
        this.update = update;
    }

    public String getUpdateAsString() {
        return Helper.getStringFromDate(update);
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    /**
     * A stored built-in text "#KEY#" becomes the string resource named by format_default for this
     * class and key; any other value is returned as it is.
     */
    protected String getLocaleValue(String value) {
        if (value == null || context == null) return value;
        Matcher matcher = DEFAULT_TEXT.matcher(value);
        if (!matcher.matches()) return value;
        // For example, "#Venue#" on a Cost passes "cost" and "venue" to format_default, so the
        // looked-up name depends on the runtime class's simple name.
        String name = context.getString(R.string.format_default, getClass().getSimpleName().toLowerCase(), matcher.group(1).toLowerCase());
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, so an unknown key shows the raw
        // "#KEY#" text.
        return id != 0 ? context.getString(id) : value;
    }

    protected String getStringWithDefault(String value, int resId) {
        // Both null and empty values fall back to the resource; a value made only of spaces is
        // kept as it is.
        return !TextUtils.isEmpty(value) ? value : context.getString(resId);
    }

    protected String getDateAsString(Date date) {
        return Helper.getStringFromDate(date);
    }

    /**
     * A current id (of the user or the wedding) kept in the default preferences; null if none.
     */
    protected static Integer getCurrentId(Context context, String key) {
        int id = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        // 0 is the default for a missing key, so 0 or a negative stored value also reads as null.
        return id > 0 ? id : null;
    }

    protected static void setCurrentId(Context context, String key, Integer id) {
        // commit writes synchronously, so a following getCurrentId sees the new id; null removes
        // the key instead of storing 0.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        (id == null ? editor.remove(key) : editor.putInt(key, id)).commit();
    }

    public static void resetProcess(List<? extends BaseClass> items) {
        if (items == null) return;
        for (BaseClass item : items) item.setProcess(false);
    }

    public static Set<Integer> getIds(List<? extends BaseClass> items) {
        // Insertion order follows the list and duplicates collapse, so several unsaved items add a
        // single 0.
        Set<Integer> ids = new LinkedHashSet<>();
        for (BaseClass item : items) ids.add(item.getId());
        return ids;
    }

    public static <T extends BaseClass> T findObjectInListById(List<T> items, Integer id) {
        Integer index = findIndexInListById(items, id);
        return index != null ? items.get(index) : null;
    }

    public static Integer findIndexInListById(List<? extends BaseClass> items, Integer id) {
        // Returns the first match; a null list or id gives null, which findObjectInListById passes
        // on as a null item.
        if (items == null || id == null) return null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) return i;
        }
        return null;
    }

    public static String getDoubleAsLocale(Double value) {
        if (value == null) return null;
        // The default locale picks the separators; for example, 1234.567 prints as "1,234.57" in
        // US English and "1.234,57" in German.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}
