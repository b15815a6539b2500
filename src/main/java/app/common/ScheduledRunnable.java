/*
 * Runnable with two jobs, chosen by kind: kind 11 works on the SetupActivity and every other kind
 * works on the DashboardActivity. Each constructor fills only the activity its kind needs and
 * leaves the other one null, so the kind passed must match the constructor used.
 */
package app.common;

import app.elvevia.SetupStep;

import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.SetupActivity;
import com.renrira.revwatch.model.MetricSnapshot;

/**
 * Main-thread flush of the snapshots coalesced by DashboardEventHandler kind 0 (kind 9): clears
 * snapshotPosted, then pushes the latest snapshot to the dashboard adapter.
 * Kind 11: the setup wizard moves on by itself once the connection test has passed, unless the
 * user has already left the test step.
 */
public final class ScheduledRunnable implements Runnable {
    public final int kind;
    public final DashboardActivity activity;

    public final SetupActivity setupActivity;

    public ScheduledRunnable(int kind, DashboardActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.setupActivity = null;
    }

    public ScheduledRunnable(int kind, SetupActivity setupActivity) {
        this.kind = kind;
        this.activity = null;
        this.setupActivity = setupActivity;
    }

    @Override
    public final void run() {
        if (this.kind == 11) {
            SetupActivity setup = this.setupActivity;
            // isFinishing keeps a wizard that is closing from being moved, since this runs after
            // the test result has come in.
            if (!setup.isFinishing() && setup.testPassed && setup.currentStep() == SetupStep.CONNECTION_TEST) {
                setup.goForward();
            }
            return;
        }
        // The flag is cleared before latestSnapshot is read, and a snapshot stored after that read
        // is not pushed by this run.
        activity.snapshotPosted = false;
        MetricSnapshot snapshot = activity.latestSnapshot;
        // With no adapter the push is skipped, but latestSnapshot is left as it is for a later
        // flush.
        if (snapshot != null && activity.verticalAdapter != null) {
            activity.verticalAdapter.updateSnapshot(snapshot);
        }
    }
}
