/*
 * Builds the second page of the guest authorization flow, where the signed-in user joins an
 * existing wedding. The fragment inflates its own layout, sets the title and the join-button text,
 * and leaves the join logic to BaseWeddingJoinFragment. That logic reaches the user and wedding
 * databases through the activity. The collaborator database, though, is opened by this fragment.
 * After a successful join the activity moves to the next page.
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
import app.milarix.android.base.companent.BaseWeddingJoinFragment;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.WeddingDatabase;

/**
 * Authorization guest second fragment class
 */
public class SecondFragment extends BaseWeddingJoinFragment {

    private View view;
    private AuthorizationActivity context;

    private Button save;

    private CollaboratorDatabase db_collaborator;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = (AuthorizationActivity) super.context;
        // Unlike the user and wedding databases, which the activity holds, this fragment creates
        // its own collaborator database. It is made here, once context is known, and is handed out
        // by getDbCollaborator.
        db_collaborator = new CollaboratorDatabase(context);
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorization_guest_second, container, false);

        // These lookups go through getBaseView(), which returns the view just inflated, so they
        // must come after the assignment.
        TextView name = getBaseView().findViewById(R.id.authorization_title_name);
        save = getBaseView().findViewById(R.id.authorization_button_save);

        name.setText(R.string.authorization_guest_title);
        save.setText(R.string.authorization_join_button);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's button bar is updated from this page's view before the base class
        // finishes its own onActivityCreated work.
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
    protected WeddingDatabase getDbWedding() {
        return context.getDbWedding();
    }

    @Override
    protected CollaboratorDatabase getDbCollaborator() {
        return db_collaborator;
    }

    @Override
    protected Button getSaveButton() {
        return save;
    }

    @Override
    protected void actionAfterJoin() {
        // A new View stands in for the click argument that clickNext expects.
        context.clickNext(new View(context));
    }

}
