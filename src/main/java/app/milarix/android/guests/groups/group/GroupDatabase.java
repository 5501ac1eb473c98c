/*
 * Group database bound to the "groups" table. newInstance supplies Group objects and getTable
 * supplies the table name, while the parent class does the storage work and getAll narrows its
 * result to a list of Group.
 */
package app.milarix.android.guests.groups.group;

import android.content.Context;

import java.util.List;

public class GroupDatabase extends app.milarix.android.guests.groups.GroupDatabase
{

    // Construct
    public GroupDatabase(Context context)
    {
        super(context);
    }

    // New instance
    public Group newInstance()
    {
        return new Group(context);
    }

    // Get all
    public List<Group> getAll()
    {
        return super.getAll();
    }

    // Get table
    public String getTable()
    {
        return TABLE;
    }

    // Table
    public static final String TABLE = "groups";

} // class
