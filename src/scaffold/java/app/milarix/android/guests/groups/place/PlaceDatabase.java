// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.place;

public class PlaceDatabase extends app.milarix.android.guests.groups.GroupDatabase {
    public PlaceDatabase(android.content.Context context) { super(context); }
    public java.util.List<Place> getAll() { return new java.util.ArrayList<>(); }
}
