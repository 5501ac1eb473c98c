/*
 * Menu database bound to the "menus" table. newInstance supplies Menu objects and getTable
 * supplies the table name, while the shared GroupDatabase does the storage work and getAll narrows
 * its result to Menu.
 */
package app.milarix.android.guests.groups.menu;

import android.content.Context;

import app.milarix.android.guests.groups.GroupDatabase;

import java.util.List;

public class MenuDatabase extends GroupDatabase
{

    // Construct
    public MenuDatabase(Context context)
    {
        super(context);
    }

    // New instance
    public Menu newInstance()
    {
        return new Menu(context);
    }

    // Get all
    public List<Menu> getAll()
    {
        return super.getAll();
    }

    // Get table
    public String getTable()
    {
        return TABLE;
    }

    // Table
    public static final String TABLE = "menus";

} // class
