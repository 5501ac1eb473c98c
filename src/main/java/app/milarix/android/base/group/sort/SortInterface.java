/*
 * Host contract for SortTouchHelper: the host supplies the live group list to reorder and the
 * database that saves positions, and it starts a drag from a row's handle.
 */
package app.milarix.android.base.group.sort;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.base.group.BaseGroupDatabase;

import java.util.List;

/**
 * A screen whose groups can be reordered by dragging a row's handle.
 */
public interface SortInterface {

    BaseGroupDatabase<?> getDbGroupBase();

    List<? extends BaseGroup> getBaseGroups();

    void startDrag(RecyclerView.ViewHolder viewHolder);
}
