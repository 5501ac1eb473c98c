/*
 * Group tied to an event with a table type and a seat count, both normalised by their setters.
 * TableDatabase stores them, and getAvailableAsString turns the seats and seated attendees into
 * card text.
 */
package app.milarix.android.guests.event.groups.table;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.milarix.android.R;
import app.milarix.android.base.group.BaseGroup;

/**
 * A table of one event (round, square, rectangular or head) with its seats; the attendees seated
 * at it are its items.
 */
public class Table extends BaseGroup {

    private Integer id_event;
    /**
     * Used until a non-empty type is set.
     */
    private String type = "round";
    private int seats = 0;

    public Table(Context context) {
        super(context);
    }

    public Integer getIdEvent() {
        return id_event;
    }

    public void setIdEvent(Integer id_event) {
        this.id_event = id_event;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Null or empty input is ignored, so the type keeps its previous value, which is "round"
        // at first.
        if (!TextUtils.isEmpty(type)) this.type = type;
    }

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        // Clamped to 0..999: 1200 becomes 999 and -5 becomes 0. A value of 0 means no seat count.
        this.seats = Math.max(0, Math.min(seats, 999));
    }

    /**
     * "seated of seats" for a saved table with seats, else the plain count.
     */
    public String getAvailableAsString() {
        // Example: a saved table with 8 seats and 5 attendees fills group_card_count_table with
        // "5" and "8". With 0 seats, the group_card_count_table_none text is used instead.
        if (!isSaved()) return getCountAsString();
        return seats > 0 ? context.getString(R.string.group_card_count_table, String.valueOf(getItemCount()), String.valueOf(seats))
                : context.getString(R.string.group_card_count_table_none);
    }

    // The collapsed tables are kept in the preferences
    @Override
    protected void updateExecuted() {
        // Clears the EXPANDED_TABLE entry and then writes getExpanded() under the same key. Both
        // edits are committed with apply(), so storage is written in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(EXPANDED_TABLE).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(EXPANDED_TABLE, getExpanded()).apply();
    }
}
