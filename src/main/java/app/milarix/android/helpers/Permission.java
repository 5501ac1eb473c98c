/*
 * Checks and requests Android runtime permissions, with ready single-permission arrays for
 * contacts, camera, storage, images and audio. A shared static type field lets the code that
 * requests and the code that handles the result agree on which picker is waiting.
 */
package app.milarix.android.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. A request that is not granted yet is answered in the activity's
 * onRequestPermissionsResult under the request code passed here.
 */
public final class Permission {

    public static final String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS};
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_IMAGES = {Manifest.permission.READ_MEDIA_IMAGES};
    /**
     * READ_MEDIA_IMAGES and READ_MEDIA_AUDIO exist from API 33, where they take over media reads
     * from READ_EXTERNAL_STORAGE.
     */
    public static final String[] PERMISSIONS_AUDIO = {Manifest.permission.READ_MEDIA_AUDIO};

    /**
     * The picker that waits for a permission result; callers set it before requesting and read it
     * back when the result arrives.
     */
    public static int type;

    private Permission() {}

    /**
     * True when every permission is already granted. Otherwise the missing ones are requested and
     * false is returned.
     */
    public static boolean requestPermission(Activity activity, String[] permissions, int requestCode) {
        boolean granted = true;
        // One permission that is not granted is enough to make the result false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            // The whole array is requested, including permissions already held; the answer arrives
            // later, so false means waiting for the result callback.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return granted;
    }
}
