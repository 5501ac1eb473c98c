// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.table;

public class TableDatabase extends app.milarix.android.guests.groups.GroupDatabase {
    public TableDatabase(android.content.Context context) { super(context); }
}
