/*
 * Wraps one dashboard operation, chosen by the integer code, as a no-argument callable that can be
 * handed to views or timers and run later against the bound activity. Codes 0 to 5 either lock the
 * screen, change the wallpaper, add a page to the saved dashboard config, or begin or end hold
 * mode. Any other code only reloads settings.
 */
package app.elvevia

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.view.HapticFeedbackConstants
import app.gauge.DashboardPage
import app.prefs.SettingsStore
import com.renrira.revwatch.DashboardActivity
import com.renrira.revwatch.ScreenAdminReceiver

class DashboardAction(activity: DashboardActivity, action: Int) : () -> Unit {

    override fun invoke(): Unit {
        when (this.action) {
            0 -> {
                val dpm =
                    this.activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                val admin = ComponentName(this.activity, ScreenAdminReceiver::class.java)
                // lockNow is only allowed for an active device admin, so when the admin component
                // is not enabled the action does nothing.
                if (dpm.isAdminActive(admin)) {
                    dpm.lockNow()
                }
            }

            1 -> {
                this.activity.pickWallpaperLauncher.launch("image/*")
            }

            2 -> {
                // Stores null as the wallpaper value, then applyWallpaper makes the screen show
                // whatever is now stored.
                SettingsStore.INSTANCE.setWallpaper(this.activity, null as String?)
                this.activity.applyWallpaper()
            }

            3 -> {
                this.activity.binding.root.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                // A page with a single null entry, appended after the existing pages so their
                // indices do not shift.
                val newPage = DashboardPage(listOf(null), 1, 1)
                val cfg = SettingsStore.INSTANCE.loadDashboardConfig(this.activity)
                val newPages = cfg.pages.toMutableList()
                newPages.add(newPage)
                // copy keeps every other config field and replaces only the page list. Saving
                // before reloadSettings lets the reload read the new page.
                SettingsStore.INSTANCE.saveDashboardConfig(
                    this.activity,
                    cfg.copy(pages = newPages),
                )
                this.activity.reloadSettings()
                this.activity.beginHold()
            }

            4 -> {
                this.activity.endHold()
            }

            5 -> {
                this.activity.beginHold()
            }

            else -> {
                // Reached for any code other than 0 through 5.
                this.activity.reloadSettings()
            }
        }
        return Unit
    }

    private val activity: DashboardActivity
    private val action: Int

    init {
        this.activity = activity
        this.action = action
    }
}
