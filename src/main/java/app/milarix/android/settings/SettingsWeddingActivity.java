/*
 * Shows and edits the settings of the current wedding. refresh() reloads the wedding from
 * Settings.getWedding and rebuilds every summary text, plus which blocks are visible based on
 * premium status, ownership and collaborator access. Name, budget, currency and guest format are
 * edited in SettingsInputActivity or SettingsSelectActivity; each sub-activity returns an
 * EXTRA_VALUE that onActivityResult writes onto the wedding and persists through
 * WeddingDatabase.update. Date and time are edited in place with picker dialogs, and the cover
 * image comes from the camera or gallery after a permission request. onCreate must fill the
 * currency and format arrays before its first refresh(), because refresh() indexes into them.
 */
package app.milarix.android.settings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.Permission;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsWeddingActivity extends BaseNavigationActivity
{
	/**
	 * Preference key under which the ceremony date string from before the latest date change is
	 * kept in the default SharedPreferences.
	 */
	public static final String KEY_CEREMONY_DATE_PREVIOUS = "ceremony_date_previous";
	public static final String KEY_OTHER_REFRESH = "refresh";

	public static final String SHOW_PREMIUM_MESSAGE = "show_premium_message";

	/**
	 * Request codes for the input and select sub-activities; onActivityResult switches on them to
	 * decide which wedding field the returned value updates.
	 */
	private static final int RESULT_NAME = 0;
	private static final int RESULT_CURRENCY = 1;
	private static final int RESULT_BUDGET = 2;
	private static final int RESULT_FORMAT = 3;

	private WeddingDatabase db_wedding;

	private Wedding wedding;

	private LinearLayout sectionsBlock, exportBlock, deleteBlock, collaboratorBlock, premiumBlock;

	private ImageView weddingImage;
	private TextView nameWeddingSummary, dateCeremonySummary, timeCeremonySummary, totalBudgetSummary, currencyBudgetSummary, formatGuestsSummary;

	/**
	 * Parallel arrays in which entries[i] is the label shown for values[i]; lookups find an index
	 * in the values array and display the entry at that same index.
	 */
	private String[] formatEntries;
	private String[] formatValues;
	private String[] currencyEntries;
	private String[] currencyValues;

	/**
	 * The dialogs are held in fields so a second tap while one is showing returns early, and so
	 * button listeners can reach the dialog's picker.
	 */
	private DatePickerDialog dateDialog;
	private TimePickerDialog timeDialog;
	/**
	 * True while the time dialog is shown, reset by cancel or by the clear button; the deferred
	 * time callback reads it and does nothing when false.
	 */
	private boolean set;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// An image captured by the camera or picked from the gallery
		if (requestCode == Helper.RESULT_CAMERA || requestCode == Helper.RESULT_GALLERY)
		{
			// Camera intents given an output Uri may return no data, so tempUri can be null here;
			// it is passed on to FileUtils.copyFile as it is, and the file at the wedding's image
			// path is then resized and the record updated.
			Uri tempUri = (data != null ? data.getData() : null);
			File file = FileUtils.getFile(this, wedding);

			FileUtils.copyFile(this, tempUri, file);
			ImageUtils.resizeImage(file);

			db_wedding.update(wedding);
		}

		// Text results apply only on RESULT_OK with a non-null value; each case sets exactly one
		// field and persists the wedding straight away.
		if (resultCode == RESULT_OK && data != null)
		{
			String value = data.getStringExtra(Helper.EXTRA_VALUE);

			if (value != null)
			{
				switch (requestCode)
				{
					case RESULT_NAME:
						wedding.setName(value);
						db_wedding.update(wedding);
						break;

					case RESULT_CURRENCY:
						wedding.setCurrency(value);
						db_wedding.update(wedding);
						break;

					case RESULT_BUDGET:
						// The budget arrives as text from the amount input and is parsed to a
						// Double before it is stored.
						wedding.setBudget(Helper.parseDouble(value, null));
						db_wedding.update(wedding);
						break;

					case RESULT_FORMAT:
						wedding.setFormat(value);
						db_wedding.update(wedding);
						break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_wedding);

		// The database must exist before refresh(), which asks it whether the user is the owner.
		db_wedding = new WeddingDatabase(this);

		sectionsBlock = findViewById(R.id.settings_sections);
		exportBlock = findViewById(R.id.settings_export);
		deleteBlock = findViewById(R.id.settings_delete);
		collaboratorBlock = findViewById(R.id.settings_collaborator);
		premiumBlock = findViewById(R.id.settings_premium);

		weddingImage = findViewById(R.id.settings_wedding_image);

		nameWeddingSummary = findViewById(R.id.settings_wedding_name_summary);

		dateCeremonySummary = findViewById(R.id.settings_ceremony_date_summary);
		timeCeremonySummary = findViewById(R.id.settings_ceremony_time_summary);

		totalBudgetSummary = findViewById(R.id.settings_budget_total_summary);
		currencyBudgetSummary = findViewById(R.id.settings_budget_currency_summary);

		formatGuestsSummary = findViewById(R.id.settings_guests_format_summary);

		// The system currency map supplies an "entries" list and a "values" list; both are kept as
		// arrays for refresh() and clickBudgetCurrency.
		Map<String, List<String>> currencies = Language.getSystemCurrencies();

		List<String> currencyEntries = Helper.getValue(currencies, "entries");
		List<String> currencyValues = Helper.getValue(currencies, "values");

		this.currencyEntries = currencyEntries.toArray(new String[0]);
		this.currencyValues = currencyValues.toArray(new String[0]);

		formatEntries = getResources().getStringArray(R.array.settings_guests_format_entries);
		formatValues = getResources().getStringArray(R.array.settings_guests_format_values);

		// Runs only after both pairs of arrays are filled, since refresh() indexes them.
		refresh();

		// The screen title is element 1 of the settings list entries.
		setTitle(getResources().getStringArray(R.array.settings_list_entries)[1]);

		shiftDateInItems();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Sets up the navigation bar on first start; later refreshes repeat this only once the
		// activity is started.
		configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Codes 0 and 2 are the ones clickWeddingImage passes to Permission.requestPermission, so
		// a grant resumes the picker the user chose; a denial or an empty result array shows the
		// deny toast instead.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			switch (requestCode)
			{
				case 0:
					showCameraPicker();
					break;

				case 2:
					showGalleryPicker();
					break;
			}
		}
		else
		{
			Helper.showToast(this, R.string.app_permission_deny, Toast.LENGTH_LONG);
		}
	}

	private void showCameraPicker()
	{
		// The camera writes to the same per-wedding location that onActivityResult resizes and
		// refresh() loads the cover from.
		Uri uri = FileUtils.getUri(this, wedding);

		Intent imageCaptureIntent = Helper.getIntentImageCapture(this, uri);
		startActivityForResult(imageCaptureIntent, Helper.RESULT_CAMERA);
	}

	private void showGalleryPicker()
	{
		// When no activity can handle the pick intent, the user gets an error toast and the
		// exception is logged rather than crashing.
		try
		{
			Intent pickImageIntent = Helper.getIntentPickImage(this);
			startActivityForResult(pickImageIntent, Helper.RESULT_GALLERY);
		}
		catch (ActivityNotFoundException exception)
		{
			Helper.showToast(this, R.string.dialog_title_error, Toast.LENGTH_SHORT);
			Helper.logException(exception);
		}
	}

	/** Refreshes interface*/
	@Override
	public void refresh()
	{
		super.refresh();

		if (isFinishing()) return;

		// The wedding is reloaded first, so every summary below reflects what is currently stored.
		refreshData();

		String weddingName = wedding.getLocaleName();
		Date weddingDate = wedding.getDate();

		Double weddingBudget = wedding.getBudget();
		String weddingCurrency = wedding.getCurrency();

		String weddingFormat = wedding.getFormat();
		// formatIndex is null when no format is stored and -1 when the stored value is not in
		// formatValues; both cases show the default format text.
		Integer formatIndex = (weddingFormat != null ? Arrays.asList(formatValues).indexOf(weddingFormat) : null);

		List<String> currencies = Arrays.asList(currencyValues);
		Currency currency = Language.getLocalCurrency();

		// The stored currency wins; if it is null or not in the list, the device's local currency
		// code is tried. For example, a stored code missing from currencyValues with local "EUR"
		// present gives EUR's index, and if neither matches the index stays -1 and the placeholder
		// text is shown.
		int currencyIndex = (weddingCurrency != null ? currencies.indexOf(weddingCurrency) : -1);
		if (currency != null && currencyIndex == -1) currencyIndex = currencies.indexOf(currency.getCurrencyCode());

		// Falls back to the default cover drawable whenever no bitmap can be loaded from the
		// wedding's image Uri.
		Bitmap image = ImageUtils.getBitmap(FileUtils.getUri(this, wedding), 6);

		if (image != null)
			weddingImage.setImageBitmap(image);
		else
			weddingImage.setImageResource(R.drawable.ic_cover_wedding);

		nameWeddingSummary.setText(TextUtils.isEmpty(weddingName) ? wedding.getDefaultName() : weddingName);

		dateCeremonySummary.setText(weddingDate != null ? Helper.getDateAsLocale(this, weddingDate) : getResources().getString(R.string.settings_ceremony_date_summary));
		// A null or non-positive budget shows the placeholder text instead of an amount.
		totalBudgetSummary.setText(weddingBudget != null && weddingBudget > 0.0 ? wedding.getBudgetAsLocale() : getResources().getString(R.string.settings_budget_total_summary));

		currencyBudgetSummary.setText(currencyIndex != -1 ? currencyEntries[currencyIndex] : getResources().getString(R.string.settings_budget_currency_summary));
		formatGuestsSummary.setText(formatIndex != null && formatIndex != -1 ? formatEntries[formatIndex] : getResources().getString(R.string.settings_guests_format_default));

		String timeSummary = getResources().getString(R.string.settings_ceremony_time_summary);

		if (weddingDate != null)
		{
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTime(weddingDate);

			// a non-zero seconds field marks that the time has been set
			if (cal.get(Calendar.SECOND) != 0) timeSummary = Helper.getTimeAsLocale(this, weddingDate);
		}

		timeCeremonySummary.setText(timeSummary);

		premiumBlock.setVisibility(wedding.isPremium() ? View.GONE : View.VISIBLE);

		// A saved wedding shows delete to its owner and the collaborator block to everyone else;
		// an unsaved wedding shows neither.
		boolean showDelete = wedding.isSaved() && db_wedding.isOwner();
		deleteBlock.setVisibility(showDelete ? View.VISIBLE : View.GONE);

		boolean showRemove = wedding.isSaved() && !db_wedding.isOwner();
		collaboratorBlock.setVisibility(showRemove ? View.VISIBLE : View.GONE);

		Collaborator collaborator = Settings.getUser(this).getCollaborator();

		// A user with no collaborator record sees everything; a collaborator needs write access to
		// settings for the sections block and read access to at least one of checklist, budget,
		// guests, vendors or schedule for export.
		boolean showSections = (collaborator == null || collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE));
		sectionsBlock.setVisibility(showSections ? View.VISIBLE : View.GONE);

		boolean showExport = (collaborator == null || collaborator.hasAccessChecklist(Collaborator.ACCESS_READ) || collaborator.hasAccessBudget(Collaborator.ACCESS_READ) || collaborator.hasAccessGuests(Collaborator.ACCESS_READ) || collaborator.hasAccessVendors(Collaborator.ACCESS_READ) || collaborator.hasAccessSchedule(Collaborator.ACCESS_READ));
		exportBlock.setVisibility(showExport ? View.VISIBLE : View.GONE);

		// Skipped before the activity has started, because onPostCreate configures the bar on
		// first launch.
		if (isStarted())
		{
			// receive the activity name
			configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
		}
	}

	private void refreshData()
	{
		wedding = Settings.getWedding(this);
	}

	/** Sub-section WEDDING selected by user*/
	public void clickWeddingImage(View view)
	{
		// Option 0 is the camera and option 1 the gallery, in the order of the image_add_options
		// array. When permission is already granted, the picker opens at once; otherwise
		// onRequestPermissionsResult opens it later using the same request code.
		DialogInterface.OnClickListener listener = (dialog, which) -> {

			boolean granted = false;

			switch (which)
			{
				case 0: // make photo
					granted = Permission.requestPermission(this, Permission.PERMISSIONS_CAMERA, 0);
					if (granted) showCameraPicker();
					break;

				case 1: // add photo

					String[] permissions = Permission.PERMISSIONS_STORAGE;
					// On Android 13 and later the image media permission set replaces the storage
					// permissions.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions = Permission.PERMISSIONS_IMAGES;

					granted = Permission.requestPermission(this, permissions, 2);
					if (granted) showGalleryPicker();
					break;
			}

			dialog.dismiss();
		};

		new AlertDialog.Builder(this)
				.setItems(R.array.image_add_options, listener)
				.show();
	}

	/** Sub-section WEDDING_NAME selected by user*/
	public void clickWeddingName(View view)
	{
		Intent intent = new Intent(this, SettingsInputActivity.class);
		// Title and hint are passed as string resource ids, and the result comes back as
		// EXTRA_VALUE under RESULT_NAME.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("title", R.string.settings_wedding);
		intent.putExtra("hint", R.string.settings_wedding_name_title);
		// An empty localized name falls back to the default name, matching what the summary shows.
		intent.putExtra("value", TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName());
		intent.putExtra("type", "name");

		startActivityForResult(intent, RESULT_NAME);
	}

	/** Sub-section CEREMONY_DATE selected by user*/
	public void clickCeremonyDate(View view)
	{
		if (dateDialog != null && dateDialog.isShowing()) return;

		final Calendar cal = Calendar.getInstance(Locale.getDefault());
		// The picker starts at the stored date, or at today when none is set.
		if (wedding.getDate() != null) cal.setTime(wedding.getDate());

		// Built with no OnDateSetListener; the positive button reads the picker itself.
		dateDialog = new DatePickerDialog(this, R.style.AppTheme_DatePickerDialog, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)); // do NOT set OnDateSetListener, because it submit by click positive button manually

		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_set), (dialog, which) -> {

			DatePicker datePickerWedding = dateDialog.getDatePicker();

			cal.set(Calendar.YEAR, datePickerWedding.getYear());
			cal.set(Calendar.MONTH, datePickerWedding.getMonth());
			cal.set(Calendar.DAY_OF_MONTH, datePickerWedding.getDayOfMonth());

			// The old date is captured before setDate so it can be saved to preferences and passed
			// to shiftDateInItems.
			Date dateBefore = wedding.getDate();
			String dateBeforeString = wedding.getDateAsString();

			// The current time string is passed back unchanged, so changing the day keeps any time
			// already set.
			wedding.setDate(Helper.getStringFromDate(cal.getTime(), Helper.FORMAT_DATE_MAIN), wedding.getTimeAsString());
			db_wedding.update(wedding);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			preferences.edit().putString(KEY_CEREMONY_DATE_PREVIOUS, dateBeforeString).apply();

			shiftDateInItems(dateBefore);

			refresh();
		});

		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), (dialog, which) -> dateDialog.dismiss());

		dateDialog.show();

		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
		dateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
	}

	/** Sub-section CEREMONY_TIME selected by user*/
	public void clickCeremonyTime(View view)
	{
		if (timeDialog != null && timeDialog.isShowing()) return;

		final Calendar cal = Calendar.getInstance(Locale.getDefault());
		// The picker starts at the stored time, or at the current time when no date is stored.
		if (wedding.getDate() != null) cal.setTime(wedding.getDate());

		// the time is applied only while the dialog is shown and was not cancelled or cleared
		TimePickerDialog.OnTimeSetListener onTimeSetListener = (view1, hourOfDay, minute) -> {

			// The update is posted to the main looper, so set is read only after the dialog's
			// current click handling has finished.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> {

				if (!set) return;

				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);

				// A time is saved only onto an existing date; without a date the user is shown the
				// date prompt text instead.
				if (wedding.getDate() != null)
				{
					wedding.setDate(wedding.getDateAsString(), Helper.getStringFromDate(cal.getTime(), Helper.FORMAT_TIME_MAIN));
					db_wedding.update(wedding);
				}
				else Helper.showToast(this, R.string.settings_ceremony_date_summary, Toast.LENGTH_LONG);

				refresh();
			});
		};

		timeDialog = new TimePickerDialog(this, R.style.AppTheme_TimePickerDialog, onTimeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), Helper.is24HourFormat(this));

		timeDialog.setOnShowListener(dialog -> set = true);

		timeDialog.setOnCancelListener(dialog -> set = false);

		// Using the dialog itself as the positive listener lets TimePickerDialog's own click
		// handling deliver onTimeSet with the picked values.
		timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_set), timeDialog);
		// Clear stores a null time string on the existing date and resets set, so a pending time
		// callback will not reapply a time.
		timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_clear), (dialog, which) -> {

			if (wedding.getDate() != null)
			{
				wedding.setDate(wedding.getDateAsString(), null);
				db_wedding.update(wedding);

				refresh();
			}

			set = false;

			timeDialog.dismiss();
		});

		timeDialog.show();

		timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
		timeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
	}

	/** Sub-section BUDGET_TOTAL selected by user*/
	public void clickBudgetTotal(View view)
	{
		Intent intent = new Intent(this, SettingsInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("title", R.string.settings_budget);
		intent.putExtra("hint", R.string.settings_budget_total_title);
		intent.putExtra("value", wedding.getBudgetAsString());
		// The "amount" type tells the input screen this is a number; onActivityResult parses the
		// returned value under RESULT_BUDGET.
		intent.putExtra("type", "amount");

		startActivityForResult(intent, RESULT_BUDGET);
	}

	public void clickBudgetCurrency(View view)
	{
		List<String> currencies = Arrays.asList(currencyValues);

		String weddingCurrency = wedding.getCurrency();
		Currency currency = Language.getLocalCurrency();

		// Uses the same lookup as refresh(), so the preselected currency matches the summary; when
		// nothing matches, null is sent and nothing is preselected.
		int currencyIndex = (weddingCurrency != null ? currencies.indexOf(weddingCurrency) : -1);
		if (currency != null && currencyIndex == -1) currencyIndex = currencies.indexOf(currency.getCurrencyCode());

		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("title", R.string.settings_budget_currency_title);

		intent.putExtra("entries", currencyEntries);
		intent.putExtra("values", currencyValues);
		intent.putExtra("value", (currencyIndex != -1 ? currencies.get(currencyIndex) : null));

		startActivityForResult(intent, RESULT_CURRENCY);
	}

	public void clickGuestsFormat(View view)
	{
		Intent intent = new Intent(this, SettingsSelectActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("title", R.string.settings_guests_format_title);

		intent.putExtra("entries", formatEntries);
		intent.putExtra("values", formatValues);
		// The stored format is sent as the preselected value and may be null.
		intent.putExtra("value", wedding.getFormat());

		startActivityForResult(intent, RESULT_FORMAT);
	}

	public void clickPremium(View view)
	{
		// The analytics event is logged before handing off to the base class premium flow.
		Helper.setAnalyticsEvent(this, "button", "premium", "settings");

		super.premiumGeneral();
	}

	public void clickExport(View view)
	{
		super.export();
	}

	public void clickDeleteWedding(View view)
	{
		// Moving to the nearest remaining wedding is handed to delete as a callback instead of
		// being called directly here.
		Runnable runnable = () -> {
			db_wedding.goToNearest();
		};

		db_wedding.delete(wedding, runnable);
	}
}
