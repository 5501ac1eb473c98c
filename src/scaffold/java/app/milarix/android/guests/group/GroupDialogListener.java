// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.group;

public class GroupDialogListener implements android.view.View.OnClickListener {
    public GroupDialogListener(java.util.List<Group> items) {}
    @Override public void onClick(android.view.View view) {}
}
