// SCAFFOLD shell: replaced by P9
package app.milarix.android.guests.guest;

public class GuestDialogListener implements android.view.View.OnClickListener {
    public GuestDialogListener() {}
    public GuestDialogListener(java.util.List<Guest> guests) {}
    @Override public void onClick(android.view.View view) {}
}
