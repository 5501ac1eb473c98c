/*
 * Ties the shared group database logic to the places table, creating Place objects through
 * newInstance.
 */
package app.milarix.android.guests.groups.place;

import android.content.Context;

import app.milarix.android.guests.groups.GroupDatabase;

import java.util.List;

public class PlaceDatabase extends GroupDatabase {

    public static final String TABLE = "places";

    public PlaceDatabase(Context context) {
        super(context);
    }

    @Override
    public Place newInstance() {
        return new Place(context);
    }

    @Override
    public List<Place> getAll() {
        return super.getAll();
    }

    @Override
    public String getTable() {
        return TABLE;
    }

}
