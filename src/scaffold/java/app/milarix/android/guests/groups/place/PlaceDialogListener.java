// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.place;

public class PlaceDialogListener implements android.view.View.OnClickListener {
    public PlaceDialogListener() {}
    @Override public void onClick(android.view.View view) {}
}
