// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.event.groups.table;

public class Table extends app.milarix.android.base.group.BaseGroup {
    public Table(android.content.Context context) { super(context); }
}
