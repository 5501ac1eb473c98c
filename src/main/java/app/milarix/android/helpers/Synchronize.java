package app.milarix.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.NavigationActivity;
import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeRequest;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsFragmentsActivity;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.start.authorization.AuthorizationDialogFragment;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("ResultOfMethodCallIgnored")
public final class Synchronize {

    /**
     * The user codes and wedding codes overlap numerically. A value's meaning depends on which
     * check produced it.
     */
    public static final int USER_SIGNUP = 1;
    public static final int USER_LOGIN = 2;

    public static final int USER_NOT_FOUND = 0;
    public static final int USER_EMAIL_WAS_FOUND = 1;
    public static final int USER_WAS_BLOCKED = 2;
    public static final int USER_WAS_FOUND = 3;
    public static final int USER_FACEBOOK_WAS_FOUND = 4;
    public static final int WEDDING_NOT_FOUND = 0;
    public static final int WEDDING_OWNER = 1;
    public static final int WEDDING_WAS_FOUND = 2;

    private WeddingDatabase db_wedding;
    private CollaboratorDatabase db_collaborator;
    private BaseActivity activity;
    private SharedPreferences preferences;
    private Progress progress;
    private Alert alert;
    /**
     * Shared by every instance and by the static background sync, so only one query or sync can
     * run at a time. Each entry point refuses to start while this thread is alive.
     */
    private static Thread thread;
    /**
     * Static and written on the worker thread, then read on the UI thread after runOnUiThread. A
     * newer run started meanwhile would overwrite it.
     */
    private static boolean result;

