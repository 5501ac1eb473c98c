package app.milarix.android.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.budget.BudgetActivity;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.helpers.recyclerview.ExpandableRecyclerViewAdapter;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.menu.MenuActivity;
import app.milarix.android.schedule.ScheduleActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import com.optimizer.tooltips.TipsManager;
import com.optimizer.tooltips.animations.AnimationComposer;
import com.optimizer.tooltips.animations.fading_in.FadeInAnimator;
import com.optimizer.tooltips.animations.fading_out.FadeOutAnimator;
import com.optimizer.tooltips.position.TipHorizontalGravity;
import com.optimizer.tooltips.position.TipVerticalGravity;
import com.optimizer.tooltips.tips.Tooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manage the navigation and toolbar menu.
 */

public abstract class BaseNavigationActivity extends BaseActivity {



    public static final String ACTIVITY_NAME = "activity_name";

    protected LinearLayout navigation;

    private TextView homeButton;
    private TextView checklistButton;
    private TextView budgetButton;
    private TextView guestsButton;
    private TextView vendorsButton;
    private TextView scheduleButton;

    private ImageButton menuButton;



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Get the views
        navigation            = findViewById(R.id.navigation);
        homeButton            = findViewById(R.id.navigation_button_home);
        checklistButton       = findViewById(R.id.navigation_button_checklist);
        budgetButton          = findViewById(R.id.navigation_button_budget);
        guestsButton          = findViewById(R.id.navigation_button_guests);
        vendorsButton         = findViewById(R.id.navigation_button_vendors);
        scheduleButton        = findViewById(R.id.navigation_button_schedule);
        menuButton            = findViewById(R.id.toolbar_menu);
        // Set the onClickListener
        homeButton.setOnClickListener(this::clickHome);
        checklistButton.setOnClickListener(this::clickChecklist);
        budgetButton.setOnClickListener(this::clickBudget);
        guestsButton.setOnClickListener(this::clickGuests);
        vendorsButton.setOnClickListener(this::clickVendors);
        scheduleButton.setOnClickListener(this::clickSchedule);

        // Condition for displaying the premium menu button
        Wedding wedding = Settings.getWedding(this);
        // The premium button is never offered on premium weddings. Screens without a toolbar menu
        // button are also skipped.
        if(menuButton != null && !wedding.isPremium()) {
            // Never show the button on these Activities
            List<String> hidePremiumButtonOnActivities = new ArrayList<>(
                    Arrays.asList("HomeActivity", "MenuActivity"));
            // nextInt(5) returns 0 to 4, so the premium button appears on about one screen in
            // five. The comparison uses the simple class name, so renaming HomeActivity or
            // MenuActivity changes this check.
            boolean isDisplayingPremiumButton = new Random().nextInt(5) == 0
                    && !hidePremiumButtonOnActivities.contains(getClass().getSimpleName());
            togglePremiumButton(isDisplayingPremiumButton);
        }
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();


