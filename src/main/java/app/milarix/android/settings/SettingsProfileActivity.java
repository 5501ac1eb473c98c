/*
 * Shows and edits the current user's profile and app preferences: names, genders and emails for
 * the user and partner, list modes, language, notification and cellular switches, photo and linked
 * sign-in accounts. refresh() reloads the User from Settings and fills every summary, switch and
 * button from it. Each click handler opens an input, select or password screen for a request code,
 * and onActivityResult writes the returned value into the user and saves it through UserDatabase.
 * Account linking, password change, sync and account deletion go through Synchronize with
 * callbacks that update the user and show an Alert. A language change restarts the app from the
 * splash screen.
 */
package app.milarix.android.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.checklist.widget.WidgetChecklist;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.providers.FacebookProvider;
import app.milarix.android.helpers.providers.GoogleProvider;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.start.StartActivity;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import java.io.File;
import java.util.Arrays;

public class SettingsProfileActivity extends BaseNavigationActivity {

	public static final String KEY_AUTHORIZATION_LOGIN_PROCESS = "login_process";
	public static final String SHOW_PROFILE_FRAGMENT = "show_setting_profile_fragment";
	public static final String SHOW_LANGUAGE_MESSAGE = "show_language_message";

	/**
	 * Request codes for the editor screens. onActivityResult switches on them, so each must stay
	 * distinct; their numeric order does not matter, as 13, 11 and 12 show.
	 */
	private static final int RESULT_USER_NAME = 0;
	private static final int RESULT_USER_GENDER = 1;
	private static final int RESULT_USER_EMAIL = 2;
	private static final int RESULT_USER_PASSWORD = 3;
	private static final int RESULT_PARTNER_NAME = 4;
	private static final int RESULT_PARTNER_GENDER = 5;
	private static final int RESULT_PARTNER_EMAIL = 6;
	private static final int RESULT_MODE_CHECKLIST = 7;
	private static final int RESULT_MODE_GUESTS = 8;
	private static final int RESULT_MODE_VENDORS = 13;
	private static final int RESULT_MODE_SCHEDULE = 11;
	private static final int RESULT_LANGUAGE = 12;

	/**
	 * Parallel display/stored pairs loaded from resources: entries[i] is the text shown for
	 * values[i]. refresh() finds a stored value's index in a values array and reads the same index
	 * from the entries array, so each pair must have equal length and matching order.
	 */
	private String[] genderEntries;
	private String[] genderValues;
	private String[] checklistModeEntries;
	private String[] checklistModeValues;
	private String[] guestsModeEntries;
	private String[] guestsModeValues;
	private String[] vendorsModeEntries;
	private String[] vendorsModeValues;
	private String[] scheduleModeEntries;
	private String[] scheduleModeValues;
	private String[] languageEntries;
	private String[] languageValues;

	private ImageView userImage;
	private TextView nameUserSummary;
	private TextView genderUserSummary;
	private LinearLayout emailUserBlock;
	private View emailUserDisable;
	private TextView emailUserSummary;
	private TextView namePartnerSummary;
	private TextView genderPartnerSummary;
	private TextView emailPartnerSummary;
	private TextView checklistModeSummary;
	private TextView guestsModeSummary;
	private TextView vendorsModeSummary;
	private TextView scheduleModeSummary;
	private TextView languageSummary;
	private SwitchCompat messagesNotificationSwitch;
	private SwitchCompat tasksNotificationSwitch;
	private SwitchCompat paymentsNotificationSwitch;
	private SwitchCompat cellularSwitch;
	private Button googleButton;
	private Button facebookButton;
	private Button appleButton;
	private View appleDisable;
	private LinearLayout accountsBlock;
	private LinearLayout loginBlock;
	private LinearLayout logoutBlock;

	/**
	 * Sign-in helpers for linking accounts; they receive their results through onActivityResult.
	 */
	private GoogleProvider googleProvider;
	private FacebookProvider facebookProvider;

	/**
	 * Persists every edit to user; update is used for user edits, updateWithoutSync after account
	 * link changes.
	 */
	private UserDatabase db_user;

