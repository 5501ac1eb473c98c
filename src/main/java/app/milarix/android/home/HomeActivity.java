/*
 * Builds and keeps current a home dashboard: a countdown header with optional looping music, an
 * inflated shape and an endless animation, summary cards for checklist, budget, guests and events,
 * and vendors, plus rate and premium blocks and navigation buttons. refresh is the central step:
 * refreshData reloads user, collaborator, wedding and countdown, and only then do the section
 * methods redraw from those fields. Two caches, id_shape/animation and id_music/musicLength, let
 * repeated refreshes skip rebuilding a shape or player that has not changed. The player and the
 * one-second timer runnable are driven through a main-looper handler and are stopped in onPause.
 * onResume shows at most one of the congratulation, sign-up and rating dialogs, chosen by the
 * stored launch count and intent extras, then any premium dialog the extras request.
 */
package app.milarix.android.home;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.budget.analytics.BudgetAnalytics;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.checklist.analytics.ChecklistAnalytics;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.helpers.diagram.Diagram;
import app.milarix.android.helpers.diagram.LineDiagram;
import app.milarix.android.helpers.diagram.PieDiagram;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.home.countdown.Countdown;
import app.milarix.android.home.countdown.CountdownDatabase;
import app.milarix.android.home.countdown.CountdownDialogFragment;
import app.milarix.android.info.CongratulationDialogFragment;
import app.milarix.android.info.RateDialogFragment;
import app.milarix.android.messages.MessagesActivity;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.start.authorization.AuthorizationDialogFragment;
import app.milarix.android.users.user.User;
import app.milarix.android.vendors.analytics.VendorsAnalytics;
import app.milarix.android.vendors.vendor.VendorDatabase;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.premium.PremiumOffer1DialogFragment;
import app.milarix.android.weddings.premium.PremiumOffer2DialogFragment;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Relies on BaseNavigationActivity for refresh, configureNavigationBar, isStarted, getPreferences,
 * shiftDateInItems, premiumGeneral, premiumPaywall and rateAppInApp; refresh is overridden so that
 * the base refresh runs first and the home sections are redrawn after it.
 */
public class HomeActivity extends BaseNavigationActivity {

    /**
     * Shape cache: -1 matches no real shape id, so the first refreshShape always inflates a shape.
     * Together with animation, it records what is on screen now, so a refresh with the same shape
     * id and the same animation flag leaves the inflated view and its running animations alone.
     */
    private int                 id_shape = -1;
    /**
     * Music cache: id_music is the built-in track id, where 0 means a custom file. musicLength is that
     * file's length in bytes. stopMusic resets both to -1 so the next refreshMusic builds a new
     * player.
     */
    private int                 id_music = -1;
    private long                musicLength = -1;
    private boolean             animation = false;

    /**
     * The current countdown player, or null when no track is loaded. It is only assigned, started,
     * paused and released on the UI thread; background threads build their own player and hand it
     * over through handler.
     */
    private MediaPlayer         player = null;
    /**
     * Bound to the main looper, so both the timer ticks and the player handoff from the loader
     * thread run on the UI thread, where views and the player field may be touched.
     */
    private final Handler       handler = new Handler(Looper.getMainLooper());
    /**
     * The timer tick that refreshTimer builds and posts. It reposts itself every second until
     * stopTimer removes it, and each refreshTimer replaces it with a new one.
     */
    private Runnable            runnable = null;

    /**
     * Created once in onCreate and kept for the activity's life; refreshData and refreshTimer
     * reach db_countdown through getDbCountdown.
     */
    private CountdownDatabase   db_countdown;
    private MessageDatabase     db_message;
    private TaskDatabase        db_task;
    private CostDatabase        db_cost;
    private VendorDatabase      db_vendor;

    /**
     * Reloaded by refreshData on each refresh. A null collaborator is treated everywhere in this
     * class as full access: every section, the messages shortcut and the checklist date picker.
     */
    private User                user;
    private Wedding             wedding;
    private Countdown           countdown;
    private Collaborator        collaborator;
    /**
     * Built in onCreate for the wedding current at that moment; refreshPremium reads the offer and
     * discount percentages from it.
     */
    private BillingManager      manager;

    private FrameLayout         countdownBlock, offer2PremiumBlock;
    private HorizontalScrollView  sectionsBlock;
    private TextView            dateNoneChecklistView, dataNoneChecklistView, widgetField, counterToolbar;
    private LinearLayout        checklistBlock, budgetBlock, guestsBlock, vendorsBlock, connectBlock, rateBlock, eventsBlock, eventsList;
    private LinearLayout        generalPremiumBlock, discountPremiumBlock, offer1PremiumBlock;
    private TextView            checklistButton, budgetButton, guestsButton, collaboratorsButton, scheduleButton, messagesButton, vendorsButton, textDiscountPremiumField;
    private TextView            textOffer1PremiumField, percentOffer1PremiumField;
    private TextView            textOffer2PremiumField;
    private PieDiagram          budgetDiagramView, vendorsDiagramView;
    private LineDiagram         checklistDiagramView;
    private TextView            percentChecklistField, countChecklistField, paidBudgetField, pendingBudgetField;
    private TextView            balanceBudgetField, count1GuestsField, count2GuestsField, percentBudgetField, amountVendorsField, paidVendorsField;
    private TextView            pending1VendorsField, pending2VendorsField, totalVendorsField, reservedVendorsField, rejectedVendorsField;
    private RecyclerView        checklistRecyclerView;
    private RelativeLayout      messagesToolbar, bannerBlock;
    private View bannerView;

    /**
     * Read once from preferences in onCreate. onResume compares it with fixed values and, when it
     * shows the sign-up or rating dialog, increments it and writes it back, so the same count
     * cannot trigger a dialog twice within this activity.
     */
    private long                launchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        loadAds();

