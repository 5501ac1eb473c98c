/*
 * Shows and edits the current wedding's settings as a preference screen. Wedding fields are copied
 * into SharedPreferences, and each edit is written back to the wedding database. onCreate seeds
 * the stored values before inflating the XML, sets a square photo icon and caches the categories
 * and action preferences. onResume adds or removes those cached items according to collaborator
 * access, ownership and premium status. onActivityCreated sets up the currency list and the budget
 * input, and onSharedPreferenceChanged copies each edited key onto the wedding and persists it.
 */
package app.milarix.android.settings;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Toast;

import app.milarix.android.R;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettingsWeddingFragment extends BasePreferenceFragment {

	/**
	 * These constants serve two roles: they are SharedPreferences keys, and they are also passed
	 * to findPreference to locate the matching preference in the inflated screen.
	 */
	private static final String KEY_WEDDING = "wedding_main";
	private static final String KEY_WEDDING_NAME = "wedding_name";
	private static final String KEY_WEDDING_PHOTO = "wedding_photo";

	/**
	 * Holds the ceremony date as it was just before the user changed it. It is written in
	 * onSharedPreferenceChanged before the new date is applied.
	 */
	public static final String KEY_CEREMONY_DATE_PREVIOUS = "ceremony_date_previous";

	private static final String KEY_CEREMONY = "wedding_ceremony";
	private static final String KEY_CEREMONY_DATE = "ceremony_date";
	private static final String KEY_CEREMONY_TIME = "ceremony_time";
	private static final String KEY_CEREMONY_ADDRESS = "ceremony_address";

	public static final String KEY_BUDGET_TOTAL = "budget_total";
	public static final String KEY_BUDGET_CURRENCY = "budget_currency";
	private static final String KEY_BUDGET = "wedding_budget";

	private static final String KEY_GUESTS = "wedding_guests";
	private static final String KEY_GUESTS_FORMAT = "guests_format";
	private static final String KEY_GUESTS_COUNT = "guests_count";

	private static final String KEY_OTHER = "wedding_other";
	private static final String KEY_OTHER_PREMIUM = "premium";
	private static final String KEY_OTHER_EXPORT = "export";
	public static final String KEY_OTHER_REFRESH = "refresh";
	private static final String KEY_OTHER_RESTORE = "wedding_restore";
	private static final String KEY_OTHER_LEAVE = "wedding_leave";
	private static final String KEY_OTHER_DELETE = "wedding_delete";

	private static final String KEY_SCREEN = "wedding_screen";

	public static final String KEY_RESTORE_FILL_DEFAULT = "restore_fill_default";
	public static final String KEY_RESTORE_CLEAR = "restore_clear";
	public static final String KEY_RESTORE_FILL = "restore_fill";

	private WeddingDatabase db_wedding;
	private Wedding wedding;
	/**
	 * Ceremony date parsed in onActivityCreated. Each date change uses it as the old date and then
	 * replaces it with the value returned by shiftDatesProcessing.
	 */
	private Date date;

	private PreferenceScreen weddingScreen;
	private PreferenceCategory weddingCategory;

	private PreferenceCategory ceremonyCategory;

	private PreferenceCategory budgetCategory;

	private PreferenceCategory guestsCategory;

	private PreferenceCategory otherCategory;
	private Preference premium;
	private Preference export;
	private Preference restore;
	private Preference leave;
	private Preference delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db_wedding = new WeddingDatabase(activity);
		wedding = Settings.getWedding(activity);

		// Set wedding data
		String name = TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName();
		// These values are written before addPreferencesFromResource so that the inflated
		// preferences read the wedding's current values rather than leftovers from an earlier
		// wedding. The name falls back to the default name when the locale name is empty.
		preferences.edit()
				.putString(KEY_WEDDING_NAME, name)
				.putString(KEY_CEREMONY_DATE, wedding.getDateAsString())
				.putString(KEY_CEREMONY_TIME, wedding.getTimeAsString())
				.putString(KEY_CEREMONY_ADDRESS, wedding.getAddress())
				.putString(KEY_BUDGET_TOTAL, wedding.getBudgetAsString())
				.putString(KEY_BUDGET_CURRENCY, wedding.getCurrency())
				.putString(KEY_GUESTS_FORMAT, wedding.getFormat())
				.putBoolean(KEY_GUESTS_COUNT, wedding.getCount())
				.apply();

		// Clear empty wedding data
		if (wedding.getBudget() == null)
			preferences.edit().remove(KEY_BUDGET_TOTAL).apply();

		// Inflation must come after the preference edits above and before any findPreference call,
		// because until then no preferences exist to find.
		addPreferencesFromResource(R.xml.settings_wedding);

		// Get wedding photo
		Preference weddingPreference = findPreference(KEY_WEDDING_PHOTO);
		Bitmap bitmap = Helper.getBitmapFromUri(wedding.generatePhotoUri(false), null);
		if (bitmap != null) {
			Bitmap scaledBitmap;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Center-crops the photo to a square whose side is the shorter dimension. For a
			// 400x300 image, x = 200 - 150 = 50, so a 300x300 square is taken from (50, 0). For
			// 300x400, the square is taken from (0, 50).
			if (width >= height)
				scaledBitmap = Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
			else
				scaledBitmap = Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width);
			if (scaledBitmap != null)
				weddingPreference.setIcon(new BitmapDrawable(getResources(), scaledBitmap));
		}

		// Get settings categories
		weddingScreen = (PreferenceScreen) findPreference(KEY_SCREEN);

		weddingCategory = (PreferenceCategory) findPreference(KEY_WEDDING);

		ceremonyCategory = (PreferenceCategory) findPreference(KEY_CEREMONY);

		budgetCategory = (PreferenceCategory) findPreference(KEY_BUDGET);

		guestsCategory = (PreferenceCategory) findPreference(KEY_GUESTS);

		otherCategory = (PreferenceCategory) findPreference(KEY_OTHER);
		// The action preferences are looked up inside the other category and kept as fields.
		// onResume can then add or remove them on every resume without finding them again.
		premium = otherCategory.findPreference(KEY_OTHER_PREMIUM);
		export = otherCategory.findPreference(KEY_OTHER_EXPORT);
		restore = otherCategory.findPreference(KEY_OTHER_RESTORE);
		leave = otherCategory.findPreference(KEY_OTHER_LEAVE);
		delete = otherCategory.findPreference(KEY_OTHER_DELETE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null collaborator means the screen is trimmed by access rights. In the else branch
		// the four data categories are added back, which restores any that were removed on an
		// earlier resume.
		Collaborator collaborator = Settings.getUser(activity).getCollaborator();
		if (collaborator != null) {
			// Set visibility of setting data for collaborator
			if (!collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
				weddingScreen.removePreference(weddingCategory);
				weddingScreen.removePreference(ceremonyCategory);
				weddingScreen.removePreference(budgetCategory);
				weddingScreen.removePreference(guestsCategory);
			}
			// Disable export if no access to checklist, budget, guests
			// and vendors
			if (!collaborator.hasAccessChecklist(Collaborator.ACCESS_READ) && !collaborator.hasAccessBudget(Collaborator.ACCESS_READ) && !collaborator.hasAccessGuests(Collaborator.ACCESS_READ) && !collaborator.hasAccessVendors(Collaborator.ACCESS_READ)) {
				otherCategory.removePreference(export);
			}
		} else {
			weddingScreen.addPreference(weddingCategory);
			weddingScreen.addPreference(ceremonyCategory);
			weddingScreen.addPreference(budgetCategory);
			weddingScreen.addPreference(guestsCategory);
		}

		// Change options depending on wedding
		if (wedding.isSaved()) {
			if (db_wedding.isOwner()) {
				otherCategory.addPreference(restore);
				otherCategory.removePreference(leave);
				otherCategory.addPreference(delete);
			} else {
				otherCategory.removePreference(restore);
				otherCategory.removePreference(delete);
				otherCategory.addPreference(leave);
			}
		} else {
			otherCategory.removePreference(restore);
			otherCategory.removePreference(leave);
			otherCategory.removePreference(delete);
		}

		// Change premium options
		if (wedding.isPremium()) {
			otherCategory.removePreference(premium);
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Parsed with FORMAT_DATE_MAIN from the same string that onCreate stored, so date matches
		// the seeded preference value.
		date = Helper.getDateFromString(Helper.FORMAT_DATE_MAIN, wedding.getDateAsString());

		// Set currency list for budget
		ListPreference currencyList = (ListPreference) findPreference(KEY_BUDGET_CURRENCY);
		EditTextPreference budget = (EditTextPreference) findPreference(KEY_BUDGET_TOTAL);
		// Filters keystrokes in the total budget field through DecimalDigitsInputFilter.
		budget.getEditText().setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
		Map<String, List<String>> systemCurrencies = Language.getSystemCurrencies();
		// Entries and values come from the same map, so the label at position i belongs to the
		// currency value at position i.
		currencyList.setEntries(Helper.getValue(systemCurrencies, "entries").toArray(new CharSequence[0]));
		currencyList.setEntryValues(Helper.getValue(systemCurrencies, "values").toArray(new CharSequence[0]));

		// Set currency by default
		String currencyCode = wedding.getCurrency();
		Currency currency = Language.getLocalCurrency();
		// The local currency is preselected only when the wedding has no currency of its own. A
		// stored currency is left as it is.
		if (currencyCode == null && currency != null) {
			currencyList.setValueIndex(Helper.getValue(systemCurrencies, "values").indexOf(currency.getCurrencyCode()));
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each handled key copies the new preference value onto the wedding and calls
	 * db_wedding.update. Keys not listed here pass straight to the superclass.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Set wedding data from preferences
		switch (key) {
			case KEY_WEDDING_NAME:
				String weddingName = preferences.getString(key, null);
				// Surrounding spaces are trimmed before saving, and a missing value stays null.
				// The same applies to the address below.
				weddingName = weddingName != null ? weddingName.trim() : null;
				wedding.setName(weddingName);
				db_wedding.update(wedding);
				break;
			case KEY_CEREMONY_ADDRESS:
				String address = preferences.getString(key, null);
				address = address != null ? address.trim() : null;
				wedding.setAddress(address);
				db_wedding.update(wedding);
				break;
			case KEY_CEREMONY_DATE:
				// Save previous date for shifting related dates
				preferences.edit().putString(KEY_CEREMONY_DATE_PREVIOUS, Helper.getStringFromDate(Helper.FORMAT_DATE_MAIN, date)).apply();
				// Update ceremony date
				wedding.setDate(preferences.getString(key, null), null);
				db_wedding.update(wedding);
				// Shift related dates
				date = TaskActivity.shiftDatesProcessing(activity, date);
				break;
			case KEY_CEREMONY_TIME:
				// A time is accepted only when a ceremony date exists, and it is passed as the
				// second argument of setDate. Without a date, the stored time is dropped and the
				// user is shown the date hint.
				if (wedding.getDate() != null) {
					wedding.setDate(null, preferences.getString(key, null));
					db_wedding.update(wedding);
				} else {
					// Remove wedding time if no ceremony date
					preferences.edit().remove(key).apply();
					Toast.makeText(activity, R.string.settings_ceremony_date_summary, Toast.LENGTH_LONG).show();
				}
				break;
			case KEY_BUDGET_TOTAL:
				// Unparsable text is turned into null by parseDouble's null default. In that case
				// the key is removed; otherwise the stored text is replaced with the wedding's own
				// string form of the number.
				wedding.setBudget(Helper.parseDouble(preferences.getString(key, null), null));
				db_wedding.update(wedding);
				// Clear total budget if wedding budget is null
				if (wedding.getBudget() == null) {
					preferences.edit().remove(key).apply();
				} else {
					// Update budget text as double
					preferences.edit().putString(key, wedding.getBudgetAsString()).apply();
				}
				break;
			case KEY_BUDGET_CURRENCY:
				wedding.setCurrency(preferences.getString(key, null));
				db_wedding.update(wedding);
				break;
			case KEY_GUESTS_FORMAT:
				// The fallbacks "default" and true apply only when the key has no stored value.
				wedding.setFormat(preferences.getString(key, "default"));
				db_wedding.update(wedding);
				break;
			case KEY_GUESTS_COUNT:
				wedding.setCount(preferences.getBoolean(key, true));
				db_wedding.update(wedding);
				break;
		}

		// The superclass is called only after the wedding has been updated and saved for the
		// changed key.
		super.onSharedPreferenceChanged(preferences, key);
	}
}
