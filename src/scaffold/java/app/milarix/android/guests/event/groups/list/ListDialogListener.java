// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.event.groups.list;

public class ListDialogListener implements android.view.View.OnClickListener {
    public ListDialogListener(java.util.List<List> items) {}
    @Override public void onClick(android.view.View view) {}
}
