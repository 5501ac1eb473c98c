/*
 * Opens GuestDialogFragment for the held guests on a tap, after ending any open selection mode and
 * finding the activity behind the view.
 */
package app.milarix.android.guests.guest;

import android.view.View;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the guest dialog for the given guests; the no-argument form adds a guest, unless a free
 * wedding already has its 20 guests.
 */
public class GuestDialogListener extends BaseListener implements View.OnClickListener {

    /**
     * An empty list means add mode in the dialog; a given list is held as it is.
     */
    private List<Guest> guests = new ArrayList<>();

    public GuestDialogListener() { }

    public GuestDialogListener(List<Guest> guests) {
        this.guests = guests;
    }

    @Override
    public void onClick(View view) {
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        BaseActivity activity = getActivity(view);
        if (activity == null) return;
        // Only add mode checks the limit before opening. A list of unsaved guests is checked one
        // guest at a time as each is saved.
        if (guests.isEmpty() && GuestDialogFragment.isLimitReached(activity)) {
            activity.premiumGeneral("limit");
            return;
        }
        new GuestDialogFragment(guests).show(activity.getSupportFragmentManager(), "GuestDialogFragment");
    }
}
