/*
 * Runs one full-screen dialog that walks through a list of categories, using each category's
 * process flag to mark the ones already shown. onCreateDialog loads the first unshown category,
 * save writes the form back and loads the next one, and onDismiss clears the flags on all of them.
 * If no category is left to show at creation, the same form adds a new category and closes after
 * one save.
 */
package app.milarix.android.category;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the name and note of each category of the list in turn, one per save; an empty list adds
 * a category. The host screen is refreshed after each save.
 */
public class CategoryDialogFragment extends BaseDialogFragment {

    /**
     * Empty unless newInstance passes a list; the fragment keeps the caller's list object itself,
     * not a copy.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * The category now in the form; null when adding a new one.
     */
    private Category category;
    private EditText nameField, noteField;
    private TextView titleCount;

    public static CategoryDialogFragment newInstance(List<Category> categories) {
        CategoryDialogFragment fragment = new CategoryDialogFragment();
        fragment.categories = categories;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View titleView = layoutInflater.inflate(R.layout.dialog_title, Helper.nullGroup);
        View dialogView = layoutInflater.inflate(R.layout.dialog_category, Helper.nullGroup);
        TextView titleText = titleView.findViewById(R.id.dialog_title);
        titleCount = titleView.findViewById(R.id.dialog_count);
        nameField = dialogView.findViewById(R.id.group_edit_name);
        noteField = dialogView.findViewById(R.id.group_edit_note);
        Button dialogCancel = dialogView.findViewById(R.id.dialog_button_cancel);
        Button dialogYes = dialogView.findViewById(R.id.dialog_button_yes);

        // Must run after the title and fields are looked up, because nextCategory fills them; its
        // result chooses the edit or add labels.
        boolean edit = nextCategory();
        titleText.setText(edit ? R.string.category_dialog_title_edit : R.string.category_dialog_title_add);
        dialogYes.setText(edit ? R.string.dialog_button_edit : R.string.dialog_button_add);

        dialog = new AlertDialog.Builder(context, R.style.DialogFullScreen)
                .setCustomTitle(titleView)
                .setView(dialogView)
                .create();
        // A touch outside the dialog does not discard the form.
        dialog.setCanceledOnTouchOutside(false);

        dialogYes.setOnClickListener(view -> save());
        dialogCancel.setOnClickListener(new NegativeButtonListener());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The same list can be edited again next time
        BaseClass.resetProcess(categories);
    }

    @Override
    protected void resetForm() {
        nameField.getText().clear();
        noteField.getText().clear();
    }

    /**
     * Puts the first category not shown yet into the form; false when there is none.
     */
    private boolean nextCategory() {
        int count = categories.size();
        // The 1-based position of the chosen category: with three queued and the first already
        // shown, the second is picked and the counter reads 2 of 3.
        int index = 1;
        category = null;
        for (Category item : categories) {
            if (!item.getProcess()) {
                // Marked at once, so the next call moves on to the following category.
                item.setProcess(true);
                category = item;
                break;
            }
            index++;
        }
        if (category == null) return false;
        // A counter only makes sense when several categories are queued
        titleCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        titleCount.setText(getString(R.string.format_parts, String.valueOf(index), String.valueOf(count)));
        nameField.setText(category.getLocaleName());
        noteField.setText(category.getLocaleNote());
        return true;
    }

    private void save() {
        // Both values are trimmed, so a name of only spaces counts as empty and is refused with a
        // toast.
        String name = nameField.getText().toString().trim();
        String note = noteField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, R.string.dialog_error, Toast.LENGTH_LONG).show();
            return;
        }
        CategoryDatabase db_category = new CategoryDatabase(context);
        // A new category is created when the form is in add mode.
        Category item = category != null ? category : new Category(context);
        // Built-in texts that were not edited keep their #KEY# form
        if (!name.equals(item.getLocaleName())) item.setName(name);
        // An empty note is stored as null, and a missing stored note is compared as an empty
        // string, so leaving it blank changes nothing.
        if (!note.equals(TextUtils.isEmpty(item.getLocaleNote()) ? "" : item.getLocaleNote())) item.setNote(TextUtils.isEmpty(note) ? null : note);
        // isSaved chooses between updating the existing row and inserting a new one.
        if (item.isSaved()) db_category.update(item);
        else db_category.add(item);

        // Only a BaseActivity host is refreshed; other contexts are left as they are.
        if (context instanceof BaseActivity) ((BaseActivity) context).refresh();
        resetForm();
        // The next category of the list, else close
        if (category == null || !nextCategory()) dialog.dismiss();
    }

    @Override
    protected BaseClass getItem() {
        return category;
    }
}
