/*
 * Exercises the form helpers under Robolectric, each test building its own views from the
 * application context. The Validator tests cover both the String overloads and the EditText
 * overloads, and for the EditText ones they also check that a failing field carries an error and a
 * passing one does not. The decimal filter is driven through a helper that simulates typing at the
 * end of existing text. The radio group test checks that exactly one button stays checked, keyed
 * by tag, and the permission test covers both the granted path and the request path.
 */
package app.milarix.android.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FormHelpersTest {

    /**
     * Views are created from the application context, so no activity is needed except for the
     * permission test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Prefills an EditText so the validators read it as if the user had typed the text.
     */
    private EditText field(String text) {
        EditText field = new EditText(context);
        field.setText(text);
        return field;
    }

    @Test
    public void emailIsOptionalButMustBeAnAddress() {
        assertTrue(Validator.isValidEmail("anna@example.com"));
        assertTrue(Validator.isValidEmail(""));
        assertFalse(Validator.isValidEmail("anna@"));

        EditText wrong = field("anna.example.com");
        assertFalse(Validator.isValidEmail(wrong));
        // A failing check on a field leaves an error set on that field, and a passing check leaves
        // it null.
        assertNotNull(wrong.getError());
        EditText right = field("anna@example.com");
        assertTrue(Validator.isValidEmail(right));
        assertNull(right.getError());
    }

    @Test
    public void passwordNeedsSixCharactersAndMayBeLeftEmptyInForms() {
        // The limit is six characters: "secret" has six and passes, while "short" has five and
        // fails.
        assertTrue(Validator.isValidPassword("secret", true));
        assertFalse(Validator.isValidPassword("short", true));
        assertFalse(Validator.isValidPassword("", true));
        // The sign-up form generates a password for an empty field.
        assertTrue(Validator.isValidPassword(field("")));
        assertFalse(Validator.isValidPassword(field("abc")));
    }

    @Test
    public void seatsMayNotDropBelowTheSeatedGuests() {
        // The bound is inclusive, so 5 seats for 5 seated guests passes and 4 fails. An empty
        // field fails even when the minimum is 1.
        assertTrue(Validator.isValidSeats(field("5"), 5));
        EditText tooFew = field("4");
        assertFalse(Validator.isValidSeats(tooFew, 5));
        assertNotNull(tooFew.getError());
        assertFalse(Validator.isValidSeats(field(""), 1));
    }

    private static boolean accepts(String text, String typed) {
        // Simulates appending typed text to the end of text, with dstart and dend both at its
        // length. Under the InputFilter contract a null result keeps the input and any other
        // result replaces it, so null means the text was accepted.
        return new DecimalDigitsInputFilter().filter(typed, 0, typed.length(), new SpannedString(text), text.length(), text.length()) == null;
    }

    @Test
    public void amountsTakeTwoDecimalsAfterADotOrComma() {
        assertTrue(accepts("1250", "."));
        assertTrue(accepts("1250,5", "0"));
        assertTrue(accepts("12.3", "4"));
        // "12.34" already has two decimals, so a third is refused, and "12,3" already has a
        // separator, so a second one is refused.
        assertFalse(accepts("12.34", "5"));
        assertFalse(accepts("12,3", "."));
        assertFalse(accepts("12", "a"));
    }

    /**
     * The int tag identifies the button inside the group, and getId later reports the tag of the
     * checked button.
     */
    private RadioButton radio(NestedRadioGroup group, int tag) {
        RadioButton radio = new RadioButton(context);
        radio.setTag(tag);
        group.addRadioButton(radio);
        return radio;
    }

    @Test
    public void nestedRadioGroupKeepsOneCheckedByTag() {
        NestedRadioGroup group = new NestedRadioGroup();
        assertNull(group.getId());
        // The id is set before any button is added, so the button tagged 2 comes up checked as
        // soon as it joins the group.
        group.setId(2);
        RadioButton first = radio(group, 1);
        RadioButton second = radio(group, 2);
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());

        // Checking another button unchecks the previous one and moves the group's id to the new
        // tag.
        first.setChecked(true);
        assertFalse(second.isChecked());
        assertEquals(1, (int) group.getId());
    }

    @Test
    public void permissionIsTrueWhenGrantedAndOtherwiseRequestedWithTheCode() {
        // The permission request goes through an activity, so a real one is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // When the permission is already granted the call returns true and records no request.
        assertTrue(Permission.requestPermission(activity, Permission.PERMISSIONS_CAMERA, 0));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Contacts were never granted, so the call returns false and asks for the whole
        // PERMISSIONS_CONTACT array with the given request code.
        assertFalse(Permission.requestPermission(activity, Permission.PERMISSIONS_CONTACT, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(Permission.PERMISSIONS_CONTACT, request.requestedPermissions);
    }
}
