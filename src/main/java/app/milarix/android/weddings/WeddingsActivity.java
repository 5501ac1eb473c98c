/*
 * Shows the current user's weddings in a list and offers to create, restore or join a wedding
 * through the add button. refreshData reloads the list and the user's wedding from
 * WeddingDatabase; configureAddButton then chooses what the add button does based on that wedding.
 * Dialogs opened from here call refresh when they finish. Setting the "refresh" preference makes
 * forward, on back press, restart the app at the home or start screen.
 */
package app.milarix.android.weddings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.start.authorization.AuthorizationDialogFragment;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.ArrayList;
import java.util.List;

public class WeddingsActivity extends BaseNavigationActivity {

    /**
     * The current user's wedding from refreshData, or null. It decides the add-button behaviour
     * and the restore option in the menu.
     */
    private Wedding wedding;
    private WeddingDatabase db_wedding;
    private List<Wedding> weddings = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noneView, addButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weddings);
        loadAds();
        db_wedding = new WeddingDatabase(this);

        recyclerView = findViewById(R.id.weddings_list);
        noneView = findViewById(R.id.weddings_list_none);
        addButton = findViewById(R.id.button_add);
        // Must run before the adapter is created below, because the adapter is given the list that
        // refreshData loads.
        refreshData();

        setTitle(R.string.activity_weddings_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WeddingsRecyclerAdapter(this, weddings));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable horizontalDivider = ImageUtils.getDrawable(this, R.drawable.divider_horizontal);
        dividerItemDecoration.setDrawable(horizontalDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        configureAddButton();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any open item action mode is ended when state is saved.
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
    }

    private void configureAddButton() {
        // With an active wedding, the add button opens the join dialog directly; otherwise it
        // shows the menu.
        if (wedding != null && wedding.getActive()) {
            addButton.setOnClickListener(view -> showWeddingJoinDialogFragment());
            return;
        }
        configureAddMenu();
    }

    public void configureAddMenu() {
        addButton.setOnClickListener(view -> {
            DialogInterface.OnClickListener addMenuListener = (dialog, index) -> {
                switch (index) {
                    case 0:
                        // Menu item 0 restores the user's inactive wedding when there is one;
                        // otherwise, including when wedding is null, it opens the create dialog.
                        if (wedding != null && !wedding.getActive()) {
                            db_wedding.restoreWedding(wedding);
                            getPreferences().edit().putBoolean("refresh", true).apply();
                            refresh();
                        } else {
                            new WeddingCreateDialogFragment().show(getSupportFragmentManager(), "WeddingCreateDialogFragment");
                        }
                        break;
                    case 1:
                        showWeddingJoinDialogFragment();
                        break;
                }
                dialog.dismiss();
            };

            // The restore list is offered whenever a wedding exists. For an active wedding this
            // menu is not reached, because configureAddButton sets the join shortcut instead.
            int options = wedding != null ? R.array.wedding_restore_options : R.array.wedding_add_options;

            new AlertDialog.Builder(this).setItems(options, addMenuListener).show();
        });
    }

    @Override
    public void onBackPressed() {
        if (forward(this)) {
            return;
        }
        super.onBackPressed();
    }

    public void showWeddingJoinDialogFragment() {
        // A logged-in user gets the join dialog, looked up by tag first so repeated taps do not
        // stack a second copy.
        if (Settings.getUser(this).isLogIn()) {
            WeddingJoinDialogFragment dialogFragment = (WeddingJoinDialogFragment) getSupportFragmentManager().findFragmentByTag("WeddingJoinDialogFragment");
            if (dialogFragment == null) {
                new WeddingJoinDialogFragment().show(getSupportFragmentManager(), "WeddingJoinDialogFragment");
            }
            return;
        }
        // After authorization the current wedding id is cleared unless the status is 2. The
        // refresh flag is set, and this method calls itself again, so a user who is now logged in
        // gets the join dialog.
        Callback callback = (status, data) -> {
            if (status != 2) {
                Wedding.setCurrentId(this, null);
            }
            getPreferences().edit().putBoolean("refresh", true).apply();
            showWeddingJoinDialogFragment();
            refresh();
        };
        AuthorizationDialogFragment dialogFragment = new AuthorizationDialogFragment("signup", R.string.authorization_dialog_description_access, callback);
        dialogFragment.show(getSupportFragmentManager(), "AuthorizationDialogFragment");
    }

    public void refresh() {
        super.refresh();
        // Nothing is updated once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
        refreshData();
        WeddingsRecyclerAdapter adapter = (WeddingsRecyclerAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // refreshData replaces the weddings list with a new one, so the adapter has to be
            // given the new list before notifyDataSetChanged.
            adapter.setWeddings(weddings);
            adapter.notifyDataSetChanged();
        }
        configureAddButton();
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    private void refreshData() {
        db_wedding.refreshIds();
        // Reads the wedding linked to the current user, separate from the list below, which holds
        // all of that user's weddings.
        wedding = db_wedding.getOne(null, User.getCurrentId(this), null, null);
        weddings = db_wedding.getAllByCurrentUser(null);
        // The current wedding is no longer in the list, so switch to another one
        if (BaseClass.findObjectInListById(weddings, Wedding.getCurrentId(this)) == null) {
            if (db_wedding.switchToNearest()) {
                getPreferences().edit().putBoolean("refresh", true).apply();
            }
        }
        noneView.setVisibility(weddings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public WeddingDatabase getDbWedding() {
        return db_wedding;
    }

    /**
     * Reads the "refresh" flag from the default shared preferences and removes it before starting
     * any activity, so each flag causes at most one restart. HomeActivity is chosen when the
     * current wedding is saved or switchToNearest finds one; otherwise StartActivity is chosen.
     * The task flags clear the back stack. GuestsActivity.event is reset on every call. The return
     * value tells whether the app was restarted.
     */
    public static boolean forward(BaseActivity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean refresh = sp.getBoolean("refresh", false);
        if (refresh) {
            sp.edit().remove("refresh").apply();
            Class<?> next = Settings.getWedding(activity).isSaved() || new WeddingDatabase(activity).switchToNearest() ? HomeActivity.class : StartActivity.class;
            Intent intent = new Intent(activity, next);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        }
        GuestsActivity.event = null;
        return refresh;
    }
}
