/*
 * Draws QR code bitmaps from strings and starts a camera scan for QR codes, both through ZXing.
 * generate encodes the value into a BitMatrix and turns it into a Bitmap. scan sets up an
 * IntentIntegrator bound to the given fragment, so the scan result comes back to that fragment's
 * onActivityResult.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.milarix.android.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.Map;

public class Barcode {

    /**
     * Returns a square size-by-size QR bitmap, or null for an empty value or when encoding throws.
     */
    public static Bitmap generate(String value, int size) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // The quiet zone is 2 modules wide and fits inside the size-by-size area, which is
            // smaller than ZXing's default margin.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bitMatrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, size, size, hints);
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            Helper.logException(e);
            Log.e("WriterException", "Barcode -> generate: " + e.getMessage());
        }
        return null;
    }

    public static void scan(Context context, Fragment fragment) {
        // Binding to the fragment sends the result to the fragment rather than to its activity.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(fragment);
        intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
        intentIntegrator.setPrompt(context.getString(R.string.authorization_join_button_qr_hint));
        // Camera 0 is usually the rear camera.
        intentIntegrator.setCameraId(0);
        // The scan is silent, saves no barcode image and follows device rotation.
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(false);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.initiateScan();
    }
}
