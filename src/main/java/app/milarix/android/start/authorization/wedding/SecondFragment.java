/*
 * Builds the second page of the wedding-owner flow, where a new wedding is created. It inflates
 * its own layout, sets the title, shows the skip button and leaves form handling to
 * BaseWeddingCreateFragment. That class reaches the activity, the view, the user and wedding
 * databases and the save button through the overridden getters. Once the save succeeds, the
 * activity moves to the next page.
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
import app.milarix.android.base.companent.BaseWeddingCreateFragment;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.WeddingDatabase;

/**
 * Authorization wedding second fragment class
 */
public class SecondFragment extends BaseWeddingCreateFragment {

    /**
     * This field hides the inherited context. It holds the same object cast to
     * AuthorizationActivity, and being protected, it is the one that subclasses of this fragment
     * see.
     */
    protected AuthorizationActivity context;

    private View view;
    private Button save;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = (AuthorizationActivity) super.context;
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authorization_wedding_second, container, false);

        TextView name = getBaseView().findViewById(R.id.authorization_title_name);
        Button skip = getBaseView().findViewById(R.id.authorization_title_skip);
        // The save button's text is left as the layout defines it, unlike the first pages, which
        // set it here.
        save = view.findViewById(R.id.authorization_button_save);

        name.setText(R.string.authorization_wedding_title);
        skip.setVisibility(View.VISIBLE);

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
    protected WeddingDatabase getDbWedding() {
        return context.getDbWedding();
    }

    @Override
    protected Button getSaveButton() {
        return save;
    }

    @Override
    protected void actionAfterSave() {

        // clickNext needs a View argument, so a new one is passed after the save.
        context.clickNext(new View(context));
    }

}
