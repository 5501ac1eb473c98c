/*
 * Click handler for menu buttons. With no menus given it adds a new menu; otherwise it edits the
 * given ones. Both cases go through GroupDialogFragment.show. The host activity must implement
 * MenuInterface, because the event and the database are read through a cast.
 */
package app.milarix.android.guests.event.groups.menu;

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
 * Opens the menu dialog for the given menus; the no-argument form adds one to the host's event.
 * Without premium, a new one is refused once the event has Helper.FREE_LIMITS_MENUS.
 */
public class MenuDialogListener extends BaseListener implements View.OnClickListener {

    private List<Menu> menus = new ArrayList<>();

    public MenuDialogListener() { }

    public MenuDialogListener(List<Menu> menus) {
        this.menus = menus;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = getActivity(view);
        if (activity == null) return;
        Event event = ((MenuInterface) activity).getEvent();
        // Menus are counted in the database only when adding to a known event for a non-premium
        // wedding. A null event skips the limit, so the add dialog always opens then.
        if (menus.isEmpty() && event != null && !Settings.getWedding(activity).isPremium()
                && ((MenuInterface) activity).getDbMenu().getAll(event.getId()).size() >= Helper.FREE_LIMITS_MENUS) {
            activity.premiumGeneral("limit");
            return;
        }
        GroupDialogFragment.show(activity, GroupDialogFragment.TYPE_MENU, menus);
    }
}
