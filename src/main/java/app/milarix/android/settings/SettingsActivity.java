/*
 * Shows the settings list and starts the chosen page. open maps list positions to the page
 * activities and passes on the ACTIVITY_NAME extra. The same method serves list clicks and the
 * position extra, so both routes open pages the same way.
 */
package app.milarix.android.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;

/**
 * The settings list (profile, wedding). With the extra "position" it opens that page at once:
 * 0 the profile, 1 the wedding; "activity_name" is handed on for the navigation bar.
 */
public class SettingsActivity extends BaseNavigationActivity {

    public static final String POSITION = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.activity_settings_title);

        ListView list = findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.settings_list_item, getResources().getStringArray(R.array.settings_list_entries)));
        list.setOnItemClickListener((parent, view, position, id) -> open(position));

        // A given position replaces the list by its page.
        if (getIntent().hasExtra(POSITION) && open(getIntent().getIntExtra(POSITION, 0))) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run in onPostCreate, after onCreate has set up the layout.
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    private boolean open(int position) {
        Class<?> page = position == 0 ? SettingsProfileActivity.class : position == 1 ? SettingsWeddingActivity.class : null;
        if (page == null) return false;
        Intent intent = new Intent(this, page);
        intent.putExtra(ACTIVITY_NAME, getIntent().getStringExtra(ACTIVITY_NAME));
        startActivity(intent);
        return true;
    }
}
