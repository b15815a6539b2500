/*
 * One broadcast receiver class serves two roles, chosen by kind, with data holding the owner that
 * each role casts to. With kind 1 it is used by ObdBridgeService and reacts to charger events, but
 * only while the screen-charge-control setting is on. On connect it wakes the screen and opens
 * DashboardActivity with show_intro. On disconnect it sends a PLAY_OUTRO broadcast limited to this
 * package. With kind 0 it is used by a DashboardActivity and reacts to that broadcast. It plays a
 * brand-name animation on the overlay and then schedules a dismiss step that carries
 * DashboardAction code 0, the lock-screen action. Together the two roles chain unplugging to the
 * outro and then to the lock.
 */
package app.elvevia

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.prefs.SettingsStore
import com.renrira.revwatch.DashboardActivity
import com.renrira.revwatch.ObdBridgeService
import app.task.DelayedTask
import app.ui.SplashAnimationListener
import app.ui.SplashDismissAction

class RevWatchReceiver(kind: Int, data: Any?) : BroadcastReceiver() {

    private val kind: Int
    private val data: Any?

    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                // Any other action, or a null intent, leaves the overlay untouched.
                if (intent?.getAction() != "com.renrira.revwatch.PLAY_OUTRO") return
                // For kind 0, data must be a DashboardActivity. Any other type throws
                // ClassCastException here.
                val activity = data as DashboardActivity
                val cfg = SettingsStore.INSTANCE.loadDashboardConfig(activity)
                val binding = activity.binding
                val views = binding
                val brandName = cfg.vehicleProfile.brand
                val onDone = DashboardAction(activity, 0)
                val overlay = views.overlay
                // Called before visibility and alpha are reset, so a repeated broadcast starts
                // from a fresh, hidden state.
                overlay.stopAnimations()
                overlay.setVisibility(View.VISIBLE)
                overlay.setAlpha(0.0f)
                // Every letter view built from the brand name starts fully transparent, like the
                // indicator below, so nothing is visible until the update listener changes them.
                val letters = overlay.buildLetters(brandName)
                val iterator = letters.iterator()
                while (iterator.hasNext()) {
                    iterator.next().setAlpha(0.0f)
                }
                val indicator = overlay.indicator
                val nLetters = letters.size
                indicator.setScaleX(1.0f)
                indicator.setAlpha(0.0f)
                // The animation lasts 2800 ms, while the dismiss is posted at 3000 ms, so the
                // final frame stays on screen for about 200 ms before dismissal.
                val totalAnim = 2800L
                val decelQuad = DecelerateInterpolator(2.0f)
                val accelQuad = AccelerateInterpolator(2.0f)
                val valueAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
                valueAnim.setDuration(totalAnim)
                // A null interpolator gives linear progress from 0 to 1. Easing comes from the two
                // quadratic interpolators that the listener receives.
                valueAnim.setInterpolator(null)
                valueAnim.addUpdateListener(
                    SplashAnimationListener(
                        overlay, decelQuad, nLetters, letters, accelQuad
                    )
                )
                overlay.animator = valueAnim
                valueAnim.start()
                val dismissAction = SplashDismissAction(overlay, onDone, 1)
                val dismissRunnable = DelayedTask(12, dismissAction)
                // The runnable is recorded in pendingCallbacks as well as being posted on the
                // overlay.
                overlay.pendingCallbacks.add(dismissRunnable)
                overlay.postDelayed(dismissRunnable, 3000L)
            }

            1 -> {
                val service = data as ObdBridgeService
                // While the setting is off, both power events are ignored.
                if (!SettingsStore.INSTANCE.isScreenChargeControl(service)) return
                val action = intent?.getAction() ?: return
                when (action) {
                    "android.intent.action.ACTION_POWER_CONNECTED" -> {
                        val pm = service.getSystemService(Context.POWER_SERVICE) as PowerManager
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on. The 5000 ms timeout releases
                        // the lock by itself, so no explicit release is needed.
                        val wakeLock = pm
                            .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "revwatch:wakeup")
                        wakeLock.acquire(5000L)
                        val launchIntent = Intent(service, DashboardActivity::class.java)
                        // NEW_TASK is required when starting an activity from a Service. CLEAR_TOP
                        // reuses an existing DashboardActivity in the task and removes any
                        // activities above it.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        launchIntent.putExtra("show_intro", true)
                        service.startActivity(launchIntent)
                    }

                    "android.intent.action.ACTION_POWER_DISCONNECTED" -> {
                        val outroIntent = Intent("com.renrira.revwatch.PLAY_OUTRO")
                        // Limits delivery to receivers in this app, such as a kind 0 instance
                        // registered by DashboardActivity.
                        outroIntent.setPackage(service.getApplicationContext().getPackageName())
                        service.sendBroadcast(outroIntent)
                    }

                    else -> return
                }
            }
        }
    }

    init {
        this.kind = kind
        this.data = data
    }
}
