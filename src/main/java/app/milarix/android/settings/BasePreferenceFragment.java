/*
 * Shared base for preference pages: it keeps the default SharedPreferences and the host activity
 * for subclasses, and while the page is visible it listens for preference changes so list and text
 * preferences show their new value as the summary.
 */
package app.milarix.android.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.milarix.android.base.BaseActivity;

/**
 * Base of the preference pages hosted by SettingsFragmentsActivity: the default preferences and
 * the host activity, and a change listener registered while the page is shown.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected SharedPreferences preferences;
    protected BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are ready for any code that runs
        // during or after it.
        activity = (BaseActivity) getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause pair up, so the listener works only
        // while the page is in front and is not left registered after it.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Shows the new value of a list or text preference as its summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for a key not on this page; null fails both instanceof checks
        // and nothing changes.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }
}
