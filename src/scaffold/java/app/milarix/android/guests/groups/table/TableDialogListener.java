// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.table;

public class TableDialogListener implements android.view.View.OnClickListener {
    public TableDialogListener() {}
    @Override public void onClick(android.view.View view) {}
}
