/*
 * Draws a circle in a colour from Helper.getColor() at alpha 200, with white title text centred in
 * it. The circle's diameter is the smaller measured side, and the circle is centred in the view;
 * setBackgroundColor recolours the circle rather than the view background.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.milarix.android.R;

public class UserIcon extends View {

    /**
     * Size in pixels used when the parent sets no size, and the cap under an at-most spec.
     */
    private static final int DEFAULT_VIEW_SIZE = 96;

    private Paint backgroundPaint;
    private TextPaint titlePaint;

    /**
     * Circle diameter: the smaller of the measured width and height.
     */
    private int viewSize;
    private int backgroundColor = Helper.getColor();

    private String title;
    private RectF innerRectF;

    public UserIcon(Context context) {
        super(context);
        init();
    }

    public UserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(getResources().getDimension(R.dimen.picker_icon_text_size));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(200);

        innerRectF = new RectF();
    }

    private void invalidatePaints() {
        // setColor replaces the alpha too, so the circle's 200 is set again.
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        int h = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);
        viewSize = Math.min(w, h);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        innerRectF.set(0f, 0f, viewSize, viewSize);
        // Centres the square in the view: in a 200x120 view, viewSize 120 gives an offset of (40,
        // 0).
        innerRectF.offset((getWidth() - viewSize) / 2f, (getHeight() - viewSize) / 2f);
        float centerX = innerRectF.centerX();
        // Shifting the baseline by half of descent + ascent centres the glyphs: ascent -30 and
        // descent 10 put it 10 px below the centre.
        int centerY = (int) (innerRectF.centerY() - ((titlePaint.descent() + titlePaint.ascent()) / 2));
        canvas.drawOval(innerRectF, backgroundPaint);
        canvas.drawText(title, (int) centerX, centerY, titlePaint);
    }

    public void setTitleText(String text) {
        // Redraws with the new text; the view size stays the same.
        this.title = text;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidatePaints();
        invalidate();
    }
}
