/*
 * A two-field form started for a result: save checks the new password and shows an error on its
 * field when it fails, and otherwise returns both passwords with RESULT_OK and closes.
 */
package app.milarix.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Validator;

/**
 * Asks for the current and a new password; they come back in "extra_password" and "extra_value".
 */
public class SettingsPasswordActivity extends BaseActivity {

    private EditText current;
    private EditText value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_password);
        setTitle(R.string.settings_user_password_title);

        current = findViewById(R.id.settings_password_current);
        value = findViewById(R.id.settings_password_value);
        findViewById(R.id.toolbar_save).setOnClickListener(view -> save());
    }

    private void save() {
        // The new password is trimmed before the check and returned trimmed.
        String password = value.getText().toString().trim();
        if (!Validator.isValidPassword(password, true)) {
            value.setError(getString(R.string.validator_password));
            return;
        }
        Intent data = new Intent();
        data.putExtra(Helper.EXTRA_VALUE, password);
        // The current password is returned exactly as typed, without trimming or any check here.
        data.putExtra(Helper.EXTRA_PASSWORD, current.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
