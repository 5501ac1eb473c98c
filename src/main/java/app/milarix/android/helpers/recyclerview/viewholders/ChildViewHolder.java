/*
 * Adds nothing to RecyclerView.ViewHolder; it gives child rows their own holder type C for the
 * adapter to bind.
 */
package app.milarix.android.helpers.recyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an item row under a group; plain lists use it as their row holder too.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
