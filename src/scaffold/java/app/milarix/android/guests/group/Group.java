// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.group;

public class Group extends app.milarix.android.base.group.BaseGroup {
    public Group(android.content.Context context) { super(context); }
}
