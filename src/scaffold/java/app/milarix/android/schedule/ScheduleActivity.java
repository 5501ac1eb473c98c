// SCAFFOLD shell: replaced by P7
package app.milarix.android.schedule;

public class ScheduleActivity extends app.milarix.android.base.BaseActivity {}
