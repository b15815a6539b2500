package app.ui;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Regroupe quelques appels aux API Android recentes.
 */
public abstract class CompatUtils {

    // --- PackageManager flags ---

    public static PackageManager.ApplicationInfoFlags appInfoFlags() {
        // Zero requests no extra flags.
        return PackageManager.ApplicationInfoFlags.of(0L);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    // --- Predictive back ---

    public static OnBackInvokedCallback asBackCallback(Object listener) {
        // The cast fails with ClassCastException unless listener implements OnBackInvokedCallback.
        return (OnBackInvokedCallback) listener;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // The overlay priority is above the default of zero, so this callback is asked before
        // default-priority ones.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
