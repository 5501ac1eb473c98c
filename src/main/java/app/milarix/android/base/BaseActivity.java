/*
 * Base class for the app's activities. When attached, it wraps the context with a locale from
 * Language. On create it sets up preferences, Alert, BillingManager for the current wedding and
 * ProgressUtils restoring. Lifecycle overrides call refresh() on returns to the screen, refresh
 * home-screen widgets when the launching intent asks, send analytics start and stop events, and
 * drop EditText focus on outside taps. Public helpers cover feedback email, rating, login and
 * logout, premium dialogs, export, consent-gated ads and shifting task dates when the wedding date
 * moves. The ad counter and the preloaded interstitial are static, so every activity in the
 * process shares them.
 */
package app.milarix.android.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.milarix.android.R;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.checklist.widget.WidgetChecklist;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.helpers.interfaces.RefreshInterface;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.utils.ProgressUtils;
import app.milarix.android.home.countdown.widget.WidgetCountdownBig;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.start.authorization.AuthorizationDialogFragment;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.premium.PremiumGeneralDialogFragment;
import app.milarix.android.weddings.premium.PremiumPaywallDialogFragment;
import app.milarix.android.weddings.premium.PremiumUpgradeDialogFragment;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses override refresh() to reload their content; it runs on every resume except the first
 * one.
 */
@SuppressWarnings("all")
public class BaseActivity extends AppCompatActivity implements RefreshInterface {

