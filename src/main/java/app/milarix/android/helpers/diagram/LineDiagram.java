/*
 * Draws a stacked horizontal bar from a map of items that each give a count and a colour.
 * setDiagram or the static draw wraps the map in a Bar drawable and sets it as the image. The bar
 * is computed again from the map each time the drawable draws. Both passes walk the same map, so
 * the segments follow its order from left to right.
 */
package app.milarix.android.helpers.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Map;

/**
 * One horizontal bar split into segments in map order, each as wide as its share of the summed
 * counts and filled with its colour. Nothing is drawn while the counts add up to 0.
 */
public class LineDiagram extends AppCompatImageView {

    public LineDiagram(Context context) {
        super(context);
    }

    public LineDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineDiagram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDiagram(Map<String, ? extends Diagram> diagram) {
        draw(this, diagram);
    }

    /**
     * The bar is the image of the view, so it also works on a plain ImageView; with no intrinsic
     * size the drawable fills the whole view.
     */
    public static void draw(ImageView view, Map<String, ? extends Diagram> diagram) {
        // A new drawable is made per call; the map is kept as given, so later changes to it show
        // at the next redraw.
        view.setImageDrawable(new Bar(diagram));
    }

    private static class Bar extends Drawable {

        private final Paint paint = new Paint();
        private final Map<String, ? extends Diagram> diagram;

        Bar(Map<String, ? extends Diagram> diagram) {
            this.diagram = diagram;
        }

        @Override
        public void draw(Canvas canvas) {
            int total = 0;
            // The first pass sums the counts that every segment's share is divided by.
            for (Diagram item : diagram.values()) {
                total += item.getCount();
            }
            // This also keeps the division below from dividing by zero; a negative total draws
            // nothing either.
            if (total <= 0) {
                return;
            }
            Rect bounds = getBounds();
            int sum = 0;
            int left = bounds.left;
            for (Diagram item : diagram.values()) {
                sum += item.getCount();
                // Edges come from the running sum, so rounding never leaves a gap at the end.
                // Example: counts 1, 3 on 100 px give 0..25 and 25..100.
                int right = bounds.left + Math.round((float) bounds.width() * sum / total);
                paint.setColor(item.getColor());
                // A count of 0 gives right equal to left, so that segment draws nothing visible.
                canvas.drawRect(left, bounds.top, right, bounds.bottom, paint);
                left = right;
            }
        }

        /**
         * Each segment keeps the alpha of its own colour.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // One paint serves all segments, so the filter applies to the whole bar.
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because segment colours may carry their own alpha and
            // nothing is drawn while the total is 0.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
