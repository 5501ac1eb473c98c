/*
 * Full-screen dialog that either adds one group or edits a queue of groups one after another.
 * getGroup takes the next list entry not yet marked as processed, marks it and fills the fields;
 * with an empty list the form stays blank in add mode. Each positive click builds a fresh Group
 * from the fields and saves it through the host's GroupDatabase, updating in edit mode and adding
 * otherwise. It then refreshes the host and loads the next entry, or, when none is left, reports
 * the id to any target fragment and closes. The host must implement GroupInterface and also be a
 * BaseActivity.
 */
package app.milarix.android.guests.groups.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import app.milarix.android.guests.groups.GroupInterface;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class GroupDialogFragment extends BaseDialogFragment
{

	// Variables
	private GroupInterface context;
    /**
     * Groups to edit, shared by reference with the caller; an empty list means add mode.
     */
    private List<Group> groups = new ArrayList<>();
    private Group group;
    private EditText nameField, noteField;
    private TextView titleCount;

    // New instance
    public static GroupDialogFragment newInstance(List<Group> groups)
    {
    	GroupDialogFragment fragment = new GroupDialogFragment();
        fragment.setGroups(groups);
        return fragment;
    }

    // On create
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The base context is cast to GroupInterface here, and later casts to BaseActivity need
        // the same object to be one as well.
        context = (GroupInterface)super.context;
    }

    // Create dialog
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

    	// Variables
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View titleView = layoutInflater.inflate(R.layout.dialog_title, Helper.nullGroup);
        View dialogView = layoutInflater.inflate(R.layout.group_dialog, Helper.nullGroup);
        TextView titleText = titleView.findViewById(R.id.dialog_title);
        titleCount = titleView.findViewById(R.id.dialog_count);
        nameField = dialogView.findViewById(R.id.group_edit_name);
        noteField = dialogView.findViewById(R.id.group_edit_note);
        Button dialogCancel = dialogView.findViewById(R.id.dialog_button_cancel);
        Button dialogYes = dialogView.findViewById(R.id.dialog_button_yes);

        // Get group
        getGroup();
        // getGroup has already run, so a non-null group means edit mode and selects the edit
        // texts.
        if(group != null)
        {
            titleText.setText(R.string.group_dialog_title_edit);
            dialogYes.setText(R.string.dialog_button_edit);
        }
        else
        {
            titleText.setText(R.string.group_dialog_title_add);
            dialogYes.setText(R.string.dialog_button_add);
        }

        // Dialog
        dialog = new AlertDialog.Builder((BaseActivity)context, R.style.DialogFullScreen)
            .setCustomTitle(titleView)
            .setView(dialogView)
            .create();

        // Dialog click
        dialog.setCanceledOnTouchOutside(false);

        // Hide keyboard
        Helper.hideKeyboardWhenLostFocus((BaseActivity)context, dialogView);
        Helper.hideKeyboardWhenLostFocus((BaseActivity)context, titleView);

        // On click
        dialogYes.setOnClickListener(new PositiveButtonListener());
        dialogCancel.setOnClickListener(new NegativeButtonListener());

        // Return dialog
        return dialog;

    }

    // On dismiss
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
        // getGroup marks entries with setProcess(true); on dismissal the same list is passed to
        // BaseClass.resetProcess.
        BaseClass.resetProcess(groups);
	}

    // Reset form
    public void resetForm()
    {
        nameField.getText().clear();
        noteField.getText().clear();
    }

    // Get group
    private boolean getGroup()
    {

        // Variables
        int count = groups.size();
        int index = 1;

        // Check groups
        if(count == 0)
        {
            // With nothing to edit, the fields stay empty and the count label is left as inflated,
            // so the dialog acts as an add form.
            return false;
        }

        // Set group
        group = null;
        // The loop variable shadows the field, so the field is set through this.group. The first
        // unprocessed entry wins: with three groups where only the first is processed, the second
        // is taken and index ends at 2.
        for(Group group : groups)
        {
            if(!group.getProcess())
            {
                group.setProcess(true);
                this.group = group;
                break;
            }
            index++;
        }

        // Check
        if(group == null)
        {
            // Every entry is already processed, so the queue is finished and the dialog closes.
            dismiss();
            return false;
        }
        // The position label shows only when there is more than one entry; in the example above it
        // is formatted from 2 and 3.
        titleCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if(count > 1)
        {
            titleCount.setText(getString(R.string.format_parts, String.valueOf(index), String.valueOf(count)));
        }
        // The fields show the locale forms of name and note, which the save step compares against.
        nameField.setText(group.getLocaleName());
        noteField.setText(group.getLocaleNote());
        nameField.requestFocus();
        return true;

    }

    // Positive button listener
	private class PositiveButtonListener implements View.OnClickListener
    {

		// On click
		public void onClick(View view)
		{

            // Variables
            int id = 0;
	    	String name = nameField.getText().toString().trim();
            String note = noteField.getText().toString().trim();

            // Check fields
            if(TextUtils.isEmpty(name))
            {
                // An empty or whitespace-only name is rejected, and the dialog stays on the
                // current entry.
                Toast.makeText((BaseActivity)context, R.string.dialog_error, Toast.LENGTH_LONG).show();
            }
            else
            {

                // Variables
                Group group = new Group((BaseActivity)context);

                // Check fields
                if(GroupDialogFragment.this.group == null || TextUtils.isEmpty(GroupDialogFragment.this.group.getLocaleName()) || !GroupDialogFragment.this.group.getLocaleName().equals(name))
                {
                    // The typed name is used when adding, when the entry had no locale name, or
                    // when the text was changed. Otherwise the stored name is copied, so an
                    // untouched field keeps its stored value rather than its locale form.
                    group.setName(name);
                }
                else
                {
                    group.setName(GroupDialogFragment.this.group.getName());
                }
                // A blank note is never set on the new object; a non-blank note follows the same
                // keep-or-replace rule as the name.
                if(!TextUtils.isEmpty(note))
                {
                    if(GroupDialogFragment.this.group == null || TextUtils.isEmpty(GroupDialogFragment.this.group.getLocaleNote()) || !GroupDialogFragment.this.group.getLocaleNote().equals(note))
                    {
                        group.setNote(note);
                    }
                    else
                    {
                        group.setNote(GroupDialogFragment.this.group.getNote());
                    }
                }

                // Save group
                GroupDatabase dbGroup = context.getDbGroup();
                if(GroupDialogFragment.this.group != null)
                {
                    // Copying the id and position makes the update hit the same record and keep
                    // its place in the order.
                    group.setId(GroupDialogFragment.this.group.getId());
                    group.setPosition(GroupDialogFragment.this.group.getPosition());
                    dbGroup.update(group);
                }
                else
                {
                    // A null id from add leaves id at 0. Every edit also reports 0, since id is
                    // set only here.
                    Integer groupId = dbGroup.add(group);
                    if(groupId != null)
                    {
                        id = groupId;
                    }
                }

                // Update list
                context.refresh();
                resetForm();

                // Load next group, otherwise close
                if(!getGroup())
                {

                    // Check dialog isn't null
                    if(dialog != null)
                    {

                        // Check target fragment
                        if(getTargetFragment() != null && getActivity() != null)
                        {
                            // The activity's own intent carries the result, with the id under
                            // EXTRA_GROUP. It goes straight to the target fragment with the
                            // request code that the listener set.
                            Intent intent = getActivity().getIntent();
                            intent.putExtra(Helper.EXTRA_GROUP, id);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                        dialog.dismiss();

                    }

                }
            }

		}

    }

    // Get item
    protected BaseClass getItem()
    {
        return group;
    }

    // Getters and setters
    private void setGroups(List<Group> groups)
    {
        this.groups = groups;
    }

}
