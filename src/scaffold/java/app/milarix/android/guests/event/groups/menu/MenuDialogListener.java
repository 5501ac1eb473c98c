// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.event.groups.menu;

public class MenuDialogListener implements android.view.View.OnClickListener {
    public MenuDialogListener(java.util.List<Menu> items) {}
    @Override public void onClick(android.view.View view) {}
}
