/*
 * Models a table group with a shape, a seat capacity kept between 0 and 999, and the number of
 * guests seated at it. TableDatabase.getAll fills that number from a join. Count and seats drive
 * the card text, the dialog label and whether the table still counts as available. Saving a table
 * writes the expanded set into the activity's preferences.
 */
package app.milarix.android.guests.groups.table;

import android.content.Context;
import android.content.SharedPreferences;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.guests.groups.Group;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Table extends Group {

    public static final String TYPE_ROUND = "round";
    public static final String TYPE_SQUARE = "square";
    public static final String TYPE_RECTANGULAR = "rectangular";
    /**
     * Shapes setType may store; a value that Helper.checkValues rejects against this list is
     * ignored, keeping the previous shape, square by default.
     */
    private static final List<String> VALUES_TYPE = new ArrayList<>(Arrays.asList(TYPE_ROUND, TYPE_SQUARE, TYPE_RECTANGULAR));
    public static final String AVAILABLE_EMPTY = "empty";
    public static final String AVAILABLE_FULL = "full";
    public static final String AVAILABLE_PROCESS = "process";
    private String type = TYPE_SQUARE;
    private int count = 0;
    private int seats = 0;
    private boolean enable = false;

    public Table(Context context) {
        super(context);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        if (Helper.checkValues(VALUES_TYPE, type)) {
            this.type = type;
        }
    }

    public int getSeats() {
        return seats;
    }

    String getSeatsAsString() {
        return String.valueOf(this.seats);
    }

    /**
     * Clamps into 0..999: -3 becomes 0 and 1500 becomes 999.
     */
    void setSeats(int seats) {
        if (seats < 0) {
            seats = 0;
        } else if (seats > 999) {
            seats = 999;
        }
        this.seats = seats;
    }

    int getCount() {
        return count;
    }

    /**
     * Guests seated here; set from the query in TableDatabase.getAll and not written by its
     * getValues.
     */
    void setCount(int count) {
        this.count = count;
    }

    /**
     * A saved table shows its guest count against its seats, or a separate string when it has no
     * seats; an unsaved one falls back to Group's count text.
     */
    public String getAvailableAsString() {

        if (isSaved()) {
            return getSeats() > 0 ? context.getString(R.string.group_card_count_table, String.valueOf(getCount()), String.valueOf(getSeats())) : context.getString(R.string.group_card_count_table_none);
        } else {
            return super.getCountAsString();
        }
    }

    @Override
    public String toString() {
        return isSaved() ? context.getString(R.string.guest_dialog_table_value, getLocaleName(), String.valueOf(getCount()), String.valueOf(getSeats())) : super.toString();
    }

    @Override
    public boolean isEnabled() {
        // A table stays enabled when forced on, when it is not yet saved (id below 1), or while it
        // has free seats; 6 guests at 6 seats makes it disabled unless setEnable(true) was called.
        return enable || getId() < 1 || getCount() < getSeats();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    protected void updateExecuted() {
        // The EXPANDED_TABLE entry is removed and then written again with the current expanded
        // set.
        SharedPreferences.Editor editor = ((BaseActivity) context).getPreferences().edit();
        editor.remove(EXPANDED_TABLE).apply();
        editor.putStringSet(EXPANDED_TABLE, getExpanded()).apply();
    }
}
