/*
 * Edits schedule records in a dialog, one at a time, and writes each through RecordDatabase.
 * onCreate loads the events with an unassigned entry in front, and the view puts a spinner over
 * that list next to date and time pickers. setForm fills the form for the record the base class
 * hands to setItem, or for a blank record in add mode, and rebuilds the pickers each time. The
 * save listener checks the date, copies the form into the record, adds or updates it, then moves
 * to the next record or closes; closing refreshes the host screen.
 */
package app.milarix.android.schedule.record;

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
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Edits the given records one after another (an unsaved record is added): name, event, date and
 * time. A record needs a date, since the schedule places it by its date.
 */
public class RecordDialogFragment extends BaseDialogFragment<Record> {

    private RecordDatabase db_record;
    /**
     * Replaced in onCreate before onCreateView builds the spinner adapter over it, so spinner
     * positions are indexes into this list.
     */
    private List<Event> events = new ArrayList<>();

    private TextInputEditText nameField, eventField, dateField, timeField;
    private Spinner eventSpinner;
    private View dateListener, timeListener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public RecordDialogFragment() {
        super();
    }

    public RecordDialogFragment(List<Record> records) {
        super(records);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db_record = new RecordDatabase(context);
        // the first entry (id 0) is "no event"
        events = BaseGroup.addUnassignedItem(context, new EventDatabase(context).getAll(), "event", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record, container, false);

        nameField = view.findViewById(R.id.record_edit_name);
        eventField = view.findViewById(R.id.record_edit_event);
        eventSpinner = view.findViewById(R.id.record_edit_event_spinner);
        dateField = view.findViewById(R.id.record_edit_date);
        dateListener = view.findViewById(R.id.record_edit_date_listener);
        timeField = view.findViewById(R.id.record_edit_time);
        timeListener = view.findViewById(R.id.record_edit_time_listener);

        ArrayAdapter<Event> eventAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, events);
        eventAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        eventSpinner.setAdapter(eventAdapter);
        eventSpinner.setField(eventField);
        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text field mirrors the spinner choice with the event's locale name.
                eventField.setText(events.get(position).getLocaleName());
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
        // add mode: nothing was walked, so the form shows a new record once
        if (item == null && datePicker == null) setForm(null);
    }

    @Override
    protected void setItem(Record item) {
        // The base's setItem runs first, then the form shows the given record.
        super.setItem(item);
        setForm(item);
    }

    private void setForm(Record record) {
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        // A saved record gets the edit title; a null or unsaved record gets the add title.
        titleText.setText(record != null && record.isSaved() ? R.string.record_dialog_title_edit : R.string.record_dialog_title_add);

        nameField.setText(record != null ? record.getLocaleName() : null);
        Integer index = BaseClass.findIndexInListById(events, record != null ? record.getIdEvent() : null);
        // A null or unknown event id finds no index and falls back to position 0, the unassigned
        // entry.
        eventSpinner.setSelection(index != null ? index : 0);
        eventField.setText(events.get(index != null ? index : 0).getLocaleName());

        // the pickers write the record's date and time into the fields
        dateField.setText(null);
        timeField.setText(null);
        Date date = record != null ? record.getDate() : null;
        Date time = record != null ? record.getTime() : null;
        // New pickers are made for each record, seeded with its date and time, and the listeners
        // are rebound to them, so saving reads this record's values.
        datePicker = new DatePicker(context, dateField, date, false);
        dateField.setText(Helper.getDateAsLocale(context, date));
        dateListener.setOnClickListener(datePicker);
        timePicker = new TimePicker(context, timeField, time, true);
        // A null time leaves the field empty; only the date is required.
        timeField.setText(time != null ? Helper.getTimeAsLocale(context, time) : null);
        timeListener.setOnClickListener(timePicker);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host screen is refreshed once, whichever way the dialog closes.
        context.refresh();
    }

    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String date = Helper.getStringFromDate(datePicker.getDate(), Helper.FORMAT_DATE_MAIN);
            String time = Helper.getStringFromDate(timePicker.getTime(), Helper.FORMAT_TIME_MAIN);

            // the schedule places every record by its date
            if (TextUtils.isEmpty(date)) {
                dateField.setError(R.string.record_dialog_error_date, false);
                return;
            }

            // In add mode item is null and a new record is made; otherwise the record being walked
            // is changed in place.
            Record record = (item != null) ? item : new Record(context);
            record.setName(nameField.getTextAsString());
            // A negative position, as when nothing is selected, is clamped to 0, the unassigned
            // entry; its id 0 is then stored as null by the next line.
            int idEvent = events.get(Math.max(eventSpinner.getSelectedItemPosition(), 0)).getId();
            record.setIdEvent(idEvent > 0 ? idEvent : null);
            record.setDate(date, time);

            // isSaved tells a record already in the table from a new one, so an existing record is
            // updated rather than added again.
            if (record.isSaved()) {
                db_record.update(record);
            } else {
                db_record.add(record);
            }

            Helper.hideKeyboard(context, nameField);
            // While walking the given records, setNextItem shows the next one; in add mode a
            // single save closes the dialog.
            if (item != null) {
                setNextItem();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }
}
