/*
 * Click handler that ends any running item action mode and then opens AttendeeDialogFragment for
 * its fixed attendee list, on the clicked view's activity.
 */
package app.milarix.android.guests.event.attendee;

import android.view.View;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.List;

/**
 * Opens the attendee dialog (answer, invitation, table, menu, list) for the given attendees.
 */
public class AttendeeDialogListener extends BaseListener implements View.OnClickListener {

    private final List<Attendee> attendees;

    public AttendeeDialogListener(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    @Override
    public void onClick(View view) {
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        BaseActivity activity = getActivity(view);
        // When no activity is found for the view, the click does nothing. Unlike
        // GroupDialogFragment.show, nothing here stops a second dialog with the same tag.
        if (activity != null) {
            new AttendeeDialogFragment(attendees).show(activity.getSupportFragmentManager(), "AttendeeDialogFragment");
        }
    }
}
