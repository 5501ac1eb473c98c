/*
 * Builds the first page of the wedding-owner authorization flow: it uses the shared authorization
 * layout with a sign-up title and also shows a skip button. BaseAuthorizationFragment runs sign-up
 * and log-in through the overridden getters. After sign-up it advances to the next page. After
 * log-in it either starts the activity or steps back, depending on whether a nearest wedding was
 * found. The getters depend on onCreate and onCreateView having set context, view and save.
 */
package app.milarix.android.start.authorization.wedding;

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
 * Authorization wedding first fragment class
 */
public class FirstFragment extends BaseAuthorizationFragment {

    private View view;
    private AuthorizationActivity context;

    private Button save;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast makes AuthorizationActivity a requirement; any other host activity throws here.
        context = (AuthorizationActivity) super.context;
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorization_page, container, false);

        TextView name = getBaseView().findViewById(R.id.authorization_title_name);
        // The skip button is present in the shared layout but made visible only on these wedding
        // pages. The guest page leaves it as it is.
        Button skip = getBaseView().findViewById(R.id.authorization_title_skip);
        // Reading from view directly matches getBaseView(), because both refer to the same newly
        // inflated layout.
        save = view.findViewById(R.id.authorization_button_save);

        name.setText(R.string.authorization_authorization_title);
        skip.setVisibility(View.VISIBLE);
        save.setText(R.string.authorization_authorization_button_signup);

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
        // A new View is created only to meet the parameter of clickNext.
        context.clickNext(new View(context));
    }

    @Override
    protected void actionAfterLogIn(boolean haveClosest) {
        // With a nearest wedding switched to, the activity starts. Without one, it steps back
        // through onBackPressed.
        if (haveClosest)
            context.start();
        else
            context.onBackPressed();
    }

}
