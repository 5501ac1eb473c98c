/*
 * Robolectric tests for the date and time pickers bound to text fields, and for the ordering of
 * Contact. Each picker is the field's click listener. A click opens a dialog, the click helper
 * presses one of its buttons, and the test then reads both the picker's stored value and the field
 * text. The positive button stores the pick and writes it in the locale's format, while the
 * negative button clears both. One test sends a raw touch sequence to check that a single tap
 * opens one dialog, and one reaches Contact's non-public members by reflection.
 */
package app.milarix.android.helpers.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.contact.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Presses a button of the most recent dialog, given by its DialogInterface constant, then
     * idles the main looper so the posted click handling finishes before the assertions read the
     * picker.
     */
    private static void click(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dateFieldWritesThePickInLocaleFormatAndClears() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText field = new EditText(activity);
        DatePicker picker = new DatePicker(activity, field, null, true);
        field.setOnClickListener(picker);

        field.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, Calendar.JUNE, 19);
        click(DialogInterface.BUTTON_POSITIVE);
        Calendar picked = Calendar.getInstance();
        picked.setTime(picker.getDate());
        assertEquals(2027, picked.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, picked.get(Calendar.MONTH));
        assertEquals(19, picked.get(Calendar.DATE));
        // The field text must equal the shared locale formatter's output, so the test follows any
        // change in Helper.getDateAsLocale.
        assertEquals(Helper.getDateAsLocale(activity, picker.getDate()), field.getText().toString());

        field.performClick();
        // Opening the dialog again and pressing the negative button does more than dismiss it:
        // both the text and the stored date are cleared.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", field.getText().toString());
        assertNull(picker.getDate());
    }

    @Test
    public void timeFieldWritesThePickInLocaleFormatAndClears() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText field = new EditText(activity);
        // A given time not marked as set (zero seconds) is no time: neither shown nor kept
        TimePicker picker = new TimePicker(activity, field, Helper.getDateFromString("2027-06-19 12:00:00"), true);
        assertEquals("", field.getText().toString());
        assertNull(picker.getTime());
        field.setOnClickListener(picker);

        field.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 30);
        click(DialogInterface.BUTTON_POSITIVE);
        // Checked through the fixed main time format so this assertion holds in any locale; the
        // next line checks the locale text.
        assertEquals("15:30", Helper.getStringFromDate(picker.getTime(), Helper.FORMAT_TIME_MAIN));
        assertEquals(Helper.getTimeAsLocale(activity, picker.getTime()), field.getText().toString());
        // a picker made again from the pick keeps and shows it
        Date picked = picker.getTime();
        EditText again = new EditText(activity);
        // Unlike the 12:00:00 value given above, a Date that came out of the picker is kept and
        // shown when it is passed to a new picker.
        assertEquals(picked, new TimePicker(activity, again, picked, true).getTime());
        assertEquals(Helper.getTimeAsLocale(activity, picked), again.getText().toString());

        field.performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", field.getText().toString());
        assertNull(picker.getTime());
    }

    @Test
    public void aTapOnADateFieldOpensOneDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextInputEditText field = new TextInputEditText(activity);
        // With focus turned off, a tap is delivered as a click instead of only giving the field
        // focus.
        field.setFocusable(false);
        activity.setContentView(field);
        field.setOnClickListener(new DatePicker(activity, field, null, true));
        // Down, move and up at the same point form one tap, sent to a field that sits in a real
        // content view; exactly one dialog may result, so no second listener path may open
        // another.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aContactWithoutANameSortsTheSameWayFromBothSides() throws ReflectiveOperationException {
        // The id constructor and setDisplayName are not public, so reflection builds one contact
        // with a name and one without.
        Constructor<Contact> make = Contact.class.getDeclaredConstructor(long.class);
        make.setAccessible(true);
        Contact named = make.newInstance(1L), unnamed = make.newInstance(2L);
        Method name = Contact.class.getDeclaredMethod("setDisplayName", String.class);
        name.setAccessible(true);
        name.invoke(named, "Anna");
        // compareTo must be antisymmetric: the two directions give opposite signs, so a contact
        // without a name may not be ordered before (or after) the other from both sides.
        assertEquals(-Integer.signum(named.compareTo(unnamed)), Integer.signum(unnamed.compareTo(named)));
    }
}
