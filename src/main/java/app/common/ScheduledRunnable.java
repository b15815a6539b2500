package app.common;

import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.model.MetricSnapshot;

/**
 * Main-thread flush of the snapshots coalesced by DashboardEventHandler kind 0 (kind 9): clears
 * settingsDirty, then pushes the latest snapshot to the dashboard adapter.
 */
public final class ScheduledRunnable implements Runnable {
    public final int kind;
    public final DashboardActivity activity;

    public ScheduledRunnable(int kind, DashboardActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.settingsDirty = false;
        MetricSnapshot snapshot = activity.latestSnapshot;
        if (snapshot != null && activity.verticalAdapter != null) {
            activity.verticalAdapter.updateSnapshot(snapshot);
        }
    }
}
