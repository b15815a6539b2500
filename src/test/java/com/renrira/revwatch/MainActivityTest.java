/*
 * Checks where MainActivity sends each start and that it finishes itself every time, with the
 * launcher and HOME intents built the way the system delivers them. On a fresh install it opens
 * SetupActivity. Once setup is stored as complete, it opens DashboardActivity with a brand intro
 * that is then played through on the main looper. Every test first drops SettingsStore's cached
 * preferences so that the previous test's values are not reused.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.prefs.SettingsStore;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: MainActivity as the launcher and HOME start it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshInstall() {
        // SettingsStore caches its preferences for the whole process, which outlives each test's
        // application. Nulling the cache makes it reload from this test's fresh application.
        SettingsStore.cachedPreferences = null;
    }

    static Intent launch(String category) {
        // The intent is explicit, naming MainActivity directly, so the category is the only thing
        // that differs between a launcher start and a HOME start.
        return new Intent(Intent.ACTION_MAIN).addCategory(category)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** Starts MainActivity and returns the intent of the activity it opened. */
    static Intent start(String category) {
        // setup() runs create, start and resume. MainActivity has to finish by then, because it
        // only routes to another activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(category)).setup().get();
        assertTrue(main.isFinishing());
        // This is the next intent MainActivity passed to startActivity. It is null if MainActivity
        // started nothing, and callers then fail when they read its component.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheSetupWizard() {
        Intent next = start(Intent.CATEGORY_LAUNCHER);
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        assertTrue(setup.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void setupCompleteOpensTheDashboardWithTheBrandIntro() {
        // commit() writes synchronously, so MainActivity reads both keys when it starts. The
        // vehicle profile chosen here is what makes the intro spell "Ford" below.
        SettingsStore.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("setup_complete", true).putString("vehicle_profile", "ford_focus_st").commit();
        Intent next = start(Intent.CATEGORY_LAUNCHER);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The launcher path asks for the intro. The HOME path at the end of the test must not.
        assertTrue(next.getBooleanExtra("show_intro", false));

        // Checked on resume: making the window visible lets Robolectric run the intro's animations.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, next)
                .create().start().postCreate(null).resume();
        DashboardActivity dashboard = controller.get();
        BrandSplashOverlay overlay = dashboard.binding.overlay;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        StringBuilder spelled = new StringBuilder();
        // Each letter of the brand is its own TextView in letterRow. Joining their texts in child
        // order gives the word shown.
        for (int i = 0; i < overlay.letterRow.getChildCount(); i++) {
            spelled.append(((TextView) overlay.letterRow.getChildAt(i)).getText());
        }
        assertEquals("Ford", spelled.toString());
        // The intro stays at least 3 s and fades out in 350 ms; then the pager shows.
        controller.visible();
        // Six seconds covers the 3 s minimum display plus the 350 ms fade, with room to spare.
        // idleFor advances Robolectric's clock, so this costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(dashboard.binding.pager.isShown());
        // The dashboard is paused before the next MainActivity is started.
        controller.pause();

        // A HOME intent opens the dashboard without the intro.
        assertFalse(start(Intent.CATEGORY_HOME).hasExtra("show_intro"));
    }
}
