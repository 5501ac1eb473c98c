/*
 * Edits one task. onCreate loads the task or starts a blank one, fills the fields, the date picker
 * and the category spinner, and wires the save and add-subtask buttons. save copies the fields
 * back into the task, inserts or updates it and closes the screen. addSubtask and the row
 * listeners built in refreshSubtasks write subtasks straight to SubtaskDatabase and redraw the
 * list, independent of save. The static shiftDatesProcessing moves every task date by the change
 * in the wedding date.
 */
package app.milarix.android.checklist.task;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryAdapter;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.checklist.subtask.Subtask;
import app.milarix.android.checklist.subtask.SubtaskDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.settings.Settings;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One task (extra_id), or a new one in the category extra_group when there is no extra_id: name,
 * date, category, note and done are saved with the toolbar button; subtasks of a saved task are
 * added, ticked and deleted at once.
 */
public class TaskActivity extends BaseActivity {

    private TaskDatabase db_task;
    private SubtaskDatabase db_subtask;
    private Task task;
    private List<Category> categories;
    private EditText nameField, dateField, noteField, subtaskField;
    private Spinner categoryField;
    private CheckBox completeField;
    private LinearLayout subtasksBlock;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        db_task = new TaskDatabase(this);
        db_subtask = new SubtaskDatabase(this);
        // getOne returns null for a null id, and a null task ends the screen below; without
        // extra_id a blank unsaved task is made.
        task = getIntent().hasExtra(Helper.EXTRA_ID) ? db_task.getOne(getIntent().getIntExtra(Helper.EXTRA_ID, 0)) : new Task(this);
        if (task == null) {
            finish();
            return;
        }
        setTitle(R.string.activity_task_title);

        nameField = findViewById(R.id.task_name);
        dateField = findViewById(R.id.task_date);
        noteField = findViewById(R.id.task_note);
        categoryField = findViewById(R.id.task_category);
        completeField = findViewById(R.id.task_complete);
        subtasksBlock = findViewById(R.id.task_subtasks);
        subtaskField = findViewById(R.id.task_subtask_name);

        nameField.setText(task.getLocaleName());
        noteField.setText(task.getNote());
        completeField.setChecked(task.isComplete());
        dateField.setText(task.getDateAsLocale());
        // The picker holds the chosen date; save reads it from datePicker, not from the text in
        // dateField.
        datePicker = new DatePicker(this, dateField, task.getDate(), false);
        dateField.setOnClickListener(datePicker);

        // The first entry is "no category" (id 0)
        categories = BaseGroup.addUnassignedItem(this, new CategoryDatabase(this).getAll(), "category", null);
        categoryField.setAdapter(new CategoryAdapter(this, R.layout.spinner_item_group, categories));
        // A saved task's category takes precedence over extra_group; the extra defaults to 0, the
        // unassigned entry. An id not found in the list gives a null index, and the selection
        // falls back to the first entry.
        Integer index = Category.findIndexInListById(categories, task.getIdCategory() != null ? task.getIdCategory() : getIntent().getIntExtra(Helper.EXTRA_GROUP, 0));
        categoryField.setSelection(index != null ? index : 0);

        findViewById(R.id.toolbar_save).setOnClickListener(view -> save());
        findViewById(R.id.task_subtask_add).setOnClickListener(view -> addSubtask());
        // Subtasks are added once the task is saved
        ((View) subtaskField.getParent()).setVisibility(task.isSaved() ? View.VISIBLE : View.GONE);
        refreshSubtasks();
    }

    private void save() {
        String name = nameField.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused as well, and the task is
        // left unchanged.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.dialog_error, Toast.LENGTH_LONG).show();
            return;
        }
        // A built-in name that was not edited keeps its #KEY# form
        if (!name.equals(task.getLocaleName())) task.setName(name);
        task.setNote(noteField.getText().toString().trim());
        task.setDate(datePicker.getDate());
        // The unassigned entry has id 0, which is stored as null so the task has no category.
        int idCategory = ((Category) categoryField.getSelectedItem()).getId();
        task.setIdCategory(idCategory > 0 ? idCategory : null);
        task.setComplete(completeField.isChecked());
        // isSaved chooses between insert and update; either way the screen closes right after.
        if (task.isSaved()) db_task.update(task);
        else db_task.add(task);
        finish();
    }

    private void addSubtask() {
        String name = subtaskField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) return;
        Subtask subtask = new Subtask(this);
        // The subtask points at the task's id, which is why the add row is shown only for a saved
        // task.
        subtask.setIdTask(task.getId());
        subtask.setName(name);
        db_subtask.add(subtask);
        subtaskField.getText().clear();
        refreshSubtasks();
    }

    private void refreshSubtasks() {
        // The list is rebuilt from the database on each call, so a deleted row disappears and no
        // row is shown twice.
        subtasksBlock.removeAllViews();
        for (Subtask subtask : db_subtask.getAll(task.getId())) {
            View row = getLayoutInflater().inflate(R.layout.subtask_list_item, subtasksBlock, false);
            CheckBox complete = row.findViewById(R.id.subtask_complete);
            complete.setText(subtask.getLocaleName());
            complete.setChecked(subtask.isComplete());
            // A tick is written at once, apart from save, so leaving the screen without saving
            // still keeps it.
            complete.setOnClickListener(view -> {
                subtask.setComplete(complete.isChecked());
                db_subtask.update(subtask);
            });
            row.findViewById(R.id.subtask_delete).setOnClickListener(view -> {
                db_subtask.delete(subtask);
                refreshSubtasks();
            });
            subtasksBlock.addView(row);
        }
    }

    /**
     * The older form of shiftDateInItems, without the question: moves the task dates by the days
     * between previousDate (the built-in default when null) and the current wedding date, clears
     * ceremony_date_previous and returns the wedding date.
     */
    public static Date shiftDatesProcessing(Context context, Date previousDate) {
        // The built-in default date is formatted and parsed in UTC, a given previous date in the
        // device zone. Both dates go through FORMAT_DATE_MAIN so they are compared in the same
        // form.
        TimeZone tz = (previousDate == null) ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Date dateOld = Helper.getDateFromString(Helper.getStringFromDate((previousDate != null) ? previousDate : Helper.DEFAULT_DATE, Helper.FORMAT_DATE_MAIN, tz), Helper.FORMAT_DATE_MAIN, tz);
        Date dateWed = Helper.getDateFromString(Settings.getWedding(context).getDateAsString(), Helper.FORMAT_DATE_MAIN, tz);
        if (dateOld != null && dateWed != null) {
            // Rounded, as a span across a daylight-saving change is an hour short or long.
            long diff = Math.round((dateWed.getTime() - dateOld.getTime()) / (24d * 60 * 60 * 1000));
            // A difference of zero leaves the rows and their update stamps untouched.
            if (diff != 0) new TaskDatabase(context).shiftDates(diff);
        }
        // The key is removed even when a date could not be parsed and nothing was moved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("ceremony_date_previous").apply();
        return Settings.getWedding(context).getDate();
    }
}
