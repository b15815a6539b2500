/*
 * Lists the selectable display units for each widget type and picks one by key. unitsFor maps a
 * widget's ordinal to a fresh list whose first entry is always the base unit, with factor 1 and
 * offset 0. findUnit returns the entry whose key matches, and otherwise that first entry.
 */
package app.gauge;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UnitOptions {

    /**
     * key may be null or unknown, and either way the result falls back to the first unit. Keys
     * repeat across widgets, such as c for ordinals 0 and 4, so the widget decides which option is
     * returned.
     */
    public static UnitOption findUnit(WidgetType widget, String key) {
        UnitOption match = null;
        for (UnitOption option : unitsFor(widget)) {
            if (Intrinsics.areEqual(option.key, key)) {
                match = option;
                break;
            }
        }
        if (match == null) {
            // Unknown key: fall back to the widget's first unit.
            List<UnitOption> units = unitsFor(widget);
            if (units.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            match = units.get(0);
        }
        return match;
    }

    /**
     * Keyed on the declaration order of WidgetType; an ordinal above 8 throws
     * NoWhenBranchMatchedException.
     */
    public static List<UnitOption> unitsFor(WidgetType widget) {
        switch (widget.ordinal()) {
            case 0:
                // The °F limits are the °C ones converted: 40 × 1.8 + 32 = 104 and 150 × 1.8 + 32
                // = 302.
                return CollectionsKt.listOf(new UnitOption("c", "°C", 1.0, 0.0, 40.0, 150.0, 0),
                        new UnitOption("f", "°F", 1.8, 32.0, 104.0, 302.0, 0));
            case 1:
                // The converted limits are rounded, for example 160 kPa × 0.145038 ≈ 23.2 psi,
                // matching decimals 1.
                return CollectionsKt.listOf(new UnitOption("kpa", "kPa", 1.0, 0.0, -20.0, 160.0, 0),
                        new UnitOption("bar", "bar", 0.01, 0.0, -0.2, 1.6, 2),
                        new UnitOption("psi", "psi", 0.145038, 0.0, -2.9, 23.2, 1));
            case 2:
                return CollectionsKt.listOf(new UnitOption("rpm", "rpm", 1.0, 0.0, 0.0, 7000.0, 0));
            case 3:
                return CollectionsKt.listOf(new UnitOption("kmh", "km/h", 1.0, 0.0, 0.0, 260.0, 0),
                        new UnitOption("mph", "mph", 0.621371, 0.0, 0.0, 162.0, 0));
            case 4:
                return CollectionsKt.listOf(new UnitOption("c", "°C", 1.0, 0.0, 40.0, 130.0, 0),
                        new UnitOption("f", "°F", 1.8, 32.0, 104.0, 266.0, 0));
            case 5:
                return CollectionsKt.listOf(new UnitOption("v", "V", 1.0, 0.0, 10.5, 15.5, 1));
            case 6:
                return CollectionsKt.listOf(new UnitOption("pct", "%", 1.0, 0.0, 0.0, 100.0, 0));
            case 7:
                return CollectionsKt.listOf(new UnitOption("lh", "L/h", 1.0, 0.0, 0.0, 20.0, 1),
                        new UnitOption("galh", "gal/h", 0.264172, 0.0, 0.0, 5.3, 2));
            case 8:
                return CollectionsKt.listOf(new UnitOption("l100", "L/100", 1.0, 0.0, 0.0, 30.0, 1));
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
