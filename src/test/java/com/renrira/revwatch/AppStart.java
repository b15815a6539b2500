/*
 * Runs the whole launch path in one test. It grants the Bluetooth and notification permissions,
 * pairs Elm327StandIn with Robolectric's default adapter, then builds MainActivity from the
 * package's launch intent. Each activity the current one starts is then built in turn. The
 * services it started are each created and given one start command, and the main looper runs 5 s
 * of clock before the next activity. The last activity built is the screen that gets drawn to a
 * PNG.
 */
package com.renrira.revwatch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.gauge.ConnectionConfig;
import app.prefs.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.Elm327StandIn;

/**
 * Starts the app as the launcher does (README "Start"): MainActivity from the launcher intent,
 * then each activity and the service it starts, with the main looper run. The screen reached is
 * saved as target/start.png and its activity printed. -Drevwatch.setupComplete=true stores a
 * completed setup first. The ELM327 stand-in is paired with Robolectric's Bluetooth adapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that no permission check stops the flow on the API levels that need
        // these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        Elm327StandIn.pairAndPlugIn(BluetoothAdapter.getDefaultAdapter(), "00:1D:A5:68:98:8B");
        // Boolean.getBoolean reads a JVM system property, so this branch runs only when the
        // property is set to true.
        if (Boolean.getBoolean("revwatch.setupComplete")) {
            // The stored config is loaded, copied with the paired adapter's address and the other
            // values given, and saved back before any activity reads it.
            ConnectionConfig config = SettingsStore.INSTANCE.loadDashboardConfig(app);
            SettingsStore.INSTANCE.saveDashboardConfig(app,
                    ConnectionConfig.copy(config, null, null, null, "00:1D:A5:68:98:8B", true, 15));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Drains Robolectric's queue of started activities. The loop ends when an activity starts
        // nothing more, which leaves activity pointing at the last screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // Services are drained for each activity: each one is created, then sent one
            // startCommand with flags 0 and start id 1.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> cls =
                        Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            // Five seconds of looper clock let delayed posts, such as a splash or a redirect, fire
            // before the next started activity is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        View root = activity.getWindow().getDecorView();
        // The tree is measured and laid out at 1080 x 1920 px before drawing, since draw needs
        // sizes and positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // A phone's hardware canvas has no density, so bitmaps are drawn unscaled as on a phone.
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        root.draw(canvas);
        File png = new File("target/start.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
    }
}
