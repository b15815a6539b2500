/*
 * Opens the gauge editor for one dashboard cell, passing the page and cell indexes as intent
 * extras. When the cell already holds a widget, that widget's settings are added as further
 * extras. The intent goes through the dashboard's editWidgetLauncher, so the editor's result
 * returns to the dashboard.
 */
package app.elvevia;

import android.content.Intent;

import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import com.renrira.revwatch.DashboardActivity;
import com.renrira.revwatch.GaugeConfigActivity;

public final class GaugeConfigLauncher extends Lambda implements Function3 {

    public final DashboardActivity dashboard;

    public GaugeConfigLauncher(DashboardActivity dashboard) {
        super(3);
        this.dashboard = dashboard;
    }

    @Override public final Object invoke(Object obj1, Object obj2, Object obj3) {
        int pageIndex = ((Number) obj1).intValue();
        int cellIndex = ((Number) obj2).intValue();
        DashboardWidget existing = (DashboardWidget) obj3;
        DashboardActivity dashboard = this.dashboard;
        // Calling getClass here throws at once if dashboard is null, before the Intent is built.
        dashboard.getClass();
        Intent intent = new Intent(dashboard, GaugeConfigActivity.class);
        intent.putExtra("page_index", pageIndex);
        intent.putExtra("cell_index", cellIndex);

        // A null existing means an empty cell. Only the two indexes are sent then, so the editor
        // starts without preset values.
        if (existing != null) {
            intent.putExtra("widget_key", existing.type.key);
            intent.putExtra("face_id", existing.faceId);
            intent.putExtra("unit_key", existing.unitKey);
            GaugeRange range = existing.range;
            if (range != null) {
                // The range is sent as CSV text, and the extra is left out when the range is null.
                intent.putExtra("range", range.toCsv());
            }
            // Each binding is turned into text by serializeRange and joined with ";", with no
            // prefix or suffix and limit -1 (no truncation). For example, two bindings give "a;b".
            // The extra is omitted when the list is empty.
            if (!existing.bindings.isEmpty()) {
                JsonConfigLambda transform = JsonConfigLambda.serializeRange;
                String joined = CollectionsKt.joinToString(existing.bindings, ";", "", "", -1, "...", transform);
                intent.putExtra("extra_bindings", joined);
            }
        }
        dashboard.editWidgetLauncher.launch(intent);
        return Unit.INSTANCE;
    }
}
