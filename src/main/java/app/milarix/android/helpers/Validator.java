/*
 * Input checks for e-mail, password and table seats. Each comes as a plain check that returns its
 * result and as a field check that reads an EditText, sets or clears the field's error message and
 * returns the same result.
 */
package app.milarix.android.helpers;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import app.milarix.android.R;

/**
 * Form checks. The field variants also show or clear the error on the field.
 */
public final class Validator {

    private static final int PASSWORD_MIN_LENGTH = 6;

    private Validator() {}

    /**
     * An empty address passes, since every e-mail field is optional or checked for emptiness by
     * its caller first.
     */
    public static boolean isValidEmail(String email) {
        // Only the trimmed text is matched, so surrounding spaces do not make an address fail.
        return TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidEmail(EditText field) {
        boolean valid = isValidEmail(field.getText().toString());
        setError(field, valid, R.string.validator_email);
        return valid;
    }

    /**
     * With required false an empty password passes (one is generated for it); otherwise it needs
     * at least PASSWORD_MIN_LENGTH characters.
     */
    public static boolean isValidPassword(String password, boolean required) {
        if (TextUtils.isEmpty(password)) {
            return !required;
        }
        // Example: "abcde" fails and "abcdef" passes; length counts chars, not code points.
        return password.length() >= PASSWORD_MIN_LENGTH;
    }

    public static boolean isValidPassword(EditText field) {
        // The field variant always treats the password as optional, so an empty field passes.
        boolean valid = isValidPassword(field.getText().toString(), false);
        setError(field, valid, R.string.validator_password);
        return valid;
    }

    /**
     * A table may not get fewer seats than guests already seated at it; an empty field counts as
     * 0 seats.
     */
    public static boolean isValidSeats(EditText field, int seated) {
        int seats = Helper.parseInteger(field.getText().toString(), 0);
        // Example: 6 seats with 4 seated passes; 3 seats with 4 seated fails.
        boolean valid = seats >= seated;
        setError(field, valid, R.string.validator_seats);
        return valid;
    }

    private static void setError(EditText field, boolean valid, int message) {
        // A null error clears any message shown before.
        field.setError(valid ? null : field.getContext().getString(message));
    }
}
