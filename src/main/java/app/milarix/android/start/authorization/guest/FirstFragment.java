/*
 * Builds the first page of the guest authorization flow: it inflates the shared authorization
 * layout, titles it for sign-up, and hands the rest to BaseAuthorizationFragment. The base class
 * calls back through the overridden getters for the activity, view, user database and save button,
 * so those getters work only once onCreate and onCreateView have run. After sign-up the flow moves
 * to the next page. After log-in it may set a "refresh" preference, marks the activity's intent to
 * show the wedding join dialog and starts the activity.
 */
package app.milarix.android.start.authorization.guest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.companent.BaseAuthorizationFragment;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.users.user.UserDatabase;

/**
 * Authorization guest first fragment class
 */
public class FirstFragment extends BaseAuthorizationFragment {

    private View view;
    private AuthorizationActivity context;

    private Button save;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited context is narrowed to AuthorizationActivity, which every callback below
        // relies on. Attaching this fragment to any other activity fails here with a
        // ClassCastException.
        context = (AuthorizationActivity) super.context;
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorization_page, container, false);

        // getBaseView() returns the view assigned just above, so the inflate must stay first or
        // these lookups see null.
        TextView name = getBaseView().findViewById(R.id.authorization_title_name);
        save = getBaseView().findViewById(R.id.authorization_button_save);

        name.setText(R.string.authorization_authorization_title);
        save.setText(R.string.authorization_authorization_button_signup);

        // The base class's result is what gets returned, not the inflated view itself.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        context.updateButtonBar(getBaseView());
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected BaseActivity getBaseContext() {
        return context;
    }

    @Override
    protected View getBaseView() {
        return view;
    }

    @Override
    protected UserDatabase getDbUser() {
        return context.getDbUser();
    }

    @Override
    protected Button getSaveButton() {
        return save;
    }

    @Override
    protected void actionAfterSignUp() {
        // clickNext takes a View, so it gets a new throwaway one because this runs outside any
        // click.
        context.clickNext(new View(context));
    }

    @Override
    protected void actionAfterLogIn(boolean haveClosest) {

        // The "refresh" flag is written only when the account has no wedding to switch to, before
        // the activity starts.
        if (!haveClosest) {
            context.getPreferences()
                    .edit()
                    .putBoolean("refresh", true)
                    .apply();
        }

        // The extra goes onto the activity's current intent before start() is called, so it is
        // already set when start runs.
        context.getIntent().putExtra("show_wedding_join_dialog", true);
        context.start();
    }

}
