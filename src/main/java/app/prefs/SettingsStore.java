/*
 * Keeps app settings in one SharedPreferences file, opened lazily by getPreferences and shared by
 * every other method through the volatile cachedPreferences field. loadDashboardConfig rebuilds a
 * ConnectionConfig from stored strings, reading the newline-separated "dash_pages" format and
 * falling back to the older per-widget keys only when "dash_pages" is absent. saveDashboardConfig
 * writes the new format back, with WidgetRowSerializer producing each page line, and
 * setDashboardWidget is a load-modify-save round trip over those two. The icon and label setters
 * keep tab-separated per-package lines that getCustomAppIcon scans.
 */
package app.prefs;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Reads and writes the app's settings in SharedPreferences.
 */
public final class SettingsStore {
    /**
     * Filled once by getPreferences; volatile so a thread reading it outside the lock sees the
     * fully assigned instance.
     */
    public static volatile SharedPreferences cachedPreferences;
    public static final SettingsStore INSTANCE = new SettingsStore();

    /** DPI the user has set (default 300). */
    public final int getCustomDpi(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getPreferences(context).getInt("custom_dpi", 300);
    }

    /**
     * The user-chosen icon for [packageName], or null if none is set. Read
     * from the "custom_app_icons" pref string: one "<pkg>\t<icon>" per line.
     */
    public final String getCustomAppIcon(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String raw = prefs.getString("custom_app_icons", null);
        if (raw == null) {
            return null;
        }
        String line = null;
        // Takes the first line whose prefix is the package plus a tab, so "com.a" does not match a
        // line stored for "com.ab".
        for (String candidate : (Iterable<String>) StringsKt.split(raw, new String[]{"\n"}, false, 0)) {
            if (StringsKt.startsWith(candidate, packageName + "\t", false)) {
                line = candidate;
                break;
            }
        }
        if (line == null) {
            return null;
        }
        // The matched line always contains a tab, so this returns the text after the first tab: a
        // line "com.a", tab, "ic_gauge" yields "ic_gauge".
        return StringsKt.substringAfter(line, "\t", line);
    }

