// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.group;

public class GroupDialogListener implements android.view.View.OnClickListener {
    public GroupDialogListener() {}
    @Override public void onClick(android.view.View view) {}
}
