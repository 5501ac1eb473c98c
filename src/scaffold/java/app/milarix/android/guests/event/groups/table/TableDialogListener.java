// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.event.groups.table;

public class TableDialogListener implements android.view.View.OnClickListener {
    public TableDialogListener(java.util.List<Table> items) {}
    @Override public void onClick(android.view.View view) {}
}