        db_countdown = new CountdownDatabase(this);
        db_message = new MessageDatabase(this);
        db_task = new TaskDatabase(this);
        db_cost = new CostDatabase(this);
        db_vendor = new VendorDatabase(this);
        // The billing manager is bound to the wedding read from Settings at creation; a later
        // change of wedding in Settings does not rebuild it here.
        manager = BillingManager.newInstance(this, Settings.getWedding(this));

        // Defaults to 0 when the key was never written, which matches none of the counts onResume
        // checks.
        launchCount = getPreferences().getLong(Helper.KEY_LAUNCH_COUNT, 0);

        countdownBlock = findViewById(R.id.home_countdown);
        sectionsBlock = findViewById(R.id.home_sections);
        checklistBlock = findViewById(R.id.home_checklist);
        budgetBlock = findViewById(R.id.home_budget);
        guestsBlock = findViewById(R.id.home_guests);
        eventsBlock = findViewById(R.id.home_events);
        eventsList = findViewById(R.id.home_events_list);
        vendorsBlock = findViewById(R.id.home_vendors);
        connectBlock = findViewById(R.id.home_connect);
        rateBlock = findViewById(R.id.home_rate);
        bannerView = findViewById(R.id.home_banner_space);
        bannerBlock = findViewById(R.id.home_banner);
        generalPremiumBlock = findViewById(R.id.home_premium_general);
        discountPremiumBlock = findViewById(R.id.home_premium_discount);
        offer1PremiumBlock = findViewById(R.id.home_premium_offer1);
        offer2PremiumBlock = findViewById(R.id.home_premium_offer2);
        textDiscountPremiumField = findViewById(R.id.home_premium_discount_text);

        dataNoneChecklistView = findViewById(R.id.home_checklist_none_data);
        dateNoneChecklistView = findViewById(R.id.home_checklist_none_date);
        percentChecklistField = findViewById(R.id.home_checklist_percent);
        countChecklistField = findViewById(R.id.home_checklist_count);

        paidBudgetField = findViewById(R.id.home_budget_paid);
        balanceBudgetField = findViewById(R.id.home_budget_balance);
        pendingBudgetField = findViewById(R.id.home_budget_pending);
        percentBudgetField = findViewById(R.id.home_budget_percent);

        count1GuestsField = findViewById(R.id.home_guests_count_1);
        count2GuestsField = findViewById(R.id.home_guests_count_2);

        amountVendorsField = findViewById(R.id.home_vendors_amount);
        paidVendorsField = findViewById(R.id.home_vendors_paid);
        pending1VendorsField = findViewById(R.id.home_vendors_pending_1);
        totalVendorsField = findViewById(R.id.home_vendors_total);
        reservedVendorsField = findViewById(R.id.home_vendors_reserved);
        pending2VendorsField = findViewById(R.id.home_vendors_pending_2);
        rejectedVendorsField = findViewById(R.id.home_vendors_rejected);

        textOffer1PremiumField = findViewById(R.id.home_premium_offer1_text);
        percentOffer1PremiumField = findViewById(R.id.home_premium_offer1_percent);
        widgetField = findViewById(R.id.home_widget_text);
        textOffer2PremiumField = findViewById(R.id.home_premium_offer2_text);
        checklistButton = findViewById(R.id.home_sections_checklist);
        budgetButton = findViewById(R.id.home_sections_budget);
        guestsButton = findViewById(R.id.home_sections_guests);
        vendorsButton = findViewById(R.id.home_sections_vendors);
        scheduleButton = findViewById(R.id.home_sections_schedule);
        TextView weddingsButton = findViewById(R.id.home_sections_weddings);
        collaboratorsButton = findViewById(R.id.home_sections_collaborators);
        messagesButton = findViewById(R.id.home_sections_messages);
        messagesToolbar = findViewById(R.id.toolbar_messages);
        counterToolbar = findViewById(R.id.toolbar_messages_counter);
        checklistDiagramView = findViewById(R.id.home_checklist_diagram);
        checklistRecyclerView = findViewById(R.id.home_checklist_list);
        budgetDiagramView = findViewById(R.id.home_budget_diagram);
        vendorsDiagramView = findViewById(R.id.home_vendors_diagram);
        ImageView offer2CloseButton = findViewById(R.id.home_premium_offer2_close);

        // The two empty-state views lead to different places: the "no date" view opens the
        // checklist with the date picker, and the "no data" view opens the plain checklist.
        checklistButton.setOnClickListener(this::clickChecklist);
        budgetButton.setOnClickListener(this::clickBudget);
        guestsButton.setOnClickListener(this::clickGuests);
        vendorsButton.setOnClickListener(this::clickVendors);
        scheduleButton.setOnClickListener(this::clickSchedule);
        weddingsButton.setOnClickListener(this::clickWeddings);
        collaboratorsButton.setOnClickListener(this::clickCollaborators);
        messagesButton.setOnClickListener(this::clickMessages);
        dateNoneChecklistView.setOnClickListener(this::clickChecklistDate);
        dataNoneChecklistView.setOnClickListener(this::clickChecklist);

        // The banner is always created and loaded. refreshPremium and the offer2 close button only
        // switch bannerBlock's visibility, which hides or shows the banner without reloading it.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerBlock.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setTitle(R.string.activity_home_title);

        // Adds a horizontal divider between rows of the today-task list; it is added once here,
        // not on each refresh, so dividers do not stack.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_horizontal_tasks));
        checklistRecyclerView.addItemDecoration(itemDecoration);

        // Closing the second offer stores "type_general" under "premium_offer_type" and switches
        // the blocks at once, showing the general block and the banner and hiding offer2, without
        // waiting for a refresh.
        offer2CloseButton.setOnClickListener(view -> {
            getPreferences().edit().putString("premium_offer_type", "type_general").apply();
            generalPremiumBlock.setVisibility(View.VISIBLE);
            offer2PremiumBlock.setVisibility(View.GONE);
            bannerBlock.setVisibility(View.VISIBLE);
        });
        