	/**
	 * Current user, replaced by refreshData() on each refresh(); handlers change it in place and
	 * then save it.
	 */
	private User user;

	// ******************************************************************************************

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Gets every finished sub-screen: sign-in provider results, camera and gallery picks, and
		// text or selection results from the editor screens, each matched by request code.
		super.onActivityResult(requestCode, resultCode, data);

		// Both providers see each result so a pending googleProvider.start or
		// facebookProvider.start flow can finish and call its callback.
		googleProvider.onActivityResult(requestCode, resultCode, data);
		facebookProvider.onActivityResult(requestCode, resultCode, data);

		// Camera capture or gallery pick; a cancelled picker changes nothing
		if (resultCode == Activity.RESULT_OK && (requestCode == Helper.RESULT_CAMERA || requestCode == Helper.RESULT_GALLERY)) {
			// Both branches read the picked image's Uri from the returned data. It is copied into
			// the user's image file, resized in place and the user is saved.
			Uri source = null;
			if (requestCode == Helper.RESULT_CAMERA) {
				source = data != null ? data.getData() : null;
			} else if (requestCode == Helper.RESULT_GALLERY) {
				source = data != null ? data.getData() : null;
			}
			File file = FileUtils.getFile(this, user);
			FileUtils.copyFile(this, source, file);
			ImageUtils.resizeImage(file);
			db_user.update(user);
		}

