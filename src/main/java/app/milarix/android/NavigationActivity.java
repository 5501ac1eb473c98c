/*
 * Abstract base for screens that share a side navigation drawer: onCreate inflates one common
 * layout with a toolbar, the drawer and a content frame, then wires the drawer toggle and the
 * footer icons. Each time the screen resumes, refreshNavigation rebuilds the drawer header and
 * menu from the stored user and wedding, hiding sections a collaborator may not read. Menu
 * selections and the public click methods start the target screen or dialog and then close the
 * drawer instantly. showListTooltip shows a one-time hint over a list and records it in
 * preferences so it never repeats.
 */
package app.milarix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.budget.BudgetActivity;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.billing.BillingDiscount;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.info.RateDialogFragment;
import app.milarix.android.info.RecommendDialogFragment;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.material.navigation.NavigationView;
import com.optimizer.tooltips.TipsManager;
import com.optimizer.tooltips.animations.AnimationComposer;
import com.optimizer.tooltips.animations.fading_in.FadeInAnimator;
import com.optimizer.tooltips.animations.fading_out.FadeOutAnimator;
import com.optimizer.tooltips.position.TipHorizontalGravity;
import com.optimizer.tooltips.position.TipVerticalGravity;
import com.optimizer.tooltips.tips.Tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings({"WeakerAccess"})
public abstract class NavigationActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Exposed to subclasses; holds the content_frame container from the shared layout.
    protected FrameLayout frameLayout;
    protected NavigationView navigationView;

    // Assigned in onCreate and used by every click handler to close the drawer, so those handlers
    // must only run after onCreate.
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which all search this shared layout.
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        frameLayout = findViewById(R.id.content_frame);
        drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer button to the drawer so that tapping it opens and closes the
        // drawer and the icon follows the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.app_navigation_drawer_open,
                R.string.app_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        //noinspection ConstantConditions
        navigationView = findViewById(R.id.nav_view_main);
        navigationView.setNavigationItemSelectedListener(this);
        // Turns off nested scrolling on the navigation view's first child, so its list does not
        // take part in nested scrolling with its parent.
        ViewCompat.setNestedScrollingEnabled(navigationView.getChildAt(0), false);

        TextView appInfoVersion = findViewById(R.id.nav_footer_version);
        // The version text is a fixed string inserted into the app_version format resource.
        appInfoVersion.setText(getString(R.string.app_version, "2.01.105"));

        TextView appInfoFeedback = findViewById(R.id.nav_footer_feedback);
        // Footer icons are placed at the start side with their own size; the same pattern repeats
        // for rate and recommend.
        Drawable drawableFeedback = ContextCompat.getDrawable(this, R.drawable.ic_menu_info_feedback);
        appInfoFeedback.setCompoundDrawablesWithIntrinsicBounds(drawableFeedback, null, null, null);

        TextView appInfoRate = findViewById(R.id.nav_footer_rate);
        Drawable drawableRate = ContextCompat.getDrawable(this, R.drawable.ic_menu_info_rate);
        appInfoRate.setCompoundDrawablesWithIntrinsicBounds(drawableRate, null, null, null);

        TextView appInfoRecommend = findViewById(R.id.nav_footer_recommend);
        Drawable drawableRecommend = ContextCompat.getDrawable(this, R.drawable.ic_menu_info_recommend);
        appInfoRecommend.setCompoundDrawablesWithIntrinsicBounds(drawableRecommend, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes changes made on other screens appear when the user
        // returns.
        refreshNavigation();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does the
        // default back behaviour run, with the exit animation suppressed by
        // overridePendingTransition(0, 0).
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent;

        // Any id not listed falls through to HomeActivity; only the weddings entry adds the
        // "animation" extra.
        switch (item.getItemId()) {
            case R.id.menu_addition_weddings:
                intent = new Intent(this, WeddingsActivity.class);
                intent.putExtra("animation", true);
                break;
            case R.id.menu_general_checklist:
                intent = new Intent(this, ChecklistActivity.class);
                break;
            case R.id.menu_general_budget:
                intent = new Intent(this, BudgetActivity.class);
                break;
            case R.id.menu_general_guests:
                intent = new Intent(this, GuestsActivity.class);
                break;
            case R.id.menu_general_vendors:
                intent = new Intent(this, VendorsActivity.class);
                break;
            case R.id.menu_addition_collaborators:
                intent = new Intent(this, CollaboratorsActivity.class);
                break;
            case R.id.menu_addition_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;

            default:
                intent = new Intent(this, HomeActivity.class);
                break;
        }

        // Every destination opens without a transition, and the drawer then closes without
        // animation so nothing visibly slides.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        drawer.closeDrawer(GravityCompat.START, false);
        // Returning true marks the item as handled.
        return true;
    }

    public void clickSettings(View view) {
        // The view's tag must hold a number; only 0 and 1 open settings, passed as
        // SettingsActivity.POSITION, while other values return early and leave the drawer open.
        final int position = Integer.parseInt(view.getTag().toString());
        if (position != 0 && position != 1) return;

        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(SettingsActivity.POSITION, position);

        startActivity(intent);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void clickAuthorization(View view) {
        super.authorization(true);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void clickPremium(View view) {
        super.premium();
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void clickFeedback(View view) {
        sendFeedbackByIntent();
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void clickRate(View view) {
        final String FRAGMENT_TAG = RateDialogFragment.class.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up an existing dialog by its class-name tag so repeated taps do not stack a second
        // copy; the drawer closes either way.
        RateDialogFragment dialogFragment = (RateDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (dialogFragment == null) {
            dialogFragment = new RateDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG);
        }
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void clickRecommend(View view) {
        final String FRAGMENT_TAG = RecommendDialogFragment.class.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same single-instance guard as clickRate, keyed by this dialog's class name.
        RecommendDialogFragment dialogFragment = (RecommendDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (dialogFragment == null) {
            dialogFragment = new RecommendDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG);
        }
        drawer.closeDrawer(GravityCompat.START, false);
    }

    public void refreshNavigation() {
        // Reads the current user and wedding from Settings; both are dereferenced below without
        // null checks.
        User currentUser = Settings.getUser(this);
        Collaborator currentCollaborator = currentUser.getCollaborator();
        Wedding currentWedding = Settings.getWedding(this);

        // A user without a collaborator record is treated as the owner and keeps every menu item.
        boolean mainAccess = currentCollaborator == null;

        Menu menu = navigationView.getMenu();
        // Both menu groups are made visible before the per-item checks run.
        menu.setGroupVisible(R.id.menu_general, true);
        menu.setGroupVisible(R.id.menu_addition, true);

        if (currentCollaborator != null) {
            // For a collaborator, each section needs ACCESS_READ; when a check fails, only that
            // item is hidden.
            if (!currentCollaborator.hasAccessChecklist(Collaborator.ACCESS_READ))
                menu.findItem(R.id.menu_general_checklist).setVisible(false);
            if (!currentCollaborator.hasAccessBudget(Collaborator.ACCESS_READ))
                menu.findItem(R.id.menu_general_budget).setVisible(false);
            if (!currentCollaborator.hasAccessGuests(Collaborator.ACCESS_READ))
                menu.findItem(R.id.menu_general_guests).setVisible(false);
            if (!currentCollaborator.hasAccessVendors(Collaborator.ACCESS_READ))
                menu.findItem(R.id.menu_general_vendors).setVisible(false);
            if (!currentCollaborator.hasAccessCollaborators(Collaborator.ACCESS_READ))
                menu.findItem(R.id.menu_addition_collaborators).setVisible(false);
        }

        ImageView user_photo = findViewById(R.id.nav_header_user_photo_image);
        TextView user_name = findViewById(R.id.nav_header_user_name);
        TextView user_email = findViewById(R.id.nav_header_user_email);
        ImageView user_authorization_login = findViewById(R.id.nav_header_user_authorization_login);
        ImageView user_authorization_logout = findViewById(R.id.nav_header_user_authorization_logout);

        Uri photoFile = currentUser.generatePhotoUri(false);

        // When no bitmap comes back, the placeholder icon is shown with 5 px padding; a real photo
        // fills the view with no padding.
        Bitmap bitmap = Helper.getBitmapFromUri(photoFile, 8);
        if (bitmap != null) {
            user_photo.setPadding(0, 0, 0, 0);
            user_photo.setImageBitmap(bitmap);
        } else {
            user_photo.setPadding(5, 5, 5, 5);
            user_photo.setImageResource(R.drawable.ic_user);
        }

        // Name and email fall back to the given string resources.
        user_name.setText(currentUser.getLocaleName(R.string.user_name_null));
        user_email.setText(currentUser.getEmail(R.string.user_email_null));

        // Exactly one of the login and logout icons is visible, chosen by the login state.
        if (currentUser.isLogIn()){
            user_authorization_login.setVisibility(View.GONE);
            user_authorization_logout.setVisibility(View.VISIBLE);
        } else {
            user_authorization_login.setVisibility(View.VISIBLE);
            user_authorization_logout.setVisibility(View.GONE);
        }

        ImageView wedding_photo = findViewById(R.id.nav_header_wedding_photo_image);
        TextView wedding_name = findViewById(R.id.nav_header_wedding_name);
        TextView wedding_date = findViewById(R.id.nav_header_wedding_date);
        ImageView wedding_synchronize = findViewById(R.id.nav_header_synchronize);
        Button wedding_premium = findViewById(R.id.nav_header_wedding_premium);

        // Repeats the photo fallback for the wedding, with ic_wedding as the placeholder.
        photoFile = currentWedding.generatePhotoUri(false);

        bitmap = Helper.getBitmapFromUri(photoFile, 8);
        if (bitmap != null) {
            wedding_photo.setPadding(0, 0, 0, 0);
            wedding_photo.setImageBitmap(bitmap);
        } else {
            wedding_photo.setPadding(5, 5, 5, 5);
            wedding_photo.setImageResource(R.drawable.ic_wedding);
        }

        // An empty localized wedding name is replaced by a default name built from the current
        // user.
        wedding_name.setText(TextUtils.isEmpty(currentWedding.getLocaleName()) ? currentWedding.getDefaultName(currentUser) : currentWedding.getLocaleName());
        // The info line joins the date, or its placeholder, with the role: the owner string when
        // mainAccess is true, otherwise the collaborator's role, and a collaborator is always
        // present in that branch.
        wedding_date.setText(getString(R.string.format_wedding_info, currentWedding.getDateAsLocale(R.string.wedding_card_date_null),
                mainAccess ? getString(R.string.wedding_card_role_owner) : currentCollaborator.getRoleWithDefault()));

        // The listener is replaced on every refresh; a tap starts synchronization and closes the
        // drawer.
        wedding_synchronize.setOnClickListener(view -> {
            Synchronize.callSynchronize(this);
            drawer.closeDrawer(GravityCompat.START, false);
        });

        // A discount icon is added at the end of the premium button only when a discount exists
        // and checkAvailableAndStart returns true.
        BillingDiscount billingDiscount = BillingManager.newInstance(this, currentWedding).getDiscount();
        if (billingDiscount != null && billingDiscount.checkAvailableAndStart()) {
            wedding_premium.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_discount_small), null);
        }
        // The premium button is hidden for weddings that are already premium.
        wedding_premium.setVisibility(currentWedding.isPremium() ? View.GONE : View.VISIBLE);
    }

    public void showListTooltip(final RecyclerView recyclerView) {
        // Runs only once: the TOOLTIP_LIST preference flag stops any later call.
        if (getPreferences().getBoolean(Helper.TOOLTIP_LIST, false)) return;

        // Dims the activity's content root with a translucent colour; the lambda supplies the
        // queue of tips to show.
        TipsManager.showTips(findViewById(android.R.id.content), ContextCompat.getColor(this, R.color.blackTransparent), () -> {
            //noinspection ConstantConditions
            RelativeLayout tooltipView = (RelativeLayout) getLayoutInflater().inflate(R.layout.tooltip_view, Helper.nullGroup, false);

            TextView tooltipViewTitle = tooltipView.findViewById(R.id.tooltip_text);
            tooltipViewTitle.setText(R.string.app_tooltips_list);

            // The tip sits at the top centre of the given RecyclerView and fades in and out over
            // 500 ms each.
            Tooltip tooltip = new Tooltip.Builder()
                    .attachTooltipView(tooltipView)
                    .withEnterAnimation(new AnimationComposer<>(new FadeInAnimator()).duration(500))
                    .withExitAnimation(new AnimationComposer<>(new FadeOutAnimator()).duration(500))
                    .withGravity(TipVerticalGravity.TOP, TipHorizontalGravity.CENTER)
                    .withAnchorView(recyclerView)
                    .build();

            List<Tooltip> tooltips = new ArrayList<>();
            tooltips.add(tooltip);
            // The queue holds this single tooltip.
            return new LinkedBlockingQueue<>(tooltips);
        });

        // The flag is saved with apply right after showTips is called, so later calls return
        // early.
        getPreferences().edit().putBoolean(Helper.TOOLTIP_LIST, true).apply();
    }
}
