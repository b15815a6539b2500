package com.renrira.revwatch;

import app.prefs.SettingsStore;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Thin launcher activity. Redirects to [DashboardActivity] or [SetupActivity]. */
public final class MainActivity extends AppCompatActivity {

    /**
     * Check if first run setup is done; if it is, go to the Dashboard.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SettingsStore.INSTANCE.loadDashboardConfig(this).setupComplete) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }
        final Intent intent = getIntent();
        // Only non-home launches ask for the intro; a home intent opens the dashboard without it.
        final boolean isHomeIntent = intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
        Intent dashboard = new Intent(this, DashboardActivity.class);
        if (!isHomeIntent) {
            dashboard.putExtra("show_intro", true);
        }
        // CLEAR_TOP with SINGLE_TOP reuses a running dashboard and delivers this intent to its
        // onNewIntent instead of recreating it.
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dashboard);
        finish();
    }
}