		// Editor screens return their value in the EXTRA_VALUE extra; a missing extra leaves
		// everything unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			final String extra_value = data.getStringExtra(Helper.EXTRA_VALUE);
			if (extra_value == null) {
				return;
			}
			switch (requestCode) {
				case RESULT_USER_NAME:
					// Keeps the stored name when the returned text equals the current locale name,
					// so an unchanged edit writes nothing. The return exits the whole method,
					// which is fine because nothing follows the switch.
					if (!TextUtils.isEmpty(user.getLocaleName()) && user.getLocaleName().equals(extra_value)) {
						return;
					}
					user.setName(extra_value);
					db_user.update(user);
					break;
				case RESULT_USER_GENDER:
					// The select screen can't carry a null value, so "null" stands for no gender:
					// clickUserGender sends "null" when none is set, and a returned "null" is
					// stored as null again.
					user.setGender(!extra_value.equals("null") ? extra_value : null);
					db_user.update(user);
					break;
				case RESULT_USER_EMAIL:
					// The email is only stored while the user is not logged in; refresh() also
					// makes the email row unclickable once logged in.
					if (!user.isLogIn()) {
						user.setEmail(extra_value);
						db_user.update(user);
					}
					break;
				case RESULT_USER_PASSWORD:
					// An empty value cancels the change. The server request uses a separate User
					// holding only the token, the EXTRA_PASSWORD text as password and the
					// EXTRA_VALUE text as value, so the current user is not changed until the call
					// succeeds.
					if (TextUtils.isEmpty(extra_value)) {
						return;
					}
					final String extra_password = data.getStringExtra(Helper.EXTRA_PASSWORD);
					User changeUser = new User(this);
					changeUser.setToken(user.getToken());
					changeUser.setPassword(extra_password);
					changeUser.setValue(extra_value);

					Callback callback = (resultCode1, result) -> {
						// Only result code 2 goes on; any other code shows the generic user error.
						if (resultCode1 != 2) {
							Alert.presentError(R.string.authorization_dialog_error_user);
							return;
						}
						User changeUser1 = (User) result;
						if (changeUser1 == null) {
							return;
						}
						// Only the token returned by the server is copied back into the current
						// user before saving.
						user.setToken(changeUser1.getToken());
						db_user.update(user);
						Alert.presentSuccess(R.string.settings_user_password_update);
					};
					Synchronize.changePassword(this, changeUser, callback);
					break;
				case RESULT_PARTNER_NAME:
					if (!TextUtils.isEmpty(user.getLocalePartnerName()) && user.getLocalePartnerName().equals(extra_value)) {
						return;
					}
					user.setPartnerName(extra_value);
					db_user.update(user);
					break;
				case RESULT_PARTNER_GENDER:
					user.setPartnerGender(!extra_value.equals("null") ? extra_value : null);
					db_user.update(user);
					break;
				case RESULT_PARTNER_EMAIL:
					user.setPartnerEmail(extra_value);
					db_user.update(user);
					break;
				case RESULT_MODE_CHECKLIST:
					user.setModeChecklist(extra_value);
					db_user.update(user);
					// Checklist widgets are redrawn so they follow the new mode straight away.
					WidgetChecklist.refreshWidgetsFromActivity(this);
					break;
				case RESULT_MODE_GUESTS:
					user.setModeGuests(extra_value);
					db_user.update(user);
					break;
				case RESULT_MODE_VENDORS:
					user.setModeVendors(extra_value);
					db_user.update(user);
					break;
				case RESULT_MODE_SCHEDULE:
					user.setModeSchedule(extra_value);
					db_user.update(user);
					break;
				case RESULT_LANGUAGE:
					// The language in use is read before the change. A null new language means the
					// system language. For example, current "en", choice null and system "en"
					// gives no restart, while current "en" and choice "de" restarts.
					String language = Language.getCurrentLanguage(this);
					user.setLanguage(extra_value);
					db_user.update(user);
					String languageNew = user.getLanguage();
					if (languageNew != null ? languageNew.equals(language) : Language.getSystemLanguage().equals(language)) {
						return;
					}
					Helper.setAnalyticsEvent(this, "button", "app", "language");
					// Restarts from SplashActivity in a new, cleared task with no animation. The
					// extras ask it to refresh the checklist and countdown widgets, show the
					// language message and reopen the profile settings.
					Intent intent = new Intent(this, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("checklist_widget_refresh", true);
					intent.putExtra("countdown_widget_refresh", true);
					intent.putExtra(SHOW_LANGUAGE_MESSAGE, true);
					intent.putExtra(SHOW_PROFILE_FRAGMENT, true);
					startActivity(intent);

					// Suppresses the exit animation, then ends the process with System.exit(0), so
					// the new task is the only thing left running.
					overridePendingTransition(0, 0);
					System.exit(0);
					break;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_profile);

		// Both providers are built with this activity and a null second argument; the callback
		// each one uses is passed later to start().
		googleProvider = new GoogleProvider(this, null);
		facebookProvider = new FacebookProvider(this, null);

		db_user = new UserDatabase(this);

		accountsBlock = findViewById(R.id.settings_accounts);

		emailUserBlock = findViewById(R.id.settings_user_email_layout);

		loginBlock = findViewById(R.id.settings_login);
		logoutBlock = findViewById(R.id.settings_logout);
		userImage = findViewById(R.id.settings_user_image);
		nameUserSummary = findViewById(R.id.settings_user_name_summary);
		genderUserSummary = findViewById(R.id.settings_user_gender_summary);
		emailUserDisable = findViewById(R.id.settings_user_email_disable);
		emailUserSummary = findViewById(R.id.settings_user_email_summary);

		namePartnerSummary = findViewById(R.id.settings_partner_name_summary);
		genderPartnerSummary = findViewById(R.id.settings_partner_gender_summary);
		emailPartnerSummary = findViewById(R.id.settings_partner_email_summary);

		checklistModeSummary = findViewById(R.id.settings_mode_checklist_summary);
		guestsModeSummary = findViewById(R.id.settings_mode_guests_summary);
		vendorsModeSummary = findViewById(R.id.settings_mode_vendors_summary);
		scheduleModeSummary = findViewById(R.id.settings_mode_schedule_summary);

		messagesNotificationSwitch = findViewById(R.id.settings_notification_messages_switch);
		tasksNotificationSwitch = findViewById(R.id.settings_notification_tasks_switch);
		paymentsNotificationSwitch = findViewById(R.id.settings_notification_payments_switch);

		languageSummary = findViewById(R.id.settings_language_summary);

		cellularSwitch = findViewById(R.id.settings_cellular_switch);

		googleButton = findViewById(R.id.settings_google_button);
		appleButton = findViewById(R.id.settings_apple_button);
		appleDisable = findViewById(R.id.settings_user_apple_disable);
		facebookButton = findViewById(R.id.settings_facebook_button);

		// Loaded once here and reused by refresh() and the click handlers, so they must be ready
		// before refresh() is called below.
		genderEntries = getResources().getStringArray(R.array.settings_gender_entries);
		genderValues = getResources().getStringArray(R.array.settings_gender_values);
		checklistModeEntries = getResources().getStringArray(R.array.settings_mode_checklist_entries);
		checklistModeValues = getResources().getStringArray(R.array.settings_mode_checklist_values);
		guestsModeEntries = getResources().getStringArray(R.array.settings_mode_guests_entries);
		guestsModeValues = getResources().getStringArray(R.array.settings_mode_guests_values);
		vendorsModeEntries = getResources().getStringArray(R.array.settings_mode_vendors_entries);
		vendorsModeValues = getResources().getStringArray(R.array.settings_mode_vendors_values);
		scheduleModeEntries = getResources().getStringArray(R.array.settings_mode_schedule_entries);
		scheduleModeValues = getResources().getStringArray(R.array.settings_mode_schedule_values);
		languageEntries = getResources().getStringArray(R.array.settings_language_entries);
		languageValues = getResources().getStringArray(R.array.settings_language_values);

		// refresh() runs before the switch listeners are attached, so its setChecked calls here do
		// not write the same values back to the database.
		refresh();

		String[] settingsTitles = getResources().getStringArray(R.array.settings_list_entries);
		// The title is the first entry of the settings list array.
		setTitle(settingsTitles[0]);

		// Each switch saves its flag at once on every toggle.
		messagesNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			user.setNotificationMessages(isChecked);
			db_user.update(user);
		});

		tasksNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			user.setNotificationTasks(isChecked);
			db_user.update(user);
		});

		paymentsNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			user.setNotificationPayments(isChecked);
			db_user.update(user);
		});

		cellularSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			user.setCellular(isChecked);
			db_user.update(user);
		});
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Uses the activity name passed in the starting intent.
		configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request codes 0 and 2 match the ones used in clickUserImage for the camera and image
		// permissions. A denial, or an empty result from a cancelled request, shows the denial
		// toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 0:
					showCameraPicker();
					break;
				case 2:
					showGalleryPicker();
					break;
			}
		} else {
			Helper.showToast(this, R.string.app_permission_deny, Toast.LENGTH_LONG);
		}
	}

	private void showCameraPicker() {
		// The capture intent gets the user's image Uri, and onActivityResult later copies from the
		// returned data into the file for that user.
		Intent intent = Helper.getIntentImageCapture(this, FileUtils.getUri(this, user));
		startActivityForResult(intent, Helper.RESULT_CAMERA);
	}

	private void showGalleryPicker() {
		// startActivityForResult throws ActivityNotFoundException when no app handles the pick
		// intent; that case shows an error toast and logs the exception.
		try {
			Intent intent = Helper.getIntentPickImage(this);
			startActivityForResult(intent, Helper.RESULT_GALLERY);
		} catch (ActivityNotFoundException e) {
			Helper.showToast(this, R.string.dialog_title_error, Toast.LENGTH_SHORT);
			Helper.logException(e);
		}
	}

	@Override
	public void refresh() {
		// Skips any update while the activity is closing. This method also runs again after
		// account link changes.
		super.refresh();
		if (isFinishing()) {
			return;
		}
		// Reloads the user first so every view below reflects the stored state, not stale edits.
		refreshData();

		String userName = user.getLocaleName();
		String userGender = user.getGender();
		String userEmail = user.getEmail();
		String partnerName = user.getLocalePartnerName();
		String partnerGender = user.getPartnerGender();
		String partnerEmail = user.getPartnerEmail();
		String modeChecklist = user.getModeChecklist();
		String modeGuests = user.getModeGuests();
		String modeVendors = user.getModeVendors();
		String modeSchedule = user.getModeSchedule();
		String appLanguage = user.getLanguage();

		Integer genderUser = null;
		Integer genderPartner = null;
		Integer indexChecklistMode = null;
		Integer indexGuestsMode = null;
		Integer indexVendorsMode = null;
		Integer indexScheduleMode = null;
		// Each non-null stored value is expected to appear in its values array. indexOf returns -1
		// for a missing value, which is not a valid index into the entries arrays below, so it
		// shows the same default text as no value.
		if (userGender != null) {
			genderUser = Arrays.asList(genderValues).indexOf(userGender);
		}
		if (partnerGender != null) {
			genderPartner = Arrays.asList(genderValues).indexOf(partnerGender);
		}
		if (modeChecklist != null) {
			indexChecklistMode = Arrays.asList(checklistModeValues).indexOf(modeChecklist);
		}
		if (modeGuests != null) {
			indexGuestsMode = Arrays.asList(guestsModeValues).indexOf(modeGuests);
		}
		if (modeVendors != null) {
			indexVendorsMode = Arrays.asList(vendorsModeValues).indexOf(modeVendors);
		}
		if (modeSchedule != null) {
			indexScheduleMode = Arrays.asList(scheduleModeValues).indexOf(modeSchedule);
		}
		// A null language means the first entry of the language values, the same default
		// clickLanguage offers.
		int indexCurrentLanguage = Arrays.asList(languageValues).indexOf(appLanguage == null ? languageValues[0] : appLanguage);

		Uri uri = FileUtils.getUri(this, user);
		// Falls back to the default cover drawable when no bitmap can be read from the user's
		// image Uri.
		Bitmap bitmap = ImageUtils.getBitmap(uri, 6);
		if (bitmap != null) {
			userImage.setImageBitmap(bitmap);
		} else {
			userImage.setImageResource(R.drawable.ic_cover_man);
		}

		// Empty or unmatched values show the placeholder or default text from resources instead.
		nameUserSummary.setText(TextUtils.isEmpty(userName) ? getResources().getString(R.string.settings_user_name_summary) : userName);
		genderUserSummary.setText(genderUser != null && genderUser != -1 ? genderEntries[genderUser] : getResources().getString(R.string.settings_user_gender_summary));
		emailUserSummary.setText(TextUtils.isEmpty(userEmail) ? getResources().getString(R.string.settings_user_email_summary) : userEmail);
		namePartnerSummary.setText(TextUtils.isEmpty(partnerName) ? getResources().getString(R.string.settings_partner_name_summary) : partnerName);
		genderPartnerSummary.setText(genderPartner != null && genderPartner != -1 ? genderEntries[genderPartner] : getResources().getString(R.string.settings_partner_gender_summary));
		emailPartnerSummary.setText(TextUtils.isEmpty(partnerEmail) ? getResources().getString(R.string.settings_partner_email_summary) : partnerEmail);
		checklistModeSummary.setText(indexChecklistMode != null && indexChecklistMode != -1 ? checklistModeEntries[indexChecklistMode] : getResources().getString(R.string.settings_mode_checklist_default));
		guestsModeSummary.setText(indexGuestsMode != null && indexGuestsMode != -1 ? guestsModeEntries[indexGuestsMode] : getResources().getString(R.string.settings_mode_guests_default));
		vendorsModeSummary.setText(indexVendorsMode != null && indexVendorsMode != -1 ? vendorsModeEntries[indexVendorsMode] : getResources().getString(R.string.settings_mode_vendors_default));
		scheduleModeSummary.setText(indexScheduleMode != null && indexScheduleMode != -1 ? scheduleModeEntries[indexScheduleMode] : getResources().getString(R.string.settings_mode_schedule_default));
		languageSummary.setText(languageEntries[indexCurrentLanguage]);

		messagesNotificationSwitch.setChecked(user.getNotificationMessages());

		tasksNotificationSwitch.setChecked(user.getNotificationTasks());

		paymentsNotificationSwitch.setChecked(user.getNotificationPayments());

		cellularSwitch.setChecked(user.getCellular());

		// Each account button's label shows the action a tap will perform, disconnect or connect.
		googleButton.setText(user.connectedGoogle() ? R.string.settings_google_button_disconnect : R.string.settings_google_button_connect);
		appleButton.setText(user.connectedApple() ? R.string.settings_apple_button_disconnect : R.string.settings_apple_button_connect);
		facebookButton.setText(user.connectedFacebook() ? R.string.settings_facebook_button_disconnect : R.string.settings_facebook_button_connect);

		// Apple can only be disconnected here: when not linked, the button is not clickable and
		// the overlay view is shown.
		if (user.connectedApple()) {
			appleButton.setClickable(true);
			appleDisable.setVisibility(View.GONE);
		} else {
			appleButton.setClickable(false);
			appleDisable.setVisibility(View.VISIBLE);
		}

		// Logged-in users can't edit the email; the overlay view marks the row as disabled.
		if (user.isLogIn()) {
			emailUserBlock.setClickable(false);
			emailUserDisable.setVisibility(View.VISIBLE);
		}

		// Logged-in users see linked accounts and the logout block; others see only the login
		// block.
		if (user.isLogIn()) {
			accountsBlock.setVisibility(View.VISIBLE);
			loginBlock.setVisibility(View.GONE);
			logoutBlock.setVisibility(View.VISIBLE);
		} else {
			accountsBlock.setVisibility(View.GONE);
			loginBlock.setVisibility(View.VISIBLE);
			logoutBlock.setVisibility(View.GONE);
		}

		// Configures the navigation bar again on later refreshes; the first configuration happens
		// in onPostCreate.
		if (isStarted()) {
			configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
		}
	}

	private void refreshData() {
		// Settings supplies the current user; the result replaces the field on every refresh.
		user = Settings.getUser(this);
	}

	public void clickUserImage(final View view) {
		// Item 0 of the image options is the camera and item 1 the gallery. When requestPermission
		// returns true the picker opens at once; otherwise the answer comes to
		// onRequestPermissionsResult with the same code, 0 or 2.
		DialogInterface.OnClickListener listener = (dialog, which) -> {
			switch (which) {
				case 0:
					if (Permission.requestPermission(this, Permission.PERMISSIONS_CAMERA, 0)) {
						showCameraPicker();
					}
					break;
				case 1:
					// From Android 13 (TIRAMISU) the image permission set is requested; older
					// versions use the storage permissions.
					if (Permission.requestPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permission.PERMISSIONS_IMAGES : Permission.PERMISSIONS_STORAGE, 2)) {
						showGalleryPicker();
					}
					break;
			}
			dialog.dismiss();
		};
		new AlertDialog.Builder(this).setItems(R.array.image_add_options, listener).show();
	}

	public void clickUserName(final View view) {
		Intent intent = new Intent(this, SettingsInputActivity.class);
		// Each editor screen is started for a result with a request code, and its value is handled
		// in onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_user);
		intent.putExtra("hint", R.string.settings_user_name_title);
		intent.putExtra("value", user.getLocaleName());
		intent.putExtra("type", "name");
		startActivityForResult(intent, RESULT_USER_NAME);
	}

	public void clickUserGender(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_user_gender_title);
		intent.putExtra("entries", genderEntries);
		intent.putExtra("values", genderValues);
		// No gender is sent as the "null" string, which onActivityResult maps back to null.
		intent.putExtra("value", user.getGender() != null ? user.getGender() : "null");
		startActivityForResult(intent, RESULT_USER_GENDER);
	}

	public void clickPartnerName(final View view) {
		Intent intent = new Intent(this, SettingsInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_partner);
		intent.putExtra("hint", R.string.settings_partner_name_title);
		intent.putExtra("value", user.getLocalePartnerName());
		intent.putExtra("type", "name");
		startActivityForResult(intent, RESULT_PARTNER_NAME);
	}

	public void clickPartnerGender(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_partner_gender_title);
		intent.putExtra("entries", genderEntries);
		intent.putExtra("values", genderValues);
		intent.putExtra("value", user.getPartnerGender() != null ? user.getPartnerGender() : "null");
		startActivityForResult(intent, RESULT_PARTNER_GENDER);
	}

	public void clickPartnerEmail(final View view) {
		Intent intent = new Intent(this, SettingsInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_partner);
		intent.putExtra("hint", R.string.settings_partner_email_title);
		intent.putExtra("value", user.getPartnerEmail());
		intent.putExtra("type", "email");
		startActivityForResult(intent, RESULT_PARTNER_EMAIL);
	}

	public void clickModeChecklist(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_mode_checklist_title);
		intent.putExtra("entries", checklistModeEntries);
		intent.putExtra("values", checklistModeValues);
		// The stored mode is passed as it is, so null means no current selection.
		intent.putExtra("value", user.getModeChecklist());
		startActivityForResult(intent, RESULT_MODE_CHECKLIST);
	}

	public void clickModeGuests(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_mode_guests_title);
		intent.putExtra("entries", guestsModeEntries);
		intent.putExtra("values", guestsModeValues);
		intent.putExtra("value", user.getModeGuests());
		startActivityForResult(intent, RESULT_MODE_GUESTS);
	}

	public void clickModeVendors(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_mode_vendors_title);
		intent.putExtra("entries", vendorsModeEntries);
		intent.putExtra("values", vendorsModeValues);
		intent.putExtra("value", user.getModeVendors());
		startActivityForResult(intent, RESULT_MODE_VENDORS);
	}

	public void clickModeSchedule(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_mode_schedule_title);
		intent.putExtra("entries", scheduleModeEntries);
		intent.putExtra("values", scheduleModeValues);
		intent.putExtra("value", user.getModeSchedule());
		startActivityForResult(intent, RESULT_MODE_SCHEDULE);
	}

	public void clickLanguage(final View view) {
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_language_title);
		intent.putExtra("entries", languageEntries);
		intent.putExtra("values", languageValues);
		// With no saved language the first language value is shown as selected, matching
		// refresh().
		intent.putExtra("value", user.getLanguage() != null ? user.getLanguage() : languageValues[0]);
		startActivityForResult(intent, RESULT_LANGUAGE);
	}

	public void clickSynchronize(final View view) {
		Helper.setAnalyticsEvent(this, "button", "synchronize", "settings");
		// Starts a foreground sync and records an analytics event for it first.
		Synchronize.synchronizeInForeground(this);
	}

	/**
	 * Common end of every link or unlink call. Code 2 stores the value under the named id: "1"
	 * when linking, null when unlinking. It saves without sync, redraws, and shows connected or
	 * disconnected based on the value. Code 3 shows settings_account_message_used; any other code
	 * shows the generic user error.
	 */
	private void connectAccount(final int resultCode, final String account, final String value) {
		switch (resultCode) {
			case 2:
				switch (account) {
					case "id_google":
						user.setIdGoogle(value);
						break;
					case "id_facebook":
						user.setIdFacebook(value);
						break;
					case "id_apple":
						user.setIdApple(value);
						break;
					default:
						break;
				}
				// The user is saved before refresh(), because refresh() reloads the user from
				// Settings and would otherwise show the old link state.
				db_user.updateWithoutSync(user);
				refresh();
				Alert.presentSuccess(value == null ? R.string.settings_account_message_disconnected : R.string.settings_account_message_connected);
				break;
			case 3:
				Alert.presentError(R.string.settings_account_message_used);
				break;
			default:
				Alert.presentError(R.string.authorization_dialog_error_user);
				break;
		}
	}

	public void clickGoogle(final View view) {
		// Unlinking asks for confirmation, then sends a new blank User to
		// Synchronize.connectGoogle, and connectAccount stores null for the Google id.
		if (user.connectedGoogle()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_confirmation)
					.setMessage(R.string.settings_account_message)
					.setNegativeButton(R.string.dialog_button_no, null)
					.setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
						Callback callback = (resultCode, result) -> connectAccount(resultCode, "id_google", null);
						Synchronize.connectGoogle(this, new User(this), callback);
					}).show();
		} else {
			// Linking first runs the Google sign-in; only a User result is passed to Synchronize,
			// and success stores "1" as the Google id.
			Callback callback = (resultCode, result) -> {
				if (!(result instanceof User)) {
					return;
				}
				Callback callback1 = (resultCode1, result1) -> connectAccount(resultCode1, "id_google", "1");
				Synchronize.connectGoogle(this, (User) result, callback1);
			};
			googleProvider.start(callback);
		}
	}

	public void clickApple(final View view) {
		// Returns when Apple is not linked, so this method only unlinks.
		if (!user.connectedApple()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_confirmation)
				.setMessage(R.string.settings_account_message)
				.setNegativeButton(R.string.dialog_button_no, null)
				.setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
					Callback callback = (resultCode, result) -> connectAccount(resultCode, "id_apple", null);
					Synchronize.connectApple(this, new User(this), callback);
				}).show();
	}

	public void clickFacebook(final View view) {
		// Same flow as Google: a confirmed unlink with a blank User, or a sign-in followed by a
		// server link that stores "1".
		if (user.connectedFacebook()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_confirmation)
					.setMessage(R.string.settings_account_message)
					.setNegativeButton(R.string.dialog_button_no, null)
					.setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
						Callback callback = (resultCode, result) -> connectAccount(resultCode, "id_facebook", null);
						Synchronize.connectFacebook(this, new User(this), callback);
					}).show();
		} else {
			Callback callback = (resultCode, result) -> {
				if (!(result instanceof User)) {
					return;
				}
				Callback callback1 = (resultCode1, result1) -> connectAccount(resultCode1, "id_facebook", "1");
				Synchronize.connectFacebook(this, (User) result, callback1);
			};
			facebookProvider.start(callback);
		}
	}

	public void clickUserEmail(final View view) {
		// The result is only stored when the user is not logged in; see RESULT_USER_EMAIL in
		// onActivityResult.
		Intent intent = new Intent(this, SettingsInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", R.string.settings_authorization);
		intent.putExtra("hint", R.string.settings_user_email_title);
		intent.putExtra("value", user.getEmail());
		intent.putExtra("type", "email");
		startActivityForResult(intent, RESULT_USER_EMAIL);
	}

	public void clickUserPassword(final View view) {
		// The password screen returns both EXTRA_VALUE and EXTRA_PASSWORD, which onActivityResult
		// sends to the server.
		Intent intent = new Intent(this, SettingsPasswordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, RESULT_USER_PASSWORD);
	}

	public void clickAuthorization(final View view) {
		// Starts the base class authorization flow in login mode.
		super.authorization("login");
	}

	public void clickDelete(final View view) {
		// Only logged-in accounts can be deleted, and only after confirmation.
		if (!user.isLogIn()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_confirmation)
				.setMessage(R.string.settings_delete_message)
				.setNegativeButton(R.string.dialog_button_no, null)
				.setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
					Helper.setAnalyticsEvent(this, "button", "account", "delete");
					Callback callback = (resultCode, result) -> {
						// On anything but code 2 the account stays and the generic error is shown.
						if (resultCode != 2) {
							Alert.presentError(R.string.authorization_dialog_error_user);
							return;
						}
						// Clears the current user and wedding ids before leaving, so nothing still
						// points at the deleted account.
						User.setCurrentId(this, null);
						Wedding.setCurrentId(this, null);

						Alert.newInstance(this).showSuccess(R.string.settings_delete_message_success);
						// Waits 10 * SECOND_IN_MILLIS, 10000 ms, so the success message stays
						// visible, then opens StartActivity in a new, cleared task.
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							Intent intent = new Intent(this, StartActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
						}, 10 * DateUtils.SECOND_IN_MILLIS);
					};
					// Sends the current user to the server delete call; all local changes happen
					// in the callback.
					Synchronize.delete(this, user, callback);
				}).show();
	}
}