    public Synchronize(BaseActivity activity) {
        this.activity = activity;
        progress = Progress.newInstance(activity);
        alert = Alert.newInstance(activity);
        db_wedding = new WeddingDatabase(activity);
        db_collaborator = new CollaboratorDatabase(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Checks if the user exists.
     * @param user user object.
     * @param callback callback object.
     */
    public void checkUser(User user, Callback callback) {
        // With neither a Facebook id nor an email there is nothing to look up, so USER_NOT_FOUND
        // is reported without a request.
        if (user.getIdFacebook() == null && TextUtils.isEmpty(user.getEmail())) {
            if (callback != null) {
                callback.run(USER_NOT_FOUND);
            }
        } else {
            query("check_user", user, callback);
        }
    }

    /**
     * Registers the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void signUp(User user, Callback callback) {
        query("signup", user, callback);
    }

    /**
     * Logs in the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void logIn(User user, Callback callback) {
        query("login", user, callback);
    }

    /**
     * Sends password.
     * @param user user object.
     * @param callback callback object.
     */
    public void sendPassword(User user, Callback callback) {
        query("send_password", user, callback);
    }

    /**
     * Changes password.
     * @param user user object.
     * @param callback callback object.
     */
    public void changePassword(User user, Callback callback) {
        query("change_password", user, callback);
    }

    /**
     * Check code wedding.
     * @param wedding wedding object.
     * @param callback callback object.
     */
    public void checkWedding(Wedding wedding, Callback callback) {
        // An empty code is reported as WEDDING_NOT_FOUND without contacting the server.
        if (TextUtils.isEmpty(wedding.getCode())) {
            if (callback != null) {
                callback.run(WEDDING_NOT_FOUND);
            }
        } else {
            query("check_wedding", wedding, callback);
        }
    }

    /**
     * Exports the wedding.
     * @param wedding wedding object.
     * @param callback callback object.
     */
    public void exportWedding(Wedding wedding, Callback callback) {
        query("export_wedding", wedding, callback);
    }

    /**
     * Deletes the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void delete(User user, Callback callback) {
        query("delete", user, callback);
    }

    /**
     * Synchronizes query data.
     * @param function function.
     * @param object object.
     * @param callback callback object.
     */
    private void query(final String function, final Object object, final Callback callback) {
        // A busy thread gets the same connection error as a missing network. No request is queued.
        if ((!Helper.isNetworkAvailable(activity, false)) || (thread != null && thread.isAlive())) {
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_error)
                        .setMessage(R.string.synchronize_error_connection)
                        .show();
                Log.e("Synchronize", activity.getString(R.string.synchronize_error_connection_log));
            }
        } else {
            // Analytics properties are set from the user before the request is sent.
            if (object instanceof User) {
                Helper.setAnalyticsProperties(activity, (User) object);
            }
            progress.show();
            thread = new Thread(() -> {
                SynchronizeJson synchronizeJson = new SynchronizeJson(activity);
                SynchronizeRequest synchronizeRequest = new SynchronizeRequest(activity);
                Object data = null;
                // data stays null if loading the time fails or the answer cannot be parsed. Null
                // shows the error dialog and the callback is not called.
                if (synchronizeJson.loadTime()) {
                    data = synchronizeJson.setQueryJSON(function, synchronizeRequest.send(synchronizeJson.getQueryJSON(function, object)));
                }
                Object finalData = data;
                // The callback and dialogs must run on the UI thread. The worker only prepares
                // data.
                activity.runOnUiThread(() -> {
                    progress.hide();
                    if (finalData == null) {
                        if (activity != null && !activity.isFinishing()) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.dialog_title_error)
                                    .setMessage(R.string.synchronize_error_connection)
                                    .show();
                            Log.e("Synchronize", activity.getString(R.string.synchronize_error_connection_log));
                        }
                    } else {
                        if (callback != null) {
                            callback.run(finalData);
                        }
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Synchronizes the data.
     * @param callback callback object.
     * @param showProgress whether to show the progress.
     */
    public void synchronize(Callback callback, boolean showProgress) {
        User user = Settings.getUser(activity);
        if ((!user.isLogIn()) || (!Helper.isNetworkAvailable(activity, callback == null)) || (thread != null && thread.isAlive())) {
            // The log message depends on whether the failure came from being logged out.
            Log.e("Synchronize", user.isLogIn() ? activity.getString(R.string.synchronize_error_connection_log) : activity.getString(R.string.synchronize_error_not_authorized_log));
            if (callback != null) {
                callback.run(false);
            }
            // Marks a pending sync. The static background sync then runs even when the app is not
            // running.
            preferences.edit().putBoolean("synchronize_call", true).apply();
        } else {
            if (showProgress) {
                progress.show();
            }
            // Cleared because this run takes over the pending request.
            preferences.edit().remove("synchronize_call").apply();
            // Captured before the sync so the outcome can be compared with the state the server
            // returns. ownerOld only picks which message to show.
            boolean ownerOld = Settings.getWedding(activity).getIdUser() == Settings.getUser(activity).getId();
            boolean collaboratorOld = Settings.getUser(activity).getCollaborator() != null;
            thread = new Thread(() -> {
                SynchronizeJson synchronizeJson = new SynchronizeJson(activity);
                SynchronizeRequest synchronizeRequest = new SynchronizeRequest(activity);
                result = synchronizeJson.loadTime() && synchronizeJson.setRequestJSON(synchronizeRequest.send(synchronizeJson.getRequestJSON()));
                User newUser = Settings.getUser(activity);
                // newUser is read after the first exchange. The second request is sent only if the
                // first succeeded and the user is saved at that point.
                if (result && newUser.isSaved()) {
                    result = synchronizeJson.setResponseJSON(synchronizeRequest.send(synchronizeJson.getResponseJSON()));
                }
                activity.runOnUiThread(() -> {
                    progress.hide();
                    if (!result) {
                        Log.e("Synchronize", activity.getString(R.string.synchronize_error_connection_log));
                    } else {
                        db_wedding.refreshIds();
                        db_collaborator.refreshIds();
                        // The user was saved after the first exchange but no longer is after the
                        // response. The account is dropped: the current ids are cleared and the
                        // app goes to authorization.
                        if ((newUser.isSaved()) && (!Settings.getUser(activity).isSaved()) && (User.getCurrentId(activity) != null)) {
                            alert.show(R.string.dialog_title_error, R.string.synchronize_error_user);
                            User.setCurrentId(activity, null);
                            Wedding.setCurrentId(activity, null);
                            // The 10000 ms delay leaves the alert on screen before the redirect.
                            new Handler().postDelayed(() -> {
                                Intent intent = new Intent(activity, AuthorizationActivity.class);
                                // Clearing the task keeps the user from navigating back into
                                // screens of the removed account.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                            }, 10000);
                            // Returning here skips the callback, so callers get no result on this
                            // path.
                            return;
                        } else if (Wedding.getCurrentId(activity) != null) {
                            // The current wedding vanished locally, or a user who was a
                            // collaborator before the sync no longer is. The user is sent to the
                            // nearest wedding instead.
                            if (db_wedding.getOneById(Wedding.getCurrentId(activity)) == null || (collaboratorOld && !db_collaborator.isCollaborator())) {
                                alert.show(R.string.dialog_title_error, ownerOld ? R.string.synchronize_error_wedding_owner : R.string.synchronize_error_wedding_collaborator);
                                // Same 10000 ms delay as the account case, so the message can be
                                // read first.
                                new Handler().postDelayed(() -> db_wedding.goToNearest(), 10000);
                                return;
                            }
                        }
                        Log.e("Synchronize", activity.getString(R.string.synchronize_success_log));
                    }
                    // The result is passed as a Boolean. Callers cast it back to boolean.
                    if (callback != null) {
                        callback.run(result);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Synchronizes the data.
     * @param callback callback object.
     */
    public void synchronize(Callback callback) {
        synchronize(callback, true);
    }

    /**
     * Synchronizes the data in the background.
     * @param context context object.
     */
    public static void synchronize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean access = Settings.getUser(context).isLogIn();
        boolean call = preferences.getBoolean("synchronize_call", false);
        Date time = Helper.getDateFromString(preferences.getString("synchronize_time_client", null));
        // The background sync needs all of these: a login, a network, a known last client sync at
        // least 10 minutes old (10 * 60 * 1000 = 600000 ms), a pending call flag or a running app,
        // and no active thread. It never runs when no sync time is stored.
        if (
            (!access) ||
            (!Helper.isNetworkAvailable(context, true)) ||
            (time == null) ||
            (time.getTime() > Helper.getCurrentDate().getTime() - 10 * 60 *1000) ||
            (!(call || Helper.isAppRunning(context))) ||
            (thread != null && thread.isAlive())) {
            return;
        }
        thread = new Thread(() -> {
            // The internet check runs on the worker thread. Returning here keeps synchronize_call
            // set, so the pending sync is retried later.
            if (!Helper.isInternetAvailable()) {
                return;
            }
            // The flag is removed only once internet access is confirmed.
            preferences.edit().remove("synchronize_call").apply();
            SynchronizeJson synchronizeJson = new SynchronizeJson(context);
            SynchronizeRequest synchronizeRequest = new SynchronizeRequest(context);
            Synchronize.result = synchronizeJson.loadTime() && synchronizeJson.setRequestJSON(synchronizeRequest.send(synchronizeJson.getRequestJSON()));
            if (Synchronize.result) {
                Synchronize.result = synchronizeJson.setResponseJSON(synchronizeRequest.send(synchronizeJson.getResponseJSON()));
            }
            if (!Synchronize.result) {
                Log.e("Synchronize", context.getString(R.string.synchronize_error_connection_log));
            } else {
                Log.e("Synchronize", context.getString(R.string.synchronize_success_log));
            }
        });
        thread.start();
    }

    /**
     * Call synchronize data.
     * @param activity base activity.
     */
    public static void callSynchronize(BaseActivity activity) {
        Helper.setAnalyticsEvent(activity, "button_click", "synchronize");
        if (Settings.getUser(activity).isLogIn()) {
            // Here result is the callback argument, not the static field it shadows.
            Callback callback = result -> {
                if (!activity.isFinishing()) {
                    if ((boolean) result) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                                .setTitle(R.string.dialog_title_success)
                                .setMessage(R.string.synchronize_success);
                        // The refresh may finish the activity, so finishing is checked again
                        // before showing the dialog.
                        if (activity instanceof SettingsFragmentsActivity) {
                            ((SettingsFragmentsActivity) activity).refreshProfileFragment();
                            if (!activity.isFinishing()) {
                                alertDialogBuilder.show();
                            }
                        } else if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).refreshActivity();
                            if (!activity.isFinishing()) {
                                alertDialogBuilder.show();
                            }
                        } else if (activity instanceof NavigationActivity) {
                            ((NavigationActivity) activity).refreshActivity();
                            // The activity may be recreated by the refresh, so use the current one
                            new Handler().postDelayed(() -> {
                                if (!BaseActivity.activity.isFinishing()) {
                                    new AlertDialog.Builder(BaseActivity.activity)
                                            .setTitle(R.string.dialog_title_success)
                                            .setMessage(R.string.synchronize_success)
                                            .show();
                                }
                            }, 100);
                        }
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.dialog_title_error)
                                .setMessage(R.string.synchronize_error_connection)
                                .show();
                    }
                }
            };
            new Synchronize(activity).synchronize(callback);
        } else {
            // Not logged in: a true result means authorization succeeded. False falls back to the
            // full authorization screen.
            Callback callback = result -> {
                if ((boolean) result) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_title_success)
                            .setMessage(R.string.synchronize_success);
                    if (activity instanceof SettingsFragmentsActivity) {
                        ((SettingsFragmentsActivity) activity).refreshProfileFragment();
                        if (!activity.isFinishing()) {
                            alertDialogBuilder.show();
                        }
                    } else if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).refreshActivity();
                        if (!activity.isFinishing()) {
                            alertDialogBuilder.show();
                        }
                    } else if (activity instanceof NavigationActivity) {
                        ((NavigationActivity) activity).refreshActivity();
                        // The activity may be recreated by the refresh, so use the current one
                        new Handler().postDelayed(() -> {
                            if (!BaseActivity.activity.isFinishing()) {
                                new AlertDialog.Builder(BaseActivity.activity)
                                        .setTitle(R.string.dialog_title_success)
                                        .setMessage(R.string.synchronize_success)
                                        .show();
                            }
                        }, 100);
                    }
                } else {
                    AuthorizationActivity.show(activity);
                }
            };
            String tag = AuthorizationDialogFragment.class.getSimpleName();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Looking the dialog up by tag avoids stacking a second one when it is already shown.
            AuthorizationDialogFragment dialog = (AuthorizationDialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialog == null) {
                dialog = new AuthorizationDialogFragment();
                dialog.show(fragmentManager, tag, callback, R.string.authorization_authorization_message_access);
            }
        }
    }

    /**
     * Gets server info.
     * @param context context object.
     */
    public static void getServerInfo(Context context) {
        // This uses its own thread, not the shared one, so it neither blocks nor is blocked by a
        // sync.
        new Thread(() -> {
            if ((!Helper.isNetworkAvailable(context, false)) || (!Helper.isInternetAvailable())) {
                return;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, Object> map = SynchronizeJson.getServerInfo(context);
            // Missing keys come back as null and are skipped. Stored values are kept as they were.
            Integer version = (Integer) map.get("version");
            if (version != null) {
                preferences.edit().putInt("version", version).apply();
            }
            String clientIp = (String) map.get("ip");
            if (clientIp != null) {
                preferences.edit().putString("ip", clientIp).apply();
                // Analytics properties are refreshed only after a new ip was stored.
                Helper.setAnalyticsProperties(context);
            }
        }).start();
    }

}
