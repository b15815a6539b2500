/*
 * Handles a tap on a dashboard cell by clearing that cell's widget from the stored settings and
 * reloading the dashboard, with a reject haptic on the root view.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;

import view.DashboardBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.prefs.SettingsStore;

import com.renrira.revwatch.DashboardActivity;

public final class CellTapHandler extends Lambda implements Function2 {
    public final DashboardActivity dashboard;
    public CellTapHandler(DashboardActivity dashboard) { super(2); this.dashboard = dashboard; }

    /**
     * obj1 is the page index and obj2 the cell index. Both are unboxed through Number, so any
     * boxed integer type is accepted.
     */
    @Override public final Object invoke(Object obj1, Object obj2) {
        int p = ((Number)obj1).intValue();
        int i = ((Number)obj2).intValue();
        DashboardActivity dashboard = this.dashboard;
        DashboardBinding binding = dashboard.binding;
        if (binding != null) {
            binding.root.performHapticFeedback(HapticFeedbackConstants.REJECT);
            // Passing null as the widget empties cell i on page p. reloadSettings must follow so
            // the dashboard shows the change.
            SettingsStore.INSTANCE.setDashboardWidget(dashboard, p, i, null);
            dashboard.reloadSettings();
            return Unit.INSTANCE;
        }
        // Reached only while binding is still unset. The exception is thrown before any setting
        // changes, so the throw null after it never runs.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
