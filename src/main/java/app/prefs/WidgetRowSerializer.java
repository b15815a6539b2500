package app.prefs;

import B1.i;

import M1.l_2;

import N1.f_2;
import N1.g_2;

import app.gauge.DashboardPage;
import app.gauge.WidgetCellSerializer;

/** Serializes one saved dashboard page for SharedPreferences storage. */
public final class WidgetRowSerializer extends g_2 implements l_2 {
    public static final WidgetRowSerializer INSTANCE = new WidgetRowSerializer(1);

    @Override
    public final Object h(Object o) {
        DashboardPage dashboardPage = (DashboardPage) o;
        f_2.e(dashboardPage, "");
        String size = dashboardPage.columns + "," + dashboardPage.rows;
        WidgetCellSerializer cellSerializer = WidgetCellSerializer.INSTANCE;
        return size + "|" + i.k0(dashboardPage.widgets, "|", null, null, cellSerializer, 30);
    }

    public WidgetRowSerializer(int arity) {
        super(arity);
    }
}
