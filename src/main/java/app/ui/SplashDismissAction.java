package app.ui;

import android.view.View;

import com.renrira.revwatch.ui.BrandSplashOverlay;

import app.anim.EndActionRunnable;
import M1.a_2;
import N1.g_2;
import A1.w_2;

/**
 * Kind 0 fades the overlay out over 350 ms and passes onFinished to the end action. Any other kind
 * clears the letter row and calls onFinished at once.
 */
public final class SplashDismissAction extends g_2 implements a_2 {
    public final int kind;
    public final BrandSplashOverlay overlay;
    public final a_2 onFinished;

    public SplashDismissAction(BrandSplashOverlay overlay, a_2 onFinished, int kind) {
        super(0);
        this.kind = kind;
        this.overlay = overlay;
        this.onFinished = onFinished;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0: {
                View view = overlay;
                view.animate().alpha(0f).setDuration(350).
                    withEndAction(new EndActionRunnable(view, 10, onFinished)).start();
                break;
            }
            default:
                overlay.letterRow.removeAllViews();
                onFinished.a();
                break;
        }
        return w_2.a;
    }
}
