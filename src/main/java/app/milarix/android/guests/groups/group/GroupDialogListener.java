/*
 * Click handler that finishes any open action modes and then shows the group dialog, but only when
 * the wedding is premium. Otherwise the activity is asked to show its premium prompt with
 * "access". A dialog already present under the class-name tag is left as is rather than shown a
 * second time.
 */
package app.milarix.android.guests.groups.group;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.groups.GroupRecyclerAdapter;
import app.milarix.android.guests.groups.sort.SortRecyclerAdapter;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class GroupDialogListener extends BaseListener implements View.OnClickListener
{

	// Variables
	private List<Group> groups = new ArrayList<>();

	// Constructors
	public GroupDialogListener() { }
	/**
	 * The list is handed to the dialog, which marks its entries while editing; the no-argument
	 * form opens it in add mode.
	 */
	public GroupDialogListener(List<Group> groups)
	{
		this.groups = groups;
	}

	// Click
	public void onClick(View view)
	{

		// Finish
		if(GuestsActivity.actionMode != null)
		{
			// Action modes from the guest list, the group list and sorting are finished first, so
			// none stays active under the dialog.
			GuestsActivity.actionMode.finish();
		}
		if(GroupRecyclerAdapter.actionModeGroup != null)
		{
			GroupRecyclerAdapter.actionModeGroup.finish();
		}
		if(SortRecyclerAdapter.actionMode != null)
		{
			SortRecyclerAdapter.actionMode.finish();
		}

		// Show dialog
		callFromDialog(getActivity(view), null);

	}

    // Call from dialog
    public void callFromDialog(BaseActivity context, Fragment fragment)
    {
        if(context != null)
        {
            if(Settings.getWedding(context).isPremium())
            {
                String tag = GroupDialogFragment.class.getSimpleName();
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                GroupDialogFragment groupDialog = (GroupDialogFragment)fragmentManager.findFragmentByTag(tag);
                if(groupDialog == null)
                {
                    groupDialog = GroupDialogFragment.newInstance(groups);
                    if(fragment != null)
                    {
                        // Request code 3 marks results as coming from the group dialog; the menu
                        // listener uses 4.
                        groupDialog.setTargetFragment(fragment, 3);
                    }
                    groupDialog.show(fragmentManager, tag);
                }
            }
            else
            {
                context.premium("access");
            }
        }
    }

}
