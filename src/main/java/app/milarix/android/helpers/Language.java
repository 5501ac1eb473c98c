/*
 * Works out the app language and applies it to a context's resources, and lists currencies for
 * settings. setLocale(Context) is the entry point: getLocale picks the language from the stored
 * user, the device language or the fallback, and setLocale(Context, Locale) writes it into the
 * resource configuration. Callers must keep the context it returns, because on API 24 and later
 * only that context carries the locale. The currency part reads the stored currency code and falls
 * back to the currency of the default locale.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import app.milarix.android.R;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Resolves the app language and currency. The JDK's Locale is written fully qualified here.
 */
public final class Language {

    private static final String LANGUAGE_DEFAULT = "en";

    public static final List<String> FORMAT_SURNAME = Collections.singletonList("zh");

    /**
     * Any value other than CURRENCIES_WITH_NAME gives bare currency codes.
     */
    public static final int CURRENCIES_WITHOUT_NAME = 0;

    private static final int CURRENCIES_WITH_NAME = 1;

    private Language() {}

    /**
     * Language of the device, unaffected by what the app applied to its own resources.
     */
    @SuppressWarnings("deprecation")
    public static String getSystemLanguage() {
        Configuration config = Resources.getSystem().getConfiguration();
        // API 24 added a locale list, whose first entry is the primary language; older versions
        // expose only the deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0).getLanguage();
        }
        return config.locale.getLanguage();
    }

    /**
     * Language applied to this context's resources, which can differ from the system language
     * after setLocale.
     */
    @SuppressWarnings("deprecation")
    public static String getCurrentLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0).getLanguage();
        }
        return config.locale.getLanguage();
    }

    /**
     * Order: the user's saved language, else the system language if it is among the listed
     * options, else "en". As a side effect, this also replaces the JVM default locale.
     */
    static java.util.Locale getLocale(Context context) {
        User user = Settings.getUser(context);
        if (user == null) {
            // One reload attempt when no user is cached. The user can still be null afterwards.
            Settings.refreshUser(context);
            user = Settings.getUser(context);
        }
        String lang = user != null ? user.getLanguage() : null;
        if (TextUtils.isEmpty(lang)) {
            lang = getSystemLanguage();
            // Stays empty when there are no resources, so the system language is then checked
            // against an empty list.
            List<String> values = new ArrayList<>();
            Resources resources = context.getResources();
            if (resources != null) {
                // Arrays.asList is fixed-size, so it is copied into a LinkedList before its first
                // element is removed.
                values = new LinkedList<>(Arrays.asList(resources.getStringArray(R.array.settings_language_values)));
                // The first option is dropped before matching against the system language.
                values.remove(0);
            }
            if (!Helper.checkValues(values, lang)) {
                lang = LANGUAGE_DEFAULT;
            }
        }
        // The country is kept from the previous default. For example, lang "de" with default en_US
        // yields de_US.
        java.util.Locale locale = new java.util.Locale(lang, java.util.Locale.getDefault().getCountry());
        java.util.Locale.setDefault(locale);
        return locale;
    }

    @SuppressWarnings({"deprecation", "UnusedReturnValue"})
    static Context setLocale(Context context, java.util.Locale locale) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            // Font scale is forced to 1.0, so the system font-size setting is ignored.
            config.fontScale = 1.00f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                // Also replaces the process-wide default locale list, next to the default Locale
                // already replaced in getLocale.
                LocaleList.setDefault(localeList);
                config.setLocale(locale);
                config.setLocales(localeList);
                // From API 24 the new locale lives only in the returned context, so callers must
                // use it. Older versions update the given resources and return the same context.
                context = context.createConfigurationContext(config);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            } else {
                config.locale = locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        return context;
    }

    public static Context setLocale(Context context) {
        // getLocale runs first, so the JVM default locale is already replaced before the resources
        // are updated.
        return setLocale(context, Language.getLocale(context));
    }

    /**
     * Collects each distinct currency of the available locales. Each entry starts with its
     * three-letter code, so after separate sorting, entries and values still line up by index.
     */
    public static Map<String, List<String>> getSystemCurrencies(int showName) {
        // entries holds the shown labels, values the bare codes.
        List<String> entries = new ArrayList<>();
        List<String> values = new ArrayList<>();
        Currency currency;
        String currencyCode;
        for (java.util.Locale loc : java.util.Locale.getAvailableLocales()) {
            try {
                // Locales without a usable country throw or yield no currency and are skipped.
                currency = Currency.getInstance(loc);
                if (currency != null) {
                    currencyCode = currency.getCurrencyCode();
                    // Many locales share one currency, so codes are deduplicated with a linear
                    // search over values.
                    if (values.indexOf(currencyCode) == - 1) {
                        // Currency display names need KitKat. Below it, only the code is listed.
                        entries.add(showName == CURRENCIES_WITH_NAME && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? currencyCode + " (" + currency.getDisplayName() + ")" : currencyCode);
                        values.add(currencyCode);
                    }
                }
            } catch (Exception ignored) {}
        }
        Collections.sort(entries);
        Collections.sort(values);
        // Callers read the two lists under the keys "entries" and "values"; each call builds a new
        // map.
        Map<String, List<String>> data = new HashMap<>();
        data.put("entries", entries);
        data.put("values", values);
        return data;
    }

    public static Map<String, List<String>> getSystemCurrencies() {
        return getSystemCurrencies(CURRENCIES_WITH_NAME);
    }

    public static Currency getLocalCurrency() {
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale whose country has
            // no currency or that has no country at all.
            return Currency.getInstance(java.util.Locale.getDefault());
        } catch (NullPointerException | IllegalArgumentException ignored) {
            // Falls back to US dollars when the default locale has no country currency.
            return Currency.getInstance(new java.util.Locale("en", "US"));
        }
    }

    public static String getCurrencySymbol(Context context) {
        String value = Settings.getWedding(context).getCurrency();
        Currency currency = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                currency = Currency.getInstance(value);
            }
        } catch (IllegalArgumentException iae) {
            Helper.logException(iae);
            Log.e("IllegalArgument", "Language -> getCurrencySymbol: " + iae.getMessage());
        }
        // An empty or unknown stored code falls back to the local currency.
        currency = currency != null ? currency : getLocalCurrency();
        // getSymbol is rendered for the default display locale, so the same currency can show as a
        // sign or as its code depending on that locale.
        return currency.getSymbol();
    }
}
