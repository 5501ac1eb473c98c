/*
 * Hosts either the profile or the wedding settings screen, picked by the POSITION extra, and
 * handles the actions those screens trigger: photo upload, account and wedding deletion, data
 * restore, sync, premium and export. A photo upload starts in uploadPhoto, which opens a spinner
 * of sources. The choice asks for a permission, then runCameraFunction or runStorageFunction
 * starts an activity whose request code is the photo type plus an offset. onActivityResult decodes
 * that code, copies the image into place and replaces the fragment so it shows the new photo.
 * Permission.type carries the photo type between these steps, so uploadPhoto must run before
 * either launcher. Flags in the activity preferences outlive a restart and are acted on in
 * onCreate.
 */
package app.milarix.android.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.synchronize.Synchronize.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragmentsActivity extends BaseActivity {
    /**
     * Intent extra key read in onCreate; its value picks the fragment and also indexes the
     * settings_list_entries titles.
     */
    public final static String POSITION = "position";
    public final static int POSITION_PROFILE = 0;
    public final static int POSITION_WEDDING = 1;
    /**
     * Photo types, also used as bases of request codes: a launch adds 6 for gallery or 7 for
     * camera, so 207 is a wedding photo taken with the camera.
     */
    private static final int TYPE_USER = 100;
    private static final int TYPE_WEDDING = 200;

    /**
     * This instance. The dialog lambdas below use it for builders and isFinishing checks.
     */
    private SettingsFragmentsActivity context;
    private Alert alert;
    /**
     * Null when the activity was started without extras; onCreate then finishes, and the title
     * falls back to the default.
     */
    private Integer position;
    private User user;
    private Wedding wedding;
    /**
     * The fragment shown at start; later replacements in onActivityResult and the refresh methods
     * use new instances and don't update this field.
     */
    private PreferenceFragment fragment;
    private WeddingDatabase db_wedding;
    /**
     * Restore confirmation dialog, kept so that clickRestoreWedding won't open a second copy while
     * one is showing.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fragments);
        context = this;
        alert = Alert.newInstance(context);
        user = Settings.getUser(getBaseContext());
        wedding = Settings.getWedding(getBaseContext());
        db_wedding = new WeddingDatabase(this);

        // A stored previous ceremony date means a date shift is pending; the shift runs on every
        // create while this preference holds a value.
        String datePrevious = getPreferences().getString("ceremony_date_previous", null);
        if (datePrevious != null) {
            TaskActivity.shiftDatesProcessing(this, Helper.getDateFromString(Helper.FORMAT_DATE_MAIN, datePrevious));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so extras without POSITION open the profile
            // screen.
            position = extras.getInt(POSITION);
            switch (position) {
                case POSITION_PROFILE: {
                    fragment = new SettingsProfileFragment();
                    break;
                }
                case POSITION_WEDDING: {
                    fragment = new SettingsWeddingFragment();
                    break;
                }

            }
            // Any other position leaves fragment null and closes the activity without showing
            // anything.
            if (fragment != null) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_content, fragment)
                        .commit();
            } else {
                finish();
            }
        } else {
            finish();
        }

        // restore_clear is set while the restore dialog is open and removed on dismiss, so finding
        // it here means the app restarted mid-dialog, and the dialog is shown again.
        if (getPreferences().getBoolean("restore_clear", false)) {
            clickRestoreWedding(null);
        }
        // restore_fill runs restoreData straight away, with no confirmation dialog.
        if (getPreferences().getBoolean("restore_fill", false)) {
            db_wedding.restoreData();
        }
        if (getSupportActionBar() != null) {
            String[] titles = getResources().getStringArray(R.array.settings_list_entries);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Guards the array index: a null or out-of-range position gets the generic settings
            // title.
            getSupportActionBar().setTitle(position != null && position < titles.length ? titles[position] : getString(R.string.activity_settings_title));
        }
    }


    /**
     * Finishes a photo pick or capture started by runStorageFunction or runCameraFunction. The
     * photo type is recovered by range: codes above 200 are wedding and codes above 100 are user,
     * and the remainder picks the source; e.g. 106 gives TYPE_USER with offset 6. Results that are
     * not RESULT_OK, such as cancels, do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            int type;
            BasePreferenceFragment fragment;
            // Check the larger base first, since every wedding code is also above TYPE_USER.
            if (requestCode > TYPE_WEDDING) {
                type = TYPE_WEDDING;
                fragment = new SettingsWeddingFragment();
            } else if (requestCode > TYPE_USER) {
                type = TYPE_USER;
                fragment = new SettingsProfileFragment();
            } else {
                return;
            }

            File uriFrom, uriTo;
            String pathFrom, pathTo;
            Uri uri;
            switch (type) {
                case TYPE_USER: {
                    // generatePhotoUri(true) is the temporary capture target and false is the
                    // final photo file; the camera writes to the first, and both sources end up in
                    // the second.
                    pathFrom = user.generatePhotoUri(true).getPath();
                    pathTo = user.generatePhotoUri(false).getPath();
                    if (TextUtils.isEmpty(pathFrom) || TextUtils.isEmpty(pathTo)) {
                        return;
                    }
                    uriFrom = new File(pathFrom);
                    uriTo = new File(pathTo);
                    break;
                }
                case TYPE_WEDDING: {
                    pathFrom = wedding.generatePhotoUri(true).getPath();
                    pathTo = wedding.generatePhotoUri(false).getPath();
                    if (TextUtils.isEmpty(pathFrom) || TextUtils.isEmpty(pathTo)) {
                        return;
                    }
                    uriFrom = new File(pathFrom);
                    uriTo = new File(pathTo);
                    break;
                }
                default: {
                    return;
                }
            }

            // offset 6 = picked from gallery, offset 7 = captured by camera
            switch (requestCode - type) {
                case 6: {
                    // A gallery pick arrives as a Uri in the result data and is resolved to a file
                    // path before copying; an unresolvable path leaves the old photo in place.
                    uri = data != null ? data.getData() : null;
                    String realPath = Helper.getRealPathFromUri(getBaseContext(), uri);
                    if (!TextUtils.isEmpty(realPath)) {
                        File file = new File(realPath);
                        Helper.copyFile(file, uriTo);
                        Helper.resizeImageFile(uriTo, null);
                    }
                    break;
                }
                case 7: {
                    // The camera already wrote the temporary file, so it is copied over the final
                    // file, resized, then removed; a failed delete is only logged.
                    Helper.copyFile(uriFrom, uriTo);
                    Helper.resizeImageFile(uriTo, null);

                    if (!uriFrom.delete()) {
                        Log.e("Error", "SettingsFragmentsActivity -> onActivityResult: The temporary file in the external directory has not been deleted");
                    }
                    break;
                }
            }


            // A fresh fragment is swapped in so it reloads the photo from disk; a plain commit
            // throws if state is already saved, and that is caught and logged.
            try {
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_content, fragment)
                        .commit();
            } catch (IllegalStateException e) {
                Helper.logException(e);
                Log.e("IllegalStateException", "SettingsFragmentsActivity -> onActivityResult (activity is destroyed): " + e.getMessage());
            }
        }
    }

    public void clickSynchronize(View view) {
        Synchronize.callSynchronize(this);
    }

    public void clickAuthorization(View view) {
        super.authorization(true);
    }

    /**
     * Deletes the logged-in account. It synchronizes first and asks the server to delete the user
     * only if that sync reports success. On success it clears the current user and wedding ids and
     * later restarts at AuthorizationActivity; any failure shows a connection error. Dialogs are
     * skipped once the activity is finishing, and users who are not logged in get no response at
     * all.
     */
    public void clickDelete(View view) {
        if (!user.isLogIn()) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_confirmation)
                .setMessage(R.string.settings_delete_message)
                .setNegativeButton(R.string.dialog_button_no, null)
                .setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
                    final Synchronize synchronize = new Synchronize(context);
                    Helper.setAnalyticsEvent(context, "button_click", "delete");

                    synchronize.synchronize(changes -> {
                        if ((boolean) changes) {
                            Callback callback = delete -> {
                                if (!context.isFinishing()) {
                                    if ((boolean) delete) {
                                        alert.show(R.string.dialog_title_success, R.string.settings_delete_message_success);

                                        // Unsets the current user and wedding so no account is
                                        // selected when the app comes back at the authorization
                                        // screen.
                                        User.setCurrentId(context, null);
                                        Wedding.setCurrentId(context, null);

                                        // restart
                                        // The 10000 ms delay keeps the success alert readable
                                        // before the task is cleared and replaced.
                                        new Handler().postDelayed(() -> {
                                            Intent intent = new Intent(context, AuthorizationActivity.class);
                                            // CLEAR_TASK with NEW_TASK drops every activity in the
                                            // task, this one included, so back can't return to the
                                            // deleted account's screens.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            context.startActivity(intent);
                                        }, 10000);

                                    } else {
                                        new AlertDialog.Builder(context)
                                                .setTitle(R.string.dialog_title_error)
                                                .setMessage(R.string.synchronize_error_connection)
                                                .show();
                                    }
                                }
                            };
                            synchronize.delete(Settings.getUser(context), callback);
                        } else {
                            if (!context.isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_title_error)
                                        .setMessage(R.string.synchronize_error_connection)
                                        .show();
                            }
                        }
                    });
                }).show();
    }

    public void clickPremium(View view) {
        super.premium();
    }

    public void clickExport(View view) {
        super.export();
    }

    public void clickRestoreWedding(View view) {
        // Set before the showing check so the flag is in place even when a dialog is already open;
        // onCreate uses it to reopen the dialog after a restart.
        getPreferences().edit().putBoolean("restore_clear", true).apply(); // for app restart

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.settings_wedding_restore_clear_message)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_confirm, (dialog, which) -> {
                    Helper.setAnalyticsEvent(this, "button_click", "data_restore");
                    db_wedding.restoreData();
                    Toast.makeText(this, R.string.settings_wedding_restore_clear_message_success, Toast.LENGTH_LONG).show();
                })
                .create();
        // Outside taps can't dismiss it, but back still can; on any dismissal the listener below
        // clears the flag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(q -> getPreferences().edit().remove("restore_clear").apply()); // executes in any situation
        dialog.show();
    }


    /**
     * Passes the wedding to db_wedding.delete together with a follow-up that switches to the
     * nearest remaining wedding and starts a sync; when that follow-up runs is up to
     * WeddingDatabase.
     */
    public void clickDeleteWedding(View view) {
        Runnable action = () -> {
            db_wedding.goToNearest();

            Synchronize synchronize = new Synchronize(context);
            synchronize.synchronize(null, false);
        };
        db_wedding.delete(wedding, action);
    }


    /**
     * Shows the photo source chooser as a spinner dropdown; Permission.type records the photo type
     * so later callbacks know which photo to update.
     */
    private void uploadPhoto(int typePhotoUri) {
        Permission.type = typePhotoUri;

        final Spinner spinner = findViewById(R.id.settings_photo_choice);
        final String[] list = getResources().getStringArray(R.array.photo_add_choice_entries);

        List<String> listArray = new ArrayList<>(Arrays.asList(list));
        listArray.add(""); // empty for avoid default item

        // getCount hides the trailing blank item from the dropdown while it stays selectable by
        // index, so the spinner can rest on it and any visible item counts as a change.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, listArray) {
            @Override
            public int getCount() {
                return list.length;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_choice);
        spinner.setAdapter(adapter);
        spinner.setSelection(list.length, false);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index list.length is the hidden blank item; landing on it is not a user choice.
                if (position == list.length) {
                    return;
                }
                // Go back to the blank item so that choosing the same source again still fires
                // this listener.
                spinner.setSelection(list.length, false);

                String[] values = getResources().getStringArray(R.array.photo_add_choice_values);
                // Values come from a parallel array, so the switch matches fixed keys rather than
                // the displayed labels.
                switch (values[position]) {
                    case "gallery": {
                        // code for gallery
                        if (Permission.requestPermission(context, Permission.PERMISSIONS_STORAGE, 2)) {
                            runStorageFunction();
                        }
                        break;
                    }
                    case "camera": {
                        // code for camera
                        if (Permission.requestPermission(context, Permission.PERMISSIONS_CAMERA, 0)) {
                            runCameraFunction();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the dropdown right away, so a single button tap shows the choices.
        spinner.performClick();
    }

    public void uploadUserPhoto(View view) {
        Helper.setAnalyticsEvent(this, "button_click", "upload_photo_user");
        uploadPhoto(TYPE_USER);
    }

    public void uploadWeddingPhoto(View view) {
        Helper.setAnalyticsEvent(this, "button_click", "upload_photo_wedding");
        uploadPhoto(TYPE_WEDDING);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial or an empty result array shows a toast
        // instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 0: {
                    runCameraFunction();
                    break;
                }
                case 2: {
                    runStorageFunction();
                    break;
                }
            }
        } else {
            Toast.makeText(context, R.string.app_permission_deny, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the camera writing to the temporary photo Uri, with request code type plus 7, e.g.
     * 207 for a wedding photo; an unset or unknown Permission.type launches nothing.
     */
    private void runCameraFunction() {
        Uri uriForCapture;
        switch (Permission.type) {
            case TYPE_USER: {
                uriForCapture = user.generatePhotoUri(true);
                break;
            }
            case TYPE_WEDDING: {
                uriForCapture = wedding.generatePhotoUri(true);
                break;
            }
            default: {
                return;
            }
        }
        startActivityForResult(Helper.getIntentImageCapture(context, uriForCapture), Permission.type + 7);
    }

    private void runStorageFunction() {
        try {
            // Request code is type plus 6, e.g. 106 for a user photo; a device with no picker app
            // gets an error toast instead of a crash.
            startActivityForResult(Helper.getIntentPickImage(this), Permission.type + 6);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.dialog_title_error, Toast.LENGTH_SHORT).show();
            Helper.logException(e);
        }
    }


    /**
     * Rebuilds the profile screen from current data; commitAllowingStateLoss lets this run after
     * state is saved, where a plain commit would throw, though the change may then be lost on
     * restore.
     */
    public void refreshProfileFragment() {
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_content, new SettingsProfileFragment())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Helper.logException(e);
            Log.e("IllegalStateException", "SettingsFragmentsActivity -> refreshProfileFragment (activity is destroyed): " + e.getMessage());
        }

    }

    /**
     * Same as refreshProfileFragment, for the wedding screen.
     */
    public void refreshWeddingFragment() {
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_content, new SettingsWeddingFragment())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Helper.logException(e);
            Log.e("IllegalStateException", "SettingsFragmentsActivity -> refreshWeddingFragment (activity is destroyed): " + e.getMessage());
        }
    }
}
