/*
 * Device-admin receiver whose enable and disable callbacks are both empty, so it does nothing when
 * admin rights change.
 */
package com.renrira.revwatch;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenAdminReceiver extends DeviceAdminReceiver {
    @Override
    public final void onDisabled(Context context, Intent intent) {
    }

    @Override
    public final void onEnabled(Context context, Intent intent) {
    }
}
