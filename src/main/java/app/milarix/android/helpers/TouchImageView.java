/*
 * Shows a bitmap through an image matrix that onMeasure sets to fit and centre it, then lets the
 * user pinch-zoom between 1x and 5x of that fit, drag when zoomed, and double-tap between 5x and
 * the fit. A touch listener passes each event to a gesture detector, used only for double taps,
 * and to a scale detector, then tracks the drag or zoom mode and pans on moves. saveScale holds
 * the zoom relative to the fit. right and bottom, recomputed from it, bound the translation, and
 * both postScale and postTranslate clamp to them.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GestureDetectorCompat;

public class TouchImageView extends AppCompatImageView {

    private final GestureDetectorCompat gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * MODE_DRAG after a first finger goes down, MODE_ZOOM during a pinch, MODE_NONE after a
     * pointer lifts.
     */
    private int mode = MODE_NONE;

    /*
      These 2 decide the minimum and maximum zoom values possible.
      So the images doesn't zoom infinitly large or small.
     */
    private final float minScale = 1.0f;
    private final float maxScale = 5.0f;

    /**
     * Scratch buffer for reading the matrix translation.
     */
    float[] matrixValues = new float[9];
    /*
        Saves the current scale factor.
     */
    float saveScale = 1.0f;

    /*
        Save the previous scroll X and Y when user scroll or zoom the image
     */
    private final Matrix matrix = new Matrix();
    /**
     * Pointer position at the previous handled event; drag deltas are measured from it.
     */
    private final PointF last = new PointF();
    private final PointF start = new PointF();

    /**
     * Translation limits: transX is kept in [-right, 0] and transY in [-bottom, 0], and a negative
     * limit means the image is narrower or shorter than the view. With width 1000, redundantXSpace
     * 100 and saveScale 2, right is 2000 - 1000 - 400 = 600, the amount by which the 1600 px image
     * overflows.
     */
    float right;
    float bottom;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Fitted image size in view pixels at saveScale 1.
     */
    float origWidth;
    float origHeight;

    /**
     * Bitmap size, filled only by setImageBitmap.
     */
    float bmWidth;
    float bmHeight;

    /**
     * Margin left on each side after centring the fitted image.
     */
    float redundantYSpace;
    float redundantXSpace;

    /**
     * View size from the measure specs.
     */
    float width;
    float height;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener());

        // Replaced by the fit matrix at the first onMeasure.
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        // The MATRIX scale type is what makes the view draw through setImageMatrix.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener((v, event) -> {
            // The detectors see the event first, so a scale begin sets MODE_ZOOM before the switch
            // below.
            gestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // At 1x a one-finger drag does nothing; panning needs a zoomed image or a
                    // pinch.
                    if (mode == MODE_ZOOM || (mode == MODE_DRAG && saveScale > minScale)) {
                        postTranslate(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = MODE_ZOOM;
                    last.set(event.getX(), event.getY());
                    start.set(last);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = MODE_NONE;
                    break;
            }

            // Applied and redrawn after every event, since the detectors and postTranslate change
            // matrix in place.
            setImageMatrix(matrix);
            invalidate();
            // Taking the down event is what brings the moves of the drag or pinch here.
            return true;
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        bmWidth = bitmap.getWidth();
        bmHeight = bitmap.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure refits the image and resets the zoom to 1.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = width / bmWidth;
        float scaleY = height / bmHeight;
        // The smaller ratio fits the whole bitmap: a 2000x1000 bitmap in a 1080x1920 view gives
        // ratios of 0.54 and 1.92, so 0.54, and a 1080x540 image.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        saveScale = 1f;

        // Center the image
        redundantYSpace = height - (scale * bmHeight);
        redundantXSpace = width - (scale * bmWidth);
        // In that example redundantYSpace is (1920 - 540) / 2 = 690 and redundantXSpace is 0.
        redundantYSpace /= 2f;
        redundantXSpace /= 2f;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        origWidth = width - 2f * redundantXSpace;
        origHeight = height - 2f * redundantYSpace;
        // At saveScale 1 the example gives right 0 and bottom -1380, so the image can only sit
        // centred vertically.
        right = width * saveScale - width - (2f * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2f * redundantYSpace * saveScale);
        setImageMatrix(matrix);
    }

    /**
     * Expects saveScale to be already updated by the caller, and scaleFactor to be the change from
     * the previous zoom.
     */
    private void postScale(float scaleFactor, float focusX, float focusY) {
        /*
         * Recompute the scroll bounds and center the focus point when the
         * scaled image fits inside the view
         */
        right = width * saveScale - width - (2f * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2f * redundantYSpace * saveScale);
        // Only one axis is forced to the centre; the width check wins when both fit.
        if (origWidth * saveScale <= width) {
            focusX = width / 2f;
        } else if (origHeight * saveScale <= height) {
            focusY = height / 2f;
        }
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        // Scaling around an off-centre point can pull an edge into the view: keep the translation
        // in [-right, 0] and [-bottom, 0], or centred on an axis the image no longer fills.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        // Sets the translation absolutely by adding target minus current. With right -200 the X
        // target is 100, a 100 px margin on each side; with right 600 and transX 40 it is 0, and
        // with transX -700 it is -600.
        matrix.postTranslate((right < 0 ? -right / 2f : Math.max(-right, Math.min(0f, transX))) - transX,
                (bottom < 0 ? -bottom / 2f : Math.max(-bottom, Math.min(0f, transY))) - transY);
    }

    private void postTranslate(MotionEvent event) {
        /*
         * Moves the image by the pointer's movement since the last event
         */
        float transX = 0f, transY = 0f;
        matrix.getValues(matrixValues);
        transX = matrixValues[Matrix.MTRANS_X];
        transY = matrixValues[Matrix.MTRANS_Y];
        PointF current = new PointF(event.getX(), event.getY());
        float deltaX = current.x - last.x;
        float deltaY = current.y - last.y;

        /*
         * We're zoomed in, need to know width and height of the image in order
         * to keep consistent.
         */
        float scaleWidth = Math.round(origWidth * saveScale);
        float scaleHeight = Math.round(origHeight * saveScale);

        /*
         * Keep the image edges from moving inside the view bounds.
         */
        if (transX + deltaX > 0.0f) {
            deltaX = -transX;
        } else if (transX + deltaX < -right) {
            deltaX = -(transX + right);
        }

        if (transY + deltaY > 0.0f) {
            deltaY = -transY;
        } else if (transY + deltaY < -bottom) {
            deltaY = -(transY + bottom);
        }

        // No panning on an axis the image does not fill; only the first such axis is checked.
        if (scaleWidth < width) {
            deltaX = 0f;
        } else if (scaleHeight < height) {
            deltaY = 0f;
        }

        matrix.postTranslate(deltaX, deltaY);
        // Moves are incremental, so the reference point advances.
        last.set(current.x, current.y);
    }

    /**
     * Every callback declines; the detector serves only to host the double-tap listener.
     */
    private static class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(@NonNull MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent event) {
            float origScale = saveScale;
            // Exact match, which a pinch also reaches, since onScale clamps to maxScale. The reset
            // changes the scale type and back, and each change requests a new layout whose
            // onMeasure refits the image.
            if (saveScale == maxScale) {
                saveScale = minScale;
                setScaleType(ScaleType.CENTER_INSIDE);
                setScaleType(ScaleType.MATRIX);
            } else {
                saveScale = maxScale;
                // Jumps straight to 5x, zooming around the tap: from 1 the factor is 5, from 2.5
                // it is 2.
                float scaleFactor = saveScale / origScale;
                postScale(scaleFactor, event.getX(), event.getY());
                // The tap event, reused as a move, clamps the translation to the new bounds.
                postTranslate(event);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(@NonNull MotionEvent event) {
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            // Returning true lets onScale events follow.
            mode = MODE_ZOOM;
            return true;
        }

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            // Clamps the product and shrinks the factor to match: at 4 with a factor of 1.5 the
            // product 6 exceeds 5, so saveScale becomes 5 and the factor 1.25.
            saveScale *= scaleFactor;
            if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }
            postScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Returning true makes the detector measure the next factor from this event.
            return true;
        }
    }
}
