/*
 * Runs a dialog that signs a user up or logs them in, either by email and password or through a
 * Facebook login that finishes by pressing the same save button. onCreate loads the stored user
 * and a Synchronize instance, and onCreateView wires the fields and listeners to them. Each action
 * first asks the server about the user with checkUser and then chains callbacks: sign up or log
 * in, store the returned id and token in the local user database, run a full synchronize, and hand
 * over to a subclass hook. Subclasses supply the view, host activity, save button, user database
 * and the follow-up actions.
 */
package app.milarix.android.base.companent;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.helpers.synchronize.Synchronize.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.Validator;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

/**
 * Subclasses must provide the inflated view before onCreateView runs, because that method looks up
 * every widget through getBaseView() and returns the same view.
 */
public abstract class BaseAuthorizationFragment extends BaseDialogFragment {

    /**
     * Static, so it is shared by every instance. It is only read here: when it is non-null, the
     * delayed success dialogs after sign-up and login are not shown.
     */
    protected static Callback callback = null;
    /**
     * Created in onCreate with the inherited context cast to BaseActivity, so the host must be a
     * BaseActivity or the cast throws.
     */
    private Synchronize synchronize;
    /**
     * Built in setFacebookButton during onCreateView. onActivityResult uses it, so it is only
     * ready once the view has been created.
     */
    private CallbackManager callbackManager;

    private RadioGroup editType;
    private EditText editEmail;
    private EditText editPassword;
    private TextView buttonPassword;

    // 1 = sign up, 2 = log in
    private Integer type;
    /**
     * Holds the last trimmed password read by the save listener, or a generated one. The login
     * confirmation dialog reads it again through user.getPassword().
     */
    private String password;
    /**
     * The user being authorized. It starts as the stored user from Settings, and the login
     * callback replaces it with the matching database row or a fresh User.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is inherited from BaseDialogFragment, and onCreate runs before onCreateView, so
        // both fields are ready when the listeners are wired.
        synchronize = new Synchronize((BaseActivity) context);
        user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editType = getBaseView().findViewById(R.id.authorization_edit_type);
        editEmail = getBaseView().findViewById(R.id.authorization_edit_email);
        editPassword = getBaseView().findViewById(R.id.authorization_edit_password);
        buttonPassword = getBaseView().findViewById(R.id.authorization_button_password);

        // The listener reads the group's checked id rather than checkedId, which gives the same
        // value. Log in shows the password-reset button, sign up hides it, and each relabels the
        // save button.
        editType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (editType.getCheckedRadioButtonId()) {

                case R.id.authorization_edit_type_login:
                    buttonPassword.setVisibility(View.VISIBLE);
                    getSaveButton().setText(R.string.authorization_authorization_button_login);
                    break;

                case R.id.authorization_edit_type_singup:
                    buttonPassword.setVisibility(View.GONE);
                    getSaveButton().setText(R.string.authorization_authorization_button_signup);
                    break;

            }
        });

        // Validates only when the field loses focus. Validator.isValidEmail is handed the EditText
        // itself, so it can mark the field as well as return a result.
        editEmail.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                Validator.isValidEmail(editEmail);
            }
        });

        // Prefills the email from the stored user so a returning user does not retype it.
        if (user.getEmail() != null) {
            editEmail.setText(user.getEmail());
        }

        editPassword.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                Validator.isValidPassword(editPassword);
            }
        });

        // Both drawables are loaded once and reused by the touch listener. The field starts with
        // the "off" icon.
        final Drawable iconOn = getResources().getDrawable(R.drawable.ic_visibility_on);
        final Drawable iconOff = getResources().getDrawable(R.drawable.ic_visibility_off);
        editPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, iconOff, null);
        // Tapping the end icon toggles password visibility
        editPassword.setOnTouchListener((View view, MotionEvent event) -> {
            // Index 2 of getCompoundDrawables() is the right-hand drawable. The check skips the
            // toggle if no icon is set and only reacts when the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP && editPassword.getCompoundDrawables()[2] != null) {
                int end = editPassword.getCompoundDrawables()[2].getBounds().width();
                // The tap's x and the icon's start are both taken within the field itself.
                if (event.getX() >= (editPassword.getWidth() - editPassword.getPaddingRight() - end) &&
                        TextUtils.isEmpty(editPassword.getError())) {
                    // A null transformation method means the text is currently shown in plain
                    // form, so this branch masks it again and restores the "off" icon.
                    if (editPassword.getTransformationMethod() == null) {
                        editPassword.setTransformationMethod(new PasswordTransformationMethod());
                        editPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, iconOff, null);
                    } else {
                        editPassword.setTransformationMethod(null);
                        editPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, iconOn, null);
                    }
                    // Puts the cursor back at the end after the transformation changes, and keeps
                    // focus on the field. Returning true consumes the tap so it does not also
                    // place the cursor under the icon.
                    editPassword.setSelection(editPassword.length());
                    editPassword.requestFocusFromTouch();
                    return true;
                }
            }
            return false;
        });

        buttonPassword.setOnClickListener(new PasswordButtonListener());

        getSaveButton().setOnClickListener(new SaveButtonListener());

        // Must run before onActivityResult can be called, because it creates callbackManager.
        setFacebookButton(getBaseView());

        return getBaseView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the Facebook SDK so the FacebookCallback registered in
        // setFacebookButton receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the password-reset button, which is only visible in login mode. It checks the email
     * locally, then asks the server whether the account exists before requesting the password.
     */
    private class PasswordButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            String email = editEmail.getText().toString().trim();

