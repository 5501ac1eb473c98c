/*
 * An AppCompatSpinner that can be opened from a separate text field instead of its own view.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner shown through a text field: the field takes the taps and the spinner opens its list.
 * Writing the chosen entry into the field is left to the caller's OnItemSelectedListener.
 */
public class Spinner extends AppCompatSpinner {

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setField(TextInputEditText field) {
        // On a spinner, performClick opens its dropdown or dialog; each call replaces any click
        // listener the field had before.
        field.setOnClickListener(view -> performClick());
    }
}
