package app.elvevia;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.prefs.SettingsStore;

import kotlin.jvm.internal.Intrinsics;


/**
 * Base activity that re-applies its window setup whenever it resumes or regains
 * focus, and that applies the custom screen density from the settings.
 */
public abstract class BaseThemedActivity extends AppCompatActivity {

    /**
     * This runs on each resume and focus gain, so the window setup is applied again every time the
     * activity returns to the front.
     */
    public final void applyWindowStyle() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // WindowInsetsControllerCompat picks the API 30 controller or the older one on the same window.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Replaces the base context with one using the custom density when the user set one.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        int customDpi = SettingsStore.INSTANCE.getCustomDpi(newBase);
        // A value of 0 or less means no override. The configuration is copied, so a stored 320
        // replaces only densityDpi and the original stays unchanged.
        if (customDpi > 0) {
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.densityDpi = customDpi;
            newBase = newBase.createConfigurationContext(configuration);
            Intrinsics.checkNotNullExpressionValue(newBase, "createConfigurationContext(...)");
        }
        // This happens before the base context is attached, so every resource the activity loads
        // uses the overridden density.
        super.attachBaseContext(newBase);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyWindowStyle();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus re-applies the style. Losing focus leaves the window as it is.
        if (hasFocus) {
            applyWindowStyle();
        }
    }
}
