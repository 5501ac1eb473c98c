/*
 * Handles a tap meant to open the group dialog. It finds the activity behind the view and stops if
 * there is none. A wedding without premium is sent to the premium prompt. Otherwise it shows
 * GroupDialogFragment in group mode with the held list.
 */
package app.milarix.android.guests.group;

import android.view.View;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the group dialog for the given groups; the no-argument form adds a group. Groups are for
 * premium weddings only.
 */
public class GroupDialogListener extends BaseListener implements View.OnClickListener {

    private List<Group> groups = new ArrayList<>();

    public GroupDialogListener() { }

    public GroupDialogListener(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = getActivity(view);
        if (activity == null) return;
        if (!Settings.getWedding(activity).isPremium()) {
            activity.premiumGeneral("access");
            return;
        }
        GroupDialogFragment.show(activity, GroupDialogFragment.TYPE_GROUP, groups);
    }
}
