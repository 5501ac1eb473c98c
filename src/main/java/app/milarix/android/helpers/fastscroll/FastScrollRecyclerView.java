/*
 * Turns touches on the letter bar into jumps through the list. refresh caches the adapter's index
 * and the order of its keys as the letter list. onTouchEvent maps the finger's height to the same
 * cells the decoration draws, then scrolls that letter's first position to the top with no offset.
 * The dragging flag is decided on each down event and carries that decision for the rest of the
 * gesture. All other touches go to normal RecyclerView handling.
 */
package app.milarix.android.helpers.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list with a letter bar in its right padding (drawn by FastScrollDecoration): touching or
 * dragging along the bar scrolls the first row of the letter under the finger to the top.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private HashMap<String, Integer> index = new HashMap<>();
    /**
     * Keys in the index's iteration order, the same order the decoration draws them in. Rebuilt
     * only by refresh.
     */
    private List<String> letters = new ArrayList<>();
    private boolean dragging = false;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The index is read as soon as an adapter is set.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        refresh();
    }

    /**
     * Reads the index again from the adapter (a FastScrollInterface); callers run it whenever the
     * adapter's data changes.
     */
    public void refresh() {
        index = ((FastScrollInterface) getAdapter()).getIndex();
        letters = new ArrayList<>(index.keySet());
        invalidate();
    }

    /**
     * Only a gesture that starts on the bar is taken; it stays with the bar until the finger lifts.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The gesture is taken only when there are letters, a bar exists, and the down event
            // lands inside the right padding. Each new gesture resets the flag.
            dragging = !letters.isEmpty() && getPaddingRight() > 0 && event.getX() >= getWidth() - getPaddingRight();
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float cell = FastScrollDecoration.getCellHeight(this, letters.size());
        // Example: with 20 px cells and 10 px top padding, a finger at y 75 gives cell 3. A finger
        // above or below the bar is clamped to the first or last letter on the next line.
        int letter = (int) ((event.getY() - getPaddingTop()) / cell);
        letter = Math.max(0, Math.min(letters.size() - 1, letter));
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(index.get(letters.get(letter)), 0);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
