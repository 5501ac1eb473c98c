package app.milarix.android.helpers.fastscroll;

import java.util.HashMap;

/**
 * An adapter whose rows are sorted by name and can be reached through a letter bar.
 */
public interface FastScrollInterface {

    /**
     * Each first letter mapped to the first position it starts; the map's order is the order of
     * the letters on the bar.
     */
    HashMap<String, Integer> getIndex();
}
