package app.ui;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import app.task.DelayedTask;
import app.elvevia.EmptyAction;
import M1.a_2;
import N1.g_2;
import A1.w_2;

public final class SplashDelayAction extends g_2 implements a_2 {
    public final long startTime;
    public final BrandSplashOverlay overlay;
    public final a_2 onFinished;

    public SplashDelayAction(long startTime, BrandSplashOverlay overlay) {
        super(0);
        // onFinished is always the empty action, because this constructor gives callers no way to
        // pass their own.
        a_2 onFinished = EmptyAction.INSTANCE;
        this.startTime = startTime;
        this.overlay = overlay;
        this.onFinished = onFinished;
    }

    /** Schedules the dismiss so the splash stays visible for at least 3 s. */
    @Override
    public final Object a() {
        long elapsed = System.currentTimeMillis() - startTime;
        long remaining = 3000 - elapsed;
        // Example: a splash started 1200 ms ago gets an 1800 ms delay. Past 3000 ms the delay is 0
        // and the dismiss runs on the next post.
        long delay = remaining < 0 ? 0 : remaining;

        BrandSplashOverlay brandSplashOverlay = overlay;
        a_2 block = onFinished;
        SplashDismissAction action = new SplashDismissAction(brandSplashOverlay, block, 0);
        int i = BrandSplashOverlay.INITIAL_STATE;
        brandSplashOverlay.getClass();
        DelayedTask delayedTask = new DelayedTask(12, action);
        // The task is kept in pendingCallbacks as well as being posted on the overlay.
        brandSplashOverlay.pendingCallbacks.add(delayedTask);
        brandSplashOverlay.postDelayed(delayedTask, delay);
        return w_2.a;
    }
}
