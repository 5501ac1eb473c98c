// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.menu;

public class MenuDialogListener implements android.view.View.OnClickListener {
    public MenuDialogListener() {}
    @Override public void onClick(android.view.View view) {}
}
