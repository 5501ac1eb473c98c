/*
 * Click handler for list buttons. With no lists given it adds a new list; otherwise it edits the
 * given ones. Both cases go through GroupDialogFragment.show. The host activity must implement
 * ListInterface, because the event and the database are read through a cast.
 */
package app.milarix.android.guests.event.groups.list;

import android.view.View;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;
import app.milarix.android.event.Event;
import app.milarix.android.guests.group.GroupDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;


/**
 * Opens the list dialog for the given lists; the no-argument form adds one to the host's event.
 * Without premium, a new one is refused once the event has Helper.FREE_LIMITS_LISTS.
 */
public class ListDialogListener extends BaseListener implements View.OnClickListener {

    private java.util.List<List> lists = new ArrayList<>();

    public ListDialogListener() { }

    public ListDialogListener(java.util.List<List> lists) {
        this.lists = lists;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = getActivity(view);
        if (activity == null) return;
        Event event = ((ListInterface) activity).getEvent();
        // The cheap checks come first, so lists are counted in the database only when adding to a
        // known event for a non-premium wedding. A null event skips the limit entirely.
        if (lists.isEmpty() && event != null && !Settings.getWedding(activity).isPremium()
                && ((ListInterface) activity).getDbList().getAll(event.getId()).size() >= Helper.FREE_LIMITS_LISTS) {
            activity.premiumGeneral("limit");
            return;
        }
        GroupDialogFragment.show(activity, GroupDialogFragment.TYPE_LIST, lists);
    }
}
