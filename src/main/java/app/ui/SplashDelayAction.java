/*
 * When invoked, schedules the splash overlay's dismissal so that at least 3000 ms pass between
 * startTime and the fade-out. The dismissal is a kind-0 SplashDismissAction wrapped in a
 * DelayedTask, added to the overlay's pendingCallbacks and posted on the overlay.
 */
package app.ui;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import app.task.DelayedTask;
import app.elvevia.EmptyAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplashDelayAction extends Lambda implements Function0 {
    public final long startTime;
    public final BrandSplashOverlay overlay;
    public final Function0 onFinished;

    public SplashDelayAction(long startTime, BrandSplashOverlay overlay) {
        super(0);
        // The constructor takes no finish callback, so onFinished is always EmptyAction.EMPTY.
        Function0 onFinished = EmptyAction.EMPTY;
        this.startTime = startTime;
        this.overlay = overlay;
        this.onFinished = onFinished;
    }

    /** Schedules the dismiss so the splash stays visible for at least 3 s. */
    @Override
    public final Object invoke() {
        long elapsed = System.currentTimeMillis() - startTime;
        long remaining = 3000 - elapsed;
        // For example, invoked 1200 ms after start gives an 1800 ms delay, while 3500 ms gives 0
        // and posts at once.
        long delay = remaining < 0 ? 0 : remaining;

        BrandSplashOverlay brandSplashOverlay = overlay;
        SplashDismissAction action = new SplashDismissAction(brandSplashOverlay, onFinished, 0);
        DelayedTask delayedTask = new DelayedTask(12, action);
        brandSplashOverlay.pendingCallbacks.add(delayedTask);
        brandSplashOverlay.postDelayed(delayedTask, delay);
        return Unit.INSTANCE;
    }
}
