/*
 * Draws nothing itself. On every frame, onDrawOver picks the group row of the first visible row,
 * binds the header view to it through the listener and shows it. It then shifts the header up when
 * the next group row crosses the header's bottom edge. The listener maps rows to their group rows,
 * and boundPosition remembers which group the header shows.
 */
package app.milarix.android.helpers.recyclerview.stickyheader;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the group row of the topmost visible row in a fixed header view that lies over the top of
 * the list. The header is a real view of the screen, so it takes clicks; the next group row pushes
 * it up when it reaches the header's bottom.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {

        /**
         * Position of the group row that itemPosition belongs to (itself for a group row).
         */
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface listener;
    private final View header;
    /**
     * Starts at NO_POSITION so the first draw always binds.
     */
    private int boundPosition = RecyclerView.NO_POSITION;

    public HeaderItemDecoration(StickyHeaderInterface listener, View header) {
        this.listener = listener;
        this.header = header;
    }

    /**
     * The header is bound again only when another group reaches the top, so changes the caller
     * makes to the header view (its arrow, its selection colour) stay until then.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // The first laid-out child, which may be partly scrolled above the top edge.
        View top = parent.getChildAt(0);
        int topPosition = top != null ? parent.getChildAdapterPosition(top) : RecyclerView.NO_POSITION;
        // An empty list, or a first child without an adapter position, hides the header.
        if (topPosition == RecyclerView.NO_POSITION) {
            header.setVisibility(View.GONE);
            return;
        }
        int headerPosition = listener.getHeaderPositionForItem(topPosition);
        if (headerPosition != boundPosition) {
            listener.bindHeaderData(header, headerPosition);
            boundPosition = headerPosition;
        }
        header.setVisibility(View.VISIBLE);

        // The header's bottom edge, in the list's own coordinates.
        int contact = header.getHeight();
        float offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Finds the child that spans the header's bottom edge.
            if (child.getTop() < contact && child.getBottom() >= contact) {
                int position = parent.getChildAdapterPosition(child);
                // A header of 60 px and the next group row at top 40 move the header 20 px up.
                if (position != headerPosition && position != RecyclerView.NO_POSITION && listener.isHeader(position)) {
                    offset = child.getTop() - contact;
                }
                // The loop stops at the first such child, so the offset stays 0 unless that row is
                // another group row.
                break;
            }
        }
        // Written every frame, so the header returns to 0 once no group row presses on it.
        header.setTranslationY(offset);
    }
}
