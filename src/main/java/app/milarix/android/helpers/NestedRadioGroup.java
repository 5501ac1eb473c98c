/*
 * Keeps one checked radio button among the buttons registered with addRadioButton, wherever they
 * sit in the layout, and records the checked button's tag as the current id. Each added button
 * gets a listener that, when its button becomes checked, stores the tag and unchecks every other
 * registered button.
 */
package app.milarix.android.helpers;

import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice among radio buttons that sit in different parents, which a RadioGroup cannot hold.
 * Each button's tag is the Integer id it stands for.
 */
public class NestedRadioGroup {

    private final List<RadioButton> buttons = new ArrayList<>();
    /**
     * Always either a button tag or the value given to setId.
     */
    private Integer id;

    /**
     * Null until an id is set or a button is checked.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Only remembers the id; buttons added afterwards are checked when their tag matches it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void removeAll() {
        // Forgets the buttons but keeps the id, so buttons added again come back checked; the
        // removed buttons keep their listeners.
        buttons.clear();
    }

    public void addRadioButton(RadioButton button) {
        buttons.add(button);
        // Integer.equals matches only an Integer tag with the same value; a tag of any other type
        // is never checked here.
        button.setChecked(id != null && id.equals(button.getTag()));
        button.setOnCheckedChangeListener((view, checked) -> {
            // Unchecking the other buttons fires their listeners with checked false; returning
            // here keeps those calls from changing id or unchecking again.
            if (!checked) {
                return;
            }
            id = (Integer) view.getTag();
            for (RadioButton other : buttons) {
                if (other != view) {
                    other.setChecked(false);
                }
            }
        });
    }
}
