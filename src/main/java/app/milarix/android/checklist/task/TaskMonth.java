/*
 * Holds a month as either a date or a preset label and produces its display text. A non-empty
 * label always wins, and the date is formatted with a localized month-and-year pattern only when
 * no label was given. The result then has its first letter capitalized.
 */
package app.milarix.android.checklist.task;

import android.text.TextUtils;

import app.milarix.android.helpers.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TaskMonth {
    private Date date = null;
    private String name = null;

    private ThreadLocal<SimpleDateFormat> FORMAT_MONTH_STRING = Helper.getSimpleDateFormatLocale("LLLL yyyy");

    public TaskMonth(final Date date) {
        setDate(date);
    }
    public TaskMonth(final String name) {
        this.name = name;
    }

    public Date getDate() { return date; }
    void setDate(Date date) { this.date = date; }

    public CharSequence getMonthAsString() {
        String name = this.name; // string is passed
        if ((name == null) || name.isEmpty()) { // or if it set from date
            name = Helper.getStringFromDate(FORMAT_MONTH_STRING, getDate());
            // Gives up with null when formatting yields nothing, so no blank label escapes.
            if (TextUtils.isEmpty(name)) {
                return null;
            }
        }
        // upper case first letter
        return (name.substring(0,1).toUpperCase() + name.substring(1));
    }

    @Override
    public String toString() {
        CharSequence sequence = getMonthAsString();
        // Maps a null or empty month text to an empty string.
        return ((! TextUtils.isEmpty(sequence)) ? sequence.toString() : "");
    }
}
