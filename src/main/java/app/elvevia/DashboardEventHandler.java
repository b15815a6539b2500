/*
 * A one-argument Kotlin lambda whose int kind picks one of six callback bodies, each acting on the
 * DashboardActivity given at construction. Snapshots are stored in latestSnapshot and handed to
 * mainHandler at most once while snapshotPosted is set. Status strings are posted to mainHandler
 * as a SurfaceTask. Color strings become the wallpaper setting. Page indices either delete a page
 * or move it to the next layout preset in the stored ConnectionConfig, followed by reloadSettings.
 * Package names are parked in pendingIconPackage before the image picker opens, and every branch
 * returns Unit.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;

import app.common.ScheduledRunnable;
import app.gauge.ConnectionConfig;
import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.prefs.SettingsStore;
import camera.pipeline.SurfaceTask;
import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.model.MetricSnapshot;
import view.DashboardBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument dashboard callbacks: new snapshots, status texts, wallpaper colors,
 * page removal, page layout cycling and app icon picking. The kind selects the body.
 */
public final class DashboardEventHandler extends Lambda implements Function1 {
    /**
     * Kind 0 takes a MetricSnapshot, 1 a status String, 2 a color String, 3 and 4 a page index,
     * and any other value a package String; an argument of the wrong type fails with
     * ClassCastException at the cast.
     */
    public final int kind;
    public final DashboardActivity activity;

    /**
     * super(1) records arity one, which matches the single invoke argument of Function1.
     */
    public DashboardEventHandler(DashboardActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        SettingsStore settingsStore = SettingsStore.INSTANCE;
        switch (kind) {
        case 0: {
            MetricSnapshot it = (MetricSnapshot) arg;
            Intrinsics.checkNotNullParameter(it, "snapshot");
            // Only the first snapshot while snapshotPosted is false posts work. Later ones just
            // replace latestSnapshot, so one posted task serves a burst of snapshots until
            // snapshotPosted is cleared again.
            activity.latestSnapshot = it;
            if (!activity.snapshotPosted) {
                activity.snapshotPosted = true;
                activity.mainHandler.post(new ScheduledRunnable(9, activity));
            }
            return Unit.INSTANCE; }
        case 1: {
            String it = (String) arg;
            Intrinsics.checkNotNullParameter(it, "status");
            // Posting runs the status update on the handler's looper, not on the caller's thread.
            activity.mainHandler.post(new SurfaceTask(activity, 9, it));
            return Unit.INSTANCE; }
        case 2: {
            String it = (String) arg;
            Intrinsics.checkNotNullParameter(it, "color");
            // The stored value is the color with a "color:" prefix, so "ff0000" is saved as
            // "color:ff0000"; the setting is written before applyWallpaper runs.
            settingsStore.setWallpaper(activity, "color:".concat(it));
            activity.applyWallpaper();
            return Unit.INSTANCE; }
        case 3: {
            int index = ((Number) arg).intValue();
            DashboardBinding dashboardBinding = activity.binding;
            // A null binding throws UninitializedPropertyAccessException; the following throw null
            // is never reached.
            if (dashboardBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The reject haptic fires before the index is checked, so it also plays when nothing
            // gets removed.
            dashboardBinding.root.performHapticFeedback(HapticFeedbackConstants.REJECT);
            ConnectionConfig config = settingsStore.loadDashboardConfig(activity);
            // An index outside 0..size-1 leaves the stored config untouched, but reloadSettings at
            // the end still runs.
            if (index >= 0) {
                List pages = config.pages;
                if (index < pages.size()) {
                    // The page list is copied into a mutable list, and the copy goes back into the
                    // config through ConnectionConfig.copy.
                    List list = CollectionsKt.toMutableList(pages);
                    list.remove(index);
                    settingsStore.saveDashboardConfig(activity, ConnectionConfig.copy(config, null, null, list, null, false, 55));
                }
            }
            activity.reloadSettings();
            return Unit.INSTANCE; }
        case 4: {
            int index = ((Number) arg).intValue();
            ConnectionConfig config = settingsStore.loadDashboardConfig(activity);
            if (index >= 0) {
                List pages = config.pages;
                if (index < pages.size()) {
                    DashboardPage current = (DashboardPage) pages.get(index);
                    int cols = current.columns;
                    List presets = DashboardPage.PRESETS;
                    Integer colsValue = cols;
                    Integer rowsValue = current.rows;
                    // Switch to the preset after the current layout, wrapping around.
                    Pair next = (Pair) presets.get((presets.indexOf(new Pair(colsValue, rowsValue)) + 1) % presets.size());
                    int newCols = ((Number) next.getFirst()).intValue();
                    int newRows = ((Number) next.getSecond()).intValue();
                    // The config is loaded a second time and the index is rechecked against it, so
                    // the edit lands on the latest stored pages.
                    ConnectionConfig latest = settingsStore.loadDashboardConfig(activity);
                    if (index >= 0) {
                        List latestPages = latest.pages;
                        if (index < latestPages.size()) {
                            List list = CollectionsKt.toMutableList(latestPages);
                            DashboardPage dashboardPage = (DashboardPage) list.get(index);
                            // For 2 columns by 3 rows there are 6 cells; getOrNull keeps the old
                            // widget at each position and fills null past the old list, so 4 old
                            // widgets give 4 kept plus 2 empty, and 9 old widgets keep only the
                            // first 6.
                            int cellCount = newCols * newRows;
                            ArrayList newDefaults = new ArrayList<>(cellCount);
                            for (int i = 0; i < cellCount; i++) {
                                newDefaults.add((DashboardWidget) CollectionsKt.getOrNull(dashboardPage.widgets, i));
                            }
                            list.set(index, new DashboardPage(newDefaults, newCols, newRows));
                            settingsStore.saveDashboardConfig(activity, ConnectionConfig.copy(latest, null, null, list, null, false, 55));
                        }
                    }
                    // Unlike the removal branch, this one calls reloadSettings only when the index
                    // was valid.
                    activity.reloadSettings();
                }
            }
            return Unit.INSTANCE; }
        default: {
            String it = (String) arg;
            Intrinsics.checkNotNullParameter(it, "pkg");
            // The package waits in pendingIconPackage until the picked image reaches
            // DashboardResultHandler's app-icon branch.
            activity.pendingIconPackage = it;
            activity.pickAppIconLauncher.launch("image/*");
            return Unit.INSTANCE; }
        }
    }
}
