/*
 * Holds the items shown as a group's child rows in an ExpandableRecyclerViewAdapter. The group
 * owns and changes the list, and the adapter reads it through getItemCount.
 */
package app.milarix.android.helpers.recyclerview.models;

import android.content.Context;

import app.milarix.android.WeddingClass;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of an ExpandableRecyclerViewAdapter with the items shown as its child rows.
 */
public abstract class ExpandableGroup extends WeddingClass {

    /**
     * getItems returns this list itself, so changes made through it show in getItemCount.
     */
    private final List<Object> items = new ArrayList<>();

    public ExpandableGroup(Context context) {
        super(context);
    }

    /**
     * The icon is not kept: nothing reads it back from a group.
     */
    public ExpandableGroup(Context context, int icon) {
        super(context);
    }

    public List<Object> getItems() {
        return items;
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void removeItems() {
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Read once, when an adapter is created for the group; the adapter keeps the state from then
     * on.
     */
    public boolean isExpanded() {
        // Always true, so every group starts expanded.
        return true;
    }
}
