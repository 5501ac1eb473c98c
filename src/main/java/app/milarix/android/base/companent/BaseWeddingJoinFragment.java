/*
 * Runs a dialog that lets the signed-in user join a wedding by typing its code or scanning one.
 * Subclasses supply the view, the save button, the three databases and the action to run after
 * joining. onCreate must run before onCreateView, because onCreateView reads the cached user.
 * Pressing join saves a changed name and asks Synchronize to check the code. If the wedding is
 * found, it reactivates or adds a collaborator row, makes the wedding current and runs a full
 * sync. A scan result fills the code field and clicks the save button, so both kinds of input take
 * one path.
 */
package app.milarix.android.base.companent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.Barcode;
import app.milarix.android.helpers.synchronize.Synchronize.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public abstract class BaseWeddingJoinFragment extends BaseDialogFragment {

    /**
     * The context returned here may be null; each dialog the listener opens checks for that before
     * showing.
     */
    protected abstract BaseActivity getBaseContext();

    protected abstract View getBaseView();

    protected abstract WeddingDatabase getDbWedding();

    protected abstract UserDatabase getDbUser();

    protected abstract CollaboratorDatabase getDbCollaborator();

    protected abstract Button getSaveButton();

    protected abstract void actionAfterJoin();

    /**
     * The same User object is read in onCreate and changed by the listener, so a renamed user
     * stays in memory for later clicks.
     */
    private User user;
    private EditText nameField;
    private EditText codeField;

    private Synchronize synchronize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context comes from BaseDialogFragment; the cast throws ClassCastException if the host is
        // not a BaseActivity.
        this.synchronize = new Synchronize((BaseActivity) context);
        this.user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The subclass view must contain these ids, otherwise the fields are null and later calls
        // on them throw.
        nameField = getBaseView().findViewById(R.id.invitation_edit_user_name);
        codeField = getBaseView().findViewById(R.id.wedding_edit_wedding_code);
        getBaseView().findViewById(R.id.qr_scan).setOnClickListener(v -> {
            Helper.setAnalyticsEvent(getBaseContext(), "button_click", "qr_scan");
            Barcode.scan(getBaseContext(), this);
        });
        // The field is pre-filled with the stored name, and the listener compares against that
        // name to decide whether to save.
        nameField.setText(user.getLocaleName());
        getSaveButton().setOnClickListener(new JoinButtonListener());
        getSaveButton().setText(R.string.authorization_join_button);
        return getBaseView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that the scanner did not start, so those are
        // passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            // A null content means the scan was cancelled, so only a toast is shown and the code
            // field is left unchanged.
            if (contents == null) {
                Toast.makeText(getBaseContext(), R.string.dialog_error_cancel, Toast.LENGTH_LONG)
                        .show();
            } else {
                codeField.setText(contents);
                // callOnClick runs JoinButtonListener, so a scanned code goes through the same
                // empty check and server check as a typed one.
                getSaveButton().callOnClick();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class JoinButtonListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Both values are trimmed, so a code made only of spaces counts as empty and is
            // rejected.
            final String name = nameField.getText().toString().trim();
            final String code = codeField.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_code,
                        Toast.LENGTH_LONG).show();
            } else {
                // The condition reduces to: the stored name is empty, or it differs from the
                // entry. For example, stored "Ann" and typed "Ann " trims to an equal value, so
                // nothing is saved. An empty stored name is always overwritten, even with an empty
                // entry.
                if (TextUtils.isEmpty(user.getLocaleName()) ||
                        (!TextUtils.isEmpty(user.getLocaleName()) &&
                                !user.getLocaleName().equals(name))
                ) {
                    user.setName(name);
                    getDbUser().update(user);
                }
                // This wedding only carries the code to the check and is not stored.
                Wedding wedding = new Wedding(getBaseContext());
                wedding.setCode(code);
                // The callback gets an Object, which is cast to an int to choose the outcome; any
                // value other than the three cases does nothing.
                final Callback checkCallback = checked -> {
                    switch ((int) checked) {
                        case Synchronize.WEDDING_NOT_FOUND:
                            // The dialog is skipped when there is no activity or it is finishing,
                            // because showing a dialog on such an activity would fail.
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext())
                                        .setTitle(R.string.dialog_title_error)
                                        .setMessage(R.string.authorization_dialog_error_join_none)
                                        .show();
                            }
                            return;
                        case Synchronize.WEDDING_OWNER:
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext())
                                        .setTitle(R.string.dialog_title_error)
                                        .setMessage(R.string.authorization_dialog_error_join_owner)
                                        .show();
                            }
                            return;
                        case Synchronize.WEDDING_WAS_FOUND:
                            // Even after the check reports the wedding found, a local lookup by
                            // code is still needed for its id; a miss is shown as "not found".
                            Wedding check = getDbWedding().getOneByCode(code);
                            if (check == null) {
                                if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                    new AlertDialog.Builder(getBaseContext())
                                            .setTitle(R.string.dialog_title_error)
                                            .setMessage(
                                                    R.string.authorization_dialog_error_join_none)
                                            .show();
                                }
                                return;
                            }
                            Collaborator checkCollaborator =
                                    getDbCollaborator().checkAlreadyJoin(check.getId(), user.getId());
                            // An active row means the user is already a collaborator, so nothing
                            // is changed.
                            if (checkCollaborator != null && checkCollaborator.getActive()) {
                                if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                    new AlertDialog.Builder(getBaseContext())
                                            .setTitle(R.string.dialog_title_error)
                                            .setMessage(
                                                    R.string.authorization_dialog_error_join_connected)
                                            .show();
                                }
                                return;
                            }
                            // An inactive row that belongs to another user id is treated as a
                            // removed membership and blocks the join.
                            if (checkCollaborator != null && !checkCollaborator.getActive() &&
                                    checkCollaborator.getIdUser() != user.getId()) {
                                if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                    new AlertDialog.Builder(getBaseContext())
                                            .setTitle(R.string.dialog_title_error)
                                            .setMessage(
                                                    R.string.authorization_dialog_error_join_removed)
                                            .show();
                                }
                                return;
                            }
                            // The wedding is made current before the collaborator ids are
                            // refreshed and written.
                            Wedding.setCurrentId(getBaseContext(), check.getId());
                            getDbCollaborator().refreshIds();
                            // The user's own inactive row is switched back on; with no row, a new
                            // one links this wedding and this user.
                            if (checkCollaborator != null && !checkCollaborator.getActive()) {
                                checkCollaborator.setActive(true);
                                getDbCollaborator().update(checkCollaborator);
                            } else if (checkCollaborator == null) {
                                Collaborator collaborator = new Collaborator(getBaseContext());
                                collaborator.setIdWedding(check.getId());
                                collaborator.setIdCollaborator(user.getId());
                                getDbCollaborator().add(collaborator);
                            }
                            // actionAfterJoin runs only when the sync succeeds, after the success
                            // dialog. A failed sync leaves the local collaborator changes in
                            // place.
                            Callback syncIsComplete = synced -> {
                                if ((boolean) synced) {
                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                        new AlertDialog.Builder(getBaseContext())
                                                .setTitle(R.string.dialog_title_success)
                                                .setMessage(
                                                        R.string.authorization_dialog_success_join)
                                                .show();
                                    }
                                    actionAfterJoin();
                                } else {
                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                        new AlertDialog.Builder(getBaseContext())
                                                .setTitle(R.string.dialog_title_error)
                                                .setMessage(R.string.synchronize_error_connection)
                                                .show();
                                    }
                                }
                            };
                            synchronize.synchronize(syncIsComplete);
                            break;
                    }
                };
                // The click only starts the check; all later work happens inside checkCallback.
                synchronize.checkWedding(wedding, checkCallback);
            }
        }
    }
}
