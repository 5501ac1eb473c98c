/*
 * A Material TabLayout that keeps the selected tab when its tabs are rebuilt. Callers remove all
 * tabs, add the new ones and then call notifyDataSetChanged, which selects the remembered position
 * once the adds have run. Until then getSelectedTabPosition reports the saved position whenever no
 * tab is selected.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TabLayout that remembers the selected position across removeAllTabs, so rebuilt tabs can be
 * reselected.
 */
public final class TabLayout extends com.google.android.material.tabs.TabLayout {

    private static final int INVALID_POSITION = -1;

    /**
     * Holds the position saved by removeAllTabs until notifyDataSetChanged uses it, and -1
     * otherwise.
     */
    private int position = INVALID_POSITION;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void removeAllTabs() {
        // Saved before removal, while a selection still exists.
        position = getSelectedTabPosition();
        super.removeAllTabs();
    }

    @Override
    public int getSelectedTabPosition() {
        int selectedTabPosition = super.getSelectedTabPosition();
        // With no selection (-1), the saved position is reported instead.
        return selectedTabPosition == INVALID_POSITION ? position : selectedTabPosition;
    }

    public void notifyDataSetChanged() {
        // Posted so it runs after the current code has added tabs. The position saved by
        // removeAllTabs wins over a tab the adds selected, once. getTabAt gives null for a
        // position that no longer exists.
        post(() -> {
            // Example: tab 2 was selected, the tabs were removed and four were added, so tab 2 is
            // selected again; with only two added, getTabAt(2) is null and nothing changes.
            Tab currentTab = getTabAt(position != INVALID_POSITION ? position : getSelectedTabPosition());
            // Reset so that later calls follow the live selection again.
            position = INVALID_POSITION;
            if (currentTab != null) {
                currentTab.select();
            }
        });
    }
}
