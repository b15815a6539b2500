/*
 * Pairs a cell's DashboardWidget config with the GaugeView that draws it, as a value type whose
 * equality, hash and text all cover both fields.
 */
package app.ui;

import com.renrira.revwatch.ui.GaugeView;

import app.gauge.DashboardWidget;
import kotlin.jvm.internal.Intrinsics;

public final class CellViews {
    public final DashboardWidget config;
    public final GaugeView gauge;

    public CellViews(DashboardWidget config, GaugeView gauge) {
        this.config = config;
        this.gauge = gauge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CellViews)) return false;
        CellViews other = (CellViews) o;
        if (!Intrinsics.areEqual(config, other.config)) return false;
        if (!Intrinsics.areEqual(gauge, other.gauge)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // hashCode calls hashCode on both fields directly, so it throws on a null config or gauge,
        // while equals compares through null-tolerant areEqual.
        int result = config.hashCode() * 31;
        return result + gauge.hashCode();
    }

    @Override
    public String toString() {
        return "CellViews(config=" + config + ", gauge=" + gauge + ")";
    }
}
