// SCAFFOLD shell: replaced by P9
package app.milarix.android.helpers.pickers.guests;

public class GuestsPickerActivity extends app.milarix.android.base.BaseActivity {}
