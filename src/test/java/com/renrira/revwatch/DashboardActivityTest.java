/*
 * Each test saves a one-page config with a single RPM gauge, then opens DashboardActivity through
 * a Robolectric controller. It drives the activity as the user or the system would: Back and HOME,
 * the settings page at pager item 2, the wallpaper and DPI dialogs, power connect and disconnect,
 * and readings from the OBD service. The helpers run the main looper for 100 ms after each action
 * so that pagers, lists and dialogs settle, and they look views up by text or by type.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.dsl.GaugeFaces;
import app.elvevia.RevWatchReceiver;
import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.gauge.VehicleProfile;
import app.gauge.WidgetType;
import app.prefs.SettingsStore;
import app.ui.SettingsViewHolder;

import com.renrira.revwatch.model.MetricSnapshot;
import com.renrira.revwatch.ui.GaugeView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import kotlinx.serialization.json.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** DashboardActivity as the app runs it: Back/HOME, settings page, power events, live readings. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Set again in setupComplete(); controller and dashboard are set only once a test calls
     * open().
     */
    Application app;
    SharedPreferences prefs;
    ActivityController<DashboardActivity> controller;
    DashboardActivity dashboard;

    @Before
    public void setupComplete() {
        // The preference cache is static, so it is cleared before this test's application
        // preferences are opened.
        SettingsStore.cachedPreferences = null;
        app = RuntimeEnvironment.getApplication();
        prefs = SettingsStore.INSTANCE.getPreferences(app);
        // The RPM widget gets the face GaugeFaces names for its type, no range and no extra
        // readings. This single 1x1 page holds the gauge that gauge() finds later.
        DashboardWidget rpm = new DashboardWidget(WidgetType.RPM, GaugeFaces.faceNameFor(WidgetType.RPM), "rpm", null, Collections.emptyList());
        SettingsStore.INSTANCE.saveDashboardConfig(app, new ConnectionConfig(ConnectionMode.TEST, true, VehicleProfile.DEFAULT,
                Collections.singletonList(new DashboardPage(Collections.singletonList(rpm), 1, 1)), "", true));
    }

    /** The service listeners are static: a paused dashboard releases them for the next tests. */
    @After
    public void releaseListeners() {
        // A test that never opened the dashboard leaves controller null.
        if (controller != null) {
            controller.pause();
        }
    }

    void open() {
        // setup() takes the activity through create, start and resume and makes its window
        // visible.
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        idle();
    }

    /** Runs the main looper over a few frames, so that pagers and lists lay out. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    SettingsViewHolder settingsPage() {
        // Pager item 2 is the settings page. Its holder is bound only after the idle, so it is
        // read afterwards.
        dashboard.binding.pager.setCurrentItem(2, false);
        idle();
        return dashboard.verticalAdapter.settingsHolder;
    }

    /** Clicks the clickable row around the dialog text {@code label}. */
    static void clickText(View root, String label) {
        View found = find(root, label);
        assertNotNull(label, found);
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    static View find(View view, String label) {
        // Exact text match, depth-first; the first matching view wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static GaugeView gauge(View view) {
        // Only a shown gauge counts, so when several pages are bound the visible one is returned.
        if (view instanceof GaugeView && view.isShown()) {
            return (GaugeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GaugeView found = gauge(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static MetricSnapshot rpm(double value) {
        // Every reading except the second argument is null. The RPM cell later shows exactly this
        // value, so that is the field it reads.
        return new MetricSnapshot(1L, value, null, null, null, null, null, null, null, null, null, 0);
    }

    @Test
    public void backEndsEditModeThenGoesToTheFirstPageAndHomeDoesBothWithoutIntro() {
        open();
        dashboard.binding.pager.setCurrentItem(2, false);
        // beginHold sets holdActive. The first Back only ends it and stays on page 2; the second
        // Back goes to page 0 without finishing the activity.
        dashboard.beginHold();
        dashboard.onBackPressed();
        assertFalse(dashboard.holdActive);
        assertEquals(2, dashboard.binding.pager.getCurrentItem());
        dashboard.onBackPressed();
        assertEquals(0, dashboard.binding.pager.getCurrentItem());
        assertFalse(dashboard.isFinishing());

        dashboard.binding.pager.setCurrentItem(1, false);
        dashboard.beginHold();
        // A HOME intent delivered to the running activity does both steps at once and leaves the
        // splash overlay GONE, so no intro plays.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dashboard.holdActive);
        assertEquals(0, dashboard.binding.pager.getCurrentItem());
        assertEquals(View.GONE, dashboard.binding.overlay.getVisibility());
    }

    @Test
    public void dpiStepsByTwentyAndTypedValueIsCheckedThenAppliedToTheDensity() {
        open();
        // rightIcon adds 20 to the 300 dpi the dashboard starts with, giving 320. The change
        // recreates the activity, so the controller's new instance is read.
        settingsPage().rightIcon.performClick();
        idle();
        assertEquals(320, prefs.getInt("custom_dpi", 0));
        assertTrue(dashboard.isFinishing() || dashboard.isDestroyed());
        dashboard = controller.get();
        assertEquals(320, dashboard.getResources().getConfiguration().densityDpi);

        settingsPage().dpiText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The input field is found by the value it currently shows.
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), "320");
        // A non-number and 900 are both refused: the dialog stays open and 320 stays stored. Only
        // 400 is accepted, which closes the dialog.
        input.setText("abc");
        clickText(dialog.getWindow().getDecorView(), "OK");
        assertTrue(dialog.isShowing());
        input.setText("900");
        clickText(dialog.getWindow().getDecorView(), "OK");
        assertTrue(dialog.isShowing());
        assertEquals(320, prefs.getInt("custom_dpi", 0));
        input.setText("400");
        clickText(dialog.getWindow().getDecorView(), "OK");
        assertFalse(dialog.isShowing());
        assertEquals(400, prefs.getInt("custom_dpi", 0));
    }

    @Test
    public void wallpaperColourIsAppliedToDashboardAndSystemThenReset() {
        open();
        settingsPage().subtitle.performClick();
        // A preset colour is stored as color:#AARRGGBB, shown in the colour layer and set as the
        // lock-screen wallpaper.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bleu nuit");
        int blue = Color.parseColor("#FF0D1B2A");
        assertEquals("color:#FF0D1B2A", prefs.getString("wallpaper", null));
        assertEquals(View.VISIBLE, dashboard.binding.colorView.getVisibility());
        assertEquals(blue, ((ColorDrawable) dashboard.binding.colorView.getBackground()).getColor());
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertEquals(blue, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK).getPixel(0, 0));

        dashboard.verticalAdapter.settingsHolder.subtitle.performClick();
        // Reset removes the key, hides the colour layer and makes the system wallpaper black.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Réinitialiser");
        assertNull(prefs.getString("wallpaper", null));
        assertEquals(View.GONE, dashboard.binding.colorView.getVisibility());
        assertEquals(Color.BLACK, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
    }

    /**
     * Native graphics, so that the PNG is really encoded and its pixels can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperImageIsPickedAndStoredAsBgPng() throws Exception {
        open();
        settingsPage().subtitle.performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Image");
        // The image choice uses ACTION_GET_CONTENT for any image type.
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The image is copied to files/wallpaper/bg.png and stored as image: followed by that
        // path. It is shown in the image layer with the colour layer hidden, and it is set as the
        // system wallpaper.
        File stored = new File(app.getFilesDir(), "wallpaper/bg.png");
        assertTrue(stored.length() > 0);
        assertEquals("image:" + stored.getAbsolutePath(), prefs.getString("wallpaper", null));
        assertEquals(View.VISIBLE, dashboard.binding.imageView.getVisibility());
        assertEquals(View.GONE, dashboard.binding.colorView.getVisibility());
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        assertEquals(Color.RED, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

        // The dashboard built after the pause reads the stored file back into the image layer.
        controller.pause();
        open();
        Bitmap shown = ((BitmapDrawable) dashboard.binding.imageView.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    @Test
    public void screenChargeSwitchAsksForDeviceAdminEvenAfterAReload() {
        open();
        SettingsViewHolder settings = settingsPage();
        // A pause and resume reload the settings page, and the switch must still ask for device
        // admin afterwards.
        controller.pause().resume();
        idle();
        // With no active admin, switching on starts ACTION_ADD_DEVICE_ADMIN for
        // ScreenAdminReceiver, the switch flips back off and nothing is stored.
        settings.toggle.setChecked(true);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(app, ScreenAdminReceiver.class);
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(settings.toggle.isChecked());
        assertFalse(SettingsStore.INSTANCE.isScreenChargeControl(app));

        // Robolectric keeps the admin state per DevicePolicyManager: the dashboard's own one is asked.
        shadowOf(dashboard.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // With the admin active, the same switch stays on and the setting is saved.
        settings.toggle.setChecked(true);
        assertTrue(SettingsStore.INSTANCE.isScreenChargeControl(app));
    }

    @Test
    public void unplugPlaysTheOutroThenLocksTheScreenAndPlugOpensTheDashboard() {
        // commit() writes synchronously, so the value is in place before open() reads it.
        prefs.edit().putBoolean("screen_charge_control", true).commit();
        open();
        shadowOf(dashboard.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, ScreenAdminReceiver.class));
        ObdBridgeService service = Robolectric.buildService(ObdBridgeService.class).get();
        // The receiver is given the power intents directly instead of through a broadcast.
        RevWatchReceiver power = new RevWatchReceiver(1, service);
        power.onReceive(service, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        // Unplugging shows the overlay with four letters. The keyguard locks only after the looper
        // has run 3.1 s.
        assertEquals(View.VISIBLE, dashboard.binding.overlay.getVisibility());
        assertEquals(4, dashboard.binding.overlay.letterRow.getChildCount());
        KeyguardManager keyguard = dashboard.getSystemService(KeyguardManager.class);
        assertFalse(keyguard.isKeyguardLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(keyguard.isKeyguardLocked());

        // Plugging back in starts DashboardActivity with show_intro true and takes a wake lock
        // that is held.
        power.onReceive(service, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("show_intro", false));
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
    }

    @Test
    public void snapshotsReachTheCellsByListenerAndByStatusBroadcast() {
        open();
        // _snapshotListener is the static callback that the service calls with each reading; the
        // shown gauge takes the value.
        ObdBridgeService._snapshotListener.invoke(rpm(3000.0));
        idle();
        GaugeView cell = gauge(dashboard.binding.pager);
        assertEquals(3000.0, cell.value, 0.0);

        String payload = Json.Default.encodeToString(MetricSnapshot.Companion.serializer(), rpm(4500.0));
        // The same snapshot, sent as JSON in the payload extra of the package-scoped STATUS
        // broadcast, also reaches the cell.
        app.sendBroadcast(new Intent("com.renrira.revwatch.STATUS").setPackage(app.getPackageName()).putExtra("payload", payload));
        idle();
        assertEquals(4500.0, gauge(dashboard.binding.pager).value, 0.0);

        // A payload that does not decode is dropped; the cell keeps its reading.
        app.sendBroadcast(new Intent("com.renrira.revwatch.STATUS").setPackage(app.getPackageName()).putExtra("payload", "{\"rpm\":"));
        idle();
        assertEquals(4500.0, gauge(dashboard.binding.pager).value, 0.0);
    }
}
