// SCAFFOLD shell: replaced by P7
package app.milarix.android.event;

public class Event extends app.milarix.android.base.group.BaseGroup {
    public Event(android.content.Context context) { super(context); }
}
