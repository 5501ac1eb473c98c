// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.menu;

public class MenuDatabase extends app.milarix.android.guests.groups.GroupDatabase {
    public MenuDatabase(android.content.Context context) { super(context); }
}
