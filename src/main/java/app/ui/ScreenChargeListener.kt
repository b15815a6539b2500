/*
 * Handles the screen-charge-control switch. Turning it on first checks that ScreenAdminReceiver is
 * an active device admin. If it is not, the system admin request screen is opened, the switch goes
 * back off and nothing is saved. Otherwise the checked state is written to the
 * screen_charge_control preference.
 */
package app.ui

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.CompoundButton
import app.prefs.SettingsStore
import com.renrira.revwatch.ScreenAdminReceiver

/**
 * Listener qui gère le switch de contrôle de charge d'écran.
 */
class ScreenChargeListener(
    private val context: Context,
    private val holder: SettingsViewHolder
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val component = ComponentName(context, ScreenAdminReceiver::class.java)
            if (!dpm.isAdminActive(component)) {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component)
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Permet d'eteindre l'ecran quand le chargeur est debranche")
                context.startActivity(intent)
                // Unchecking the switch here runs this listener again with false, and that call
                // saves false.
                holder.toggle.isChecked = false
                return
            }
        }
        // Turning the switch off never needs admin rights, so the value is saved straight away.
        SettingsStore.INSTANCE.getPreferences(context).edit().putBoolean("screen_charge_control", isChecked).apply()
    }
}
