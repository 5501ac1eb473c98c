// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.group;

public class GroupDatabase extends app.milarix.android.guests.groups.GroupDatabase {
    public GroupDatabase(android.content.Context context) { super(context); }
}
