/*
 * Keeps a coloured tally for one chart segment. The total adds a plain counter to the number of
 * items that were collected.
 */
package app.milarix.android.helpers.diagram;

import app.milarix.android.base.BaseClass;

import java.util.ArrayList;
import java.util.List;

public class Diagram<T extends BaseClass> {

    private List<T> list = new ArrayList<>();

    protected int count = 0;
    protected int color;

    public Diagram(int color) {
        this.color = color;
    }

    public Diagram(int count, int color) {
        this.count = count;
        this.color = color;
    }

    public void increment() {
        count++;
    }

    public void addItem(T item) {
        list.add(item);
    }

    public List<T> getList() {
        return list;
    }

    public int getCount() {
        // For example, a count of 3 from the constructor plus 2 added items gives 5.
        return count + list.size();
    }

    public String getCountAsString() {
        return Integer.toString(getCount());
    }

    public int getColor() {
        return color;
    }
}
