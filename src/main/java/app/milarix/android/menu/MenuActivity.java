/*
 * Builds the main menu screen: a summary of the current user and wedding, the last sync time, a
 * premium or discount promo, and shortcuts to app sections shown according to the collaborator's
 * read rights. onCreate binds every view and opens a MessageDatabase, then calls refresh, which
 * rereads the user and wedding from Settings and rewrites each view, so it can run again later to
 * redraw the whole screen. onPostCreate sets up the navigation bar. The public click handlers each
 * take the clicked View and either start another activity, show a dialog, or call a base-class
 * action.
 */
package app.milarix.android.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.info.RateDialogFragment;
import app.milarix.android.info.RecommendDialogFragment;
import app.milarix.android.messages.MessagesActivity;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.Date;

public class MenuActivity extends BaseNavigationActivity {

    // FIELDS

    private LinearLayout premiumBlock;
    /**
     * At most one of discountBlock and premiumBlock is visible, and neither is when the wedding is
     * premium; refresh decides which on every call.
     */
    private LinearLayout discountBlock;
    private TextView     synchronizeView;
    private TextView     discountView;
    private ImageView userImage;
    private ImageView weddingImage;
    private ImageView logoutButton;
    private TextView  userNameView;
    private TextView  userEmailView;
    private TextView  weddingNameView;
    private TextView  weddingDateView;
    private TextView checklistButton;
    private TextView budgetButton;
    private TextView guestsButton;
    private TextView vendorsButton;
    private TextView scheduleButton;
    private TextView collaboratorsButton;
    private LinearLayout messagesBlock;
    private TextView countField;
    /**
     * Opened in onCreate before the first refresh, which reads the count of new messages from it
     * on every call.
     */
    private MessageDatabase db_message;

    // *********************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_menu);

        loadAds();

        // Created before refresh is called, because refresh queries it for the unread count.
        db_message = new MessageDatabase(this);

        premiumBlock   = findViewById(R.id.menu_premium);
        discountBlock  = findViewById(R.id.menu_discount);
        userImage      = findViewById(R.id.menu_user_image);
        weddingImage   = findViewById(R.id.menu_wedding_image);
        logoutButton   = findViewById(R.id.menu_logout);
        synchronizeView = findViewById(R.id.menu_synchronize);
        discountView   = findViewById(R.id.menu_discount_info);
        userNameView   = findViewById(R.id.menu_user_name);
        userEmailView  = findViewById(R.id.menu_user_email);
        weddingNameView = findViewById(R.id.menu_wedding_name);
        weddingDateView = findViewById(R.id.menu_wedding_date);
        checklistButton = findViewById(R.id.menu_section_checklist);
        budgetButton = findViewById(R.id.menu_section_budget);
        guestsButton = findViewById(R.id.menu_section_guests);
        vendorsButton = findViewById(R.id.menu_section_vendors);
        scheduleButton = findViewById(R.id.menu_section_schedule);
        collaboratorsButton = findViewById(R.id.menu_section_collaborators);
        messagesBlock = findViewById(R.id.menu_section_messages);
        countField = findViewById(R.id.menu_section_messages_count);

        TextView versionView = findViewById(R.id.menu_version);

        // Runs only after every field is bound, since refresh uses each view without a null check.
        // It does not touch versionView, so the version text set next is not overwritten.
        this.refresh();

        // *****************************************************************************************

