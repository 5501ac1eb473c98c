// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.analytics;

public class GuestsAnalyticsActivity extends app.milarix.android.base.BaseNavigationActivity {}
