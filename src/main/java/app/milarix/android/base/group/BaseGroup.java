/*
 * Models a named, expandable group with a note, an optional sort position and an enabled flag,
 * used by groups, menus, lists, tables, categories and events. Expansion state lives in one static
 * set of collapsed ids that all instances share; addExpanded and removeExpanded change it and then
 * call the updateExecuted hook. Two static helpers return a copy of a list with a synthetic entry
 * inserted, an unassigned one with id 0 or an all-categories one with id -1.
 */
package app.milarix.android.base.group;

import android.content.Context;

import app.milarix.android.R;
import app.milarix.android.category.Category;
import app.milarix.android.event.Event;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.group.Group;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseGroup extends ExpandableGroup {

    public static final String EXPANDED_GROUP = "expanded_group";
    public static final String EXPANDED_MENU = "expanded_menu";
    public static final String EXPANDED_LIST = "expanded_list";
    public static final String EXPANDED_TABLE = "expanded_table";
    public static final String EXPANDED_CATEGORY = "expanded_category";

    /**
     * Holds the ids of collapsed groups as decimal strings; being static, it is shared by every
     * instance and every subclass.
     */
    public static Set<String> expanded = new HashSet<>();

    private String name;
    private String note;
    private boolean enable = true;
    private Integer position = null;

    public BaseGroup(Context context) {
        super(context);
    }

    public BaseGroup(Context context, int icon) {
        super(context, icon);
    }

    public String getName() {
        return this.name;
    }

    public String getLocaleName() {
        return this.getLocaleValue(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Resolves the string resource through the group's context at call time.
     */
    public void setName(int name) {
        this.name = this.context.getString(name);
    }

    public String getNote() {
        return this.note;
    }

    public String getLocaleNote() {
        return this.getLocaleValue(this.note);
    }

    public String getLocaleNote(int resId) {
        return this.getStringWithDefault(this.getLocaleNote(), resId);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getPosition() {
        return this.position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * With three items this yields group_card_count_all filled with "3"; an empty group yields the
     * separate none string.
     */
    public String getCountAsString() {

        int count = this.getItems().size();
        if(count > 0) {
            return this.context.getString(R.string.group_card_count_all, String.valueOf(count));
        }

        return this.context.getString(R.string.group_card_count_all_none);
    }

    @Override
    public String toString() {
        return this.getLocaleName();
    }

    public boolean getEnabled() {
        return this.enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    protected Set<String> getExpanded() {
        return expanded;
    }

    // The set holds the ids of collapsed groups
    @Override
    public boolean isExpanded() {
        return !expanded.contains(Integer.toString(this.getId()));
    }

    /**
     * Puts the id into the collapsed set, so it collapses the group; the hook runs only when the
     * group was expanded, so a repeat call changes nothing.
     */
    public void addExpanded() {

        String id = Integer.toString(this.getId());
        if(this.isExpanded()) {
            expanded.add(id);
            this.updateExecuted();
        }
    }

    public void removeExpanded() {

        String id = Integer.toString(this.getId());
        // Removing an absent id does nothing, but the hook still runs every time.
        expanded.removeIf(item -> item.equals(id));
        this.updateExecuted();
    }

    protected void updateExecuted() {
        // override if needed
    }

    /**
     * Returns a new list with an unassigned entry of the subclass chosen by alias, with id 0,
     * inserted at position, or at the front when position is null. An unknown alias returns an
     * unchanged copy; alias must not be null for the switch, and position must lie between 0 and
     * the list size. The input list itself is not modified.
     */
    public static <T extends BaseGroup> List<T> addUnassignedItem(Context context, List<T> items, String alias, Integer position) {

        List<T> modifiableList = new ArrayList<>(items);

        T item = null;
        int resId = 0;

        switch(alias) {

            case "group":
                item = (T) new Group(context);
                resId = R.string.invitation_card_group_unassigned;
                break;

            case "menu":
                item = (T) new Menu(context);
                resId = R.string.invitation_card_menu_unassigned;
                break;

            case "list":
                // Fully qualified because java.util.List is imported.
                item = (T) new app.milarix.android.guests.event.groups.list.List(context);
                resId = R.string.invitation_card_list_unassigned;
                break;

            case "table":
                item = (T) new Table(context);
                resId = R.string.invitation_card_table_unassigned;
                break;

            case "category":
                item = (T) new Category(context);
                resId = R.string.category_view_unassigned;
                break;

            case "event":
                item = (T) new Event(context);
                resId = R.string.event_view_unassigned;
                break;
        }

        if(item != null) {

            item.setId(0);
            item.setName(resId);

            modifiableList.add((position != null ? position : 0), item);
        }

        return modifiableList;
    }

    public int getIconResource() {
        return R.drawable.ic_category_0;
    }

    /**
     * Works like addUnassignedItem but only for "category", adding an entry with id -1 named by
     * the all-categories string; any other alias, including null, returns an unchanged copy.
     */
    public static <T extends BaseGroup> List<T> addAllItem(Context context, List<T> items, String alias, Integer position) {

        List<T> modifiableList = new ArrayList<>(items);

        T item = null;

        if ("category".equals(alias)) {

            item = (T) new Category(context);
            item.setId(-1);
            item.setName(R.string.category_all);

            modifiableList.add((position != null ? position : 0), item);
        }

        return modifiableList;
    }
}
