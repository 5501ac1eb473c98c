// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.event.groups.menu;

public class Menu extends app.milarix.android.base.group.BaseGroup {
    public Menu(android.content.Context context) { super(context); }
}
