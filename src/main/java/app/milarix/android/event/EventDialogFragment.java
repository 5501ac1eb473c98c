/*
 * Fills one form per event and writes it back through the events database. The base dialog hands
 * events to setItem one at a time, and each call rebuilds the form and its date and time pickers.
 * onStart builds an empty form only when no event was given. Saving reads the pickers, updates or
 * adds the event, then moves on to the next event or closes the dialog. Closing in any way
 * refreshes the host screen.
 */
package app.milarix.android.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adds an event (empty list) or edits the given events one after another: name, icon, start date
 * and time, address and note. The pickers share one date and one time, so the dialog sets the
 * start; the end date stays as it is.
 */
public class EventDialogFragment extends BaseDialogFragment<Event> {

    private EventDatabase db_event;

    private TextInputEditText nameField, iconField, dateField, timeField, addressField, noteField;
    private Spinner iconSpinner;
    private View dateListener, timeListener;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Icon names from resources; a position in this array is also the icon id stored on the event.
     */
    private String[] icons;

    public EventDialogFragment() {
        super();
    }

    public EventDialogFragment(List<Event> events) {
        super(events);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's database is used when the host implements EventInterface, so both work on one
        // instance; otherwise the dialog opens its own.
        db_event = (context instanceof EventInterface) ? ((EventInterface) context).getDbEvent() : new EventDatabase(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_event, container, false);

        nameField = view.findViewById(R.id.event_edit_name);
        iconField = view.findViewById(R.id.event_edit_icon);
        iconSpinner = view.findViewById(R.id.event_edit_icon_spinner);
        dateField = view.findViewById(R.id.event_edit_date);
        dateListener = view.findViewById(R.id.event_edit_date_listener);
        timeField = view.findViewById(R.id.event_edit_time);
        timeListener = view.findViewById(R.id.event_edit_time_listener);
        addressField = view.findViewById(R.id.event_edit_address);
        noteField = view.findViewById(R.id.event_edit_note);

        // icon n of the list is drawable ic_event_n
        icons = getResources().getStringArray(R.array.event_icon_entries);
        ArrayAdapter<String> iconAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, icons);
        iconAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        iconSpinner.setAdapter(iconAdapter);
        iconSpinner.setField(iconField);
        iconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the text field showing the name of the icon chosen in the spinner.
                iconField.setText(icons[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new SaveButtonListener());

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // add mode: nothing was walked, so the form shows a new event once
        if (item == null && datePicker == null) setForm(null);
    }

    @Override
    protected void setItem(Event item) {
        // Each event handed over by the base dialog refills the whole form, so nothing typed for
        // the previous event remains.
        super.setItem(item);
        setForm(item);
    }

    private void setForm(Event event) {
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        titleText.setText(event != null ? R.string.event_dialog_title_edit : R.string.event_dialog_title_add);

        nameField.setText(event != null ? event.getLocaleName() : null);
        addressField.setText(event != null ? event.getLocaleAddress() : null);
        noteField.setText(event != null ? event.getLocaleNote() : null);
        Integer idIcon = event != null ? event.getIdIcon() : null;
        // A missing or out-of-range icon id falls back to the first icon: with five icons, id 7 or
        // -1 selects position 0.
        int icon = (idIcon != null && idIcon >= 0 && idIcon < icons.length) ? idIcon : 0;
        iconSpinner.setSelection(icon);
        iconField.setText(icons[icon]);

        // the pickers write the event's start date and time into the fields
        Date date = event != null ? event.getDateStart() : null;
        Date time = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // A start whose seconds are not zero is treated as carrying a time: 14:30:01 shows its
            // time, while 00:00:00 leaves the time field empty.
            if (calendar.get(Calendar.SECOND) != 0) time = date;
        }
        dateField.setText(null);
        timeField.setText(null);
        // New pickers are made for every event, so a date picked for one event never carries over
        // to the next. The fields are cleared first and written after each picker is built.
        datePicker = new DatePicker(context, dateField, date, true);
        dateField.setText(Helper.getDateAsLocale(context, date));
        dateListener.setOnClickListener(datePicker);
        timePicker = new TimePicker(context, timeField, time, true);
        timeField.setText(time != null ? Helper.getTimeAsLocale(context, time) : null);
        timeListener.setOnClickListener(timePicker);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes the host on every close, whether by saving or backing out, so saved edits
        // appear in its lists.
        context.refresh();
    }

    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // TextUtils.isEmpty below treats null and empty strings alike, whichever the helper
            // returns for a picker with no value.
            String date = Helper.getStringFromDate(datePicker.getDate(), Helper.FORMAT_DATE_MAIN);
            String time = Helper.getStringFromDate(timePicker.getTime(), Helper.FORMAT_TIME_MAIN);

            // a time needs a date
            if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                dateField.setError(R.string.event_dialog_error_date, false);
                return;
            }

            Event event = (item != null) ? item : new Event(context);
            event.setName(nameField.getTextAsString());
            // getSelectedItemPosition is -1 when nothing is selected; max turns that into icon 0.
            event.setIdIcon(Math.max(iconSpinner.getSelectedItemPosition(), 0));
            if (TextUtils.isEmpty(date)) {
                event.setDateStart(null);
            } else {
                // The date is combined with the time string, which may be empty.
                event.setDateStart(date, time);
            }
            event.setAddress(addressField.getTextAsString());
            event.setNote(noteField.getTextAsString());

            // An event that isSaved is updated in place; a new one is inserted.
            if (event.isSaved()) {
                db_event.update(event);
            } else {
                db_event.add(event);
            }

            Helper.hideKeyboard(context, nameField);
            // In edit mode the base dialog moves on to the next event, so several events are saved
            // one after another. Add mode closes after a single save.
            if (item != null) {
                setNextItem();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }
}
