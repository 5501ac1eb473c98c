/*
 * One schedule entry: a name, an optional event id, and a date whose seconds tell whether a time
 * was given. setDate(String, String) builds that date from form text through string format
 * resources, and getTime reads the marker back. Dates go through Helper for storage and for locale
 * display.
 */
package app.milarix.android.schedule.record;

import android.content.Context;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.WeddingClass;
import app.milarix.android.helpers.Helper;

import java.util.Calendar;
import java.util.Date;

/**
 * One entry of the schedule: a name at a date, optionally in an event. A date whose seconds are 0
 * has no time.
 */
public class Record extends WeddingClass {

    /**
     * An Integer, so that null means the record belongs to no event.
     */
    private Integer id_event;
    private String name;
    private Date date;

    public Record(Context context) {
        super(context);
    }

    public Integer getIdEvent() {
        return id_event;
    }

    public void setIdEvent(Integer id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public String getLocaleName() {
        return getLocaleValue(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * date "yyyy-MM-dd", time "HH:mm" or empty; a time that was set is marked by seconds 01.
     */
    public void setDate(String date, String time) {
        // An empty date leaves the existing date unchanged, even if a time is given.
        if (TextUtils.isEmpty(date)) return;
        // The two format resources supply the time part, and with it the seconds that getTime
        // reads; the default resource is used when no time is given.
        time = TextUtils.isEmpty(time) ? context.getString(R.string.format_time_default) : context.getString(R.string.format_time, time);
        setDate(Helper.getDateFromString(context.getString(R.string.format_date, date, time)));
    }

    String getDateAsString() {
        return getDateAsString(date);
    }

    public String getDateAsLocale() {
        return Helper.getDateAsLocale(context, date);
    }

    public String getTimeAsLocale() {
        return Helper.getTimeAsLocale(context, date);
    }

    /**
     * The time when one was set, else null.
     */
    public Date getTime() {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For example, a date at 18:30:01 returns the date, while 18:30:00 returns null. A Date
        // passed directly to setDate(Date) with seconds 0 also reads as having no time.
        return calendar.get(Calendar.SECOND) != 0 ? date : null;
    }
}