        refresh();
        
        Bundle extras = getIntent().getExtras();
        // Start-up routing. A request for MessagesActivity wins over the settings-profile request
        // and returns early, but only when the user may read conversations; otherwise the code
        // falls through to the profile check.
        if (extras != null) {

            String start_activity = extras.getString(Helper.START_ACTIVITY, null);
            boolean show_settings_profile = extras.getBoolean("show_setting_profile_fragment", false);

            //Если переходим на страницу сообщений
            if (start_activity != null && start_activity.equals("MessagesActivity")) {
                if (collaborator == null || collaborator.hasAccessConversations(Collaborator.ACCESS_READ)) {
                    // callOnClick runs clickMessages, which starts MessagesActivity;
                    // shiftDateInItems is called on this path too, since the early return skips
                    // the call at the end.
                    messagesButton.callOnClick();
                    shiftDateInItems();
                    return;
                }
            }

            // Opens settings on position 0 without animation, then removes the flag from the
            // activity's intent so it is not acted on again through that intent.
            if (show_settings_profile) {

                Intent intent = new Intent(this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(ACTIVITY_NAME, "HomeActivity");
                intent.putExtra(SettingsActivity.POSITION, 0); //Profile
                startActivity(intent);

                getIntent().removeExtra("show_setting_profile_fragment");

            }
        }

        shiftDateInItems();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The navigation bar is configured once the content view exists; refresh also reconfigures
        // it when the activity is already started.
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("HomeActivity");
    }
    
    @Override
    public void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();

        // Ownership is decided by comparing the user's id with the wedding's owner id;
        // collaborators fail this check and so never see the congratulation dialog.
        boolean isOwnerOfWedding = (user.getId() == wedding.getIdUser());
        int daysToWedding = Helper.getDateDifferenceInDays(Helper.getCurrentDate(), wedding.getDate());
        boolean showAuthorizationDialog = extras != null && extras.getBoolean("show_authorization_dialog", false);

        boolean showCongratulationDialog = getPreferences().getBoolean("show_congratulation_dialog", false);
        boolean userRated = getPreferences().getBoolean(Helper.KEY_RATE_CLICK, false);

        // These branches are exclusive, so at most one of congratulation, sign-up and rating
        // dialogs appears per resume. Congratulation: owner only, 1 to 9 days after the date,
        // while the preference flag is false.
        if (isOwnerOfWedding && daysToWedding > 0 && daysToWedding < 10 && !showCongratulationDialog) {
            new CongratulationDialogFragment().show(getSupportFragmentManager(), "CongratulationDialogFragment");

        } else if (!user.isLogIn() && (showAuthorizationDialog || (launchCount == 7 || launchCount == 11 || launchCount == 19 || launchCount == 30))) {
            new AuthorizationDialogFragment("signup", R.string.authorization_dialog_description_advice).show(getSupportFragmentManager(), "AuthorizationDialogFragment");
            // Removed so a later onResume with the same intent does not ask again.
            getIntent().removeExtra("show_authorization_dialog");
            getPreferences().edit().putLong(Helper.KEY_LAUNCH_COUNT, ++launchCount).apply(); //Просто сразу обновляем данные

        } else if (!userRated && (launchCount == 3 || launchCount == 9 || launchCount == 14 || launchCount == 25)) {

            if (wedding.isPremium()) {
                rateAppInApp();
            } else {
                new RateDialogFragment().show(getSupportFragmentManager(), "RateDialogFragment");
            }

            getPreferences().edit().putLong(Helper.KEY_LAUNCH_COUNT, ++launchCount).apply(); //Просто сразу обновляем данные
        }

        //Показываем диалог Premium, запрошенный через extras
        if (extras != null && !wedding.isPremium()) {

            boolean show_premium_general_dialog = extras.getBoolean("show_premium_general_dialog", false);
            boolean show_premium_paywall_dialog = extras.getBoolean("show_premium_paywall_dialog", false);
            boolean show_premium_offer1_dialog = extras.getBoolean("show_premium_offer1_dialog", false);
            boolean show_premium_offer2_dialog = extras.getBoolean("show_premium_offer2_dialog", false);
            View view = new View(this);

            if (show_premium_general_dialog) {
                super.premiumGeneral();
            } else if (show_premium_offer1_dialog) {
                clickPremiumOffer1(view);
            } else if (show_premium_offer2_dialog) {
                clickPremiumOffer2(view);
            } else if (show_premium_paywall_dialog) {
                super.premiumPaywall();
            }

            // Removed so a later onResume with the same intent does not offer it again.
            getIntent().removeExtra("show_premium_general_dialog");
            getIntent().removeExtra("show_premium_paywall_dialog");
            getIntent().removeExtra("show_premium_offer1_dialog");
            getIntent().removeExtra("show_premium_offer2_dialog");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        stopMusic();
        stopTimer();
    }

