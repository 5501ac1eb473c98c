/*
 * Base model for a named, annotated, optionally positioned group of items. It serves both as an
 * expandable list section and as a spinner entry whose text is its localized name. Expansion state
 * lives in one static set of id strings shared by every instance and subclass, so two groups with
 * the same id share it. Changing that state through addExpanded or removeExpanded calls the
 * subclass's updateExecuted hook.
 */
package app.milarix.android.guests.groups;

import android.content.Context;

import app.milarix.android.R;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.spinner.SpinnerInterface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Group extends ExpandableGroup implements SpinnerInterface {

    /**
     * An id being in this set makes isExpanded return false. The set is keyed only by the id
     * string, so the same id in different group types refers to one entry.
     */
    public static Set<String> expanded = new HashSet<>();
    /** @noinspection WeakerAccess*/
    public static final String EXPANDED_CATEGORY = "expanded_category";
    protected static final String EXPANDED_PLACE = "expanded_place";
    protected static final String EXPANDED_TABLE = "expanded_table";
    protected static final String EXPANDED_GROUP = "expanded_group";
    protected static final String EXPANDED_MENU = "expanded_menu";

    private String name;
    private String note;
    private boolean executed = false;
    /**
     * Null means no position is stored; the database loads such groups after the positioned ones.
     */
    private Integer position = null;

    public Group(Context context) {
        super(context);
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

    public void setName(int resId) {
        this.name = context.getString(resId);
    }

    public String getNote() {
        return note;
    }

    public String getLocaleNote() {
        return getLocaleValue(note);
    }

    public String getLocaleNote(int resId) {
        return getStringWithDefault(getLocaleNote(), resId);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    protected String getCountAsString() {
        int count = getItems().size();
        // With three items the formatted string gets "3"; with none, a separate string is used
        // instead of showing "0".
        return count > 0 ? context.getString(R.string.group_card_count_all, String.valueOf(count)) : context.getString(R.string.group_card_count_all_none);
    }

    @Override
    public String toString() {
        return getLocaleName();
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    protected Set<String> getExpanded() {
        return expanded;
    }

    @Override
    public boolean isExpanded() {
        return !expanded.contains(Integer.toString(getId()));
    }

    public void addExpanded() {
        final String id = Integer.toString(getId());
        // Only an id not yet in the set is added, so the hook runs only when the state actually
        // changes; afterwards isExpanded returns false.
        if (isExpanded()) {
            expanded.add(id);
            updateExecuted();
        }
    }

    public void removeExpanded() {
        final String id = Integer.toString(getId());
        Iterator<String> iterator = expanded.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(id)) {
                iterator.remove();
            }
        }
        // Unlike addExpanded, the hook runs even when the id was not in the set and nothing
        // changed.
        updateExecuted();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    protected abstract void updateExecuted();
}