        versionView.setText(getString(R.string.app_version, "5.10.365"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The bar is configured here for the first time; refresh repeats this only once
        // isStarted() is true.
        this.configureNavigationBar("MenuActivity");
    }

    @Override
    public void refresh() {
        // The base refresh runs first, and the menu's own views are updated after it.
        super.refresh();

        // A finishing activity skips every view update below.
        if(!this.isFinishing()) {

            // user and wedding are dereferenced without null checks, so Settings must supply both.
            // A null collaborator is handled below as the owner: owner role text and full access.
            User        user = Settings.getUser(this);
            Collaborator collaborator = user.getCollaborator();
            Wedding     wedding = Settings.getWedding(this);

            // User

            Bitmap userBitmap = ImageUtils.getBitmap(FileUtils.getUri(this, user), 6);

            // When no bitmap can be loaded for the user's file URI, a placeholder drawable is
            // shown instead.
            if (userBitmap != null) {
                userImage.setImageBitmap(userBitmap);
            } else {
                userImage.setImageResource(R.drawable.ic_cover_man);
            }

            userNameView.setText(user.getLocaleName(R.string.menu_user_name_null));
            userEmailView.setText(user.getEmail(R.string.menu_user_email_null));

            // The logout button is shown only while the user is logged in.
            logoutButton.setVisibility(user.isLogIn() ? View.VISIBLE : View.GONE);

            // Wedding

            Bitmap weddingBitmap = ImageUtils.getBitmap(FileUtils.getUri(this, wedding), 6);

            // Same fallback as the user image, using the wedding placeholder.
            if (weddingBitmap != null) {
                weddingImage.setImageBitmap(weddingBitmap);
            } else {
                weddingImage.setImageResource(R.drawable.ic_cover_wedding);
            }

            // TextUtils.isEmpty treats null and "" alike, so either case falls back to a default
            // name built from the user.
            String weddingName = TextUtils.isEmpty(wedding.getLocaleName())
                    ? wedding.getDefaultName(user)
                    : wedding.getLocaleName();

            weddingNameView.setText(weddingName);

            // Wedding information

            String weddingDate = wedding.getDateAsLocale(R.string.menu_wedding_date_null);
            // A collaborator shows its own role, or its default role; the owner, with no
            // collaborator, gets the owner label.
            String weddingRole = collaborator != null ? collaborator.getRoleWithDefault() : getString(R.string.wedding_card_role_owner);

            // Date and role share one formatted line; a wedding without a date uses the "no date"
            // string as the date part.
            weddingDateView.setText(getString(R.string.format_wedding_info, weddingDate, weddingRole));

            String synchronizeDate = getString(R.string.menu_wedding_synced_null);
            // Reads the stored sync time from preferences; when no Date comes back, the "not
            // synced" text set just above stays.
            Date timeSynchronize    = Helper.getDateFromString(getPreferences().getString("time_synchronize", null));

            synchronizeDate = (timeSynchronize != null)
                                ? getString(R.string.menu_wedding_synced,
                                            Helper.getDateAsLocale(MenuActivity.this, timeSynchronize),
                                            Helper.getTimeAsLocale(MenuActivity.this, timeSynchronize))
                                : synchronizeDate;

            synchronizeView.setText(synchronizeDate);

            // Promo information

            premiumBlock.setVisibility(View.GONE);
            // Both promo blocks are hidden first so that a premium wedding shows neither.
            // Visibility would otherwise carry over from an earlier refresh.
            discountBlock.setVisibility(View.GONE);

            // Example: a non-premium wedding with an active discount shows the discount block with
            // the percent from BillingManager; without a discount it shows the premium block
            // instead.
            if(!wedding.isPremium()) {
                if(BillingManager.isDiscount(this)) {
                    discountView.setText(getString(R.string.menu_premium_discount_info, String.valueOf(BillingManager.newInstance(this, wedding).getDiscountPercent())));

                    discountBlock.setVisibility(View.VISIBLE);
                } else {
                    premiumBlock.setVisibility(View.VISIBLE);
                }
            }

            // Configure sections

            boolean accessChecklist = collaborator == null || collaborator.hasAccessChecklist(Collaborator.ACCESS_READ);
            // Each section follows the same rule: it is visible to the owner (no collaborator) or
            // to a collaborator with read access to that section, and hidden otherwise.
            checklistButton.setVisibility(accessChecklist ? View.VISIBLE : View.GONE);
            
            boolean accessBudget = collaborator == null || collaborator.hasAccessBudget(Collaborator.ACCESS_READ);
            budgetButton.setVisibility(accessBudget ? View.VISIBLE : View.GONE);

            boolean accessGuests = collaborator == null || collaborator.hasAccessGuests(Collaborator.ACCESS_READ);
            guestsButton.setVisibility(accessGuests ? View.VISIBLE : View.GONE);

            boolean accessVendors = collaborator == null || collaborator.hasAccessVendors(Collaborator.ACCESS_READ);
            vendorsButton.setVisibility(accessVendors ? View.VISIBLE : View.GONE);

            boolean accessSchedule = collaborator == null || collaborator.hasAccessSchedule(Collaborator.ACCESS_READ);
            scheduleButton.setVisibility(accessSchedule ? View.VISIBLE : View.GONE);

            boolean accessCollaborators = collaborator == null || collaborator.hasAccessCollaborators(Collaborator.ACCESS_READ);
            collaboratorsButton.setVisibility(accessCollaborators ? View.VISIBLE : View.GONE);

            boolean accessMessages = collaborator == null || collaborator.hasAccessConversations(Collaborator.ACCESS_READ);
            // The messages block is gated by conversation read access, but the unread badge below
            // is still computed whatever that result is.
            messagesBlock.setVisibility(accessMessages ? View.VISIBLE : View.GONE);

            int countMessages = db_message.getCountNewMessages();
            // Examples: 0 hides the badge, 5 shows "5", 99 shows "99", and 100 or more shows the
            // fixed format_counter text.
            if(countMessages > 0) {
                countField.setVisibility(View.VISIBLE);
                countField.setText(countMessages < 100 ? String.valueOf(countMessages) : getString(R.string.format_counter));
            } else {
                countField.setVisibility(View.GONE);
            }

            // *********************************************************************************************

            if(this.isStarted()) {
                // refresh() also runs from onCreate, before onPostCreate sets up the bar as
                // "MenuActivity". This check limits the reconfiguration to refreshes made once
                // isStarted() is true.
                this.configureNavigationBar("MenuActivity");
            }
        }
    }

    // *********************************************************************************************
    // LISTENERS
    // *********************************************************************************************

    public void clickAuthorization(View view){
        // Starts the base-class authorization flow in its "signup" mode.
        super.authorization("signup");
    }

    public void clickConnect(View view){
        Intent intent = new Intent(this, CollaboratorsActivity.class);
        // Opens the collaborators screen without a transition animation, and the extra asks it to
        // show its collaborators dialog at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(ACTIVITY_NAME, "MenuActivity");
        intent.putExtra("show_collaborators_dialog", true);
        this.startActivity(intent);
    }

    public void clickSynchronize(View view) {
        Helper.setAnalyticsEvent(this, "button", "synchronize", "menu");
        // Logs the analytics event before starting a foreground sync.
        Synchronize.synchronizeInForeground(this);
    }

    public void clickPremium(View view) {
        Helper.setAnalyticsEvent(this, "button", "premium", "menu");

        super.premiumGeneral();
    }

    public void clickWeddings(View view) {
        Intent intent = new Intent(this, WeddingsActivity.class);
        // CLEAR_TOP: when WeddingsActivity is already in the task, the activities above it are
        // removed instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "MenuActivity");
        this.startActivity(intent);
    }

    public void clickCollaborators(View view) {
        Intent intent = new Intent(this, CollaboratorsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "MenuActivity");
        this.startActivity(intent);
    }

    public void clickMessages(View view) {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "MenuActivity");
        this.startActivity(intent);
    }

    public void clickSettings(View view){
        // The tag on the tapped view can choose the settings page that opens.
        Object tag = view.getTag();
        
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "MenuActivity");

        if(tag != null) {
            // A null tag sends no position. Otherwise the tag's text must be an integer, or
            // Integer.parseInt throws NumberFormatException before the activity starts.
            intent.putExtra(SettingsActivity.POSITION, Integer.parseInt(tag.toString()));
        }

        this.startActivity(intent);
    }

    public void clickFeedback(View view){
        Helper.setAnalyticsEvent(this, "button", "feedback", "menu");
        // Logs the event, then hands the feedback intent to the base class.
        super.sendFeedbackByIntent();
    }

    public void clickRate(View view){
        // Shown through the support fragment manager, with the class name as the fragment tag.
        new RateDialogFragment().show(getSupportFragmentManager(), "RateDialogFragment");
    }

    public void clickRecommend(View view){
        // Same pattern as clickRate, for the recommend dialog.
        new RecommendDialogFragment().show(getSupportFragmentManager(), "RecommendDialogFragment");
    }

}