    /**
     * Updates the toolbar's unread-message counter and messages icon from the message database and
     * the collaborator's conversation access.
     */
    private void configureToolbar() {

        //Counter
        int amount = db_message.getCountNewMessages();
        // Counts 1 to 99 are shown as digits, 100 or more as the format_counter string, and 0
        // hides the counter. For example, 7 shows "7" and 150 shows the capped text.
        String counter = amount < 100 ? String.valueOf(amount) : getString(R.string.format_counter);
        counterToolbar.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
        counterToolbar.setText(counter);

        //Visibility
        boolean hasMessages = (collaborator == null || collaborator.hasAccessConversations(Collaborator.ACCESS_READ));
        // INVISIBLE instead of GONE keeps the icon's space in the toolbar when the user may not
        // read conversations.
        messagesToolbar.setVisibility(hasMessages ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void refresh() {
        super.refresh();

        if (!isFinishing()) {

            refreshData();
            configureToolbar();
            refreshCountdown();
            refreshSections();
            refreshChecklist();
            refreshBudget();
            refreshGuests();
            refreshVendors();
            refreshRate();
            refreshPremium();

            if (isStarted()) {
                configureNavigationBar("HomeActivity");
            }
        }
    }

    /**
     * Loads the current user, their collaborator role and the wedding from Settings, and the
     * single countdown record from its database.
     */
    private void refreshData() {

        user = Settings.getUser(this);
        collaborator = user.getCollaborator();
        wedding = Settings.getWedding(this);

        //Данные обратного отсчета
        countdown = getDbCountdown().getOne();

        //Если нет записи обратного отсчета - создаем запись
        if (countdown == null) {
            // With no stored record, a default Countdown is built in memory; it is not written to
            // the database here.
            countdown = new Countdown(this);
        }
    }

    /**
     * Redraws the header in a fixed order: music, then shape, then timer, then the countdown image
     * from the current record. Finally it starts or pauses an already loaded player to match the
     * "countdown_music" preference. A player still being built in the background is not covered
     * here; its handoff checks the same preference itself.
     */
    private void refreshCountdown() {
        refreshMusic();
        refreshShape();
        refreshTimer();

        ImageView imageView = findViewById(R.id.countdown_image);
        imageView.setImageBitmap(countdown.getImage(null));

        //Если включена настройка "Запускать музыку"
        boolean music = getPreferences().getBoolean("countdown_music", false);

        if (player != null) {
            if (music) {
                if (!player.isPlaying()) {
                    player.start();
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }
    }

    /**
     * Loads the countdown track unless it is unchanged. A built-in track (id above 0) is compared
     * by id; a custom file (id 0) is compared by its length in bytes. When either has changed, the
     * old player is stopped and a new one is created on a background thread.
     */
    private void refreshMusic() {

        int id_music = countdown.getIdMusicWithDefault();

        if (id_music != 0 && this.id_music == id_music) {
            return; //Если встроенная музыка не менялась
        }

        // A missing custom file counts as length 0, so a file that disappears is seen as a change
        // from its earlier length.
        File file = FileUtils.getFile(this, countdown);
        long musicLength = (file != null && file.exists()) ? file.length() : 0;

        // For example, a custom file of 1,048,576 bytes replaced by one of 2,097,152 bytes fails
        // this check and the player is rebuilt; switching between a built-in track and a custom
        // file always rebuilds, because one of the ids is not 0.
        if (this.id_music == 0 && id_music == 0 && this.musicLength == musicLength) {
            return; //Если музыка не менялась
        }

        // The new id and length are stored before the thread starts, so the posted handoff can
        // compare against them and tell whether its player is still the one wanted.
        stopMusic();
        this.id_music = id_music;
        this.musicLength = musicLength;
        // MediaPlayer.create runs on a separate thread. The lambda uses the local id_music and
        // file, not the fields, and its own player, which it hands to the UI thread below.
        Thread thread = new Thread(() -> {
            MediaPlayer player = null;
            // Custom track: created from the file's Uri. When creation returns null, the stored
            // music id is cleared and the countdown is saved, so the failing file is not tried
            // again on the next load.
            if (id_music == 0) {
                player = MediaPlayer.create(this, FileUtils.getUri(file));
                if (player == null) {
                    //Удаляем музыку для встяки, если будет ошибка воспроизведения
                    countdown.setIdMusic(null);
                    db_countdown.update(countdown);
                }
            } else if (id_music > 0) {
                String name = "countdown_music_" + id_music;
                int resourceId = getResources().getIdentifier(name, "raw", getPackageName());
                try {
                    player = MediaPlayer.create(this, resourceId);
                } catch (Resources.NotFoundException | IllegalStateException e) {
                    Helper.logException(e);
                }
            }
            if (player != null) {
                // Looping makes the track repeat without any completion listener.
                player.setLooping(true);
                MediaPlayer created = player;
                // The field is only set and stopped on the UI thread. The new player is dropped
                // when stopMusic or another track has come since this thread began; otherwise it
                // takes the place of any player there.
                handler.post(() -> {
                    // For example, if onPause calls stopMusic while track 3 is still loading, the
                    // field becomes -1, which no longer equals the captured 3, so the player just
                    // built is released and never started.
                    if (this.id_music != id_music || this.musicLength != musicLength) {
                        created.release();
                        return;
                    }
                    if (this.player != null) {
                        this.player.release();
                    }
                    this.player = created;
                    // The preference is read again at handoff time, because it may have changed
                    // while the player was being built.
                    if (getPreferences().getBoolean("countdown_music", false)) {
                        created.start();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Swaps the countdown shape view when the shape id or the animation flag has changed;
     * otherwise it returns early, so repeated refreshes do not re-inflate the view or restart its
     * animations.
     */
    private void refreshShape() {

        int id_shape = countdown.getIdShapeWithDefault();
        boolean animation = countdown.getAnimation();

        if (this.id_shape == id_shape && this.animation == animation) {
            return; //Если аватар не менялся
        }

        this.id_shape = id_shape;
        this.animation = animation;

        String name = "countdown_shape_" + id_shape;
        // The layout is found by name, "countdown_shape_" plus the id; for id 2 that is
        // "countdown_shape_2".
        int resourceId = getResources().getIdentifier(name, "layout", getPackageName());

        // Clearing first leaves exactly one shape in countdownBlock. The new view is inflated with
        // countdownBlock as its parent for layout parameters, but added here by hand.
        countdownBlock.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View shape = inflater.inflate(resourceId, countdownBlock, false);
        countdownBlock.addView(shape);

        // Animations start only after a new shape is in place, so they run on views that belong to
        // the current shape.
        refreshAnimation();
    }

    /**
     * Starts endless animations on the countdown image and shape when the countdown's animation
     * flag is set. Each animation is restarted from its own onAnimationEnd, which loops it for as
     * long as the views exist.
     */
    private void refreshAnimation() {

        if (!countdown.getAnimation()) {
            return; //Если анимация отключена
        }

        ImageView countdownImage = findViewById(R.id.countdown_image);
        ImageView countdownShape = findViewById(R.id.countdown_shape);
        Animation imageAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.countdown_image);

        imageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                countdownImage.startAnimation(imageAnimation);
            }
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        countdownImage.startAnimation(imageAnimation);

        Animation shapeAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.countdown_shape);

        shapeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                countdownShape.startAnimation(shapeAnimation);
            }
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        countdownShape.startAnimation(shapeAnimation);
    }

    /**
     * Shows the wedding name, phrase and date and starts a one-second tick. The tick shows the
     * congratulation block on the wedding's own day; on any other day it shows days, hours,
     * minutes and seconds left, or passed since the date.
     */
    private void refreshTimer() {
        // Removing the previous tick first keeps a single runnable ticking, however often refresh
        // runs.
        stopTimer();

        LinearLayout countdownBlock = findViewById(R.id.countdown_block);
        LinearLayout congratulationBlock = findViewById(R.id.congratulation_block);

        TextView countdownName = findViewById(R.id.countdown_name);
        TextView countdownDays = findViewById(R.id.countdown_days);
        TextView countdownHours = findViewById(R.id.countdown_hours);
        TextView countdownMinutes = findViewById(R.id.countdown_minutes);
        TextView countdownSeconds = findViewById(R.id.countdown_seconds);
        TextView countdownPhrase = findViewById(R.id.countdown_phrase);
        TextView countdownDate = findViewById(R.id.countdown_date);

        TextView congratulationName = findViewById(R.id.congratulation_name);
        TextView congratulationPhrase = findViewById(R.id.congratulation_phrase);
        TextView congratulationDate = findViewById(R.id.congratulation_date);

        // Falls back to the default name when the localized name is empty or null.
        String weddingName = TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName();

        // Once the wedding date has passed, a custom phrase last updated before that date is
        // cleared and saved, so the countdown shows the built-in phrase instead.
        if (wedding.getDate() != null && wedding.getDate().getTime() <= Calendar.getInstance().getTimeInMillis()) {
            if (!TextUtils.isEmpty(countdown.getPhrase()) && countdown.getUpdate().getTime() < wedding.getDate().getTime()) {
                countdown.setPhrase(null);
                getDbCountdown().update(countdown);
            }
        }

        runnable = new Runnable() {
            @Override
            public void run() {

                // Without a wedding date the tick returns without reposting, so the timer stops;
                // the static texts below then show the countdown_date_null text.
                if (wedding.getDate() == null) {
                    return;
                }

                Calendar now = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                date.setTime(wedding.getDate());

                long nowMillis = now.getTimeInMillis();
                long dateMillis = date.getTimeInMillis();
                long diff = dateMillis - nowMillis;

                //Если событие произошло сегодня
                if (dateMillis <= nowMillis && date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                    countdownBlock.setVisibility(View.GONE);
                    congratulationBlock.setVisibility(View.VISIBLE);

                } else {

                    // A past date gives a negative diff; its absolute value is used, so the timer
                    // counts time since the wedding and shows the "after" phrase for owner or
                    // collaborator.
                    if (diff < 0) {
                        diff = Math.abs(diff);
                        int phraseRes = wedding.getIdUser() == user.getId() ? R.string.countdown_phrase_owner_after : R.string.countdown_phrase_collaborator_after;
                        countdownPhrase.setText(countdown.getPhrase(phraseRes));
                    } else {
                        int phraseRes = wedding.getIdUser() == user.getId() ? R.string.countdown_phrase_owner_before : R.string.countdown_phrase_collaborator_before;
                        countdownPhrase.setText(countdown.getPhrase(phraseRes));
                    }

                    // Seconds are found from diff less one second, then split into days, hours and
                    // minutes. For example, diff 90,061,000 ms gives 90,060 s, 1 day, 3,660 s
                    // left, 1 hour, 60 s left, 1 minute, 0 s. Each modulo by unit times count
                    // equals the plain remainder whenever the count is at least 1.
                    long seconds = (diff - 1000) / 1000;
                    long days = seconds / 86400;
                    if (days > 0) seconds = seconds % (86400 * days);
                    long hours = seconds / 3600;
                    if (hours > 0) seconds = seconds % (3600 * hours);
                    long minutes = seconds / 60;
                    if (minutes > 0) seconds = seconds % (60 * minutes);

                    //Настраиваем размер полей таймера
                    countdownDays.setText(String.format(Locale.getDefault(), "%02d", Math.min(days, 999)));
                    countdownHours.setText(String.format(Locale.getDefault(), "%02d", Math.min(hours, 24)));
                    countdownMinutes.setText(String.format(Locale.getDefault(), "%02d", Math.min(minutes, 60)));
                    countdownSeconds.setText(String.format(Locale.getDefault(), "%02d", Math.min(seconds, 60)));
                }

                // Reposts itself one second later; stopTimer cancels the pending repost.
                handler.postDelayed(this, 1000);
            }
        };

        // post only queues the first tick. Since this code runs on the main thread, the tick runs
        // after this method returns, and its phrase replaces the "before" phrase set just below.
        handler.post(runnable);

        //Поздравления

        countdownName.setText(weddingName);
        int phraseRes = wedding.getIdUser() == user.getId() ? R.string.countdown_phrase_owner_before : R.string.countdown_phrase_collaborator_before;
        countdownPhrase.setText(countdown.getPhrase(phraseRes));
        countdownDate.setText(wedding.getDateAsLocale(R.string.countdown_date_null));

        congratulationName.setText(weddingName);
        // The congratulation phrase is a fixed string resource, chosen by whether the user owns
        // the wedding, and is not taken from the countdown record.
        phraseRes = wedding.getIdUser() == user.getId() ? R.string.countdown_phrase_owner_now : R.string.countdown_phrase_collaborator_now;
        congratulationPhrase.setText(phraseRes);
        congratulationDate.setText(wedding.getDateAsLocale(R.string.countdown_date_null));
    }

    /**
     * Stops and releases the current player and resets the music cache. With both cache fields at
     * -1, a handoff still pending from a loader thread sees a mismatch and releases its own
     * player.
     */
    private void stopMusic() {

        id_music = -1;
        musicLength = -1;

        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                // The player is released and dropped; the next refreshMusic builds a new one.
                player.release();
            } catch(Exception e) {
                // A failure to stop or release is logged; the player is still set to null below,
                // so the next refresh starts from a clean state.
                Helper.logException(e);
                Log.e("Exception", "HomeActivity -> musicStop: " + e.getMessage());
            }
            player = null;
        }
    }

    /**
     * Cancels the pending tick of the current runnable; refreshTimer calls this before replacing
     * the runnable.
     */
    private void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * First makes every section button and card visible, since a previous refresh may have hidden
     * some, then hides what a collaborator lacks read access to. The owner, with a null
     * collaborator, keeps everything.
     */
    private void refreshSections() {

        //Показываем кнопки и блоки для всех разделов разделов
        for (int i = 0; i < sectionsBlock.getChildCount(); i++) {
            sectionsBlock.getChildAt(i).setVisibility(View.VISIBLE);
        }

        //По умолчанию скрываем блок оффера для триального периода
        offer1PremiumBlock.setVisibility(View.GONE);

        //По умолчанию показываем все блоки - для владельца
        checklistBlock.setVisibility(View.VISIBLE);
        budgetBlock.setVisibility(View.VISIBLE);
        guestsBlock.setVisibility(View.VISIBLE);
        vendorsBlock.setVisibility(View.VISIBLE);
        connectBlock.setVisibility(View.VISIBLE);
        // The widget hint defaults to the main text and switches to the countdown text only when
        // the checklist is hidden.
        widgetField.setText(R.string.home_widget_info_main);

        //Если приглашенный коллаборатор
        if (collaborator != null) {

            if (!collaborator.hasAccessChecklist(Collaborator.ACCESS_READ)) {
                checklistButton.setVisibility(View.GONE);
                checklistBlock.setVisibility(View.GONE);
                widgetField.setText(R.string.home_widget_info_countdown);
            }

            if (!collaborator.hasAccessBudget(Collaborator.ACCESS_READ)) {
                budgetButton.setVisibility(View.GONE);
                budgetBlock.setVisibility(View.GONE);
            }

            if (!collaborator.hasAccessGuests(Collaborator.ACCESS_READ)) {
                guestsButton.setVisibility(View.GONE);
                guestsBlock.setVisibility(View.GONE);
            }

            if (!collaborator.hasAccessVendors(Collaborator.ACCESS_READ)) {
                vendorsButton.setVisibility(View.GONE);
                vendorsBlock.setVisibility(View.GONE);
            }

            if (!collaborator.hasAccessSchedule(Collaborator.ACCESS_READ)) {
                scheduleButton.setVisibility(View.GONE);
            }

            // The connect card needs write access to collaborators, while the collaborators button
            // needs only read access, so a read-only collaborator sees the button but not the
            // card.
            if (!collaborator.hasAccessCollaborators(Collaborator.ACCESS_WRITE)) {
                connectBlock.setVisibility(View.GONE);
            }

            if (!collaborator.hasAccessCollaborators(Collaborator.ACCESS_READ)) {
                collaboratorsButton.setVisibility(View.GONE);
            }

            if (!collaborator.hasAccessConversations(Collaborator.ACCESS_READ)) {
                messagesButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the checklist card: a list of current tasks, completion percent and count, and a
     * three-part diagram, then shows exactly one of the list, the "no date" view or the "no data"
     * view.
     */
    private void refreshChecklist() {
        List<Task> todayTasks = db_task.getAllCurrent();

        //Если не выбрана дата свадьбы
        ChecklistAnalytics analytics;
        // Without a wedding date an empty ChecklistAnalytics is used instead of querying the task
        // database.
        if (wedding.getDate() == null) {
            analytics = new ChecklistAnalytics();
            //Если выбрана дата свадьбы
        } else {
            analytics = db_task.getAnalytics(null, null);
        }

        //Настраиваем recycler view
        checklistRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new layout manager and adapter are set on each refresh, so the list always reflects
        // the latest query.
        checklistRecyclerView.setAdapter(new HomeTasksRecyclerAdapter(this, todayTasks));
        // Nested scrolling is turned off so the list scrolls with the outer page instead of on its
        // own.
        ViewCompat.setNestedScrollingEnabled(checklistRecyclerView, false);

        //Проценты
        String percent = BaseClass.getDoubleAsLocale(analytics.getTasksCompleteAsPercent());
        percent = getString(R.string.format_percent, percent);
        percentChecklistField.setText(getString(R.string.home_checklist_percent, percent));

        //Общее число задач
        String amount = getString(R.string.home_checklist_count, analytics.getTasksCompleteAsString(), analytics.getTasksTotalAsString());
        countChecklistField.setText(amount);

        //Диаграма
        Diagram overdue = new Diagram(analytics.getTasksOverdue().intValue(), ContextCompat.getColor(this, R.color.diagramNo));
        Diagram uncomplete = new Diagram(analytics.getTasksUncomplete().intValue(), ContextCompat.getColor(this, R.color.diagramPending));
        Diagram complete = new Diagram(analytics.getTasksComplete().intValue(), ContextCompat.getColor(this, R.color.diagramYes));

        // LinkedHashMap keeps insertion order, so the diagram receives overdue, pending and
        // confirmed in that order.
        LinkedHashMap<String, Diagram> data = new LinkedHashMap<>();
        data.put("overdue", overdue);
        data.put("pending", uncomplete);
        data.put("confirmed", complete);
        checklistDiagramView.setDiagram(data);

        //Скрываем все блоки
        checklistRecyclerView.setVisibility(View.GONE);
        dateNoneChecklistView.setVisibility(View.GONE);
        dataNoneChecklistView.setVisibility(View.GONE);

        //Если не выбрана дата свадьбы
        if (wedding.getDate() == null) {
            dateNoneChecklistView.setVisibility(View.VISIBLE);

            //Если список пуст
        } else if (todayTasks.isEmpty()) {
            dataNoneChecklistView.setVisibility(View.VISIBLE);

            //Иначе показываем список задач на сегодня
        } else {
            checklistRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the budget card from cost analytics and the wedding budget. Paid and pending are each
     * turned into a whole-number percent of the budget; a missing or zero budget gives 0 for both.
     */
    private void refreshBudget() {

        String symbol = Language.getCurrencySymbol(this);
        BudgetAnalytics analytics = db_cost.getAnalytics(null);

        paidBudgetField.setText(getString(R.string.format_currency, analytics.getPaidAsLocale(), symbol));
        pendingBudgetField.setText(getString(R.string.format_currency, analytics.getPendingAsLocale(), symbol));

        double budget = wedding.getBudget() != null ? wedding.getBudget() : 0;
        // For example, budget 1,000 with paid 300 and pending 200 gives 30 and 20 percent, and the
        // remaining slice is 100 - 30 - 20 = 50. The casts to int drop any fraction.
        int paidPercent = budget > 0 ? (int) (analytics.getPaid() * 100 / budget) : 0;
        int pendingPercent = budget > 0 ? (int) (analytics.getPending() * 100 / budget) : 0;

        if (budget > 0) {
            balanceBudgetField.setText(getString(R.string.format_currency, wedding.getBudgetAsLocale(), symbol));
            // The label is capped at 100, so paying 1,200 of a 1,000 budget shows 100 percent.
            percentBudgetField.setText(getString(R.string.format_percent, String.valueOf(Math.min(paidPercent, 100))));
        } else {
            balanceBudgetField.setText(getString(R.string.home_budget_total_none));
            percentBudgetField.setText(getString(R.string.format_percent, String.valueOf(0)));
        }

        //Диаграма
        Diagram nonDiagram = new Diagram(100 - paidPercent - pendingPercent, ContextCompat.getColor(this, R.color.diagramBackground));
        Diagram pendingDiagram = new Diagram(pendingPercent, ContextCompat.getColor(this, R.color.primaryLight));
        Diagram paidDiagram = new Diagram(paidPercent, ContextCompat.getColor(this, R.color.primary));

        LinkedHashMap<String, Diagram> data = new LinkedHashMap<>();
        // The remaining-budget slice is added only while paid plus pending is below the budget;
        // when they meet or exceed it, and when the budget is 0, only the pending and paid slices
        // are drawn.
        if (analytics.getPaid() + analytics.getPending() < budget) {
            data.put("1", nonDiagram);
        }
        data.put("2", pendingDiagram);
        data.put("3", paidDiagram);
        budgetDiagramView.setDiagram(data);
    }

    /**
     * Fills the guests card with the total guest count and the number of events, then rebuilds the
     * events list, one row per event.
     */
    private void refreshGuests() {
        List<Event> events = new EventDatabase(this).getAllWithCount();

        GuestDatabase db = new GuestDatabase(this);
        int allGuests = db.getSummary();

        count1GuestsField.setText(getString(R.string.format_count, String.valueOf(allGuests)));
        count2GuestsField.setText(getString(R.string.format_count, String.valueOf(events.size())));

        //Создаем список событий
        eventsList.removeAllViews();
        eventsBlock.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);

        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            LayoutInflater inflater = LayoutInflater.from(this);
            View eventView = inflater.inflate(R.layout.activity_home_events_item, eventsList, false);

            ImageView iconView = eventView.findViewById(R.id.event_item_image);
            TextView nameView = eventView.findViewById(R.id.event_item_name);
            TextView attendeesView = eventView.findViewById(R.id.event_item_attendee);

            // Each row opens GuestsActivity with that event's id, clearing any activities above an
            // existing instance.
            eventView.setOnClickListener(view -> {
                Intent intent = new Intent(this, GuestsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(Helper.EXTRA_ID, event.getId());
                startActivity(intent);
            });

            iconView.setImageResource(event.getIconBigResource());
            nameView.setText(event.getLocaleName());
            String confirmText = getString(R.string.home_events_item_attendee, String.valueOf(event.getAttendeesTotal()), String.valueOf(event.getAttendeesAccepted()));
            attendeesView.setText(confirmText);
            eventsList.addView(eventView);
        }
    }

    /**
     * Fills the vendors card with money totals and counts of reserved, pending and rejected
     * vendors, then a diagram of those three counts.
     */
    private void refreshVendors() {
        String symbol = Language.getCurrencySymbol(this);
        VendorsAnalytics analytics = db_vendor.getAnalytics(null);

        String amount = getString(R.string.format_currency, analytics.getAmountAsLocale(), symbol);
        amountVendorsField.setText(getString(R.string.vendors_card_amount_title, amount));
        String paid = getString(R.string.format_currency, analytics.getPaidAsLocale(), symbol);
        paidVendorsField.setText(getString(R.string.vendors_card_paid_title, paid));
        String pending = getString(R.string.format_currency, analytics.getPendingAsLocale(), symbol);
        pending1VendorsField.setText(getString(R.string.vendors_card_pending_title, pending));

        totalVendorsField.setText(analytics.getVendorsTotalAsString());
        reservedVendorsField.setText(getString(R.string.vendors_card_vendor_reserved, analytics.getVendorsReservedAsString()));
        pending2VendorsField.setText(getString(R.string.vendors_card_vendor_pending, analytics.getVendorsPendingAsString()));
        rejectedVendorsField.setText(getString(R.string.vendors_card_vendor_rejected, analytics.getVendorsRejectedAsString()));

        //Диаграма
        Diagram deniedDiagram = new Diagram(analytics.getVendorsRejected().intValue(), ContextCompat.getColor(this, R.color.diagramNo));
        Diagram pendingDiagram = new Diagram(analytics.getVendorsPending().intValue(), ContextCompat.getColor(this, R.color.diagramPending));
        Diagram reservedDiagram = new Diagram(analytics.getVendorsReserved().intValue(), ContextCompat.getColor(this, R.color.diagramYes));

        // Diagram order is rejected, pending, reserved, kept by the LinkedHashMap.
        LinkedHashMap<String, Diagram> data = new LinkedHashMap<>();
        data.put("1", deniedDiagram);
        data.put("2", pendingDiagram);
        data.put("3", reservedDiagram);
        vendorsDiagramView.setDiagram(data);
    }

    /**
     * The rate card stays visible until the rate preference flag is set.
     */
    private void refreshRate() {
        boolean userRated = getPreferences().getBoolean(Helper.KEY_RATE_CLICK, false);
        rateBlock.setVisibility(userRated ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides every premium block and both banner views first, then, for a wedding that is not
     * premium, shows the one block matching the billing type.
     */
    private void refreshPremium() {
        generalPremiumBlock.setVisibility(View.GONE);
        discountPremiumBlock.setVisibility(View.GONE);
        offer1PremiumBlock.setVisibility(View.GONE);
        offer2PremiumBlock.setVisibility(View.GONE);
        bannerBlock.setVisibility(View.GONE);
        bannerView.setVisibility(View.GONE);

        if (wedding.isPremium()) {
            return; //Если активирован Premium-статус

        } else {

            switch (BillingManager.getType(this)) {
                case "type_general":
                    generalPremiumBlock.setVisibility(View.VISIBLE);
                    bannerBlock.setVisibility(View.VISIBLE);
                    break;
                case "type_offer1":
                    int offerPercent1 = manager.getOffer1Percent();
                    textOffer1PremiumField.setText(getString(R.string.home_premium_offer1_info, getString(R.string.format_percent, String.valueOf(offerPercent1))));
                    percentOffer1PremiumField.setText(getString(R.string.home_premium_discount_percent, String.valueOf(offerPercent1)));
                    offer1PremiumBlock.setVisibility(View.VISIBLE);
                    bannerBlock.setVisibility(View.VISIBLE);
                    break;
                // The second offer is the only type whose block shows without the banner block.
                case "type_offer2":
                    int offerPercent2 = manager.getOffer2Percent();
                    textOffer2PremiumField.setText(getString(R.string.home_premium_offer2_line_1, String.valueOf(offerPercent2)));
                    offer2PremiumBlock.setVisibility(View.VISIBLE);
                    break;
                case "type_discount":
                    int discountPercent = manager.getDiscountPercent();
                    textDiscountPremiumField.setText(getString(R.string.home_premium_discount_info, String.valueOf(discountPercent)));
                    discountPremiumBlock.setVisibility(View.VISIBLE);
                    bannerBlock.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // bannerView is shown for every non-premium wedding, including an unknown type, while
            // bannerBlock is shown only for the general, offer1 and discount types.
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    //Buttons

    public void clickMessages(View view) {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the countdown settings dialog.
     */
    public void clickCountdown(View view) {
        new CountdownDialogFragment().show(getSupportFragmentManager(), "CountdownDialogFragment");
    }

    /**
     * Opens the checklist asking for the date picker only when the user may write settings; the
     * owner, with a null collaborator, always may.
     */
    public void clickChecklistDate(View view) {
        boolean showDatePicker = collaborator == null || collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE);
        Intent intent = new Intent(this, ChecklistActivity.class);
        intent.putExtra("show_date_picker", showDatePicker);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void clickWeddings(View view) {
        Intent intent = new Intent(this, WeddingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickCollaborators(View view) {
        Intent intent = new Intent(this, CollaboratorsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "HomeActivity");
        startActivity(intent);
    }

    public void clickSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ACTIVITY_NAME, "HomeActivity");
        startActivity(intent);
    }

    /**
     * The view's tag must be a String, since it is cast directly; it is logged as the analytics
     * label before the general premium flow opens.
     */
    public void clickPremium(View view) {
        String type = (String) view.getTag();
        Helper.setAnalyticsEvent(this, "button", "premium", type);

        super.premiumGeneral();
    }

    public void clickPremiumOffer1(View view) {
        new PremiumOffer1DialogFragment().show(getSupportFragmentManager(), "PremiumOffer1DialogFragment");
    }

    public void clickPremiumOffer2(View view) {
        new PremiumOffer2DialogFragment().show(getSupportFragmentManager(), "PremiumOffer2DialogFragment");
    }

    /**
     * Opens the rating dialog directly, whatever the launch count.
     */
    public void clickRate(View view) {
        new RateDialogFragment().show(getSupportFragmentManager(), "RateDialogFragment");
    }

    /**
     * Opens the collaborators screen with its invite dialog requested through the
     * "show_collaborators_dialog" extra.
     */
    public void clickConnect(View view) {
        Intent intent = new Intent(this, CollaboratorsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(ACTIVITY_NAME, "HomeActivity");
        intent.putExtra("show_collaborators_dialog", true);
        startActivity(intent);
    }

    /**
     * Gives access to the countdown database created in onCreate; refreshData and refreshTimer use
     * it to load and save the countdown record.
     */
    public CountdownDatabase getDbCountdown() {
        return db_countdown;
    }

}
