/*
 * Feeds live metrics into the dashboard from broadcasts. For the com.renrira.revwatch.STATUS
 * action, it decodes the JSON "payload" extra into a MetricSnapshot and passes it to the vertical
 * adapter. A null intent or any other action is ignored.
 */
package app.elvevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.DashboardAdapter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.model.MetricSnapshot;

public final class StatusReceiver extends BroadcastReceiver {

    public final DashboardActivity dashboard;

    public StatusReceiver(DashboardActivity dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, "com.renrira.revwatch.STATUS")) {
            DashboardActivity dashboard = this.dashboard;
            String status = intent.getStringExtra("status");
            if (status != null && !StringsKt.isBlank(status)) {
                dashboard.getClass();
            }
            String payload = intent.getStringExtra("payload");
            // A missing or blank payload leaves the adapter untouched.
            if (payload != null && !StringsKt.isBlank(payload)) {
                // Any failure in this block, such as malformed JSON or an unset adapter, is caught
                // and discarded. One bad broadcast therefore changes nothing and throws nothing.
                try {
                    // Decoding uses the dashboard's json instance with the MetricSnapshot
                    // serializer.
                    MetricSnapshot metrics = (MetricSnapshot) dashboard.json.decodeFromString(MetricSnapshot.Companion.serializer(), payload);
                    DashboardAdapter dashboardAdapter = dashboard.verticalAdapter;
                    if (dashboardAdapter != null) {
                        dashboardAdapter.updateSnapshot(metrics);
                    } else {
                        // This throw sits inside the try, so the empty catch swallows it in the
                        // same way as a decoding failure.
                        Intrinsics.throwUninitializedPropertyAccessException("verticalAdapter");
                        throw null;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
