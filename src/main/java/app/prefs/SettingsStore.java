package app.prefs;

import A1.g_2;

import B1.i;
import B1.j_2;
import B1.k_2;
import B1.q_2;
import B1.r_2;
import B1.v_2;

import N1.f_2;

import Q1.d_2;
import Q1.e_2;

import T1.m_2;
import T1.n_2;

import app.dsl.GaugeFaces;

import app.gauge.ConnectionConfig;
import app.gauge.ConnectionMode;
import app.gauge.DashboardPage;
import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;
import app.gauge.GaugeRangeFactory;
import app.gauge.VehicleProfile;
import app.gauge.WidgetLookup;
import app.gauge.WidgetRange;
import app.gauge.WidgetRangeParser;
import app.gauge.WidgetType;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrira.revwatch.DashboardActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import z.c_2;

/**
 * Reads and writes the app's settings in SharedPreferences.
 */
public final class SettingsStore {
    public static volatile SharedPreferences cachedPreferences;
    public static final SettingsStore INSTANCE = new SettingsStore();

    /** DPI the user has set (default 300). */
    public final int getCustomDpi(Context context) {
        f_2.e(context, "context");
        return getPreferences(context).getInt("custom_dpi", 300);
    }

    /**
     * The user-chosen icon for [packageName], or null if none is set. Read
     * from the "custom_app_icons" pref string: one "<pkg>\t<icon>" per line.
     */
    public final String getCustomAppIcon(Context context, String packageName) {
        f_2.e(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String raw = prefs.getString("custom_app_icons", null);
        if (raw == null) {
            return null;
        }
        String line = null;
        for (String candidate : (Iterable<String>) T1.f_2.X0(raw, new String[]{"\n"}, 0, 6)) {
            if (n_2.D0(candidate, packageName + "\t")) {
                line = candidate;
                break;
            }
        }
        if (line == null) {
            return null;
        }
        return T1.f_2.c1(line, "\t");
    }

    /** Whether screen charge control is enabled (off by default). */
    public final boolean isScreenChargeControl(Context context) {
        f_2.e(context, "context");
        return getPreferences(context).getBoolean("screen_charge_control", false);
    }

    /**
     * The user's saved dashboard and connection settings. Pages come from
     * "dash_pages"; each page holds up to columns*rows widgets. When no pages
     * are saved, the older "widgets" list (with "widget_styles",
     * "widget_units" and "widget_ranges") is read into one single-widget page
     * per entry.
     */
    public final ConnectionConfig loadDashboardConfig(Context context) {
        f_2.e(context, "context");
        SharedPreferences prefs = getPreferences(context);
        String rawPages = prefs.getString("dash_pages", null);
        List pages = q_2.a;
        if (rawPages != null) {
            Iterable pageStrings = T1.f_2.X0(rawPages, new String[]{""}, 0, 6);
            ArrayList parsedPages = new ArrayList<>();
            for (String pageString : (Iterable<String>) pageStrings) {
                List parts = T1.f_2.X0(pageString, new String[]{"|"}, 0, 6);
                DashboardPage dashboardPage;
                if (parts.isEmpty()) {
                    dashboardPage = null;
                } else {
                    List size = T1.f_2.X0((CharSequence) parts.get(0), new String[]{","}, 0, 6);
                    if (size.size() == 2) {
                        Integer columnsValue = m_2.w0((String) size.get(0));
                        if (columnsValue != null) {
                            int columns = columnsValue;
                            Integer rowsValue = m_2.w0((String) size.get(1));
                            if (rowsValue != null) {
                                int rows = rowsValue;
                                d_2 cellRange = c_2.a0(0, columns * rows);
                                int capacity = k_2.e0(cellRange, 10);
                                ArrayList widgets = new ArrayList<>(capacity);
                                Iterator iterator = cellRange.iterator();
                                while (((e_2) iterator).c) {
                                    int cell = ((e_2) iterator).a();
                                    // The first part holds the size, so cells start at index 1.
                                    int partIndex = cell + 1;
                                    String cellString = (String) (partIndex >= 0 && partIndex <= j_2.b0(parts) ? parts.get(partIndex) : "");
                                    DashboardWidget widget;
                                    if (!n_2.y0(cellString)) {
                                        List fields = T1.f_2.X0(cellString, new String[]{":"}, 6, 2);
                                        if (fields.size() >= 2) {
                                            String typeName = (String) fields.get(0);
                                            WidgetType type = WidgetLookup.find(typeName);
                                            if (type != null) {
                                                String style = (String) fields.get(1);
                                                Map styleBrands = GaugeFaces.styleBrands;
                                                List rangeList;
                                                String unit;
                                                GaugeRange range;
                                                if (!styleBrands.containsKey(style) && !f_2.a(style, "custom")) {
                                                    if (n_2.y0(style)) {
                                                        style = GaugeFaces.faceNameFor(type);
                                                    }
                                                    unit = (String) i.i0(fields, 2);
                                                    if (unit == null) {
                                                        unit = "";
                                                    }
                                                    String rangeString = (String) i.i0(fields, 3);
                                                    if (rangeString != null) {
                                                        range = GaugeRangeFactory.parse(rangeString);
                                                    } else {
                                                        range = null;
                                                    }
                                                    String listString = (String) i.i0(fields, 4);
                                                    if (listString != null && n_2.D0(listString, "[") && listString.endsWith("]")) {
                                                        String listBody = listString.substring(1, listString.length() - 1);
                                                        f_2.d(listBody, "substring(...)");
                                                        if (!n_2.y0(listBody)) {
                                                            Iterable entryStrings = T1.f_2.X0(listBody, new String[]{";"}, 0, 6);
                                                            ArrayList entries = new ArrayList<>();
                                                            for (String entryString : (Iterable<String>) entryStrings) {
                                                                WidgetRange widgetRange = WidgetRangeParser.parse(entryString);
                                                                if (widgetRange != null) {
                                                                    entries.add(widgetRange);
                                                                }
                                                            }
                                                            rangeList = entries;
                                                        } else {
                                                            rangeList = pages;
                                                        }
                                                    } else {
                                                        rangeList = pages;
                                                    }
                                                } else {
                                                    String face = (String) i.i0(fields, 4);
                                                    if (face != null && n_2.y0(face)) {
                                                        face = null;
                                                    }
                                                    if (face == null) {
                                                        face = (String) styleBrands.get(style);
                                                        if (face == null) {
                                                            face = GaugeFaces.faceNameFor(type);
                                                        }
                                                    }
                                                    unit = (String) i.i0(fields, 2);
                                                    if (unit == null) {
                                                        unit = "";
                                                    }
                                                    String rangeString = (String) i.i0(fields, 3);
                                                    if (rangeString != null) {
                                                        range = GaugeRangeFactory.parse(rangeString);
                                                    } else {
                                                        range = null;
                                                    }
                                                    style = face;
                                                    rangeList = pages;
                                                }
                                                widget = new DashboardWidget(type, style, unit, range, rangeList);
                                            } else {
                                                widget = null;
                                            }
                                        } else {
                                            widget = null;
                                        }
                                    } else {
                                        widget = null;
                                    }
                                    widgets.add(widget);
                                }
                                dashboardPage = new DashboardPage(widgets, columns, rows);
                            } else {
                                dashboardPage = null;
                            }
                        } else {
                            dashboardPage = null;
                        }
                    } else {
                        dashboardPage = null;
                    }
                }
                if (dashboardPage != null) {
                    parsedPages.add(dashboardPage);
                }
            }
            pages = parsedPages;
        } else {
            String rawWidgets = prefs.getString("widgets", null);
            if (rawWidgets != null) {
                Iterable names = T1.f_2.Y0(rawWidgets, new char[]{','});
                ArrayList types = new ArrayList<>();
                for (String name : (Iterable<String>) names) {
                    String trimmed = T1.f_2.f1(name).toString();
                    WidgetType type = WidgetLookup.find(trimmed);
                    if (type != null) {
                        types.add(type);
                    }
                }
                if (!types.isEmpty()) {
                    String rawStyles = prefs.getString("widget_styles", null);
                    Map styleMap;
                    if (rawStyles != null) {
                        Iterable entries = T1.f_2.Y0(rawStyles, new char[]{});
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            List pair = T1.f_2.Y0(entry, new char[]{});
                            g_2 binding;
                            if (pair.size() == 2) {
                                String trimmed = T1.f_2.f1((String) pair.get(0)).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String style = (String) GaugeFaces.styleBrands.get(T1.f_2.f1((String) pair.get(1)).toString());
                                    if (style != null) {
                                        binding = new g_2(type, style);
                                    } else {
                                        binding = null;
                                    }
                                } else {
                                    binding = null;
                                }
                            } else {
                                binding = null;
                            }
                            if (binding != null) {
                                bindings.add(binding);
                            }
                        }
                        styleMap = v_2.k0(bindings);
                    } else {
                        styleMap = null;
                    }
                    Map emptyMap = r_2.a;
                    if (styleMap == null) {
                        styleMap = emptyMap;
                    }
                    String rawUnits = prefs.getString("widget_units", null);
                    Map parsedUnits;
                    if (rawUnits != null) {
                        Iterable entries = T1.f_2.Y0(rawUnits, new char[]{});
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            List pair = T1.f_2.Y0(entry, new char[]{});
                            g_2 binding;
                            if (pair.size() == 2) {
                                String trimmed = T1.f_2.f1((String) pair.get(0)).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String unit = T1.f_2.f1((String) pair.get(1)).toString();
                                    binding = new g_2(type, unit);
                                } else {
                                    binding = null;
                                }
                            } else {
                                binding = null;
                            }
                            if (binding != null) {
                                bindings.add(binding);
                            }
                        }
                        parsedUnits = v_2.k0(bindings);
                    } else {
                        parsedUnits = null;
                    }
                    Map unitMap = parsedUnits == null ? emptyMap : parsedUnits;
                    String rawRanges = prefs.getString("widget_ranges", null);
                    Map rangeMap;
                    if (rawRanges != null) {
                        Iterable entries = T1.f_2.Y0(rawRanges, new char[]{});
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            int colon = T1.f_2.M0(entry, ':', 0, false, 6);
                            g_2 binding;
                            if (colon >= 0) {
                                String typePart = entry.substring(0, colon);
                                f_2.d(typePart, "substring(...)");
                                String trimmed = T1.f_2.f1(typePart).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String rangePart = entry.substring(colon + 1);
                                    f_2.d(rangePart, "substring(...)");
                                    GaugeRange range = GaugeRangeFactory.parse(rangePart);
                                    if (range != null) {
                                        binding = new g_2(type, range);
                                    } else {
                                        binding = null;
                                    }
                                } else {
                                    binding = null;
                                }
                            } else {
                                binding = null;
                            }
                            if (binding != null) {
                                bindings.add(binding);
                            }
                        }
                        rangeMap = v_2.k0(bindings);
                    } else {
                        rangeMap = null;
                    }
                    if (rangeMap == null) {
                        rangeMap = emptyMap;
                    }
                    int capacity = k_2.e0(types, 10);
                    ArrayList legacyPages = new ArrayList<>(capacity);
                    for (WidgetType type : (ArrayList<WidgetType>) types) {
                        String style = (String) styleMap.get(type);
                        if (style == null) {
                            style = GaugeFaces.faceNameFor(type);
                        }
                        String unitValue = (String) unitMap.get(type);
                        String unit = unitValue == null ? "" : unitValue;
                        GaugeRange range = (GaugeRange) rangeMap.get(type);
                        List widgets = c_2.G(new DashboardWidget(type, style, unit, range, pages));
                        legacyPages.add(new DashboardPage(widgets, 1, 1));
                    }
                    pages = legacyPages;
                }
            }
        }
        String modeKey = prefs.getString("connection_mode", "bluetooth");
        G1.a_2 modes = ConnectionMode.ENTRIES;
        A1.n_2 modeIterator = new A1.n_2(4, modes);
        Object foundMode;
        do {
            if (!modeIterator.hasNext()) {
                foundMode = null;
                break;
            }
            foundMode = modeIterator.next();
        } while (!f_2.a(((ConnectionMode) foundMode).key, modeKey));
        ConnectionMode matchedMode = (ConnectionMode) foundMode;
        ConnectionMode connectionMode = matchedMode == null ? ConnectionMode.BLUETOOTH : matchedMode;
        String profileKey = prefs.getString("vehicle_profile", null);
        G1.a_2 profiles = VehicleProfile.ENTRIES;
        A1.n_2 profileIterator = new A1.n_2(4, profiles);
        Object foundProfile;
        do {
            if (!profileIterator.hasNext()) {
                foundProfile = null;
                break;
            }
            foundProfile = profileIterator.next();
        } while (!f_2.a(((VehicleProfile) foundProfile).key, profileKey));
        VehicleProfile vehicleProfile = (VehicleProfile) foundProfile;
        if (vehicleProfile == null) {
            vehicleProfile = VehicleProfile.DEFAULT;
        }
        String storedMac = prefs.getString("bt_mac", "");
        String btMac = storedMac == null ? "" : storedMac;
        boolean setupComplete = prefs.getBoolean("setup_complete", false);
        return new ConnectionConfig(connectionMode, true, vehicleProfile, pages, btMac, setupComplete);
    }

    /** The app's SharedPreferences, opened once and cached. */
    public final SharedPreferences getPreferences(Context context) {
        SharedPreferences cached = cachedPreferences;
        if (cached == null) {
            synchronized (this) {
                cached = cachedPreferences;
                if (cached == null) {
                    cached = context.getApplicationContext().getSharedPreferences("obd_bridge_prefs", 0);
                    cachedPreferences = cached;
                }
            }
            f_2.d(cached, "synchronized(...)");
        }
        return cached;
    }

    /** Persists a dashboard [config]. */
    public final void saveDashboardConfig(Context context, ConnectionConfig config) {
        f_2.e(context, "context");
        SharedPreferences prefs = getPreferences(context);

        SharedPreferences.Editor edit = prefs.edit()
                .putBoolean("setup_complete", config.setupComplete)
                .putString("connection_mode", config.mode.key)
                .putBoolean("auto_reconnect", config.autoReconnect)
                .putString("vehicle_profile", config.vehicleProfile.key);
        WidgetRowSerializer serializer = WidgetRowSerializer.INSTANCE;
        edit.putString("dash_pages", i.k0(config.pages, "", null, null, serializer, 30))
                .putString("bt_mac", T1.f_2.f1(config.btMac).toString())
                .apply();
    }

    /** Places one widget into the saved dashboard: substitutes the cell at
     *  [pageIndex]/[cellIndex] and persists the result. Out-of-range indices
     *  leave the dashboard unchanged. */
    public final void setDashboardWidget(DashboardActivity activity, int pageIndex, int cellIndex, DashboardWidget widget) {
        ConnectionConfig config = loadDashboardConfig(activity);
        if (pageIndex >= 0) {
            List currentPages = config.pages;
            if (pageIndex < currentPages.size()) {
                ArrayList updatedPages = i.r0(currentPages);
                DashboardPage dashboardPage = (DashboardPage) updatedPages.get(pageIndex);
                ArrayList cells = i.r0(dashboardPage.widgets);
                if (cellIndex >= 0 && cellIndex < cells.size()) {
                    cells.set(cellIndex, widget);
                }
                updatedPages.set(pageIndex, new DashboardPage(cells, dashboardPage.columns, dashboardPage.rows));
                saveDashboardConfig(activity, ConnectionConfig.copy(config, null, null, updatedPages, null, false, 55));
            }
        }
    }

    /**
     * Stores (or clears, if [iconRes] is null) the user-chosen icon for
     * [packageName]. Format note in [getCustomAppIcon].
     */
    public final void setCustomAppIcon(Context context, String packageName, String iconRes) {
        f_2.e(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String rawIcons = prefs.getString("custom_app_icons", null);
        if (rawIcons == null) {
            rawIcons = "";
        }
        List<String> lines = T1.f_2.X0(rawIcons, new String[]{"\n"}, 0, 6);
        List<String> kept = new ArrayList<>();
        for (String line : lines) {
            if (!n_2.y0(line) && !n_2.D0(line, packageName + "\t")) {
                kept.add(line);
            }
        }
        List<String> entries = i.r0(kept);
        if (iconRes != null) {
            entries.add(packageName + "\t" + iconRes);
        }
        prefs.edit().putString("custom_app_icons", i.k0(entries, "\n", null, null, null, 62)).apply();
    }

    /** User-chosen label for [packageName] (same format as the icons); null clears it. */
    public final void setCustomAppLabel(Context context, String packageName, String label) {
        f_2.e(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String rawLabels = prefs.getString("custom_app_labels", null);
        if (rawLabels == null) {
            rawLabels = "";
        }
        Iterable<String> lines = T1.f_2.X0(rawLabels, new String[]{"\n"}, 0, 6);
        List labels = new ArrayList();
        for (String line : lines) {
            if (!n_2.y0(line) && !n_2.D0(line, packageName + "\t")) {
                labels.add(line);
            }
        }
        List labels2 = i.r0(labels);
        if (label != null) {
            labels2.add(packageName + "\t" + label);
        }
        prefs.edit().putString("custom_app_labels", i.k0(labels2, "\n", null, null, null, 62)).apply();
    }

    /**
     * Stores the dashboard wallpaper string; when null is passed, the pref
     * gets cleared.
     */
    public final void setWallpaper(DashboardActivity context, String wallpaper) {
        f_2.e(context, "context");
        SharedPreferences prefs = getPreferences(context);
        if (wallpaper == null) {
            prefs.edit().remove("wallpaper").apply();
        } else {
            prefs.edit().putString("wallpaper", wallpaper).apply();
        }
    }
}
