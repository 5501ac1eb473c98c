/*
 * Binds an EditText to a TimePickerDialog, working like DatePicker but for hour and minute. The
 * constructor picks the starting time, onClick builds and shows the dialog, and onTimeSet or the
 * clear button write the result to the field and the static time. Because time is static, the last
 * pick carries over to later pickers and getTime on any instance. A seconds value of 0 means "no
 * time set" throughout, so onTimeSet always leaves seconds non-zero.
 */
package app.milarix.android.helpers.pickers;

import android.app.TimePickerDialog;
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
 * Opens a time picker for an EditText and writes the chosen time back into it as locale text.
 */
public class TimePicker implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Rebuilt on every click and kept so the negative button's listener can dismiss the current
     * dialog.
     */
    private TimePickerDialog dialog;
    private EditText timeField;
    /**
     * onClick may replace this with a themed wrapper, used by later dialogs and string lookups.
     */
    private Context context;
    /**
     * Holds the time the dialog opens at, including its date part. onTimeSet updates it, so a
     * reopened dialog starts at the last pick.
     */
    private Calendar calendar;
    private boolean showClear;

    /**
     * Static, so it is shared by every instance and survives the creation of new pickers.
     */
    public static Date time;

    public TimePicker(Context context, EditText timeField, Date oldTime, boolean showClear) {
        initial(context, timeField, oldTime, showClear);
    }

    private void initial(Context context, EditText timeField, Date oldTime, boolean showClear) {
        this.context = context;
        this.timeField = timeField;
        this.showClear = showClear;
        calendar = Calendar.getInstance(java.util.Locale.getDefault());
        String value = timeField.getText().toString();
        // A previously picked time is kept only while the field shows text that differs from that
        // time's formatted form. Otherwise oldTime, or no time, replaces it.
        if (time != null && !TextUtils.isEmpty(value) && !value.equals(Helper.getTimeAsLocale(context, time))) {
            calendar.setTime(time);
        } else if (oldTime != null) {
            time = oldTime;
            calendar.setTime(oldTime);
            // a non-zero seconds field marks that the time has been set: only then is it shown and
            // kept, otherwise it is no time (the dialog still opens at its hour)
            if (calendar.get(Calendar.SECOND) != 0) timeField.setText(Helper.getTimeAsLocale(context, oldTime));
            else time = null;
        } else {
            // Without oldTime the shared time is cleared, and the calendar starts at the current
            // moment.
            time = null;
        }
    }

    public Date getTime() {
        return time;
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change. The date stays as it was in the calendar, and so do the
        // seconds, unless they are zero: a picked time is marked as set.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Example: a calendar at 10:15:00 picked to 14:30 becomes 14:30:01, which marks it as set.
        // A calendar at 10:15:42 picked to 14:30 becomes 14:30:42.
        if (calendar.get(Calendar.SECOND) == 0) calendar.set(Calendar.SECOND, 1);
        // The field text and the shared time come from the same calendar value.
        timeField.setText(Helper.getTimeAsLocale(context, calendar.getTime()));
        time = calendar.getTime();
    }

    @Override
    public void onClick(View view) {
        // On affected devices the dialog uses the Holo light theme instead of the app theme.
        if (Helper.isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        // The clock is 24-hour when Helper.is24HourFormat says so. It opens at the calendar's hour
        // and minute, which for an unset oldTime is still that value's hour.
        dialog = new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), Helper.is24HourFormat(context));
        // The dialog itself stays the positive listener, so it still delivers onTimeSet.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_button_set), dialog);
        // The negative label depends on showClear, but one listener serves both labels.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(showClear ? R.string.dialog_button_clear : R.string.dialog_button_cancel), new DialogOnClickListener());
        dialog.show();
    }

    /**
     * Acts only on the negative button. With showClear it also empties the field and the shared
     * time, so getTime then returns null on every instance.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Clears the field and time only in clear mode. In cancel mode the button just closes
            // the dialog.
            if (which == DialogInterface.BUTTON_NEGATIVE && showClear) {
                timeField.setText(null);
                time = null;
            }
            dialog.dismiss();
        }
    }
}
