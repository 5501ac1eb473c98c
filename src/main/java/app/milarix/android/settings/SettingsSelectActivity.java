/*
 * A single-choice list started for a result: the entries are shown, the current value's row is
 * checked, and a tap returns that row's value with RESULT_OK and closes.
 */
package app.milarix.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;

import java.util.Arrays;

/**
 * Picks one of the given values for a settings screen. Extras: title (string resource), entries,
 * values and the current value; the picked value comes back in "extra_value".
 */
public class SettingsSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_select);

        Intent intent = getIntent();
        setTitle(intent.getIntExtra("title", R.string.activity_settings_title));
        String[] entries = intent.getStringArrayExtra("entries");
        String[] values = intent.getStringArrayExtra("values");

        ListView list = findViewById(R.id.settings_select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, entries));
        // entries and values are parallel arrays: a row's position indexes both, so values must be
        // at least as long as entries. A current value not among values gives -1 and leaves every
        // row unchecked.
        int checked = Arrays.asList(values).indexOf(intent.getStringExtra("value"));
        if (checked != -1) list.setItemChecked(checked, true);

        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Helper.EXTRA_VALUE, values[position]));
            finish();
        });
    }
}
