/*
 * A one-field editor started for a result. onCreate reads the extras, sets the title and hint, and
 * picks the keyboard and filters by type. save trims the text, checks e-mails, and returns the
 * text with RESULT_OK before closing.
 */
package app.milarix.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Validator;

/**
 * Edits one text value for a settings screen. Extras: title and hint (string resources), value
 * and type ("name", "email" or "amount"); the saved text comes back in "extra_value".
 */
public class SettingsInputActivity extends BaseActivity {

    private EditText input;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_input);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // A missing title or hint extra falls back to the settings title.
        setTitle(intent.getIntExtra("title", R.string.activity_settings_title));

        TextInputLayout layout = findViewById(R.id.settings_input_layout);
        layout.setHint(getString(intent.getIntExtra("hint", R.string.activity_settings_title)));
        input = findViewById(R.id.settings_input_value);
        // "name" and any other type keep the layout's own input type.
        if ("email".equals(type)) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if ("amount".equals(type)) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Amounts get a decimal number keyboard, with DecimalDigitsInputFilter applied to the
            // typed text.
            input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
        }
        input.setText(intent.getStringExtra("value"));

        findViewById(R.id.toolbar_save).setOnClickListener(view -> save());
    }

    private void save() {
        // Leading and trailing spaces are dropped before the value is returned. Leaving by back
        // sets no result here, so the caller gets Android's default RESULT_CANCELED.
        String value = input.getText().toString().trim();
        // A wrong e-mail stays on the screen with its error.
        if ("email".equals(type) && !Validator.isValidEmail(input)) return;
        setResult(RESULT_OK, new Intent().putExtra(Helper.EXTRA_VALUE, value));
        finish();
    }
}
