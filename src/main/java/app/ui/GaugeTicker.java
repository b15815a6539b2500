package app.ui;

import android.os.Handler;

import com.renrira.revwatch.ui.GaugeView;

/** Repeating redraw task for a {@link GaugeView}: kind 0 steps the frame
 *  index every 400 ms; any other kind redraws while the view is shown. */
public final class GaugeTicker implements Runnable {
    public final int kind;
    public final GaugeView gauge;

    public GaugeTicker(GaugeView gauge, int kind) {
        this.kind = kind;
        this.gauge = gauge;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GaugeView gauge = this.gauge;
                // The index wraps to 0 after the last frame. An empty placeholders array makes the
                // modulo throw ArithmeticException.
                gauge.placeholderIndex = (gauge.placeholderIndex + 1) % gauge.placeholders.length;
                gauge.dirty = true;
                gauge.invalidate();
                // The ticker reposts itself without condition, so it keeps running until it is
                // removed from the view's queue.
                gauge.postDelayed(this, 400L);
                return;
            }
            default: {
                GaugeView gauge = this.gauge;
                // While hidden it only polls every 100 ms. While shown it redraws every 16 ms when
                // animating and every 50 ms otherwise. A null handler, meaning a detached view,
                // ends the loop.
                if (!gauge.isShown()) {
                    Handler handler = gauge.getHandler();
                    if (handler != null) {
                        handler.postDelayed(this, 100L);
                    }
                } else {
                    gauge.dirty = true;
                    gauge.postInvalidateOnAnimation();
                    Handler handler = gauge.getHandler();
                    if (handler != null) {
                        handler.postDelayed(this, gauge.forceRedraw ? 16L : 50L);
                    }
                }
                return;
            }
        }
    }
}
