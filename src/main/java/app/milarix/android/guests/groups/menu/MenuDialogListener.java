package app.milarix.android.guests.groups.menu;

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

/**
 * Click handler for the menu dialog that ends any active action modes and then opens the dialog
 * for premium weddings only. Non-premium weddings trigger the activity's premium prompt with
 * "access". If a dialog with the class-name tag already exists, no second one is created.
 */
public class MenuDialogListener extends BaseListener implements View.OnClickListener
{

	// Variables
	private List<Menu> menus = new ArrayList<>();

	// Constructors
	public MenuDialogListener() { }
	/**
	 * This list becomes the dialog's edit queue; the empty default opens it to add a menu.
	 */
	public MenuDialogListener(List<Menu> menus)
	{
		this.menus = menus;
	}

	// Click
	public void onClick(View view)
	{

		// Finish
		if(GuestsActivity.actionMode != null)
		{
			// Guest, group and sort action modes are closed first so none is left running behind
			// the dialog.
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
                String tag = MenuDialogFragment.class.getSimpleName();
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                MenuDialogFragment menuDialog = (MenuDialogFragment)fragmentManager.findFragmentByTag(tag);
                if(menuDialog == null)
                {
                    menuDialog = MenuDialogFragment.newInstance(menus);
                    if(fragment != null)
                    {
                        // Request code 4 lets the target fragment recognise a menu result, as
                        // distinct from the group dialog's 3.
                        menuDialog.setTargetFragment(fragment, 4);
                    }
                    menuDialog.show(fragmentManager, tag);
                }
            }
            else
            {
                context.premium("access");
            }
        }
    }

}
