/*
 * Ends the splash overlay. Kind 0 fades it to transparent over 350 ms and passes onFinished to a
 * SurfaceTask run when the fade ends. Any other kind clears letterRow and calls onFinished
 * directly.
 */
package app.ui;

import android.view.View;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import camera.pipeline.SurfaceTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SplashDismissAction extends Lambda implements Function0 {
    public final int kind;
    public final BrandSplashOverlay overlay;
    public final Function0 onFinished;

    public SplashDismissAction(BrandSplashOverlay overlay, Function0 onFinished, int kind) {
        super(0);
        this.kind = kind;
        this.overlay = overlay;
        this.onFinished = onFinished;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                View view = overlay;
                view.animate().alpha(0f).setDuration(350).
                    withEndAction(new SurfaceTask(view, 10, onFinished)).start();
                break;
            }
            default:
                // The row is emptied before onFinished runs, so the callback finds it without
                // children.
                overlay.letterRow.removeAllViews();
                onFinished.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
