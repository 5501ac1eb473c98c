/*
 * Drives handle-started vertical drags of a host's groups. Each move reorders the host's list and
 * notifies the adapter. Positions are written to the database once, when the drop finishes.
 */
package app.milarix.android.base.group.sort;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.base.group.BaseGroup;

import java.util.Collections;
import java.util.List;

/**
 * Vertical drag of the host's groups. The list is read from the host on every callback, because
 * the host replaces it on each refresh; when the drag ends every group stores its index as position.
 */
public class SortTouchHelper extends ItemTouchHelper.Callback {

    private final SortInterface sort;

    public SortTouchHelper(SortInterface sort) {
        this.sort = sort;
    }

    // A drag starts only from the row's handle, long press selects rows
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only drag flags are set, up and down; swipe gets no direction, so onSwiped is not
        // reached.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        List<? extends BaseGroup> groups = sort.getBaseGroups();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Adjacent swaps shift the rows in between by one. Moving 1 to 3 swaps (1,2) and then
        // (2,3): the dragged group ends at 3, and the former groups at 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(groups, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(groups, i, i - 1);
            }
        }

        if (recyclerView.getAdapter() != null) {
            // The adapter is told of the same move, so the row animates to match the list.
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // no swipe
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        List<? extends BaseGroup> groups = sort.getBaseGroups();
        // Every group is renumbered and saved, not only the moved one, so after a drop the stored
        // positions equal the list indexes.
        for (int i = 0; i < groups.size(); i++) {
            BaseGroup group = groups.get(i);
            group.setPosition(i);
            sort.getDbGroupBase().update(group);
        }
    }
}