    /**
     * Always holds null, typed as ViewGroup, and is readable by subclasses and other code.
     */
    final public ViewGroup nullGroup = null;
    static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }


    /**
     * Filled in onCreate, and lazily by getPreferences() if that is asked for first.
     */
    private SharedPreferences preferences;
    /**
     * Stays false through the first onResume, because onPostResume sets it only after onResume has
     * run. This keeps refresh() from running on the first display.
     */
    private boolean             isStarted       = false;
    /**
     * The simple name of the runtime subclass, used as the label in analytics events.
     */
    private String              name;
    /**
     * Counts loadAds() calls made while the wedding is not premium, across all activities; it is
     * reset to 0 when an interstitial is shown.
     */
    private static int          counterAds      = 0;
    /**
     * An ad loaded by one loadAds() call and shown by a later one, possibly in another activity.
     */
    private static InterstitialAd interstitialAds;


    /*--------------------------------------------------------------------------------------------*/

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context carries the chosen locale; applying its configuration as an override
        // makes this activity's own resources use the same locale.
        newBase = Language.setLocale(newBase);
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(newBase.getResources().getConfiguration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Создаем доступ к настройкам
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Устанавливаем параметры алерта
        Alert.newInstance(this);

        // Taken from the runtime class, so each subclass reports its own name rather than this
        // base class's.
        name = getClass().getSimpleName();

        // Устанавливаем параметры биллинга
        BillingManager.newInstance(this, Settings.getWedding(this));

        // Гарантируем что будут восстановлены данные при изменении конфигурации
        ProgressUtils.newInstance(this).restore();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Устанавливаем обработку нажатий для кнопки возврата
        ImageButton backButton = findViewById(R.id.toolbar_back);
        // Only layouts with a toolbar_back view get the handler; other layouts skip it.
        if (backButton != null) {
            backButton.setOnClickListener((v) -> onBackPressed());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // No refresh while the activity is finishing, or before it has been resumed once.
        if (!isFinishing() && isStarted()) refresh();

        // The launching intent keeps its extras, so a widget flag set there triggers a widget
        // refresh on every resume, not only the first.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("countdown_widget_refresh", false)) {
                Log.e("BaseActivity", "onResume -> refreshWidgetsFromActivity (countdown)");
                WidgetCountdownBig.refreshWidgetsFromActivity(this);
            }
            if (extras.getBoolean("checklist_widget_refresh", false)) {
                Log.e("BaseActivity", "onResume -> refreshWidgetsFromActivity (checklist)");
                WidgetChecklist.refreshWidgetsFromActivity(this);
            }
        }

        // Sent on each resume and paired with the "stop" event from onPause.
        Helper.setAnalyticsEvent(this, "activity", name, "start");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        isStarted = true;
    }
    @Override
    protected void onPause() {
        super.onPause();

        Helper.setAnalyticsEvent(this, "activity", name, "stop");
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only intents with an action, such as system pickers, set the foreground flag; explicit
        // intents built from a class alone leave it unchanged.
        if (intent.getAction() != null) BaseApplication.setAppInForeground(true);

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Получаем фокусируемый вид и его местоположение на экране, а также координаты касания
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked, and only when an EditText holds focus. The event still
            // goes on to normal dispatch below, so the tap also reaches its target.
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText) {
                Rect outRect = new Rect();
                focusedView.getGlobalVisibleRect(outRect);

                // Если координаты касания выходят за границы поля ввода
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    // Очистка фокуса
                    focusedView.clearFocus();

                    // Закрытие клавиатуры
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token comes from the view that was focused, so the keyboard
                    // opened for it is the one hidden.
                    if (imm != null) imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }

        // A RuntimeException thrown during dispatch is logged, and the event is reported as
        // handled instead of ending the app.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            Helper.logException(e);
            return true;
        }
    }

    /**
     * Plain dispatch, without the focus clearing and without the exception guard of the override
     * above.
     */
    public boolean dispatchTouchEventDefault(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every attached fragment receives every result, including fragments that never asked, so
        // each fragment must check requestCode itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*--------------------------------------------------------------------------------------------*/

    @Override public void setTitle(CharSequence title) {
        // Screens with a custom toolbar_title show the title there; screens without one fall back
        // to the system title.
        TextView labelView = findViewById(R.id.toolbar_title);
        if (labelView != null) {
            labelView.setText(title);
        } else {
            super.setTitle(title);
        }
    }


    /*--------------------------------------------------------------------------------------------*/

    protected void setWindowAnimations(int id) {
        Window window = getWindow();
        if (window != null) window.setWindowAnimations(id);
    }

    private void setPreferences(Context context) {
        // A null context leaves the field as it was.
        if (context != null) preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    /**
     * An overload beside Activity.getPreferences(int). It returns the app-wide default
     * preferences, not a per-activity file, and builds them on first use if onCreate has not done
     * so yet.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) setPreferences(this);

        return preferences;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * True while the activity is resumed.
     */
    public boolean isVisible() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    public void refreshActivity()
    {
        // Relaunches the same intent, extras included, and then finishes this instance. The
        // no-animation flag is added to the stored intent itself, so it stays on it.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        finish();
    }

    @Override
    public void refresh() {}

    /**
     * Fills the feedback_message_text resource with 13 arguments, covering user, wedding, app and
     * device details, and hands the text to Helper.sendEmail. The order of the arguments must
     * match the placeholders in that string.
     */
    public void sendFeedbackByIntent() {
        User    user        = Settings.getUser(this);
        Wedding wedding     = Settings.getWedding(this);
        boolean is_premium  = wedding.isPremium();
        Long    days_wedding= 365L;
        // The stored launch count, or 0 when none is saved.
        Long    days_use    = getPreferences().getLong(Helper.KEY_LAUNCH_COUNT, 0);
        // The version's name is the static VERSION_CODES field that holds SDK_INT; the fields come
        // in no fixed order, so they are matched by value.
        String  version_name= String.valueOf(Build.VERSION.SDK_INT);
        // If no constant matches, the version stays as the plain number. If several constants
        // share the value, the last one met wins.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) version_name = field.getName();
            } catch (IllegalAccessException ignored) {}
        }
        String  message     = getString(R.string.feedback_message_text, user.getIdUnique(), user.getEmail(), wedding.getIdUnique(), String.valueOf(is_premium), getString(R.string.app_name), String.valueOf(days_wedding), String.valueOf(days_use), Build.MANUFACTURER, Build.MODEL, Build.DEVICE, version_name, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT));

        Helper.sendEmail(this, getString(R.string.app_contact_email), getString(R.string.feedback_message_subject), message);
    }

    /**
     * Looks for the Play Store among the handlers of the market intent and opens it directly. If
     * it is absent, it opens the web store page instead. Either way, the rate click is recorded
     * afterwards.
     */
    public void rateAppGeneral() {
        String appPackageName = getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(marketIntent, 0);
        boolean success = false;
        for (ResolveInfo r : resInfo) {
            String packageName = r.activityInfo.applicationInfo.packageName;
            // Other apps that handle market links are skipped, so only the Play Store package is
            // launched.
            if (!packageName.equals("com.android.vending")) continue;

            ComponentName componentName = new ComponentName(packageName, r.activityInfo.name);
            // The Play Store opens in its own task, reset if needed, rather than on top of this
            // activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            marketIntent.setComponent(componentName);
            startActivity(marketIntent);
            success = true;
            break;
        }

        if (!success) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        getPreferences().edit().putBoolean(Helper.KEY_RATE_CLICK, true).apply();
    }

    /**
     * Asks the Play review library for a review flow and launches it only if the request succeeds;
     * a failed request shows nothing.
     */
    public void rateAppInApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) manager.launchReviewFlow(BaseActivity.this, task.getResult());
        });
    }



    /**
     * Works as a toggle. A logged-in user gets a logout confirmation, and anyone else gets the
     * authorization dialog opened with the given track.
     */
    public void authorization(final String track) {
        final User      user    = Settings.getUser(this);
        final UserDatabase  db      = new UserDatabase(this);
        final BaseActivity      ui      = this;
        if (user.isLogIn()) {
            new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirmation).setMessage(R.string.settings_logout_message).setNegativeButton(R.string.dialog_button_no, null).setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
                Helper.setAnalyticsEvent(ui, "button", "authorization", "logout");

                // Runs after the synchronization whatever status it reports. It drops the token,
                // saves the user, clears the current user and wedding ids, and returns to
                // StartActivity.
                Callback onLogOutResponse = (status, result) -> {
                    user.removeToken();
                    db.update(user);

                    User.setCurrentId(BaseApplication.getActivity(), null);
                    Wedding.setCurrentId(BaseApplication.getActivity(), null);

                    Intent intent = new Intent(ui, StartActivity.class);
                    // CLEAR_TOP removes activities above an existing StartActivity instance in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ui.startActivity(intent);
                };

                Synchronize.synchronize(ui, onLogOutResponse, true);
            }).show();
        } else {
            new AuthorizationDialogFragment(track).show(getSupportFragmentManager(), "AuthorizationDialogFragment");
        }
    }

    /**
     * Defaults to the login track.
     */
    public void authorization() {
        authorization("login");
    }

    /**
     * True picks "login" and false picks "signup".
     */
    public void authorization(boolean login) {
        authorization(login ? "login" : "signup");
    }

    /**
     * Same as premiumGeneral() with the "main" track.
     */
    public void premium() {
        premiumGeneral();
    }

    public void premium(String track) {
        premiumGeneral(track);
    }

    /**
     * For a premium wedding this does nothing; otherwise it opens the dialog for that single
     * wedding.
     */
    public void premiumGeneral(Wedding wedding, String track) {
        if (!wedding.isPremium()) new PremiumGeneralDialogFragment(Collections.singletonList(wedding), track).show(getSupportFragmentManager(), "PremiumGeneralDialogFragment");
    }
    public void premiumGeneral(String track) {
        premiumGeneral(Settings.getWedding(this), track);
    }
    public void premiumGeneral() {
        premiumGeneral("main");
    }

    /**
     * A null option is passed through to the dialog as is.
     */
    public void premiumPaywall(Integer option) {
        new PremiumPaywallDialogFragment(option).show(getSupportFragmentManager(), "PremiumPaywallDialogFragment");
    }
    public void premiumPaywall() {
        premiumPaywall(null);
    }



    /**
     * Export needs a premium wedding, or else the premium dialog opens with the "access" track. A
     * logged-in user is synchronized first and exported only when the sync reports status 2.
     * Anyone else sees a signup dialog whose success reruns export(), and whose other results open
     * StartActivity.
     */
    public void export() {
        final BaseActivity activity = this;
        User user       = Settings.getUser(this);
        Wedding wedding = Settings.getWedding(this);
        if (wedding.isPremium()) {
            if (user.isLogIn()) {
                Callback onSync = (status, response) -> {
                    if (status != 2) return;

                    // Status 2 picks the success title and message; any other status shows the
                    // error pair.
                    Callback onExport = (status_export, response_export) -> Alert.present((status_export == 2) ? R.string.dialog_title_success : R.string.dialog_title_error, (status_export == 2) ? R.string.settings_export_message_success : R.string.settings_export_message_error);
                    // The wedding is read again inside the callback instead of reusing the one
                    // read before the sync.
                    Synchronize.export(activity, Settings.getWedding(activity), onExport);
                };

                Synchronize.synchronize(this, onSync, true);
            } else {
                Callback onAuth = (status, response) -> {
                    if (status == 2) export();
                    else                                    StartActivity.present(activity);
                };

                final AuthorizationDialogFragment fragment = new AuthorizationDialogFragment("signup", R.string.authorization_dialog_description_access, onAuth);
                fragment.show(getSupportFragmentManager(), "AuthorizationDialogFragment");
            }
        } else {
            premiumGeneral("access");
        }
    }

    /**
     * Requests a consent info update on each call, then loads and shows the form only if the
     * platform reports it is required. Errors are only logged, and loadAds() goes on without
     * waiting for either step.
     */
    private void adsAdsConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.e("Error", "BaseActivity -> adsAdsConsent (1): " + loadAndShowError.getMessage());
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.e("Error", "BaseActivity -> adsAdsConsent (2): " + requestConsentError.getMessage());
                }
        );
    }

    public static void incAdsCounter() { counterAds++; }

    /**
     * For a non-premium wedding, each call does at most one of three things, in order. It shows a
     * preloaded ad, or it shows the upgrade dialog on every sixth count, or it loads an ad once
     * the count passes 9. Both of the last two need more than 2 launches. For example, counts 6
     * and 12 give the dialog, and counts 10 and 11 start a load that the next call can show.
     */
    protected void loadAds() {
        if (!Settings.getWedding(this).isPremium()) {
            // Получаем разрешение (PIPEDA, GDPR, CCPA)
            this.adsAdsConsent();

            // Увеличиваем счетчик
            BaseActivity.incAdsCounter();

            long launchCount = getPreferences().getLong(Helper.KEY_LAUNCH_COUNT, 0);
            if (interstitialAds != null) {
                // The activity transition is switched off before the ad is shown.
                overridePendingTransition(0, 0);
                interstitialAds.show(this);
            } else if (launchCount > 2 && BaseActivity.counterAds % 6 == 0) {
                Helper.setAnalyticsEvent(this, "alert", "premium", "upgrade");
                new PremiumUpgradeDialogFragment().show(getSupportFragmentManager(), "PremiumUpgradeDialogFragment");
            } else if (launchCount > 2 && BaseActivity.counterAds > 9) {
                // Each call that qualifies starts another load until one arrives, since nothing is
                // stored before onAdLoaded.
                InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAds reference will be null until
                        // an ad is loaded.
                        BaseActivity.interstitialAds = interstitialAd;
                        BaseActivity.interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Showing resets the count and drops the reference, so each loaded
                                // ad is shown only once and the next load waits for the count to
                                // pass 9 again.
                                BaseActivity.counterAds = 0;
                                BaseActivity.interstitialAds = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        BaseActivity.interstitialAds = null;
                    }
                });
            }
        }
    }

    /**
     * Same as loadAds().
     */
    protected void loadAndShowAds() {
        loadAds();
    }

    /**
     * Compares the given date with the wedding date. The no-argument form passes the stored
     * ceremony_date_previous value here. If both dates parse and differ, task dates are shifted by
     * the difference in days, with a yes/no dialog when a date is given and at once when it is
     * null. In every path that returns, the stored previous date is cleared.
     */
    public void shiftDateInItems(Date newDate) {
        final TaskDatabase db = new TaskDatabase(this);
        // A null date falls back to Helper.DEFAULT_DATE read in UTC; a real date uses the device
        // time zone.
        final TimeZone tz = (newDate == null) ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Formatting and then parsing with FORMAT_DATE_MAIN drops whatever that format does not
        // keep, so both dates are compared at the same precision.
        Date dateNew = Helper.getDateFromString(Helper.getStringFromDate((newDate != null) ? newDate : Helper.DEFAULT_DATE, Helper.FORMAT_DATE_MAIN, tz), Helper.FORMAT_DATE_MAIN, tz);
        Date dateWed = Helper.getDateFromString(Settings.getWedding(this).getDateAsString(), Helper.FORMAT_DATE_MAIN, tz);

        // Проверяем корректность даты свадьбы
        if ((dateNew == null) || (dateWed == null)) {
            sharedPref.edit().remove("ceremony_date_previous").apply();
        } else {
            // Both dates were cut to FORMAT_DATE_MAIN, so this counts whole days. For example,
            // 172,800,000 ms divided by 86,400,000 gives 2. It is rounded, as a span across a
            // daylight-saving change is an hour short or long. The value is negative when the new
            // date is later than the wedding date.
            final long diff = Math.round((dateWed.getTime() - dateNew.getTime()) / (24d * 60 * 60 * 1000));
            // Dates that are the same need no shift, so only the stored key is cleared.
            if (diff == 0) {
                sharedPref.edit().remove("ceremony_date_previous").apply();
                return;
            }

            // For example, a passed date of the 10th with a wedding on the 12th gives a diff of 2,
            // and every task date moves 2 days later.
            DialogInterface.OnClickListener onPositiveButton = (dialog, which) -> {
                db.shiftDates(diff);
                refresh();
            };
            // Runs after yes, no or back alike. Outside taps cannot dismiss the dialog, because
            // setCanceledOnTouchOutside is turned off below.
            DialogInterface.OnDismissListener onDismiss = dialog -> sharedPref.edit().remove("ceremony_date_previous").apply();

            if (newDate != null) {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(R.string.settings_ceremony_date_message).setNegativeButton(R.string.dialog_button_no, null).setPositiveButton(R.string.dialog_button_yes, onPositiveButton).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(onDismiss);
                dialog.show();
            } else {
                // Both listeners ignore their dialog argument, so calling them directly with null
                // applies the shift and clears the key without asking.
                onPositiveButton.onClick(null, DialogInterface.BUTTON_POSITIVE);
                onDismiss.onDismiss(null);
            }
        }
    }

    public void shiftDateInItems() {
        // Reads the field set in onCreate, so this is meant to be called after creation. A missing
        // or empty value means there is no pending date change.
        final String newDateString = preferences.getString("ceremony_date_previous", null);
        if (TextUtils.isEmpty(newDateString)) return;

        shiftDateInItems(Helper.getDateFromString(newDateString, Helper.FORMAT_DATE_MAIN));
    }
}
