package app.milarix.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap with the RenderScript intrinsic blur. The result is half the input's width and
 * height.
 */
public final class BlurBuilder {

    private static final float BITMAP_SCALE = 0.5f;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 up to 25; this value applies to the half-size
     * bitmap.
     */
    private static final float BLUR_RADIUS = 4f;

    public static Bitmap blur(Context context, Bitmap originalBitmap) {

        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap;

            // Scale the original bitmap down to half its size
            int width =  Math.round(originalBitmap.getWidth() * BITMAP_SCALE);
            // Rounding half up: an 801x600 input becomes 401x300, since 400.5 rounds to 401.
            int height = Math.round(originalBitmap.getHeight() * BITMAP_SCALE);
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);

            // Let's create an empty bitmap with the same size of the bitmap we want to blur
            blurredBitmap = Bitmap.createBitmap(originalBitmap);

            // Initialise a renderscript and set blur settings.
            RenderScript rs = RenderScript.create(context);
            // U8_4 expects four 8-bit channels per pixel, as in ARGB_8888 bitmaps.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation allIn = Allocation.createFromBitmap(rs, originalBitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, blurredBitmap);
            //Set blur radius for bitmap
            blurScript.setRadius(BLUR_RADIUS);
            //Sets an input for the script
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            //You must copy out the bitmap from Allocations
            allOut.copyTo(blurredBitmap);
            allIn.destroy();
            allOut.destroy();
            blurScript.destroy();
            rs.destroy();
        // Finally return the resultant bitmap
        return blurredBitmap;
    }
}
