/*
 * Full-screen dialog that adds one menu or edits a queue of menus in turn. getMenu picks the first
 * list entry whose process flag is unset, marks it and loads its locale name and note; an empty
 * list leaves a blank add form. The positive button builds a new Menu from the fields, updates or
 * adds it through the host's MenuDatabase, and refreshes the host. It then moves to the next
 * entry, or, when the queue is exhausted, reports the id to any target fragment and dismisses. The
 * host has to implement GroupInterface and be a BaseActivity.
 */
package app.milarix.android.guests.groups.menu;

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

public class MenuDialogFragment extends BaseDialogFragment
{

	// Variables
	private GroupInterface context;
	/**
	 * Menus queued for editing, held by reference from the caller; empty means add mode.
	 */
	private List<Menu> menus = new ArrayList<>();
    private Menu menu;
    private EditText nameField, noteField;
    private TextView titleCount;

    // New instance
    public static MenuDialogFragment newInstance(List<Menu> menus)
    {
    	MenuDialogFragment fragment = new MenuDialogFragment();
        fragment.setMenus(menus);
        return fragment;
    }

    // On create
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host is used as GroupInterface for database and refresh calls and cast to
        // BaseActivity elsewhere, so it must be both.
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

        // Get menu
        getMenu();
        // Because getMenu ran just before, a non-null menu selects the edit title and button text.
        if(menu != null)
        {
            titleText.setText(R.string.menu_dialog_title_edit);
            dialogYes.setText(R.string.dialog_button_edit);
        }
        else
        {
            titleText.setText(R.string.menu_dialog_title_add);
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
        dialogCancel.setOnClickListener(new MenuDialogFragment.NegativeButtonListener());

        // Return dialog
        return dialog;

    }

    // On dismiss
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
        // The process flags that getMenu set are handed to BaseClass.resetProcess with the list
        // once the dialog is dismissed.
        BaseClass.resetProcess(menus);
	}

    // Reset form
    public void resetForm()
    {
        nameField.getText().clear();
        noteField.getText().clear();
    }

    // Get menu
    private boolean getMenu()
    {

        // Variables
        int count = menus.size();
        int index = 1;

        // Check menus
        if(count == 0)
        {
            // Empty queue: nothing is loaded, so the dialog serves as a blank add form.
            return false;
        }

        // Set menu
        menu = null;
        // This.menu is needed because the loop variable hides the field. For example, with four
        // menus of which the first two are processed, the third is chosen and index becomes 3.
        for(Menu menu : menus)
        {
            if(!menu.getProcess())
            {
                menu.setProcess(true);
                this.menu = menu;
                break;
            }
            index++;
        }

        // Check
        if(menu == null)
        {
            // No unprocessed menu remains, so the dialog is closed and the caller learns the queue
            // is done.
            dismiss();
            return false;
        }
        // The position label appears only for two or more menus; for the example above it is built
        // from 3 and 4.
        titleCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if(count > 1)
        {
            titleCount.setText(getString(R.string.format_parts, String.valueOf(index), String.valueOf(count)));
        }
        nameField.setText(menu.getLocaleName());
        noteField.setText(menu.getLocaleNote());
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
                // A blank name keeps the dialog open on the same entry and shows an error toast.
                Toast.makeText((BaseActivity)context, R.string.dialog_error, Toast.LENGTH_LONG).show();
            }
            else
            {

                // Variables
                Menu menu = new Menu((BaseActivity)context);

                // Check fields
                if(MenuDialogFragment.this.menu == null || TextUtils.isEmpty(MenuDialogFragment.this.menu.getLocaleName()) || !MenuDialogFragment.this.menu.getLocaleName().equals(name))
                {
                    // The typed name replaces the stored one only when adding, when no locale name
                    // existed, or when the text differs from it. An unchanged field copies the
                    // stored name back unaltered.
                    menu.setName(name);
                }
                else
                {
                    menu.setName(MenuDialogFragment.this.menu.getName());
                }
                // An empty note is left unset; otherwise the stored note is kept if the locale
                // note was not edited.
                if(!TextUtils.isEmpty(note))
                {
                    if(MenuDialogFragment.this.menu == null || TextUtils.isEmpty(MenuDialogFragment.this.menu.getLocaleNote()) || !MenuDialogFragment.this.menu.getLocaleNote().equals(note))
                    {
                        menu.setNote(note);
                    }
                    else
                    {
                        menu.setNote(MenuDialogFragment.this.menu.getNote());
                    }
                }

                // Save menu
                MenuDatabase dbMenu = context.getDbMenu();
                if(MenuDialogFragment.this.menu != null)
                {
                    // Id and position are carried over so the update rewrites the same record in
                    // its existing place.
                    menu.setId(MenuDialogFragment.this.menu.getId());
                    menu.setPosition(MenuDialogFragment.this.menu.getPosition());
                    dbMenu.update(menu);
                }
                else
                {
                    // Only a non-null id from add is reported; edits and failed adds report 0.
                    Integer menuId = dbMenu.add(menu);
                    if(menuId != null)
                    {
                        id = menuId;
                    }
                }

                // Update list
                context.refresh();
                resetForm();

                // Load next menu, otherwise close
                if(!getMenu())
                {

                    // Check dialog isn't null
                    if(dialog != null)
                    {

                        // Check target fragment
                        if(getTargetFragment() != null && getActivity() != null)
                        {
                            // The menu result reuses the EXTRA_GROUP key and goes directly to the
                            // target fragment with its request code.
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
        return menu;
    }

    // Getters and setters
    private void setMenus(List<Menu> menus)
    {
        this.menus = menus;
    }

}
