/*
 * Binds a list of groups into rows that show each group's localized name and item count, with a
 * tinted circle icon beside the count. The constructor loads the circle drawable once and keeps
 * its constant state. Each bind builds a fresh copy from that state, so every row gets its own
 * icon to tint. The activity supplies both the count format string and the tint colour for each
 * group.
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
import app.milarix.android.guests.groups.Group;

import java.util.List;

class GroupRecyclerAdapter extends RecyclerView.Adapter<GroupRecyclerAdapter.ViewHolder> {

    private Drawable drawable;
    private Drawable.ConstantState state;
    private List<? extends Group> list;
    private AnalyticsActivity activity;

    GroupRecyclerAdapter(AnalyticsActivity activity, List<? extends Group> list) {
        this.activity = activity;
        this.list = list;
        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_circle);
        if (drawable != null) {
            state = drawable.getConstantState();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_groups_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Group item = list.get(position);
        // The group id is kept as the row view's tag, so code holding only the view can tell which
        // group it shows.
        holder.itemView.setTag(item.getId());
        holder.name.setText(item.getLocaleName());
        holder.count.setText(activity.getString(R.string.format_count, String.valueOf(item.getItemCount())));
        // A count of zero passes resource 0, which clears a dashed background left on a recycled
        // row.
        holder.count.setBackgroundResource(item.getItemCount() > 0 ? R.drawable.dashed_line : 0);

        if (state != null) {
            // mutate gives this row a drawable whose tint does not spread to other rows built from
            // the same constant state.
            drawable = state.newDrawable().mutate();
            // The colour comes from the activity's diagram entry keyed by the group id as a
            // string; for example, id 7 looks up "7".
            DrawableCompat.setTint(drawable, activity.getDiagram(activity.getMap(), Integer.toString(item.getId())).getColor());
            holder.count.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.analytics_groups_item_name);
            count = itemView.findViewById(R.id.analytics_groups_item_count);
        }
    }
}
