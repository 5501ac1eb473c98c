/*
 * Opens the event dialog from any view, after closing an open item action mode.
 */
package app.milarix.android.event;

import android.view.View;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the event dialog for the given events; the no-argument form adds an event.
 */
public class EventDialogListener extends BaseListener implements View.OnClickListener {

    /**
     * Empty unless given, which makes the dialog add a new event instead of editing.
     */
    private List<Event> events = new ArrayList<>();

    public EventDialogListener() { }

    public EventDialogListener(List<Event> events) {
        this.events = events;
    }

    @Override
    public void onClick(View view) {
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        BaseActivity activity = getActivity(view);
        // Nothing opens when no activity can be found from the view.
        if (activity != null) {
            new EventDialogFragment(events).show(activity.getSupportFragmentManager(), "EventDialogFragment");
        }
    }
}
