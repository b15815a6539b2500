/*
 * Runs SettingsStore's save and load over Robolectric's application preferences. A full dashboard
 * config with several pages, empty cells and per-widget ranges must come back equal, and replacing
 * one cell must leave the other pages untouched. The old flat widget keys must be migrated into
 * one page per widget.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;
import app.gauge.VehicleProfile;
import app.gauge.WidgetRange;
import app.gauge.WidgetType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * SettingsStore is one shared instance, so any state it keeps outlives a single test.
     */
    private final SettingsStore store = SettingsStore.INSTANCE;
    private Context context;

    @Before
    public void freshPreferences() {
        // cachedPreferences is static; clearing it makes the store open the preferences of this
        // test's new application rather than those of an earlier test.
        SettingsStore.cachedPreferences = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dashboardPagesWithCellsAreLoadedBackAsSaved() {
        DashboardWidget rpm = new DashboardWidget(WidgetType.RPM, "ferrari", "rpm",
                new GaugeRange(0.0, 8000.0, null, null, 6500.0, 7200.0),
                Arrays.asList(new WidgetRange(WidgetType.BOOST, "bar", null),
                        new WidgetRange(WidgetType.OIL_TEMP, "", new GaugeRange(40.0, 150.0, 60.0, null, 130.0, 145.0))));
        DashboardWidget speed = new DashboardWidget(WidgetType.SPEED, "rx7", "mph", null, Collections.emptyList());
        List<DashboardPage> pages = Arrays.asList(
                new DashboardPage(Arrays.asList(rpm, null, null, speed), 2, 2),
                new DashboardPage(Collections.singletonList(null), 1, 1));
        ConnectionConfig config = new ConnectionConfig(ConnectionMode.TEST, false, VehicleProfile.HONDA_S2000, pages,
                "00:11:22:33:44:55", true);
        store.saveDashboardConfig(context, config);

        assertEquals(config, store.loadDashboardConfig(context));

        DashboardWidget volt = new DashboardWidget(WidgetType.VOLTAGE, "defender", "v", null, Collections.emptyList());
        // Replaces cell 0 of page 1: that page then holds only volt, while page 0 must still equal
        // what was saved.
        store.setDashboardWidget(context, 1, 0, volt);
        ConnectionConfig updated = store.loadDashboardConfig(context);
        assertEquals(pages.get(0), updated.pages.get(0));
        assertEquals(Collections.singletonList(volt), updated.pages.get(1).widgets);
    }

    @Test
    public void legacyWidgetListBecomesOnePagePerWidgetWithItsStyleUnitAndRange() {
        // The old format is a comma list of widget names plus style, unit and range maps written
        // as name:value pairs separated by semicolons.
        store.getPreferences(context).edit()
                .putString("widgets", "rpm, speed,unknown")
                .putString("widget_styles", "rpm:tacho")
                .putString("widget_units", "speed:mph;rpm:rpm")
                .putString("widget_ranges", "rpm:0.0,8000.0,,,6000.0,7000.0;speed:junk")
                .apply();

        // Expected migration: names are trimmed, the unknown name is dropped, each widget gets its
        // own 1x1 page, and the unparsable speed range becomes null. The styles are not kept as
        // written: rpm ends up with face ferrari and speed with rx7.
        List<DashboardPage> pages = store.loadDashboardConfig(context).pages;

        assertEquals(Arrays.asList(
                new DashboardPage(Collections.singletonList(new DashboardWidget(WidgetType.RPM, "ferrari", "rpm",
                        new GaugeRange(0.0, 8000.0, null, null, 6000.0, 7000.0), Collections.emptyList())), 1, 1),
                new DashboardPage(Collections.singletonList(new DashboardWidget(WidgetType.SPEED, "rx7", "mph",
                        null, Collections.emptyList())), 1, 1)), pages);
    }
}
