/*
 * Turns one DashboardPage into a single stored line: "columns,rows" followed by each cell's text
 * from WidgetCellSerializer, all joined by "|". SettingsStore.saveDashboardConfig passes INSTANCE
 * as the joinToString transform, and loadDashboardConfig splits the result back on the same
 * separators.
 */
package app.prefs;

import app.gauge.DashboardPage;
import app.gauge.WidgetCellSerializer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Serializes one saved dashboard page for SharedPreferences storage. */
public final class WidgetRowSerializer extends Lambda implements Function1 {
    public static final WidgetRowSerializer INSTANCE = new WidgetRowSerializer(1);

    @Override
    public final Object invoke(Object o) {
        DashboardPage dashboardPage = (DashboardPage) o;
        Intrinsics.checkNotNullParameter(dashboardPage, "");
        // For a 3x2 page this starts "3,2".
        String size = dashboardPage.columns + "," + dashboardPage.rows;
        WidgetCellSerializer cellSerializer = WidgetCellSerializer.INSTANCE;
        return size + "|" + CollectionsKt.joinToString(dashboardPage.widgets, "|", "", "", -1, "...", cellSerializer);
    }

    public WidgetRowSerializer(int arity) {
        super(arity);
    }
}
