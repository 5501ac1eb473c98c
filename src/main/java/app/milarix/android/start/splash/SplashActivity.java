/*
 * Decides the first screen: it bumps the launch counter, records the clock baseline, then starts
 * Home or Start depending on whether Settings holds a saved current wedding, and closes itself.
 */
package app.milarix.android.start.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.milarix.android.helpers.Helper;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;

/**
 * The launcher: counts the launch and stores the clock baseline, then opens Home for the saved
 * current wedding or the start screen, handing on every extra it was started with.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The count starts from 0 when unset, so the first launch stores 1; apply writes in the
        // background.
        preferences.edit().putLong(Helper.KEY_LAUNCH_COUNT, preferences.getLong(Helper.KEY_LAUNCH_COUNT, 0) + 1).apply();
        // The baseline TimeChangedReceiver measures a clock jump from.
        Helper.setBootTimeDifference(this);

        Class<?> next = Settings.getWedding(this).isSaved() ? HomeActivity.class : StartActivity.class;
        Intent intent = new Intent(this, next);
        Bundle extras = getIntent().getExtras();
        // Forwarding the extras lets a caller's data reach Home or Start unchanged.
        if (extras != null) intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finish removes the splash, so back from the next screen does not return here.
        finish();
    }
}
