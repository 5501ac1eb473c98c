/*
 * An input filter for money amounts that checks the whole text the field would hold after each
 * edit.
 */
package app.milarix.android.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets an amount field hold digits with at most one '.' or ',' and two digits after it. An edit
 * that would break this is refused and the field keeps its text.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    /**
     * Examples: "12", "12," and "" match, as does ".5" with no integer part; "1.234" and "1.2.3"
     * do not.
     */
    private static final Pattern AMOUNT = Pattern.compile("\\d*([.,]\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The candidate text is the untouched text before and after the edited span, with the new
        // characters between them.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Null accepts the edit as typed; returning the replaced part of dest undoes it.
        return AMOUNT.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
