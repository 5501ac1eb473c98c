/*
 * Runs a dialog that joins an existing wedding by its code, typed in or read from a QR scan. A
 * scan result arrives in onActivityResult, which fills the code field and runs the same save path
 * as the toolbar button. SaveButtonListener checks the name and code, updates the user's name if
 * it changed, and starts Synchronize.join. The callback maps each failure status to an error
 * message; on success it runs a full synchronisation and then makes the joined wedding current.
 * Afterwards the host WeddingsActivity refreshes and the dialog is dismissed.
 */
package app.milarix.android.weddings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;

public class WeddingJoinDialogFragment extends BaseDialogFragment<BaseClass> {

    private User user;
    private WeddingsActivity activity;
    private TextInputEditText nameField, codeField;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult gives null when the request is not a barcode scan, and getContents
        // gives null when the scan was cancelled; in both cases nothing is submitted.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null) {
            return;
        }

        String code = result.getContents();
        if (code == null) {
            return;
        }

        codeField.setText(code);
        // Submits at once after a successful scan; the throwaway View only satisfies onClick,
        // which does not use it.
        new SaveButtonListener().onClick(new View(context));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ((WeddingsActivity) context);
        user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wedding_join, container, false);
        nameField = view.findViewById(R.id.wedding_edit_user_name);
        codeField = view.findViewById(R.id.wedding_edit_wedding_code);
        ImageView codeQr = view.findViewById(R.id.wedding_edit_wedding_code_qr);

        nameField.setText(user.getLocaleName());

        // Starts a scan that accepts only QR codes, using camera 0 with no beep and no saved
        // image. The scan is bound to this fragment, so its result comes back to onActivityResult
        // here.
        codeQr.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(context, "button", "wedding", "qr");
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(context.getString(R.string.wedding_join_dialog_button_qr_hint));
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        });

        ImageButton toolbarSave = view.findViewById(R.id.toolbar_save);
        toolbarSave.setOnClickListener(new SaveButtonListener());

        TextView header = view.findViewById(R.id.toolbar_title);
        header.setText(R.string.wedding_join_dialog_title);

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    private class SaveButtonListener implements View.OnClickListener {
        public void onClick(View view) {
            WeddingDatabase db_wedding = new WeddingDatabase(context);
            String name = nameField.getTextAsString();
            String code = codeField.getTextAsString();

            // The name is checked before the code, so at most one field shows an error at a time.
            if (TextUtils.isEmpty(name)) {
                nameField.setError(R.string.authorization_dialog_error_name);
                return;
            }

            if (TextUtils.isEmpty(code)) {
                codeField.setError(R.string.authorization_dialog_error_code);
                return;
            }

            // The user record is written only when the name differs from the locale name or there
            // is none, so an unchanged name causes no database update.
            if (TextUtils.isEmpty(user.getLocaleName()) || !user.getLocaleName().equals(name)) {
                user.setName(name);
                new UserDatabase(context).update(user);
            }

            // The new Wedding only carries the code for the join request; the local copy of the
            // joined wedding is read back after synchronisation.
            Wedding wedding = new Wedding(context);
            wedding.setCode(code);

            // Statuses 1, 2, 5 and 7 each show their own error and leave the dialog open. Status 4
            // goes on to synchronise; any other status does nothing.
            Callback joinCallback = (status, data) -> {
                if (status == 1) {
                    Alert.presentError(R.string.authorization_dialog_error_join_none);
                    return;
                }

                if (status == 2) {
                    Alert.presentError(R.string.authorization_dialog_error_join_owner);
                    return;
                }

                if (status == 4) {
                    Callback synchronizeCallback = (status1, data1) -> {
                        // Only synchronisation status 2 goes on; any other status ends quietly
                        // with the dialog still open.
                        if (status1 != 2) {
                            return;
                        }

                        // Looks up the joined wedding by its code in the freshly synchronised
                        // local data. If it is missing, the same "none" error as status 1 is
                        // shown.
                        Wedding joinedWedding = db_wedding.getOne(null, null, code, true);
                        if (joinedWedding == null) {
                            Alert.presentError(R.string.authorization_dialog_error_join_none);
                            return;
                        }

                        Wedding.setCurrentId(context, joinedWedding.getId());

                        activity.getPreferences().edit().putBoolean("refresh", true).apply();
                        activity.refresh();

                        dismissAllowingStateLoss();
                        // The success alert is delayed 500 ms on the main thread, so it appears
                        // after the dialog has closed.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> Alert.presentSuccess(R.string.authorization_dialog_success_join), 500);
                    };

                    Synchronize.synchronize(context, synchronizeCallback, true);
                    return;
                }

                if (status == 5) {
                    Alert.presentError(R.string.authorization_dialog_error_join_connected);
                    return;
                }

                if (status == 7) {
                    Alert.presentError(R.string.authorization_dialog_error_join_removed);
                }
            };

            Synchronize.join(context, wedding, joinCallback);

            // Hides the keyboards right after calling join, without waiting for the callback.
            ArrayList<TextInputEditText> fields = new ArrayList<>(Arrays.asList(nameField, codeField));
            for (View field: fields) {
                Helper.hideKeyboard(activity, field);
            }
        }
    }
}
