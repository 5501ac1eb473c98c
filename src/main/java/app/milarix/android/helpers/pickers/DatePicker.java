/*
 * Binds an EditText to a DatePickerDialog. The constructor decides which date the dialog opens at,
 * and onClick builds and shows the dialog. onDateSet or the clear button then write the result
 * into both the field and the static date. Because date is static, the last picked date carries
 * over to the next picker, even one for another field, and getDate on any instance returns it.
 */
package app.milarix.android.helpers.pickers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens a date picker for an EditText and writes the chosen date back into it as locale text.
 */
public final class DatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Rebuilt on every click and kept so the negative button's listener can dismiss the current
     * dialog.
     */
    private DatePickerDialog dialog;
    private EditText dateField;
    /**
     * onClick may replace this with a themed wrapper. Later dialogs and string lookups then use
     * that wrapper.
     */
    private Context context;
    /**
     * Holds the date the dialog opens at. onDateSet updates it, so a reopened dialog starts at the
     * last pick.
     */
    private Calendar calendar;
    private boolean showClear;

    /**
     * Static, so it is shared by every instance and survives the creation of new pickers.
     */
    public static Date date;

    public DatePicker(Context context, EditText dateField, Date oldDate, boolean showClear) {
        initial(context, dateField, oldDate, showClear);
    }

    private void initial(Context context, EditText dateField, Date oldDate, boolean showClear) {
        this.context = context;
        this.dateField = dateField;
        this.showClear = showClear;
        calendar = Calendar.getInstance(java.util.Locale.getDefault());
        String value = dateField.getText().toString();
        // A previously picked date is kept only while the field shows text that differs from that
        // date's formatted form. Otherwise oldDate, shown in the field, or no date, replaces it.
        if (date != null && !TextUtils.isEmpty(value) && !value.equals(Helper.getDateAsLocale(context, date))) {
            calendar.setTime(date);
        } else if (oldDate != null) {
            date = oldDate;
            calendar.setTime(oldDate);
            dateField.setText(Helper.getDateAsLocale(context, oldDate));
        } else {
            // Without oldDate the shared date is cleared, and the calendar stays at the current
            // date.
            date = null;
        }
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {
        // Only year, month and day change. The time of day already in the calendar, now or
        // oldDate's, stays in the stored date.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The month arrives 0-based from DatePickerDialog, matching Calendar, so it is set
        // unchanged.
        calendar.set(Calendar.DATE, day);
        // The field text and the shared date come from the same calendar value.
        dateField.setText(Helper.getDateAsLocale(context, calendar.getTime()));
        date = calendar.getTime();
    }

    @Override
    public void onClick(View view) {
        // On affected devices the dialog uses the Holo light theme instead of the app theme.
        if (Helper.isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        // Opens at the calendar's date: the kept date, oldDate, or today.
        dialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The dialog itself stays the positive listener, so it still delivers onDateSet.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_button_set), dialog);
        // The negative label depends on showClear, but one listener serves both labels.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(showClear ? R.string.dialog_button_clear : R.string.dialog_button_cancel), new DialogOnClickListener());
        dialog.show();
    }

    /**
     * Acts only on the negative button. With showClear it also empties the field and the shared
     * date, so getDate then returns null on every instance.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Clears the field and date only in clear mode. In cancel mode the button just closes
            // the dialog.
            if (which == DialogInterface.BUTTON_NEGATIVE && showClear) {
                dateField.setText(null);
                date = null;
            }
            dialog.dismiss();
        }
    }
}
