/*
 * Renders LineDiagram and PieDiagram into real bitmaps and reads single pixels to check that each
 * colour covers its share of the total, and that a total of zero paints nothing. The draw helper
 * repeats the framework's measure, layout and draw order at a fixed size.
 */
package app.milarix.android.helpers.diagram;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.milarix.android.base.BaseClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Native graphics mode makes Canvas actually rasterise into the bitmap, so getPixel returns the
 * colours drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramDrawingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Counts red 1 and blue 3, so red takes a quarter and blue the rest. */
    private static Map<String, Diagram<BaseClass>> data(int red, int blue) {
        // A LinkedHashMap keeps insertion order, so red is drawn first: leftmost on the line, and
        // starting at the top on the pie.
        Map<String, Diagram<BaseClass>> data = new LinkedHashMap<>();
        data.put("red", new Diagram<>(red, Color.RED));
        data.put("blue", new Diagram<>(blue, Color.BLUE));
        return data;
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever size the view would prefer.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // A new ARGB_8888 bitmap starts fully transparent, so unpainted pixels read as
        // TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void lineSegmentsAreProportionalToTheCounts() {
        LineDiagram line = new LineDiagram(context);
        line.setDiagram(data(1, 3));
        Bitmap bitmap = draw(line, 100, 10);
        // Red is 1 of a total of 4, so it gets 25 of the 100 px. The probes at 2 and 23 fall in
        // red and those at 27 and 98 fall in blue, which keeps them clear of the boundary at 25.
        assertEquals(Color.RED, bitmap.getPixel(2, 5));
        assertEquals(Color.RED, bitmap.getPixel(23, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(27, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(98, 5));
    }

    @Test
    public void lineDrawsNothingAtTotalZero() {
        LineDiagram line = new LineDiagram(context);
        line.setDiagram(data(0, 0));
        Bitmap bitmap = draw(line, 100, 10);
        // With both counts zero there is no share to draw, and pixels anywhere along the bar stay
        // empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 5));
    }

    @Test
    public void pieArcsAreProportionalToTheCounts() {
        PieDiagram pie = new PieDiagram(context);
        pie.setDiagram(data(1, 3));
        // A ring 20 px thick around the centre, middle radius 40: red runs clockwise from the top
        // to 3 o'clock, blue the rest.
        Bitmap bitmap = draw(pie, 100, 100);
        // From the centre at (50,50), the point (78,22) is about 39.6 px out at 45° past the top,
        // inside the red quarter. The point (90,60) lies just past 3 o'clock, (22,78) is at the
        // lower left, and (40,10) is just short of the top, so all three fall in blue. The centre
        // lies inside the ring's inner radius of 30.
        assertEquals(Color.RED, bitmap.getPixel(78, 22));
        assertEquals(Color.BLUE, bitmap.getPixel(90, 50 + 10));
        assertEquals(Color.BLUE, bitmap.getPixel(22, 78));
        assertEquals(Color.BLUE, bitmap.getPixel(50 - 10, 10));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));
    }

    @Test
    public void pieDrawsNothingAtTotalZero() {
        PieDiagram pie = new PieDiagram(context);
        pie.setDiagram(data(0, 0));
        Bitmap bitmap = draw(pie, 100, 100);
        // These are the same ring points that read red and blue when the counts are 1 and 3.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(78, 22));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(22, 78));
    }
}
