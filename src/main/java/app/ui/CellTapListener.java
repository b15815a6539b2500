/*
 * Passes a click on a configured gauge cell to onCellTap as (row, column, config), after a
 * context-click haptic. Unlike CellActionListener's tap kind, it hands the cell's DashboardWidget
 * to the callback.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.gauge.DashboardWidget;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/** Fires the {@code onCellTap} callback for a configured gauge cell. */
public final class CellTapListener implements View.OnClickListener {
    public final Function3 onCellTap;
    public final int row;
    public final int column;
    public final DashboardWidget config;

    public CellTapListener(Function3 onCellTap, int row, int column, DashboardWidget config) {
        this.onCellTap = onCellTap;
        this.row = row;
        this.column = column;
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        // The check runs on every click, so a null callback throws here, before any haptic
        // feedback or invocation.
        Intrinsics.checkNotNullParameter(onCellTap, "$onCellTap");
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        onCellTap.invoke(row, column, config);
    }
}
