package app.milarix.android.helpers.synchronize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.NavigationActivity;
import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseApplication;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Progress;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.image.Image;
import app.milarix.android.settings.Settings;
import app.milarix.android.settings.SettingsFragmentsActivity;
import app.milarix.android.start.authorization.AuthorizationActivity;
import app.milarix.android.start.authorization.AuthorizationDialogFragment;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public final class Synchronize {

    /**
     * The one-argument callback of this class's instance API (helpers.Callback takes a status and
     * data).
     */
    public interface Callback {
        void run(Object result);
    }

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
     * The outcome of the static background sync, written and read on its worker thread. A
     * foreground sync keeps its own outcome, which its UI step reads.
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
            query(SynchronizeJson.TYPE_CHECK_USER, user, callback);
        }
    }

    /**
     * Registers the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void signUp(User user, Callback callback) {
        query(SynchronizeJson.TYPE_SIGNUP, user, callback);
    }

    /**
     * Logs in the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void logIn(User user, Callback callback) {
        query(SynchronizeJson.TYPE_LOGIN, user, callback);
    }

    /**
     * Sends password.
     * @param user user object.
     * @param callback callback object.
     */
    public void sendPassword(User user, Callback callback) {
        query(SynchronizeJson.TYPE_SEND_PASSWORD, user, callback);
    }

    /**
     * Changes password.
     * @param user user object.
     * @param callback callback object.
     */
    public void changePassword(User user, Callback callback) {
        query(SynchronizeJson.TYPE_CHANGE_PASSWORD, user, callback);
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
            query(SynchronizeJson.TYPE_CHECK_WEDDING, wedding, callback);
        }
    }

    /**
     * Exports the wedding.
     * @param wedding wedding object.
     * @param callback callback object.
     */
    public void exportWedding(Wedding wedding, Callback callback) {
        query(SynchronizeJson.TYPE_EXPORT, wedding, callback);
    }

    /**
     * Deletes the user.
     * @param user user object.
     * @param callback callback object.
     */
    public void delete(User user, Callback callback) {
        query(SynchronizeJson.TYPE_DELETE, user, callback);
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
                JSONObject reply = SynchronizeRequest.send(synchronizeJson.getQuery(function, object));
                Object data = null;
                // data stays null if there is no answer or it cannot be parsed. Null shows the
                // error dialog and the callback is not called. Otherwise it is the answer's user
                // (signup, login) or else its result code; rows in the answer (check_wedding's
                // wedding and owner) are applied first. Only that answer carries rows: applying
                // reloads the current user, which the account forms still hold and update.
                if (reply != null) {
                    if (function.equals(SynchronizeJson.TYPE_CHECK_WEDDING)) synchronizeJson.setSynchronize(reply);
                    else synchronizeJson.setQuery(reply);
                    data = synchronizeJson.getUser() != null ? synchronizeJson.getUser() : synchronizeJson.getResult();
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
                // userOld is read before the exchange, so the checks below can tell whether the
                // exchange dropped the account.
                User userOld = Settings.getUser(activity);
                boolean synced = exchange(activity);
                activity.runOnUiThread(() -> {
                    progress.hide();
                    if (!synced) {
                        Log.e("Synchronize", activity.getString(R.string.synchronize_error_connection_log));
                    } else {
                        db_wedding.refreshIds();
                        db_collaborator.refreshIds();
                        // The user was saved before the exchange but no longer is after it. The
                        // account is dropped: the current ids are cleared and the app goes to
                        // authorization.
                        if ((userOld.isSaved()) && (!Settings.getUser(activity).isSaved()) && (User.getCurrentId(activity) != null)) {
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
                        callback.run(synced);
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
        Date time = Helper.getDateFromString(preferences.getString("time_synchronize", null));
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
            Synchronize.result = exchange(context);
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
                                if (!BaseApplication.getActivity().isFinishing()) {
                                    new AlertDialog.Builder(BaseApplication.getActivity())
                                            .setTitle(R.string.dialog_title_success)
                                            .setMessage(R.string.synchronize_success)
                                            .show();
                                }
                            }, 100);
                        } else {
                            // Any other screen (menu, profile settings) refreshes in place.
                            activity.refresh();
                            alertDialogBuilder.show();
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
                            if (!BaseApplication.getActivity().isFinishing()) {
                                new AlertDialog.Builder(BaseApplication.getActivity())
                                        .setTitle(R.string.dialog_title_success)
                                        .setMessage(R.string.synchronize_success)
                                        .show();
                            }
                        }, 100);
                    } else {
                        // Any other screen (menu, profile settings) refreshes in place.
                        activity.refresh();
                        alertDialogBuilder.show();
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

    /**
     * One synchronize exchange: the changed rows and photos go up and the server's rows are
     * applied. After an answer with result 2 the time the run started is stored as
     * time_synchronize, so rows changed meanwhile go up with the next run.
     * @param context context object.
     * @return whether the server answered 2.
     */
    private static boolean exchange(Context context) {
        String start = Helper.getStringFromDate(Helper.getCurrentDate());
        SynchronizeJson synchronizeJson = new SynchronizeJson(context);
        Pair<JSONObject, List<Image>> request = synchronizeJson.getSynchronize();
        synchronizeJson.setSynchronize(SynchronizeRequest.send(request.first, request.second));
        if (synchronizeJson.getResult() != 2) {
            return false;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time_synchronize", start).apply();
        return true;
    }

    /**
     * Synchronizes the data; the callback gets status 2 on success.
     * @param activity base activity.
     * @param callback callback object.
     * @param showProgress whether to show the progress.
     */
    public static void synchronize(BaseActivity activity, app.milarix.android.helpers.Callback callback, boolean showProgress) {
        new Synchronize(activity).synchronize(callback == null ? null : synced -> callback.run((boolean) synced ? 2 : 0, synced), showProgress);
    }

    /**
     * Synchronizes with progress, then shows the outcome ("sync now").
     * @param activity base activity.
     */
    public static void synchronizeInForeground(BaseActivity activity) {
        callSynchronize(activity);
    }

    /**
     * Sends one query with progress; the callback gets the server's result code (-1 without an
     * answer) and the user it returned, if any.
     */
    private static void query(BaseActivity activity, String type, Object object, app.milarix.android.helpers.Callback callback) {
        // As the instance queries: one request at a time, and only with a network.
        if ((!Helper.isNetworkAvailable(activity, false)) || (thread != null && thread.isAlive())) {
            if (callback != null) {
                callback.run(-1, null);
            }
            return;
        }
        // The same progress as the instance path: ProgressUtils' dialog has the same tag and class
        // name, and each one's hide would find the other's.
        Progress progress = Progress.newInstance(activity);
        progress.show();
        thread = new Thread(() -> {
            SynchronizeJson synchronizeJson = new SynchronizeJson(activity);
            synchronizeJson.setQuery(SynchronizeRequest.send(synchronizeJson.getQuery(type, object)));
            activity.runOnUiThread(() -> {
                progress.hide();
                if (callback != null) {
                    callback.run(synchronizeJson.getResult(), synchronizeJson.getUser());
                }
            });
        });
        thread.start();
    }

    public static void export(BaseActivity activity, Wedding wedding, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_EXPORT, wedding, callback);
    }

    public static void join(BaseActivity activity, Wedding wedding, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_JOIN, wedding, callback);
    }

    public static void changePassword(BaseActivity activity, User user, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_CHANGE_PASSWORD, user, callback);
    }

    public static void connectGoogle(BaseActivity activity, User user, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_CONNECT_GOOGLE, user, callback);
    }

    public static void connectApple(BaseActivity activity, User user, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_CONNECT_APPLE, user, callback);
    }

    public static void connectFacebook(BaseActivity activity, User user, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_CONNECT_FACEBOOK, user, callback);
    }

    public static void delete(BaseActivity activity, User user, app.milarix.android.helpers.Callback callback) {
        query(activity, SynchronizeJson.TYPE_DELETE, user, callback);
    }

    /**
     * Sends the pending conversations, messages and message images of the current wedding and
     * applies the ones the server returns, then refreshes the screen. Nothing runs while another
     * request does.
     * @param activity base activity.
     */
    public static void conversations(BaseActivity activity) {
        if ((!Settings.getUser(activity).isLogIn()) || (!Helper.isNetworkAvailable(activity, false)) || (thread != null && thread.isAlive())) {
            return;
        }
        thread = new Thread(() -> {
            String start = Helper.getStringFromDate(Helper.getCurrentDate());
            SynchronizeJson synchronizeJson = new SynchronizeJson(activity);
            Pair<JSONObject, List<Image>> request = synchronizeJson.getConversations();
            synchronizeJson.setConversations(SynchronizeRequest.send(request.first, request.second));
            if (synchronizeJson.getResult() == 2) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("time_conversations", start).apply();
            }
            activity.runOnUiThread(activity::refresh);
        });
        thread.start();
    }

    /**
     * Downloads the image's file on its own thread, then runs the callback with the download's
     * code and the image.
     * @return whether the download started (false without a network).
     */
    public static boolean download(BaseActivity activity, Image image, app.milarix.android.helpers.Callback callback) {
        if (!Helper.isNetworkAvailable(activity, false)) {
            return false;
        }
        new Thread(() -> {
            int code = SynchronizeRequest.download(FileUtils.getUrl(image), image.getFile());
            activity.runOnUiThread(() -> {
                if (callback != null) {
                    callback.run(code, image);
                }
            });
        }).start();
        return true;
    }

    /**
     * Sends the purchases due for verification and applies the rows the server returns, then
     * refreshes the screen. Nothing is sent when no purchase is due.
     * @param activity base activity.
     */
    public static void purchases(BaseActivity activity) {
        if (activity == null || !Helper.isNetworkAvailable(activity, false)) {
            return;
        }
        new Thread(() -> {
            SynchronizeJson synchronizeJson = new SynchronizeJson(activity);
            JSONObject request = synchronizeJson.getPurchases();
            if (request.length() == 0) {
                return;
            }
            synchronizeJson.setPurchases(SynchronizeRequest.send(request));
            activity.runOnUiThread(activity::refresh);
        }).start();
    }

}
