// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups;

public abstract class GroupDatabase {
    public GroupDatabase(android.content.Context context) {}
}
