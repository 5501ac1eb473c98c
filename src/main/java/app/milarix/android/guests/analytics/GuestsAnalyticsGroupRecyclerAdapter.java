/*
 * Binds BaseGroup items to analytics rows. Each bind stores the row's key as the view's tag. That
 * key picks the dot colour from the activity's diagram and tells the click handler which bucket
 * was tapped. The circle drawable is loaded once in the constructor and copied for each row.
 */
package app.milarix.android.guests.analytics;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.group.BaseGroup;

import java.util.List;

/**
 * Rows of the guest analytics per group, table, menu or list: name and count with a dot in the
 * colour of the group's diagram. The row's tag is the diagram key "<SimpleName>_<id>"; a tap opens
 * the analytics dialog of that bucket.
 */
class GuestsAnalyticsGroupRecyclerAdapter extends RecyclerView.Adapter<GuestsAnalyticsGroupRecyclerAdapter.ViewHolder> {

    private final List<? extends BaseGroup> list;
    private final GuestsAnalyticsActivity activity;
    private final Drawable.ConstantState state;

    GuestsAnalyticsGroupRecyclerAdapter(GuestsAnalyticsActivity activity, List<? extends BaseGroup> list) {
        this.activity = activity;
        this.list = list;
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_circle);
        // A null state, when the drawable cannot be loaded, makes every row skip the coloured dot.
        state = drawable != null ? drawable.getConstantState() : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_groups_list_item, parent, false);
        // Attached once per created view, not per bind; the handler receives the row view, whose
        // tag the latest bind set, so a recycled row opens the bucket it currently shows.
        view.setOnClickListener(activity::showAnalyticsDialog);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseGroup item = list.get(position);
        // Example: an item of class X with id 4 gets the key "X_4"; items of different classes
        // with the same id still get different keys.
        String key = item.getClass().getSimpleName() + "_" + item.getId();
        holder.itemView.setTag(key);
        holder.name.setText(item.getLocaleName());
        holder.count.setText(activity.getString(R.string.format_count, String.valueOf(item.getItemCount())));
        // Resource 0 removes the background, so a recycled row that showed a count no longer keeps
        // its dashed line at zero.
        holder.count.setBackgroundResource(item.getItemCount() > 0 ? R.drawable.dashed_line : 0);

        if (state != null) {
            // a copy per row, so one tint does not change the other rows
            Drawable drawable = state.newDrawable().mutate();
            // getDiagram must return a diagram for every key bound here, or this line fails.
            DrawableCompat.setTint(drawable, activity.getDiagram(key).getColor());
            holder.count.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.analytics_groups_item_name);
            count = itemView.findViewById(R.id.analytics_groups_item_count);
        }
    }
}
