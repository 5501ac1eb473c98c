/*
 * Base callback for a contextual action mode over a RecyclerView list. The constructor inflates a
 * custom bar with a title and a select-all button, creation attaches that bar and the given menu,
 * each invalidation shows the selected count and darkens the status bar, and exit restores the
 * status bar and clears the selection. Selected adapter positions are kept in a static set, so
 * every instance reads and clears the same selection.
 */
package app.milarix.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;

import java.util.TreeSet;

public
abstract class BaseActionMode implements ActionMode.Callback {
    

     public static final TreeSet<Integer> positions      = new TreeSet<>();
    public static ActionMode    itemMode, groupMode;
    protected     LinearLayout   layout;
    protected     TextView       title;
    protected     ImageButton    select;
    protected     Window         window;
    private final BaseActivity   activity;
    private final RecyclerView.Adapter<?> adapter;
    private final int            menuRes;
    
    public
    BaseActionMode (Context context, RecyclerView.Adapter<?> adapter, int menuRes) {
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
        this.adapter  = adapter;
        this.menuRes  = menuRes;
        layout = (LinearLayout)
                LayoutInflater.from(activity).inflate(R.layout.action_mode_layout, Helper.nullGroup);
        select = layout.findViewById(R.id.action_mode_select_all);
        title  = layout.findViewById(R.id.action_mode_title);
        window = activity.getWindow();
    }
    
    // called when the action mode is created; startActionMode() was called
    @Override
    public
    boolean onCreateActionMode (final ActionMode mode, Menu menu) {
        select.setOnClickListener(v -> {
            // Adds every index from 0 to itemCount-1, and the set drops duplicates, so 5 items
            // with 2 already selected gives a size of 5.
            for (int i = 0; i < adapter.getItemCount(); i++)
                positions.add(i);
            adapter.notifyDataSetChanged();
            // Invalidating re-runs onPrepareActionMode, which updates the shown count.
            mode.invalidate();
        });
        mode.setCustomView(layout);
        activity.getMenuInflater().inflate(menuRes, menu);
        return true;
    }
    
    // called each time the action mode is invalidated
    @Override
    public
    boolean onPrepareActionMode (ActionMode mode, Menu menu) {
        title.setText(activity.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));
        // Clearing every flag removes the light status bar flag, so the icons turn light over the
        // dark color.
        window.getDecorView().setSystemUiVisibility(0);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.primaryDark1));
        return true;
    }

    // called when the user exits the action mode
    @Override
    public
    void onDestroyActionMode (ActionMode mode) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.toolbarColor));
        ((View) mode.getCustomView().getParent()).setVisibility(View.INVISIBLE);
        // Clearing both static modes and the shared positions comes before refresh, so the
        // activity redraws with no selection.
        itemMode   = null;
        groupMode  = null;
        positions.clear();
        activity.refresh();
    }
}
