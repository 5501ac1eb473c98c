/*
 * Decodes, resizes, rotates, blurs and encodes bitmaps, and renders QR codes. resizeImage and
 * rotateImage each decode a file with getBitmap, transform it, and write it back over the same
 * file through saveImage as JPEG at quality 70. Both therefore re-encode the file on every call.
 * The getBitmap variants load from a file, a Uri, the assets or a drawable resource, and return
 * null instead of throwing on the failures they catch. getString turns a bitmap into Base64 JPEG
 * text, and setBlur returns a half-size blurred copy.
 */
package app.milarix.android.helpers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

import app.milarix.android.helpers.Helper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public final class ImageUtils {

    /**
     * Longest side, in pixels, that resizeImage keeps.
     */
    private static final int SIZE = 1200;

    public static final int DEGREES = 90;
    /**
     * JPEG quality used when images are saved back to disk; getString uses 100 instead.
     */
    private static final int QUALITY = 70;

    private static void saveImage(File file, Bitmap bitmap) {

        try {

            // Failures are logged, not thrown, so callers get no signal.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            Helper.logException(e);
            Log.e("Exception", "ImageUtils -> saveImage: " + e);
        }
    }

    public static void resizeImage(File file) {

        Bitmap bitmap = getBitmap(file);

        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Images within 1200x1200 are only re-saved, not scaled.
        if (width > SIZE || height > SIZE) {

            int newWidth;
            int newHeight;

            // The longer side becomes 1200 and the other keeps the aspect ratio with integer
            // division. For example, 4000x3000 becomes 1200x900 and 1000x2400 becomes 500x1200. An
            // oversized square takes the else branch and ends at 1200x1200.
            if (width > height) {
                newWidth = SIZE;
                newHeight = SIZE * height / width;
            } else {
                newWidth = SIZE * width / height;
                newHeight = SIZE;
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        saveImage(file, bitmap);
    }

    public static void rotateImage(File file, float degrees) {

        Bitmap bitmap = getBitmap(file);

        if (bitmap == null) {
            return;
        }

        Matrix matrix = new Matrix();
        // The matrix is applied to the full bitmap. At 90 degrees width and height swap, so
        // 800x600 becomes 600x800.
        matrix.preRotate(degrees);

        saveImage(file, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, null);
    }

    public static Bitmap getBitmap(File file, Integer size) {

        if (file == null || !file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (size != null) {
            // inSampleSize decodes at a fraction of the size; for example, 4 gives a quarter of
            // each dimension. null keeps full size.
            options.inSampleSize = size;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        System.gc();

        try {
            // An OutOfMemoryError while decoding is caught and gives null.
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            Helper.logException(e);
            Log.e("OutOfMemoryError", "ImageUtils -> getBitmap (file): " + e.getMessage());
        }

        return null;
    }

    public static Bitmap getBitmap(Uri uri, Integer size) {
        return getBitmap(FileUtils.getFile(uri), size);
    }

    public static Bitmap getBitmap(File file) {
        return getBitmap(file, null);
    }

    public static Bitmap getBitmap(Context context, String path, Integer size) {

        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (size != null) {
            options.inSampleSize = size;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        System.gc();

        try {

            // path is relative to the assets folder. Any failure, including a missing asset, is
            // logged and gives null.
            InputStream inputStream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (Exception e) {
            Helper.logException(e);
            Log.e("Exception", "ImageUtils -> getBitmap (assets): " + e.getMessage());
        }

        return bitmap;
    }

    public static Bitmap getBitmap(Context context, int resourceId) {

        Bitmap bitmap = null;

        try {

            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resourceId);
            // The bitmap takes the drawable's intrinsic size. A drawable without one makes
            // createBitmap throw, which is caught, and null is returned.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            Helper.logException(e);
            Log.e("Exception", "ImageUtils -> getBitmap (resource): " + e.getMessage());
        }

        return bitmap;
    }

    public static String getString(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }

        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Base64.DEFAULT wraps the output text into lines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (OutOfMemoryError e) {
            Helper.logException(e);
            Log.e("OutOfMemoryError", "ImageUtils -> getString: " + e.getMessage());
        }

        return null;
    }

    public static Bitmap setBlur(Context context, Bitmap bitmap) {

        // The blur runs on a half-size copy and the result stays at that size. For example, a
        // 1000x600 input gives a 500x300 blurred bitmap.
        float scaleFactor = 1 / 2f;
        float radius = 4f;

        Bitmap smallBitmap = Bitmap.createScaledBitmap(
                bitmap,
                Math.round(bitmap.getWidth() * scaleFactor),
                Math.round(bitmap.getHeight() * scaleFactor),
                true
        );

        // A bitmap of the same size and config holds the output; copyTo overwrites its pixels.
        Bitmap resultBitmap = Bitmap.createBitmap(smallBitmap);

        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, resultBitmap);
        script.setRadius(radius);
        script.setInput(tmpIn);
        script.forEach(tmpOut);
        tmpOut.copyTo(resultBitmap);
        // The allocations, script and RenderScript context are destroyed on each call, so nothing
        // persists between calls.
        tmpIn.destroy();
        tmpOut.destroy();
        script.destroy();
        renderScript.destroy();

        return resultBitmap;
    }

    public static Bitmap generateQRCode(String content, int size) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {

            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Quiet zone of 2 modules around the code.
            hints.put(EncodeHintType.MARGIN, 2);

            // size is used for both width and height in pixels, so the result is square.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            Helper.logException(e);
            Log.e("WriterException", "ImageUtils -> generateQRCode: " + e.getMessage());
        }

        return null;
    }
}
