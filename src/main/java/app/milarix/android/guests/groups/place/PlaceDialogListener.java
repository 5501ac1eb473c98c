/*
 * Opens the place dialog from a click or a direct call, after closing any open action modes, and
 * only for premium weddings.
 */
package app.milarix.android.guests.groups.place;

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

public class PlaceDialogListener extends BaseListener implements View.OnClickListener {

    /**
     * Empty by default, which opens the dialog in add mode.
     */
    private List<Place> places = new ArrayList<>();

    public PlaceDialogListener() {
        // nothing
    }

    public PlaceDialogListener(List<Place> places) {
        this.places = places;
    }

    @Override
    public void onClick(View v) {
        // Each of the three static action modes is finished before the dialog opens.
        if (GuestsActivity.actionMode != null) {
            GuestsActivity.actionMode.finish();
        }
        if (GroupRecyclerAdapter.actionModeGroup != null) {
            GroupRecyclerAdapter.actionModeGroup.finish();
        }
        if (SortRecyclerAdapter.actionMode != null) {
            SortRecyclerAdapter.actionMode.finish();
        }

        // A click has no target fragment, so no result is delivered.
        callFromDialog(getActivity(v), null);
    }

    /**
     * Show place dialog.
     *
     * @param activity activity
     * @param fragment target of the dialog
     */
    public void callFromDialog(BaseActivity activity, Fragment fragment) {
        // A null activity does nothing.
        if (activity != null) {
            // Non-premium users get the premium prompt with "access" instead of the dialog.
            if (Settings.getWedding(activity).isPremium()) {
                String tag = PlaceDialogFragment.class.getSimpleName();
                FragmentManager fm = activity.getSupportFragmentManager();
                // Reusing the tag means a dialog that is already showing blocks a second one.
                PlaceDialogFragment dialog = (PlaceDialogFragment) fm.findFragmentByTag(tag);
                if (dialog == null) {
                    dialog = PlaceDialogFragment.newInstance(places);
                    if (fragment != null) {
                        // Request code 5 is what the dialog passes back to the fragment's
                        // onActivityResult.
                        dialog.setTargetFragment(fragment, 5);
                    }
                    dialog.show(fm, tag);
                }
            } else {
                activity.premium("access");
            }
        }
    }

}
