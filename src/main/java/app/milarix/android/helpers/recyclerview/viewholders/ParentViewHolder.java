/*
 * Base holder for group rows. expand() and collapse() do nothing here, so a subclass overrides
 * them to show the state on its row.
 */
package app.milarix.android.helpers.recyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a group row. The adapter calls expand() or collapse() after every bind of the row, to
 * match the group's current state.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
