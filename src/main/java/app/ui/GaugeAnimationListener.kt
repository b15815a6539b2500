/*
 * Forwards ValueAnimator updates to a GaugeView, choosing its behaviour by mode. Mode 0 only
 * throttles redraws, and any other mode copies the animated fraction into the gauge. Both set
 * dirty before calling invalidate.
 */
package app.ui

import android.animation.ValueAnimator
import com.renrira.revwatch.ui.GaugeView

/**
 * Listener générique pour les animations de jauge.
 */
class GaugeAnimationListener(
    private val gauge: GaugeView,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // Mode throttled (50ms)
                val value = animation.animatedValue as Float
                val now = System.currentTimeMillis()
                val lastRedraw = gauge.lastPulseRedraw
                // Redraws at most once every 50 ms, using the gauge's own lastPulseRedraw
                // timestamp. Frames that arrive sooner are dropped.
                if (now - lastRedraw >= 50L) {
                    gauge.lastPulseRedraw = now
                    gauge.dirty = true
                    gauge.invalidate()
                }
            }
            else -> {
                val animatedValue = animation.animatedValue as Float
                val current = gauge.fraction
                // Changes of 0.001 or less are skipped, so near-identical frames cause no
                // invalidate.
                if (Math.abs(animatedValue - current) > 0.001f) {
                    gauge.fraction = animatedValue
                    gauge.dirty = true
                    gauge.invalidate()
                }
            }
        }
    }
}