            // An empty email and an invalid email get different toasts. No server call is made in
            // either case.
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_email, Toast.LENGTH_LONG).show();
            } else if (!Validator.isValidEmail(editEmail)) {
                Toast.makeText(getBaseContext(), R.string.validator_email, Toast.LENGTH_LONG).show();
            } else {
                // The email is stored on the shared user before checkUser, because both server
                // calls take that user.
                user.setEmail(email);

                Callback checkCallback = (Object checked) -> {
                    // Any check result at or above USER_EMAIL_WAS_FOUND counts as an existing
                    // account. The button is then hidden so the request cannot be sent twice in
                    // the same dialog.
                    if ((int) checked >= Synchronize.USER_EMAIL_WAS_FOUND) {

                        buttonPassword.setVisibility(View.GONE);

                        // Inside this lambda, the local Callback named password hides the password
                        // field. sendPassword reports 1 for sent and 2 for an unknown user, and
                        // any other value is shown as a connection error.
                        Callback password = (Object sent) -> {
                            // Server callbacks arrive after asynchronous work, so each dialog is
                            // only built while the host activity exists and is not finishing.
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                switch ((int) sent) {
                                    case 1:
                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_success).setMessage(R.string.authorization_dialog_success_password).show();
                                        break;
                                    case 2:
                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_user).show();
                                        break;
                                    default:
                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.synchronize_error_connection).show();
                                        break;
                                }
                            }
                        };

                        synchronize.sendPassword(user, password);

                    } else {
                        if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                            new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_user).show();
                        }
                    }
                };

                synchronize.checkUser(user, checkCallback);
            }

        }
    }

    /**
     * Handles both sign-up and login. It reads the mode from the radio group, validates input
     * unless a Facebook id is present, then lets the checkUser result decide which server call
     * follows.
     */
    private class SaveButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Any checked state other than the login button, including none, is treated as
            // sign-up.
            if (editType.getCheckedRadioButtonId() == R.id.authorization_edit_type_login) {
                type = Synchronize.USER_LOGIN;
            } else {
                type = Synchronize.USER_SIGNUP;
            }

            String email = editEmail.getText().toString().trim();
            password = editPassword.getText().toString().trim();

            // The three client-side checks are skipped once user has a Facebook id, which the
            // Facebook flow sets before it clicks this button. A password is only required in
            // login mode.
            if (user.getIdFacebook() == null && TextUtils.isEmpty(email)) {
                Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_email, Toast.LENGTH_LONG).show();
            } else if (user.getIdFacebook() == null && type == Synchronize.USER_LOGIN && TextUtils.isEmpty(password)) {
                Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_password, Toast.LENGTH_LONG).show();
            } else if (user.getIdFacebook() == null && (!Validator.isValidEmail(editEmail) || (!TextUtils.isEmpty(password) && !Validator.isValidPassword(editPassword)))) {
                Toast.makeText(getBaseContext(), R.string.validator_error, Toast.LENGTH_LONG).show();
            } else {

                // Sign-up with an email but no password gets a generated password. It is also
                // written into the field so the user can see it.
                if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
                    password = Helper.generatePassword();
                    editPassword.setText(password);
                }

                user.setEmail(email);
                user.setPassword(password);

                // Server check result: 1 = exists, 2 = blocked, 3 and 4 = can log in
                Callback checkCallback = (Object checked) -> {
                    int check = (int) checked;

                    // A Facebook-matched account skips revalidation. Any other result runs the
                    // same three checks again, so a Facebook login with no email still stops here.
                    if (check != Synchronize.USER_FACEBOOK_WAS_FOUND) {
                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_email, Toast.LENGTH_LONG).show();
                            return;
                        } else if (type == Synchronize.USER_LOGIN && TextUtils.isEmpty(password)) {
                            Toast.makeText(getBaseContext(), R.string.authorization_dialog_error_password, Toast.LENGTH_LONG).show();
                            return;
                        } else if (!Validator.isValidEmail(editEmail) || (!TextUtils.isEmpty(password) && !Validator.isValidPassword(editPassword))) {
                            Toast.makeText(getBaseContext(), R.string.validator_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // These two blocks are separate ifs, not else-if. When sign-up finds an
                    // existing account by USER_WAS_FOUND or USER_FACEBOOK_WAS_FOUND, the final
                    // else switches type to login, and the login block below runs in the same
                    // callback.
                    if (type == Synchronize.USER_SIGNUP) {
                        // Sign-up goes ahead only when the check matched none of the four
                        // existing, blocked or Facebook results.
                        if (check != Synchronize.USER_EMAIL_WAS_FOUND && check != Synchronize.USER_WAS_BLOCKED && check != Synchronize.USER_WAS_FOUND && check != Synchronize.USER_FACEBOOK_WAS_FOUND) {

                            Callback signUpCallback = (Object result) -> {
                                // Any result other than a User is treated as a connection failure.
                                if (result instanceof User) {
                                    User newUser = (User) result;
                                    // Only the server's unique id and token are copied onto the
                                    // local user. It is saved before the full synchronize, which
                                    // sends that token.
                                    user.setIdUnique(newUser.getIdUnique());
                                    user.setToken(newUser.getToken());
                                    getDbUser().update(user);

                                    Callback syncCallback = (Object synced) -> {
                                        if ((boolean) synced) {
                                            if (callback == null) {
                                                // The success dialog is posted 500 ms later, while
                                                // actionAfterSignUp runs at once, and it is
                                                // rechecked against a finishing activity when it
                                                // fires.
                                                new Handler().postDelayed(() -> {
                                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_success).setMessage(R.string.authorization_dialog_success_signup).show();
                                                    }
                                                }, 500L);
                                            }
                                            actionAfterSignUp();
                                        } else {
                                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.synchronize_error_connection).show();
                                            }
                                        }
                                    };

                                    synchronize.synchronize(syncCallback);

                                } else {
                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.synchronize_error_connection).show();
                                    }
                                }
                            };

                            synchronize.signUp(user, signUpCallback);

                        } else if (check == Synchronize.USER_EMAIL_WAS_FOUND) {
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_signup).show();
                            }
                        } else if (check == Synchronize.USER_WAS_BLOCKED) {
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_user_blocked).show();
                            }
                        } else {
                            // Switching the radio button also triggers the type listener, so the
                            // UI shows login mode for the login that follows.
                            editType.check(R.id.authorization_edit_type_login);
                            type = Synchronize.USER_LOGIN;
                        }
                    }

                    if (type == Synchronize.USER_LOGIN) {
                        // Any result at or above USER_WAS_FOUND can log in. Below that, a blocked
                        // account and an unknown user get different errors.
                        if (check >= Synchronize.USER_WAS_FOUND) {

                            Callback loginCallback = (Object result) -> {
                                if (result instanceof User) {
                                    // This flag is set before local data is replaced and removed
                                    // only after a successful synchronize, so it stays set if the
                                    // login sync fails.
                                    preferences.edit().putBoolean("login_process", true).apply();
                                    User logInUser = (User) result;
                                    // The local row is looked up by the new token first, then by
                                    // the server's unique id.
                                    user = getDbUser().getOne(null, null, logInUser.getToken());
                                    if (user == null) user = getDbUser().getOne(null, logInUser.getIdUnique(), null);
                                    // With no local match, a new user is created with a default
                                    // update date. The current user and wedding ids are cleared
                                    // and refreshIds is called on the database before the row is
                                    // saved.
                                    if (user == null) {
                                        user = new User(getBaseContext());
                                        user.setIdUnique(logInUser.getIdUnique());
                                        user.setToken(logInUser.getToken());
                                        user.setUpdate(Helper.DEFAULT_DATE);
                                        User.setCurrentId(getBaseContext(), null);
                                        Wedding.setCurrentId(getBaseContext(), null);
                                        getDbUser().refreshIds();
                                    } else {
                                        // An existing row becomes the current user and takes the
                                        // new token.
                                        User.setCurrentId(getBaseContext(), user.getId());
                                        user.setToken(logInUser.getToken());
                                    }
                                    user.setActive(true);
                                    getDbUser().update(user);

                                    Callback syncCallback = (Object synced) -> {
                                        if ((boolean) synced) {
                                            preferences.edit().remove("login_process").apply();
                                            if (callback == null) {
                                                new Handler().postDelayed(() -> {
                                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_success).setMessage(R.string.authorization_dialog_success_login).show();
                                                    }
                                                }, 500L);
                                            }
                                            // After sync, switchToNearest reports whether a
                                            // nearest wedding was selected, and that value is
                                            // passed to the subclass.
                                            boolean haveClosest = new WeddingDatabase(getBaseContext()).switchToNearest();
                                            actionAfterLogIn(haveClosest);
                                        } else {
                                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.synchronize_error_connection).show();
                                            }
                                        }
                                    };

                                    synchronize.synchronize(syncCallback);

                                } else {
                                    if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                        new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.synchronize_error_connection).show();
                                    }
                                }
                            };

                            // Reads the stored user again, not the field, so the decision reflects
                            // what is saved locally right now.
                            User loggedUser = Settings.getUser(getBaseContext());

                            // Logs in directly when the local user was never saved or is already
                            // on the server. Otherwise the user must confirm first, because login
                            // replaces the current local user.
                            if (!loggedUser.isSaved() || loggedUser.isSavedOnServer()) {
                                synchronize.logIn(user, loginCallback);
                            } else {
                                if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                    new AlertDialog.Builder(getBaseContext())
                                            .setTitle(R.string.dialog_title_attention)
                                            .setMessage(R.string.authorization_authorization_login_error)
                                            .setNegativeButton(R.string.dialog_button_no, null)
                                            .setPositiveButton(R.string.dialog_button_yes, (dialogInterface, i) -> {
                                                // oldUser carries its own copy of the Facebook id,
                                                // email and password, so it does not depend on user,
                                                // whose Facebook id the dismiss listener clears.
                                                User oldUser = new User(getBaseContext());
                                                oldUser.setIdFacebook(user.getIdFacebook());
                                                oldUser.setEmail(user.getEmail());
                                                oldUser.setPassword(user.getPassword());
                                                synchronize.logIn(oldUser, loginCallback);
                                            })
                                            .setOnDismissListener(dialogInterface -> user.removeIdFacebook())
                                            .show();
                                }
                            }
                        } else if (check == Synchronize.USER_WAS_BLOCKED) {
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_user_blocked).show();
                            }
                        } else {
                            if (getBaseContext() != null && !getBaseContext().isFinishing()) {
                                new AlertDialog.Builder(getBaseContext()).setTitle(R.string.dialog_title_error).setMessage(R.string.authorization_dialog_error_user).show();
                            }
                        }
                    }
                };

                synchronize.checkUser(user, checkCallback);

            }
        }
    }

    /**
     * Configures the Facebook login button. On success, a Graph request fills user and the email
     * field, then clicks the save button so the normal checkUser path runs with the Facebook id
     * set.
     */
    private void setFacebookButton(final View view) {
        callbackManager = CallbackManager.Factory.create();
        LoginButton facebookButton = view.findViewById(R.id.authorization_button_facebook);
        // Requests the permissions that back the id, first_name, gender and email fields asked for
        // below.
        facebookButton.setPermissions(Arrays.asList("public_profile", "user_gender", "email"));
        // Binding the button to this fragment sends the login result to onActivityResult here,
        // which passes it to callbackManager.
        facebookButton.setFragment(BaseAuthorizationFragment.this);
        facebookButton.setOnClickListener((View viewClick) -> Helper.setAnalyticsEvent(getBaseContext(), "button_click", "authorization_facebook"));
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    try {
                        // Logs out of the Facebook SDK session once the profile has arrived. Only
                        // the values copied onto user are kept.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        Log.e("Exception", "FacebookCallback -> onSuccess -> onCompleted: logOut");
                    }

                    String idFacebook = null;
                    String name = null;
                    String gender = null;
                    String email = null;

                    // Profile fields and email are read in separate try blocks, so a missing email
                    // still keeps the id, name and gender. Missing values stay null.
                    try {
                        idFacebook = object.getString("id");
                        name = object.getString("first_name");
                        gender = object.getString("gender");
                    } catch (Exception e) {
                        Log.e("Exception", "FacebookCallback -> onSuccess -> onCompleted: public_profile");
                    }

                    try {
                        email = object.getString("email");
                    } catch (Exception e) {
                        Log.e("Exception", "FacebookCallback ->  onSuccess -> onCompleted: email");
                    }

                    // The Facebook id must be set before the click, because the save listener uses
                    // it to skip client-side validation.
                    user.setIdFacebook(idFacebook);

                    if (!TextUtils.isEmpty(user.getLocaleName()) && user.getLocaleName().equals(name)) {
                        user.setName(user.getName());
                    } else {
                        user.setName(name);
                    }

                    user.setGender(gender);
                    // A null email leaves the field empty, and the save listener's later check
                    // will then ask for an email unless the server reports a Facebook match.
                    editEmail.setText(email);

                    // callOnClick runs SaveButtonListener directly, using whatever login or
                    // sign-up mode is currently selected.
                    getSaveButton().callOnClick();
                });

                Bundle parameters = new Bundle();
                // Limits the Graph response to the four fields read above.
                parameters.putString("fields", "id,first_name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getBaseContext(), R.string.authorization_facebook_cancel, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getBaseContext(), R.string.authorization_facebook_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Host activity used for toasts, dialogs and database access. The dialogs check it for null
     * and for finishing before showing.
     */
    protected abstract BaseActivity getBaseContext();

    /**
     * Must return the already inflated dialog view. onCreateView looks up every widget in it and
     * returns it.
     */
    protected abstract View getBaseView();

    /**
     * Called after a successful login sync. haveClosest is the result of
     * WeddingDatabase.switchToNearest().
     */
    protected abstract void actionAfterLogIn(boolean haveClosest);

    /**
     * Database that stores the user returned by sign-up or login, and supplies lookups by token
     * and by unique id.
     */
    protected abstract UserDatabase getDbUser();

    /**
     * Called after a successful sign-up sync, right away, while any success dialog is still
     * pending.
     */
    protected abstract void actionAfterSignUp();

    /**
     * The button whose label follows the selected mode. The Facebook flow also clicks it in code.
     */
    protected abstract Button getSaveButton();

}
