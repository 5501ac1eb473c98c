/*
 * Draws a ring chart of the counts given to setDiagram. onDraw first sums every count, then walks
 * the map a second time, turning each count into a sweep angle and stroking one arc per entry in
 * that item's colour. The paint and oval are reused on every draw, so drawing allocates nothing.
 * setDiagram only stores the map and asks for a redraw.
 */
package app.milarix.android.helpers.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

/**
 * A ring split into arcs in map order, clockwise from the top, each arc as long as its share of
 * the summed counts. Nothing is drawn while the counts add up to 0.
 */
public class PieDiagram extends View {

    /**
     * Ring thickness as a part of the smaller side of the view.
     */
    private static final float THICKNESS = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Stored by reference and read on every draw, so changes to the map appear only after the next
     * invalidate or setDiagram.
     */
    private Map<String, ? extends Diagram> diagram;

    public PieDiagram(Context context) {
        super(context);
    }

    public PieDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieDiagram(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDiagram(Map<String, ? extends Diagram> diagram) {
        this.diagram = diagram;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (diagram == null) {
            return;
        }
        int total = 0;
        for (Diagram item : diagram.values()) {
            total += item.getCount();
        }
        if (total <= 0) {
            return;
        }
        // The ring fits the smaller side, so it stays round in a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        float thickness = size * THICKNESS;
        // The stroke is centred on the oval, so the oval is inset by half the thickness.
        float radius = (size - thickness) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);

        float start = -90;
        for (Diagram item : diagram.values()) {
            // Multiplying by 360f first keeps the division in float, so small shares are not cut
            // to zero. Example: counts 1, 1 and 2 give sweeps of 90, 90 and 180 degrees, starting
            // at -90, 0 and 90.
            float sweep = 360f * item.getCount() / total;
            paint.setColor(item.getColor());
            // With useCenter false only the arc band is stroked, so the middle of the ring stays
            // empty.
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
