/*
 * Loads the image record named by the intent's id extra and decodes its file into the zoomable
 * view. It closes at once when no bitmap comes out.
 */
package app.milarix.android.image;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TouchImageView;
import app.milarix.android.helpers.utils.ImageUtils;

/**
 * Shows one image (extra "extra_id", the image's _id) full screen; pinch or double tap to zoom.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // A missing extra reads as 0.
        Image image = new ImageDatabase(this).getOne(getIntent().getIntExtra(Helper.EXTRA_ID, 0));
        Bitmap bitmap = image != null ? ImageUtils.getBitmap(image.getFile()) : null;

        // An unknown image or a file not downloaded yet leaves nothing to show
        if (bitmap == null) {
            finish();
            return;
        }

        TouchImageView imageView = findViewById(R.id.image_image);
        // The bitmap is only set after the null check, so the view never receives null.
        imageView.setImageBitmap(bitmap);
    }
}