        // The navigation bar is revealed one second after resuming, in case
        // onEnterAnimationComplete does not run.
        new Handler(Looper.getMainLooper()).postDelayed(() -> navigation.setVisibility(View.VISIBLE), 1000);
    }



    @Override
    public void onBackPressed() {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);

            // Hide the navigation bar for transparent themed activities
            navigation = findViewById(R.id.navigation);
            // Compares the theme declared for this activity in the manifest.
            if(activityInfo.getThemeResource() == R.style.AppTheme_Transparent)
                navigation.setVisibility(View.INVISIBLE);
        }catch (PackageManager.NameNotFoundException e) {
            // Report the exception
            Helper.logException(e);
            Log.e("Exception", "BaseNavigationActivity -> onBackPressed: "+e.getMessage());
        }



        // Called after hiding, so the bar is already invisible during the exit transition.
        super.onBackPressed();
    }



    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();


        // Looked up again rather than relying on onPostCreate having run.
        navigation = findViewById(R.id.navigation);
        navigation.setVisibility(View.VISIBLE);
    }



    /**
     * Configures the behaviour of the 'more' menu at the top right corner of the toolbar.
     *
     */

    public void configureMoreMenu() {
        ImageButton optionsButton      = findViewById(R.id.toolbar_more);
        View anchor                    = findViewById(R.id.toolbar_more_anchor);
        ContextThemeWrapper wrapper    = new ContextThemeWrapper(this, R.style.AppTheme_PopupMenu);
        PopupMenu menu                 = new PopupMenu(wrapper, anchor, Gravity.END);



        // Subclasses override configureMoreMenu(PopupMenu) to add items. The default adds none,
        // which leaves the button invisible.
        menu = configureMoreMenu(menu);



        // Create the menu helper to force icons visibility
        MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) menu.getMenu(), anchor);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);

        // Hide the menu if is empty
        optionsButton.setVisibility(menu.getMenu().hasVisibleItems() ? View.VISIBLE : View.INVISIBLE);

        // Open the menu on click
        optionsButton.setOnClickListener(view -> menuHelper.show());
    }



    /**
     * Configures the tab header text view properties.
     *
     * @param tabLayout The tab layout.
     * @param index     The index of the tab.
     * @param count     The count of the item.
     */

    protected void configureTabLayout(TabLayout tabLayout, int index, int count) {
        com.google.android.material.tabs.TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab == null)
            return;


        // Get the view of the tab
        View v                 = getLayoutInflater().inflate(R.layout.tab_item_count, Helper.nullGroup);
        TextView title         = v.findViewById(R.id.tab_title);
        TextView totalElements = v.findViewById(R.id.tab_count);
        title.setText(tab.getText());
        totalElements.setText(getString(R.string.format_count, String.valueOf(count)));
        tab.setCustomView(v);
        tabLayout.notifyDataSetChanged();
    }



    /**
     * Configures the colors of the navigation buttons.
     *  @param activityName the name of the current activity
     *
     */

    protected void configureNavigationBar(String activityName) {
        // Skips the work, including home redirects, when the activity is closing.
        if(isFinishing())
            return;

        if(activityName == null)
            return;

        // Reset the color
        checklistButton.setActivated(false);
        budgetButton.setActivated(false);
        guestsButton.setActivated(false);
        vendorsButton.setActivated(false);
        scheduleButton.setActivated(false);
        homeButton.setActivated(false);

        // Set the selected button
        if (activityName.equals("HomeActivity")) {
            homeButton.setActivated(true);
        }else if (activityName.equals("ChecklistActivity")) {
            checklistButton.setActivated(true);
        }else if (activityName.equals("BudgetActivity")) {
            budgetButton.setActivated(true);
        }else if (activityName.equals("GuestsActivity")) {
            guestsButton.setActivated(true);
        }else if (activityName.equals("VendorsActivity")) {
            vendorsButton.setActivated(true);
        }else if (activityName.equals("ScheduleActivity")) {
            scheduleButton.setActivated(true);
        }

        // Reset the visibility
        checklistButton.setVisibility(View.GONE);
        budgetButton.setVisibility(View.GONE);
        guestsButton.setVisibility(View.GONE);
        vendorsButton.setVisibility(View.GONE);
        scheduleButton.setVisibility(View.GONE);

        // Collaboration Modes
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // Reset weight
        float weight = 5;
        // The weight counts the visible slots, starting at 1 for the home button. Each visible
        // section adds 1, and it becomes the navigation weight sum.
        if(collaborator != null) {
            // Checklist
            if(collaborator.hasAccessChecklist(Collaborator.ACCESS_READ)) {
                checklistButton.setVisibility(View.VISIBLE);
                weight = 2;
            }else {
                // Redirect
                if (checklistButton.isActivated()) clickHome(new View(this));
                weight = 1;
            }

            // Budget
            if(collaborator.hasAccessBudget(Collaborator.ACCESS_READ)) {
                budgetButton.setVisibility(View.VISIBLE);
                weight += 1;
            }else {
                // Redirect
                if (budgetButton.isActivated()) clickHome(new View(this));
            }


            // Guests
            if(collaborator.hasAccessGuests(Collaborator.ACCESS_READ)) {
                guestsButton.setVisibility(View.VISIBLE);
                weight += 1;
            }else {
                // Redirect
                if (guestsButton.isActivated()) clickHome(new View(this));
            }


            // Vendors
            if(collaborator.hasAccessVendors(Collaborator.ACCESS_READ)) {
                vendorsButton.setVisibility(View.VISIBLE);
                weight += 1;
            }else {
                // Redirect
                if (vendorsButton.isActivated()) clickHome(new View(this));
            }


            // Schedule
            if(collaborator.hasAccessSchedule(Collaborator.ACCESS_READ)) {
                // The schedule button is shown only while fewer than five slots are used, so the
                // bar never exceeds its weight sum of 5. With full access: checklist gives 2,
                // budget 3, guests 4, vendors 5, and schedule stays hidden.
                if(weight < 5){
                    scheduleButton.setVisibility(View.VISIBLE);
                    weight += 1;
                }
            }else {
                // Redirect
                if (scheduleButton.isActivated()) clickHome(new View(this));
            }
        }else {
            // Show all navigation buttons
            checklistButton.setVisibility(View.VISIBLE);
            budgetButton.setVisibility(View.VISIBLE);
            guestsButton.setVisibility(View.VISIBLE);
            vendorsButton.setVisibility(View.VISIBLE);
        }

        // Assign the new weight
        navigation.setWeightSum(weight);
    }



    /**
     * Redirects to home.
     *
     * @param view The home button view.
     */

    public void clickHome(View view) {
        // When WeddingsActivity.forward returns true, it has taken over navigation and this button
        // does nothing more.
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("HomeActivity");


        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP returns to an existing instance on the back stack and drops the screens above
        // it. NO_ANIMATION makes the tab switch instant.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    /**
     * Redirects to checklist.
     *
     * @param view The checklist button view.
     */

    public void clickChecklist(View view) {
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("ChecklistActivity");


        Intent intent = new Intent(this, ChecklistActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    /**
     * Redirects to budget.
     *
     * @param view The budget button view.
     */

    public void clickBudget(View view) {
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("BudgetActivity");


        Intent intent = new Intent(this, BudgetActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    /**
     * Redirects to guests.
     *
     * @param view The guests button view.
     */

    public void clickGuests(View view) {
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("GuestsActivity");


        Intent intent = new Intent(this, GuestsActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    /**
     * Redirects to vendors.
     *
     * @param view The vendors button view.
     */

    public void clickVendors(View view) {
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("VendorsActivity");


        Intent intent = new Intent(this, VendorsActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    /**
     * Redirects to schedule.
     *
     * @param view The schedule button view.
     */

    public void clickSchedule(View view) {
        if(WeddingsActivity.forward(this)) return;

        // Configure the navigation bar
        configureNavigationBar("ScheduleActivity");


        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }



    /**
     * Redirects to menu.
     *
     * @param view The menu button view.
     */

    public void clickMenu(View view) {
        if(WeddingsActivity.forward(this)) return;


        // The tag is only set by togglePremiumButton. It is null when that never ran, and then the
        // regular menu opens.
        Boolean isPremiumButton = (Boolean) menuButton.getTag();
        if(isPremiumButton != null && isPremiumButton) {

            // Analytics event
            Helper.setAnalyticsEvent(this, "button", "premium",
                    "navigation");

            // Restore the regular menu button after a second
            new Handler(Looper.getMainLooper()).postDelayed(() -> togglePremiumButton(false), 1000);


            premiumPaywall(R.style.AppTheme_Dialog_Vertical);

        }else {

            // Configure the navigation bar
            configureNavigationBar("MenuActivity");


            Intent intent = new Intent(this, MenuActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }



    /**
     * Configures the menu button for the premium animation.
     *
     * @param isEnabled  True if it's a premium button, else false.
     */

    private void togglePremiumButton(boolean isEnabled) {
        if(isEnabled) {
            menuButton.setImageResource(R.drawable.ic_toolbar_premium);
            menuButton.setContentDescription(getString(R.string.premium_title));
            // Starting is posted so the new drawable is attached first. The cast requires
            // ic_toolbar_premium to be an AnimationDrawable.
            menuButton.post(() -> ((AnimationDrawable) menuButton.getDrawable()).start());

            // Set the tag
            menuButton.setTag(true);

            // Remove the icon tint
            ImageViewCompat.setImageTintList(menuButton, null);
        }else {
            menuButton.setImageResource(R.drawable.ic_toolbar_menu);
            menuButton.setContentDescription(getString(R.string.activity_menu_title));

            // Remove the tag
            menuButton.setTag(false);
        }
    }



    /**
     * Configures the more menu of the Activity.
     *
     * @param popupMenu  The more menu.
     * @return           The more menu.
     */

    protected PopupMenu configureMoreMenu(PopupMenu popupMenu) { return popupMenu; }



    /**
     * Shows a tooltip on the first list item the first time a list is displayed.
     *
     * @param list The items list.
     */

    public void showListTooltip(RecyclerView list) {
        // Tooltip already displayed
        if(getPreferences().getBoolean(Helper.TOOLTIP_LIST, false)) return;

        // Add the tooltip once the list is loaded.
        list.post(() -> {
            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
            // The post runs after layout. An empty list shows nothing and leaves the flag unset,
            // so the tooltip is tried again next time.
            if(layoutManager != null && layoutManager.getChildCount() != 0) {
                // Get the first item view
                int headerPosition = (list.getAdapter() instanceof ExpandableRecyclerViewAdapter ? 1 : 0);
                View component     = layoutManager.findViewByPosition(headerPosition);

                // Component not found
                if(component == null) return;


                // Display the tooltip
                TipsManager.showTips((ViewGroup) getWindow().getDecorView().getRootView(),
                        ContextCompat.getColor(this, R.color.transparentBlack), () -> {
                    // View Y origin
                    float viewY = component.getY();

                    // Add the status bar margin
                    Resources resources = component.getContext().getResources();
                    // Returns 0 when the resource is missing, and the offset then falls back to 0.
                    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = (resourceId > 0? resources.getDimensionPixelSize(resourceId) : 0);
                    // The view is shifted down by the status bar height only while the tooltip is
                    // built, so the tooltip is placed against the whole window rather than the
                    // content area.
                    component.setY(viewY + statusBarHeight);


                    // Create the tooltip view
                    LinearLayout tooltipView = (LinearLayout) getLayoutInflater().inflate(R.layout.tooltip_view,
                            Helper.nullGroup, false);
                    TextView tooltipText = tooltipView.findViewById(R.id.tooltip_text);
                    tooltipText.setText(R.string.app_tooltips_list);

                    // Create the tooltip
                    Tooltip tooltip = new Tooltip.Builder()
                            .attachTooltipView(tooltipView)
                            .withEnterAnimation(new AnimationComposer<>(new FadeInAnimator())
                                    .duration(500)
                            )
                            .withExitAnimation(new AnimationComposer<>(new FadeOutAnimator())
                                    .duration(500)
                            )
                            .withGravity(TipVerticalGravity.BOTTOM, TipHorizontalGravity.CENTER)
                            .withAnchorView(component)
                            .build();


                    // Reset the Y origin
                    component.setY(viewY);


                    // Create the tooltips queue
                    List<Tooltip> tooltips = new ArrayList<>();
                    tooltips.add(tooltip);

                    // Save the display flag
                    getPreferences().edit().putBoolean(Helper.TOOLTIP_LIST, true).apply();

                    // TipsManager takes a queue. Here it holds this single tooltip.
                    return new LinkedBlockingQueue<>(tooltips);
                });


                // Add an empty view to the content after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ViewGroup rootView = findViewById(android.R.id.content);
                    rootView.addView(new View(this));
                }, 500);
            }
        });
    }
}
