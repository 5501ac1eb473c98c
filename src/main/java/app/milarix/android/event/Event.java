/*
 * Holds one event record: an optional icon number, start and end dates, an address, a list of
 * attendees and three attendee status counts. The icon getters build a drawable name from the icon
 * number and look it up at runtime, falling back to a default when no resource matches. The string
 * date setters join a date and an optional time through string resources and parse the result with
 * Helper, while the locale getters add the time only when the seconds are non-zero. The status
 * counts are set from outside and summed for the total, apart from the attendees list.
 */
package app.milarix.android.event;

import android.content.Context;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Event class
 */
public final class Event extends BaseGroup {

    /**
     * Nullable; when null, both icon getters skip the resource lookup and return their fallback
     * icons.
     */
    private Integer id_icon;

    private Date date_start;
    private Date date_end;
    private String address;
    /**
     * Starts empty; setAttendees replaces this reference, so later addAttendee calls go into
     * whichever list was passed in.
     */
    private List<Attendee> attendees = new ArrayList<>();

    /**
     * Filled by EventDatabase.getAllWithCount from its aggregate query, not counted from the
     * attendees list.
     */
    private int attendeesAccepted;
    private int attendeesPending;
    private int attendeesDenied;

    public Event(Context context) {
        super(context);
    }

    public Integer getIdIcon() {
        return id_icon;
    }

    void setIdIcon(Integer id_icon) {
        this.id_icon = id_icon;
    }

    @Override
    public int getIconResource() {
        int iconResource = super.getIconResource();

        Integer id_icon = getIdIcon();
        if (id_icon != null) {
            // The US locale keeps the digits ASCII on any device; for example, id_icon 5 gives
            // "ic_category_205" and 12 gives "ic_category_212".
            String icon = String.format(new Locale("en", "US"), "ic_category_2%02d", id_icon);
            int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so an unknown icon number
            // keeps the base class icon.
            if (id > 0) {
                iconResource = id;
            }
        }

        return iconResource;
    }

    public int getIconBigResource() {
        Integer id_icon = getIdIcon();
        if (id_icon != null) {
            // Unlike the small icon, the number is not padded, so id_icon 5 looks up "ic_event_5".
            String icon = "ic_event_" + id_icon;
            int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            if (id > 0) {
                return id;
            }
        }

        return R.drawable.ic_event_0;
    }

    public Date getDateStart() {
        return date_start;
    }

    public String getFullDateStartAsLocale() {
        String date;

        Date dateStart = getDateStart();
        if (dateStart == null) {
            return null;
        } else {
            Calendar calendar_full = Calendar.getInstance(Locale.getDefault());
            calendar_full.setTime(dateStart);

            date = Helper.getDateAsLocale(context, dateStart);

            // The time is appended only when the seconds field is non-zero: 18:00:00 prints as the
            // date alone, and 18:00:30 prints as date and time through format_date_time.
            if (calendar_full.get(Calendar.SECOND) != 0) {
                date = context.getString(R.string.format_date_time, date, Helper.getTimeAsLocale(context, dateStart));
            }
        }

        return date;
    }

    String getDateStartAsString() {
        return super.getDateAsString(getDateStart());
    }

    void setDateStart(String date, String time) {
        // An empty date returns early and leaves the stored start date as it was; it does not
        // clear it.
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // With no time given, the format_time_default resource is used; otherwise the time is
        // wrapped in format_time before it is joined to the date with format_date and parsed.
        if (TextUtils.isEmpty(time)) {
            time = context.getString(R.string.format_time_default);
        } else {
            time = context.getString(R.string.format_time, time);
        }

        setDateStart(Helper.getDateFromString(context.getString(R.string.format_date, date, time)));
    }

    void setDateStart(Date dateStart) {
        this.date_start = dateStart;
    }

    public Date getDateEnd() {
        return date_end;
    }

    public String getFullDateEndAsLocale() {
        String date;

        Date dateEnd = getDateEnd();
        if (dateEnd == null) {
            return null;
        } else {
            Calendar calendar_full = Calendar.getInstance(Locale.getDefault());
            calendar_full.setTime(dateEnd);

            date = Helper.getDateAsLocale(context, dateEnd);

            // The same seconds rule as for the start date decides whether the time is shown.
            if (calendar_full.get(Calendar.SECOND) != 0) {
                date = context.getString(R.string.format_date_time, date, Helper.getTimeAsLocale(context, dateEnd));
            }
        }

        return date;
    }

    String getDateEndAsString() {
        return super.getDateAsString(getDateEnd());
    }

    void setDateEnd(String date, String time) {
        // An empty date returns early and keeps the current end date, the same as setDateStart.
        if (TextUtils.isEmpty(date)) {
            return;
        }

        if (TextUtils.isEmpty(time)) {
            time = context.getString(R.string.format_time_default);
        } else {
            time = context.getString(R.string.format_time, time);
        }

        setDateEnd(Helper.getDateFromString(context.getString(R.string.format_date, date, time)));
    }

    void setDateEnd(Date dateEnd) {
        this.date_end = dateEnd;
    }

    String getAddress() {
        return address;
    }

    String getLocaleAddress() {
        return getLocaleValue(address);
    }

    /**
     * Set event address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public int getAttendeesTotal() {
        // The total depends only on the three stored counts; for example, 3 accepted, 2 pending
        // and 1 denied gives 6.
        return attendeesAccepted + attendeesPending + attendeesDenied;
    }

    public String getAttendeesTotalAsString() {
        return Helper.parseString(getAttendeesTotal(), "0");
    }

    void setAttendeesAccepted(int attendeesAccepted) {
        this.attendeesAccepted = attendeesAccepted;
    }

    public int getAttendeesAccepted() {
        return attendeesAccepted;
    }

    void setAttendeesPending(int attendeesPending) {
        this.attendeesPending = attendeesPending;
    }

    public int getAttendeesPending() {
        return attendeesPending;
    }

    void setAttendeesDenied(int attendeesDenied) {
        this.attendeesDenied = attendeesDenied;
    }

    public int getAttendeesDenied() {
        return attendeesDenied;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    /**
     * Add attendee to event
     */
    public void addAttendee(Attendee attendee) {
        attendees.add(attendee);
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }
}
