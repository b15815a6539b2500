package app.elvevia;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.SoftwareKeyboardControllerCompat;

import app.prefs.SettingsStore;

import kotlin.jvm.internal.Intrinsics;

import l0.w0_2;
import l0.y0_2;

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
        C.e_2.U(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        SoftwareKeyboardControllerCompat keyboardController = new SoftwareKeyboardControllerCompat(decorView);
        z.c_2 controller;
        // getInsetsController exists only from API 30, so older builds use the other controller on
        // the same window.
        if (Build.VERSION.SDK_INT >= 30) {
            y0_2 modernController = new y0_2(window.getInsetsController(), keyboardController);
            controller = modernController;
            modernController.f = window;
        } else {
            controller = new w0_2(window, keyboardController);
        }
        controller.S();
        controller.C();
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
