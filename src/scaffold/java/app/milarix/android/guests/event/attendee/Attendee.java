// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.event.attendee;

public class Attendee extends app.milarix.android.WeddingClass {
    public Attendee(android.content.Context context) { super(context); }
}
