/*
 * Click handler for table buttons. With no tables given it adds a new table; otherwise it edits
 * the given ones. Both cases go through GroupDialogFragment.show. The host activity must implement
 * TableInterface, because the event and the database are read through a cast.
 */
package app.milarix.android.guests.event.groups.table;

import android.view.View;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;
import app.milarix.android.event.Event;
import app.milarix.android.guests.group.GroupDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the table dialog for the given tables; the no-argument form adds one to the host's event.
 * Without premium, a new one is refused once the event has Helper.FREE_LIMITS_TABLES.
 */
public class TableDialogListener extends BaseListener implements View.OnClickListener {

    private List<Table> tables = new ArrayList<>();

    public TableDialogListener() { }

    public TableDialogListener(List<Table> tables) {
        this.tables = tables;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = getActivity(view);
        if (activity == null) return;
        Event event = ((TableInterface) activity).getEvent();
        // Tables are counted in the database only when adding to a known event for a non-premium
        // wedding. A null event skips the limit, so the add dialog always opens then.
        if (tables.isEmpty() && event != null && !Settings.getWedding(activity).isPremium()
                && ((TableInterface) activity).getDbTable().getAll(event.getId()).size() >= Helper.FREE_LIMITS_TABLES) {
            activity.premiumGeneral("limit");
            return;
        }
        GroupDialogFragment.show(activity, GroupDialogFragment.TYPE_TABLE, tables);
    }
}