    /** Whether screen charge control is enabled (off by default). */
    public final boolean isScreenChargeControl(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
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
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPreferences(context);
        // A present "dash_pages" key, even an empty string, wins over the legacy keys; saving an
        // empty page list stores "", which parses to no pages and stops the fallback.
        String rawPages = prefs.getString("dash_pages", null);
        // Stays empty when neither format is stored, giving a config with no pages.
        List pages = CollectionsKt.emptyList();
        if (rawPages != null) {
            // Each line is one page: "columns,rows" followed by one "|"-separated part per cell,
            // for example "2,1|T:S".
            Iterable pageStrings = StringsKt.split(rawPages, new String[]{"\n"}, false, 0);
            ArrayList parsedPages = new ArrayList<>();
            for (String pageString : (Iterable<String>) pageStrings) {
                List parts = StringsKt.split(pageString, new String[]{"|"}, false, 0);
                DashboardPage dashboardPage;
                if (parts.isEmpty()) {
                    dashboardPage = null;
                } else {
                    List size = StringsKt.split((CharSequence) parts.get(0), new String[]{","}, false, 0);
                    // A size part that isn't exactly two integers drops the whole page rather than
                    // failing the load.
                    if (size.size() == 2) {
                        Integer columnsValue = StringsKt.toIntOrNull((String) size.get(0));
                        if (columnsValue != null) {
                            int columns = columnsValue;
                            Integer rowsValue = StringsKt.toIntOrNull((String) size.get(1));
                            if (rowsValue != null) {
                                int rows = rowsValue;
                                // The page gets columns*rows cells in order; a product of zero or
                                // less gives an empty range and no cells, and parts past that
                                // count are ignored.
                                IntRange cellRange = RangesKt.until(0, columns * rows);
                                int capacity = CollectionsKt.collectionSizeOrDefault(cellRange, 10);
                                ArrayList widgets = new ArrayList<>(capacity);
                                IntIterator iterator = cellRange.iterator();
                                while (iterator.hasNext()) {
                                    int cell = iterator.nextInt();
                                    // The first part holds the size, so cells start at index 1.
                                    int partIndex = cell + 1;
                                    // Cells with no stored part read as blank: for "2,1|T:S" cell
                                    // 0 uses part 1, cell 1 finds no part 2 and becomes null.
                                    String cellString = (String) (partIndex >= 0 && partIndex <= CollectionsKt.getLastIndex(parts) ? parts.get(partIndex) : "");
                                    DashboardWidget widget;
                                    if (!StringsKt.isBlank(cellString)) {
                                        // Split into at most six fields; indices 0 to 4 are type,
                                        // style, unit, range and an extra field whose meaning
                                        // depends on the style, and anything after a fifth colon
                                        // stays in the unread sixth. Fewer than two fields or an
                                        // unknown type leave the cell null.
                                        List fields = StringsKt.split(cellString, new String[]{":"}, false, 6);
                                        if (fields.size() >= 2) {
                                            String typeName = (String) fields.get(0);
                                            WidgetType type = WidgetLookup.find(typeName);
                                            if (type != null) {
                                                String style = (String) fields.get(1);
                                                Map styleBrands = GaugeFaces.styleBrands;
                                                List rangeList;
                                                String unit;
                                                GaugeRange range;
                                                // A style that is neither a key of styleBrands nor
                                                // "custom" is kept as the widget's style and field 4
                                                // is read as a bracketed range list; a blank style
                                                // falls back to the type's default face.
                                                if (!styleBrands.containsKey(style) && !Intrinsics.areEqual(style, "custom")) {
                                                    if (StringsKt.isBlank(style)) {
                                                        style = GaugeFaces.faceNameFor(type);
                                                    }
                                                    // Fields 2 and 3 are optional: a missing unit
                                                    // becomes "" and a missing range stays null.
                                                    unit = (String) CollectionsKt.getOrNull(fields, 2);
                                                    if (unit == null) {
                                                        unit = "";
                                                    }
                                                    String rangeString = (String) CollectionsKt.getOrNull(fields, 3);
                                                    if (rangeString != null) {
                                                        range = GaugeRangeFactory.parse(rangeString);
                                                    } else {
                                                        range = null;
                                                    }
                                                    String listString = (String) CollectionsKt.getOrNull(fields, 4);
                                                    // Only a value wrapped in "[" and "]" is read as a
                                                    // list: "[a;b]" gives entries a and b, each parsed
                                                    // by WidgetRangeParser, and entries it rejects are
                                                    // dropped rather than failing the widget.
                                                    if (listString != null && StringsKt.startsWith(listString, "[", false) && listString.endsWith("]")) {
                                                        String listBody = listString.substring(1, listString.length() - 1);
                                                        Intrinsics.checkNotNullExpressionValue(listBody, "substring(...)");
                                                        if (!StringsKt.isBlank(listBody)) {
                                                            Iterable entryStrings = StringsKt.split(listBody, new String[]{";"}, false, 0);
                                                            ArrayList entries = new ArrayList<>();
                                                            for (String entryString : (Iterable<String>) entryStrings) {
                                                                WidgetRange widgetRange = WidgetRangeParser.parse(entryString);
                                                                if (widgetRange != null) {
                                                                    entries.add(widgetRange);
                                                                }
                                                            }
                                                            rangeList = entries;
                                                        } else {
                                                            rangeList = CollectionsKt.emptyList();
                                                        }
                                                    } else {
                                                        rangeList = CollectionsKt.emptyList();
                                                    }
                                                } else {
                                                    // For a brand key or "custom", field 4 names the
                                                    // face instead; when absent or blank it falls back
                                                    // to the style's entry in styleBrands and, if there
                                                    // is none, to the type's default face.
                                                    String face = (String) CollectionsKt.getOrNull(fields, 4);
                                                    if (face != null && StringsKt.isBlank(face)) {
                                                        face = null;
                                                    }
                                                    if (face == null) {
                                                        face = (String) styleBrands.get(style);
                                                        if (face == null) {
                                                            face = GaugeFaces.faceNameFor(type);
                                                        }
                                                    }
                                                    unit = (String) CollectionsKt.getOrNull(fields, 2);
                                                    if (unit == null) {
                                                        unit = "";
                                                    }
                                                    String rangeString = (String) CollectionsKt.getOrNull(fields, 3);
                                                    if (rangeString != null) {
                                                        range = GaugeRangeFactory.parse(rangeString);
                                                    } else {
                                                        range = null;
                                                    }
                                                    // The resolved face replaces the stored style, so
                                                    // these widgets carry a face name as their style and
                                                    // never a range list.
                                                    style = face;
                                                    rangeList = CollectionsKt.emptyList();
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
                                    // Null cells are added too, keeping every widget at its grid
                                    // position.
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
                // Malformed pages are skipped, so page indices in the result can differ from line
                // positions in the stored string.
                if (dashboardPage != null) {
                    parsedPages.add(dashboardPage);
                }
            }
            pages = parsedPages;
        } else {
            // Legacy fallback: "widgets" holds comma-separated type names, trimmed, with unknown
            // names dropped; if none remain, pages stays empty and the other legacy keys are not
            // read.
            String rawWidgets = prefs.getString("widgets", null);
            if (rawWidgets != null) {
                Iterable names = StringsKt.split(rawWidgets, new char[]{','}, false, 0);
                ArrayList types = new ArrayList<>();
                for (String name : (Iterable<String>) names) {
                    String trimmed = StringsKt.trim(name).toString();
                    WidgetType type = WidgetLookup.find(trimmed);
                    if (type != null) {
                        types.add(type);
                    }
                }
                if (!types.isEmpty()) {
                    String rawStyles = prefs.getString("widget_styles", null);
                    Map styleMap;
                    if (rawStyles != null) {
                        // Entries are "type:brand" separated by ";"; the brand is translated
                        // through styleBrands, and entries with an unknown type, an unknown brand
                        // or not exactly one colon are dropped.
                        Iterable entries = StringsKt.split(rawStyles, new char[]{';'}, false, 0);
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            List pair = StringsKt.split(entry, new char[]{':'}, false, 0);
                            Pair binding;
                            if (pair.size() == 2) {
                                String trimmed = StringsKt.trim((String) pair.get(0)).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String style = (String) GaugeFaces.styleBrands.get(StringsKt.trim((String) pair.get(1)).toString());
                                    if (style != null) {
                                        binding = new Pair(type, style);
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
                        // toMap keeps the last pair for a repeated type, so a later entry
                        // overrides an earlier one.
                        styleMap = MapsKt.toMap(bindings);
                    } else {
                        styleMap = null;
                    }
                    // One shared empty map stands in whenever a legacy key is missing.
                    Map emptyMap = MapsKt.emptyMap();
                    if (styleMap == null) {
                        styleMap = emptyMap;
                    }
                    String rawUnits = prefs.getString("widget_units", null);
                    Map parsedUnits;
                    if (rawUnits != null) {
                        // Same "type:unit" layout as the styles, but the trimmed unit is stored as
                        // written.
                        Iterable entries = StringsKt.split(rawUnits, new char[]{';'}, false, 0);
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            List pair = StringsKt.split(entry, new char[]{':'}, false, 0);
                            Pair binding;
                            if (pair.size() == 2) {
                                String trimmed = StringsKt.trim((String) pair.get(0)).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String unit = StringsKt.trim((String) pair.get(1)).toString();
                                    binding = new Pair(type, unit);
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
                        parsedUnits = MapsKt.toMap(bindings);
                    } else {
                        parsedUnits = null;
                    }
                    Map unitMap = parsedUnits == null ? emptyMap : parsedUnits;
                    String rawRanges = prefs.getString("widget_ranges", null);
                    Map rangeMap;
                    if (rawRanges != null) {
                        Iterable entries = StringsKt.split(rawRanges, new char[]{';'}, false, 0);
                        ArrayList bindings = new ArrayList<>();
                        for (String entry : (Iterable<String>) entries) {
                            // Split only at the first colon so the range text after it may itself
                            // contain colons; entries whose range GaugeRangeFactory rejects are
                            // dropped.
                            int colon = StringsKt.indexOf(entry, ':', 0, false);
                            Pair binding;
                            if (colon >= 0) {
                                String typePart = entry.substring(0, colon);
                                Intrinsics.checkNotNullExpressionValue(typePart, "substring(...)");
                                String trimmed = StringsKt.trim(typePart).toString();
                                WidgetType type = WidgetLookup.find(trimmed);
                                if (type != null) {
                                    String rangePart = entry.substring(colon + 1);
                                    Intrinsics.checkNotNullExpressionValue(rangePart, "substring(...)");
                                    GaugeRange range = GaugeRangeFactory.parse(rangePart);
                                    if (range != null) {
                                        binding = new Pair(type, range);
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
                        rangeMap = MapsKt.toMap(bindings);
                    } else {
                        rangeMap = null;
                    }
                    if (rangeMap == null) {
                        rangeMap = emptyMap;
                    }
                    // Each surviving type becomes its own 1x1 page in the order of "widgets": "T1,
                    // T2" yields two single-widget pages, with a missing style, unit or range
                    // falling back to the default face, "" and null.
                    int capacity = CollectionsKt.collectionSizeOrDefault(types, 10);
                    ArrayList legacyPages = new ArrayList<>(capacity);
                    for (WidgetType type : (ArrayList<WidgetType>) types) {
                        String style = (String) styleMap.get(type);
                        if (style == null) {
                            style = GaugeFaces.faceNameFor(type);
                        }
                        String unitValue = (String) unitMap.get(type);
                        String unit = unitValue == null ? "" : unitValue;
                        GaugeRange range = (GaugeRange) rangeMap.get(type);
                        List widgets = CollectionsKt.listOf(new DashboardWidget(type, style, unit, range, CollectionsKt.emptyList()));
                        legacyPages.add(new DashboardPage(widgets, 1, 1));
                    }
                    pages = legacyPages;
                }
            }
        }
        // Modes are matched by key against ConnectionMode.entries in order; a missing pref reads
        // as "bluetooth" and an unmatched key falls back to BLUETOOTH.
        String modeKey = prefs.getString("connection_mode", "bluetooth");
        EnumEntries modes = ConnectionMode.entries;
        Iterator modeIterator = modes.iterator();
        Object foundMode;
        do {
            if (!modeIterator.hasNext()) {
                foundMode = null;
                break;
            }
            foundMode = modeIterator.next();
        } while (!Intrinsics.areEqual(((ConnectionMode) foundMode).key, modeKey));
        ConnectionMode matchedMode = (ConnectionMode) foundMode;
        ConnectionMode connectionMode = matchedMode == null ? ConnectionMode.BLUETOOTH : matchedMode;
        // Same linear key match for the vehicle profile, with DEFAULT when no entry's key equals
        // the stored value.
        String profileKey = prefs.getString("vehicle_profile", null);
        EnumEntries profiles = VehicleProfile.entries;
        Iterator profileIterator = profiles.iterator();
        Object foundProfile;
        do {
            if (!profileIterator.hasNext()) {
                foundProfile = null;
                break;
            }
            foundProfile = profileIterator.next();
        } while (!Intrinsics.areEqual(((VehicleProfile) foundProfile).key, profileKey));
        VehicleProfile vehicleProfile = (VehicleProfile) foundProfile;
        if (vehicleProfile == null) {
            vehicleProfile = VehicleProfile.DEFAULT;
        }
        String storedMac = prefs.getString("bt_mac", "");
        // A null from storage becomes an empty address.
        String btMac = storedMac == null ? "" : storedMac;
        boolean setupComplete = prefs.getBoolean("setup_complete", false);
        // auto_reconnect defaults to true when it was never saved.
        return new ConnectionConfig(connectionMode, prefs.getBoolean("auto_reconnect", true), vehicleProfile, pages, btMac, setupComplete);
    }

    /** The app's SharedPreferences, opened once and cached. */
    public final SharedPreferences getPreferences(Context context) {
        // Double-checked locking: the unsynchronized read serves the common case, and the second
        // read inside the lock stops two first callers from both opening and assigning the file.
        SharedPreferences cached = cachedPreferences;
        if (cached == null) {
            synchronized (this) {
                cached = cachedPreferences;
                if (cached == null) {
                    // Opened in private mode from the application context; once this is set, the
                    // Context passed to later calls is not used.
                    cached = context.getApplicationContext().getSharedPreferences("obd_bridge_prefs", Context.MODE_PRIVATE);
                    cachedPreferences = cached;
                }
            }
            Intrinsics.checkNotNullExpressionValue(cached, "synchronized(...)");
        }
        return cached;
    }

    /** Persists a dashboard [config]. */
    public final void saveDashboardConfig(Context context, ConnectionConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPreferences(context);

        // Writes only these keys plus "dash_pages" and "bt_mac"; the legacy widget keys stay in
        // place but are no longer read once "dash_pages" exists.
        SharedPreferences.Editor edit = prefs.edit()
                .putBoolean("setup_complete", config.setupComplete)
                .putString("connection_mode", config.mode.key)
                .putBoolean("auto_reconnect", config.autoReconnect)
                .putString("vehicle_profile", config.vehicleProfile.key);
        WidgetRowSerializer serializer = WidgetRowSerializer.INSTANCE;
        // Pages are joined by newlines with no limit (-1), each line built by WidgetRowSerializer,
        // matching the line-per-page layout loadDashboardConfig parses; the MAC is trimmed before
        // storing, and apply() commits asynchronously.
        edit.putString("dash_pages", CollectionsKt.joinToString(config.pages, "\n", "", "", -1, "...", serializer))
                .putString("bt_mac", StringsKt.trim(config.btMac).toString())
                .apply();
    }

    /** Places one widget into the saved dashboard: substitutes the cell at
     *  [pageIndex]/[cellIndex] and persists the result. Out-of-range indices
     *  leave the dashboard unchanged. */
    public final void setDashboardWidget(Context context, int pageIndex, int cellIndex, DashboardWidget widget) {
        // Loading first means a store that still holds only legacy keys is rewritten in the
        // "dash_pages" format by the save below.
        ConnectionConfig config = loadDashboardConfig(context);
        if (pageIndex >= 0) {
            List currentPages = config.pages;
            // A page index outside the loaded list returns without writing; a bad cell index still
            // re-saves the page with its cells unchanged.
            if (pageIndex < currentPages.size()) {
                List updatedPages = CollectionsKt.toMutableList(currentPages);
                DashboardPage dashboardPage = (DashboardPage) updatedPages.get(pageIndex);
                // Both lists are copied before editing, so the loaded config's own lists are not
                // modified.
                List cells = CollectionsKt.toMutableList(dashboardPage.widgets);
                if (cellIndex >= 0 && cellIndex < cells.size()) {
                    cells.set(cellIndex, widget);
                }
                updatedPages.set(pageIndex, new DashboardPage(cells, dashboardPage.columns, dashboardPage.rows));
                // copy passes updatedPages into a new config built from the loaded one, which is
                // then written back through saveDashboardConfig.
                saveDashboardConfig(context, ConnectionConfig.copy(config, null, null, updatedPages, null, false, 55));
            }
        }
    }

    /**
     * Stores (or clears, if [iconRes] is null) the user-chosen icon for
     * [packageName]. Format note in [getCustomAppIcon].
     */
    public final void setCustomAppIcon(Context context, String packageName, String iconRes) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String rawIcons = prefs.getString("custom_app_icons", null);
        if (rawIcons == null) {
            rawIcons = "";
        }
        List<String> lines = StringsKt.split(rawIcons, new String[]{"\n"}, false, 0);
        List<String> kept = new ArrayList<>();
        for (String line : lines) {
            // Drops blank lines and every existing line for this package, so repeated calls keep
            // at most one entry per package.
            if (!StringsKt.isBlank(line) && !StringsKt.startsWith(line, packageName + "\t", false)) {
                kept.add(line);
            }
        }
        List<String> entries = CollectionsKt.toMutableList(kept);
        if (iconRes != null) {
            // The new line is appended, so re-setting a package moves its line after all others.
            entries.add(packageName + "\t" + iconRes);
        }
        // When every line is removed an empty string is stored rather than the key being removed;
        // getCustomAppIcon then finds no match and returns null.
        prefs.edit().putString("custom_app_icons", CollectionsKt.joinToString(entries, "\n", "", "", -1, "...", null)).apply();
    }

    /** User-chosen label for [packageName] (same format as the icons); null clears it. */
    public final void setCustomAppLabel(Context context, String packageName, String label) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        SharedPreferences prefs = getPreferences(context);
        String rawLabels = prefs.getString("custom_app_labels", null);
        if (rawLabels == null) {
            rawLabels = "";
        }
        Iterable<String> lines = StringsKt.split(rawLabels, new String[]{"\n"}, false, 0);
        List kept = new ArrayList();
        for (String line : lines) {
            // Same filtering as setCustomAppIcon: blank lines and the package's old line go, and a
            // non-null label is appended as package, tab, label.
            if (!StringsKt.isBlank(line) && !StringsKt.startsWith(line, packageName + "\t", false)) {
                kept.add(line);
            }
        }
        List entries = CollectionsKt.toMutableList(kept);
        if (label != null) {
            entries.add(packageName + "\t" + label);
        }
        // Stored under its own key, separate from the icons.
        prefs.edit().putString("custom_app_labels", CollectionsKt.joinToString(entries, "\n", "", "", -1, "...", null)).apply();
    }

    /**
     * Stores the dashboard wallpaper string; when null is passed, the pref
     * gets cleared.
     */
    public final void setWallpaper(Context context, String wallpaper) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPreferences(context);
        if (wallpaper == null) {
            prefs.edit().remove("wallpaper").apply();
        } else {
            prefs.edit().putString("wallpaper", wallpaper).apply();
        }
    }
}
