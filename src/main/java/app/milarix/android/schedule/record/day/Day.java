/*
 * Holds one date for a day-mode page of the schedule, as RecordDatabase.getDays builds it.
 */
package app.milarix.android.schedule.record.day;

import java.util.Date;

/**
 * One schedule page in day mode: a date that has records.
 */
public class Day {

    private final Date date;

    public Day(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
