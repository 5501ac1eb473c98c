// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.event.groups.list;

public class List extends app.milarix.android.base.group.BaseGroup {
    public List(android.content.Context context) { super(context); }
}
