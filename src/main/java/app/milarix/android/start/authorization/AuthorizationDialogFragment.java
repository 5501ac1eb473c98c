/*
 * Hosts the base authorization form in a dialog. The fields view, save and db_user are filled in
 * onCreate and onCreateView and handed to the base through the getters. The base then calls
 * actionAfterSignUp or actionAfterLogIn when it finishes. onAuth is copied into the base's static
 * callback in onCreate and cleared in onDestroy, so show or a constructor must set it before the
 * dialog is created.
 */
package app.milarix.android.start.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.companent.BaseAuthorizationFragment;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.UserDatabase;

/**
 * The account form of the start pages (sign up, log in, forgotten password) in a dialog over any
 * screen. With a callback, the callback gets the outcome (signed in: status 2 / true; logged in to
 * an account with no wedding: 0 / false) and the form's success dialogs stay silent; without one,
 * a sign-up refreshes the screen and a log-in opens the nearest wedding or the start screen.
 */
public class AuthorizationDialogFragment extends BaseAuthorizationFragment {

    private View view;
    private Button save;
    private UserDatabase db_user;

    // "signup" or "login": the form's starting type
    private String track = "signup";
    /**
     * A string resource id for the text above the form; 0 keeps that text hidden.
     */
    private int description = 0;
    private Synchronize.Callback onAuth;

    public AuthorizationDialogFragment() {
    }

    /**
     * Values given to these constructors live only in fields, and a fragment the system rebuilds
     * goes through the no-arg constructor, so it comes back as a sign-up form without a callback.
     */
    public AuthorizationDialogFragment(String track) {
        this.track = track;
    }

    public AuthorizationDialogFragment(String track, int description) {
        this(track);
        this.description = description;
    }

    public AuthorizationDialogFragment(String track, int description, app.milarix.android.helpers.Callback onAuth) {
        this(track, description);
        // A true result becomes status 2 and false becomes 0, with null as the second argument; a
        // null onAuth leaves the field null, which gives the default behaviour.
        if (onAuth != null) this.onAuth = result -> onAuth.run((boolean) result ? 2 : 0, null);
    }

    public void show(FragmentManager manager, String tag, Synchronize.Callback callback, int message) {
        // Set before show, so onCreate picks them up.
        this.onAuth = callback;
        this.description = message;
        show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the app's other dialogs: no window title, its own toolbar.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_Vertical);
        db_user = new UserDatabase(context);
        // May be null, which clears any earlier dialog's callback for the base form.
        callback = onAuth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_authorization, container, false);
        // Filled before super.onCreateView, so the getters return them while the base sets up the
        // form.
        save = view.findViewById(R.id.authorization_button_save);
        view.findViewById(R.id.toolbar_close).setOnClickListener(v -> dismissAllowingStateLoss());

        TextView text = view.findViewById(R.id.authorization_dialog_description);
        if (description != 0) {
            text.setText(description);
            text.setVisibility(View.VISIBLE);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        // Checked after the base has set its listener, so the button and its label follow.
        if ("login".equals(track)) ((RadioGroup) view.findViewById(R.id.authorization_edit_type)).check(R.id.authorization_edit_type_login);
        return view;
    }

    @Override
    public void onDestroy() {
        // The static callback is this dialog's only while it lives, so the start pages speak again.
        if (callback == onAuth) callback = null;
        super.onDestroy();
    }

    @Override
    protected BaseActivity getBaseContext() {
        return (BaseActivity) context;
    }

    @Override
    protected View getBaseView() {
        return view;
    }

    @Override
    protected UserDatabase getDbUser() {
        return db_user;
    }

    @Override
    protected Button getSaveButton() {
        return save;
    }

    @Override
    protected void actionAfterSignUp() {
        // The dialog closes before the callback runs or the screen refreshes.
        dismissAllowingStateLoss();
        if (onAuth != null) onAuth.run(true);
        else getBaseContext().refresh();
    }

    @Override
    protected void actionAfterLogIn(boolean haveClosest) {
        dismissAllowingStateLoss();
        if (onAuth != null) {
            onAuth.run(haveClosest);
        } else if (haveClosest) {
            // The logged-in account's nearest wedding is current now: its home, with a new task.
            Intent intent = new Intent(context, HomeActivity.class);
            // CLEAR_TASK with NEW_TASK starts Home as the only screen of a fresh task, so back
            // does not return to the screens under this dialog.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } else {
            StartActivity.present(context);
        }
    }
}
