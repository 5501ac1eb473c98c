/*
 * Shows groups as one flat list of rows: each group's parent row is followed by its items as child
 * rows while the group is expanded. The expanded flags live in an array indexed like the groups
 * list. Every position lookup (view type, binding, click) goes through locate, which walks that
 * array. onGroupClick flips a flag and then tells RecyclerView which rows were inserted or
 * removed, and which parent row to rebind. Subclasses create and bind the two kinds of holder and
 * call onGroupClick from their parent rows.
 */
package app.milarix.android.helpers.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;

import java.util.List;

/**
 * A list of groups, each shown as a parent row followed by its items as child rows while the group
 * is expanded. Positions are flat: with A expanded holding 2 items, then B, A is 0, its items 1
 * and 2, and B is 3.
 */
public abstract class ExpandableRecyclerViewAdapter<P extends ParentViewHolder, C extends ChildViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD_VIEW_TYPE = 1;
    protected static final int PARENT_VIEW_TYPE = 2;

    private static final float COLLAPSED_ANGLE = 0;
    private static final float EXPANDED_ANGLE = 180;
    /**
     * Milliseconds, the unit ViewPropertyAnimator.setDuration takes.
     */
    private static final long ROTATE_DURATION = 300;

    /**
     * The list is kept by reference and the flags array is sized from it once. Groups added to or
     * removed from it afterwards would no longer line up with their flags.
     */
    private final List<? extends ExpandableGroup> groups;
    /**
     * Expanded state per group index, taken from each group's isExpanded() at construction.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        // Indices match those of groups, so a group's flag is always found by its list index.
        this.expanded = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            expanded[i] = groups.get(i).isExpanded();
        }
    }

    public abstract P onCreateParentViewHolder(ViewGroup parent, int viewType);

    public abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindParentViewHolder(P holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(C holder, int flatPosition, ExpandableGroup group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than PARENT_VIEW_TYPE gets a child holder.
        return viewType == PARENT_VIEW_TYPE ? onCreateParentViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // location is {group index, child index}; for example, position 2 in the class example
        // gives {0, 1}.
        int[] location = locate(position);
        ExpandableGroup group = groups.get(location[0]);
        if (location[1] < 0) {
            // The cast holds because getItemViewType reported PARENT_VIEW_TYPE for this position,
            // so onCreateViewHolder built a P.
            P parent = (P) holder;
            onBindParentViewHolder(parent, position, group);
            // Called after the subclass bind, so the row always ends in the group's current state.
            if (expanded[location[0]]) {
                parent.expand();
            } else {
                parent.collapse();
            }
        } else {
            onBindChildViewHolder((C) holder, position, group, location[1]);
        }
    }

    @Override
    public int getItemCount() {
        // One row per group plus the items of expanded groups. A expanded with 2 items and B
        // collapsed with 3 give 2 + 2 = 4.
        int count = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            if (expanded[i]) {
                count += groups.get(i).getItemCount();
            }
        }
        return count;
    }

    /**
     * 2 for a parent row, 1 for a child row.
     */
    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? PARENT_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        // indexOf compares with equals. A group that is not in the list gives -1, and the array
        // access then throws ArrayIndexOutOfBoundsException.
        return expanded[groups.indexOf(group)];
    }

    /**
     * Expands or collapses the group whose parent row is at flatPosition.
     */
    public void onGroupClick(int flatPosition) {
        // flatPosition must be a parent row, because the notified range starts on the row right
        // after it.
        int index = locate(flatPosition)[0];
        int itemCount = groups.get(index).getItemCount();
        // The flag flips before notifying, because RecyclerView then asks getItemCount and locate,
        // which must already see the new state.
        expanded[index] = !expanded[index];
        if (expanded[index]) {
            // With A at 0 holding 2 items, expanding notifies an insert of rows 1 and 2.
            onGroupExpanded(flatPosition + 1, itemCount);
        } else {
            onGroupCollapsed(flatPosition + 1, itemCount);
        }
    }

    /**
     * positionStart is the first child row, right below the parent row, which is rebound too.
     */
    public void onGroupExpanded(int positionStart, int itemCount) {
        // Rebinding the parent row makes onBindViewHolder call expand() or collapse() on it with
        // the new state.
        notifyItemChanged(positionStart - 1);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void onGroupCollapsed(int positionStart, int itemCount) {
        notifyItemChanged(positionStart - 1);
        // The removed range covers the same rows that expanding inserted, starting right below the
        // parent row.
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * Turns the arrow to the expanded angle (half a turn from the collapsed one).
     */
    public void expandArrowRotate(View arrow, boolean animate) {
        rotate(arrow, EXPANDED_ANGLE, animate);
    }

    public void collapseArrowRotate(View arrow, boolean animate) {
        rotate(arrow, COLLAPSED_ANGLE, animate);
    }

    /**
     * A running rotation is cancelled first, so the last call decides the final angle.
     */
    private static void rotate(View arrow, float angle, boolean animate) {
        // Cancelling also covers the non-animated path, so a running animation cannot overwrite
        // the angle set directly.
        arrow.animate().cancel();
        if (animate) {
            arrow.animate().rotation(angle).setDuration(ROTATE_DURATION).start();
        } else {
            // Without animation the angle is set at once, so a bound row shows its final state
            // immediately.
            arrow.setRotation(angle);
        }
    }

    /**
     * Returns {group index, child index}, the child index being -1 for the group's own row.
     */
    private int[] locate(int flatPosition) {
        // position counts down the rows still to pass. With A expanded holding 2 items, then B,
        // flat 3 goes to 2 after A's row, is not below 2, drops to 0, and then hits B's row: {1,
        // -1}.
        int position = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            if (expanded[i]) {
                int size = groups.get(i).getItemCount();
                if (position < size) {
                    return new int[]{i, position};
                }
                position -= size;
            }
        }
        // Only a position at or beyond getItemCount() gets here.
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }
}
