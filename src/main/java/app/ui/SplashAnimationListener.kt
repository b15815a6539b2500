/*
 * Updates a brand splash overlay from a ValueAnimator whose value p is read as progress. Mode 0 is
 * the entrance: letters appear in a stagger, the indicator grows, and then everything pulses. Mode
 * 1 fades the overlay in, shows the letters and the indicator, and then fades them out. The public
 * constructors set the mode, and onAnimationUpdate casts the stored interpolator to the type that
 * mode needs.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import app.util.dpToPx
import com.renrira.revwatch.ui.BrandSplashOverlay

class SplashAnimationListener private constructor(
    private val mode: Int,
    private val letterCount: Int,
    private val decelerator: DecelerateInterpolator,
    private val letters: List<TextView>,
    private val overlay: BrandSplashOverlay,
    private val interpolator: BaseInterpolator
) : ValueAnimator.AnimatorUpdateListener {

    // Mode 0 : (letterCount, decelerator, letters, overlay, smooth)
    constructor(letterCount: Int, decelerator: DecelerateInterpolator, letters: ArrayList<TextView>, overlay: BrandSplashOverlay, smooth: AccelerateDecelerateInterpolator) :
        this(0, letterCount, decelerator, letters, overlay, smooth)

    // Mode 1 : (overlay, decelerator, letterCount, letters, lettersAlphaEnd)
    constructor(overlay: BrandSplashOverlay, decelerator: DecelerateInterpolator, letterCount: Int, letters: ArrayList<TextView>, lettersAlphaEnd: AccelerateInterpolator) :
        this(1, letterCount, decelerator, letters, overlay, lettersAlphaEnd)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val p = animation.animatedValue as Float
                val smooth = interpolator as AccelerateDecelerateInterpolator
                for (i in 0 until letterCount) {
                    // Each letter gets a window 0.3 wide, with start times spread over 0 to 0.55.
                    // For example, with letterCount 5, letter 2 runs from 0.22 to 0.52, so at p =
                    // 0.37 rawLocal is 0.5.
                    val start = (i.toFloat() / letterCount) * 0.55f
                    val end = start + 0.3f
                    val rawLocal = ((p - start) / (end - start)).coerceIn(0f, 1f)
                    val local = decelerator.getInterpolation(rawLocal)
                    letters[i].alpha = local
                    // Letters rise 12 dp into place and grow from 85% to full scale as local goes
                    // from 0 to 1.
                    letters[i].translationY = (1f - local) * dpToPx(overlay.context, 12)
                    val scale = 0.85f + local * 0.15f
                    letters[i].scaleX = scale
                    letters[i].scaleY = scale
                }
                // The indicator fades in and widens between p = 0.45 and p = 0.65.
                val indAlpha = decelerator.getInterpolation(((p - 0.45f) / 0.2f).coerceIn(0f, 1f))
                overlay.indicator.apply {
                    alpha = indAlpha
                    scaleX = indAlpha
                }
                val pumpSpread = 0.06f
                val t1 = ((p - 0.65f) / 0.2f).coerceIn(0f, 1f)
                val t2 = ((p - 0.85f) / 0.15f).coerceIn(0f, 1f)
                // The pulse amplitude rises to 0.06 between p = 0.65 and 0.85, then falls back to
                // 0 by p = 1. The peak scale is 1.06, reached at p = 0.85.
                val pumpAmp = pumpSpread * smooth.getInterpolation(t1) - pumpSpread * smooth.getInterpolation(t2)
                val finalScale = 1f + pumpAmp
                for (i in 0 until letterCount) {
                    // Only letters that are almost fully visible take the pulse scale, so letters
                    // still entering keep the scale set by their entrance.
                    if (letters[i].alpha >= 0.99f) {
                        letters[i].scaleX = finalScale
                        letters[i].scaleY = finalScale
                    }
                }
                // This replaces the indicator scaleX set earlier, so its width includes the pulse.
                overlay.indicator.scaleX = indAlpha * finalScale
            }
            1 -> {
                val p = animation.animatedValue as Float
                val accel = interpolator as AccelerateInterpolator
                // The overlay fades in over the first quarter of progress.
                overlay.alpha = decelerator.getInterpolation((p / 0.25f).coerceIn(0f, 1f))
                // Letters and the indicator fade in between p = 0.15 and 0.40. Each frame resets
                // them to this value before any fade-out is applied.
                val baseAlpha = decelerator.getInterpolation(((p - 0.15f) / 0.25f).coerceIn(0f, 1f))
                for (i in 0 until letterCount) letters[i].alpha = baseAlpha
                overlay.indicator.alpha = baseAlpha
                // The fade-out runs from p = 0.6 to 0.9 and speeds up through the accelerate
                // interpolator.
                val fadeOutProgress = ((p - 0.6f) / 0.3f).coerceIn(0f, 1f)
                val fadeOut = accel.getInterpolation(fadeOutProgress)
                if (fadeOutProgress > 0f) {
                    val fadeAlpha = (1f - fadeOut) * baseAlpha
                    for (i in 0 until letterCount) letters[i].alpha = fadeAlpha
                    overlay.indicator.alpha = fadeAlpha
                    // At the same time the indicator narrows to half its width.
                    overlay.indicator.scaleX = 1f - fadeOut * 0.5f
                }
            }
        }
    }
}
