// SCAFFOLD shell: replaced by P9
package app.milarix.android.guests.event.attendee;

public class AttendeeDialogListener implements android.view.View.OnClickListener {
    public AttendeeDialogListener(java.util.List<Attendee> attendees) {}
    @Override public void onClick(android.view.View view) {}
}
