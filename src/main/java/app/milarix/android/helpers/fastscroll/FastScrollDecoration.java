/*
 * Paints the fast-scroll letters after the rows, so they sit over the list. Each draw rereads the
 * adapter's index and splits the height inside the vertical padding into equal cells through
 * getCellHeight. It then centres one letter in each cell. FastScrollRecyclerView uses the same
 * getCellHeight to map touches back to letters, so drawing and touch agree on the cell edges.
 */
package app.milarix.android.helpers.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the letters of the adapter's index (the adapter must be a FastScrollInterface) down the
 * list's right padding, which is the letter bar. A list without right padding shows no bar.
 */
public class FastScrollDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is an upper limit on letter size, read from resources in px. When the bar is crowded it
     * is cut to the cell height.
     */
    private final float textSize;

    public FastScrollDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.fastScrollTextColor));
        paint.setTextAlign(Paint.Align.CENTER);
        textSize = context.getResources().getDimension(R.dimen.fast_scroll_text_size);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int barWidth = parent.getPaddingRight();
        if (barWidth == 0) {
            return;
        }
        List<String> letters = new ArrayList<>(((FastScrollInterface) parent.getAdapter()).getIndex().keySet());
        if (letters.isEmpty()) {
            return;
        }
        float cell = getCellHeight(parent, letters.size());
        // Example: a 14 px limit with 10 px cells draws 10 px letters, so neighbouring letters do
        // not overlap.
        paint.setTextSize(Math.min(textSize, cell));
        // Horizontal middle of the right padding. With CENTER alignment each letter is centred on
        // this x.
        float x = parent.getWidth() - barWidth / 2f;
        // Moves the baseline so each letter is centred in its cell.
        float shift = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < letters.size(); i++) {
            // Letter i sits at the middle of cell i, moved by shift. With 20 px cells and 10 px
            // top padding, the first letter is centred at y 20.
            canvas.drawText(letters.get(i), x, parent.getPaddingTop() + cell * (i + 0.5f) + shift, paint);
        }
    }

    /**
     * The letters share the list's height between its top and bottom padding equally. Example:
     * 26 letters on 520 px give 20 px each.
     */
    static float getCellHeight(RecyclerView list, int count) {
        return (float) (list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / count;
    }
}
