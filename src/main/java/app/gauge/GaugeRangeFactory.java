/*
 * Builds the gauge scale and alert thresholds for a widget, optionally tuned to a vehicle profile,
 * and rebuilds a range from its comma-separated text. rangeFor starts from the widget's own min
 * and max. It picks thresholds from a table keyed first on the profile's ordinal and then on the
 * widget's ordinal, falling back to DefaultRanges. A second pass over the same profile ordinals
 * then changes the maximum for widget ordinals 2 and 3. parse reverses GaugeRange.toCsv. Both
 * tables key on enum ordinals, so reordering the constants in VehicleProfile or WidgetType remaps
 * every row.
 */
package app.gauge;

import java.util.List;

import kotlin.text.StringsKt;

public final class GaugeRangeFactory {

    /**
     * With no profile, the result is the widget's own min and max plus the DefaultRanges
     * thresholds, with no maximum override. widget must be non-null, since its fields and ordinal
     * are read on every path.
     */
    public static GaugeRange rangeFor(WidgetType widget, VehicleProfile profile) {
        if (profile == null) {
            Thresholds defaults = DefaultRanges.forWidget(widget);
            return new GaugeRange(widget.minValue, widget.maxValue, defaults.warningLow, defaults.dangerLow, defaults.warningHigh, defaults.dangerHigh);
        }
        // Profile-specific thresholds; widgets without an entry use the defaults.
        Thresholds thresholds;
        // Profile ordinals that share case labels (1 and 5, 2 and 6, 7 and 8, 10 and 11, 12 and
        // 13) share one table. In every table only widget ordinals 0 to 4 can have entries; any
        // higher widget ordinal always takes the default branch.
        switch (profile.ordinal()) {
            case 0:
                // Each row passes warningLow, dangerLow, warningHigh and dangerHigh, in that
                // order. A null threshold means that bound is absent. Widget ordinals 0
                // and 4 have a low warning of 60 and no low danger; the others have only high
                // thresholds.
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 130.0, 145.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 120.0, 145.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 5800.0, 6500.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 210.0, 232.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            case 1:
            // Differs from the ordinal-0 table only in widget 1 (125/150 instead of 120/145),
            // widget 2 (warning 6000 instead of 5800) and widget 3 (215 instead of 210).
            case 5:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 130.0, 145.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 125.0, 150.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6000.0, 6500.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 215.0, 232.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            case 2:
            // Raises the high thresholds of widgets 1 to 3 further, to 130/155, 6000/6800 and
            // 230/248; widgets 0 and 4 keep the same values as profile ordinal 0.
            case 6:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 130.0, 145.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 130.0, 155.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6000.0, 6800.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 230.0, 248.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // Same as the previous table except widget 1 (135/160) and widget 3 (240/250).
            case 3:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 130.0, 145.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 135.0, 160.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6000.0, 6800.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 240.0, 250.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // Sets the highest high thresholds of any table for widgets 0, 1, 3 and 4: 135/150,
            // 150/175, 250/266 and 108/118.
            case 4:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 135.0, 150.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 150.0, 175.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6000.0, 6800.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 250.0, 266.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 108.0, 118.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            case 7:
            // Has the lowest widget 1 highs of all tables (110/135), with widget 2 at 6200/7000.
            case 8:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 130.0, 145.0);
                        break;
                    case 1:
                        thresholds = new Thresholds(null, null, 110.0, 135.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6200.0, 7000.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 230.0, 241.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // There is no widget 1 entry here, so that widget gets the DefaultRanges thresholds;
            // widget 0 uses 120/140 and widget 3 uses 190/200.
            case 9:
                switch (widget.ordinal()) {
                    case 0:
                        thresholds = new Thresholds(60.0, null, 120.0, 140.0);
                        break;
                    case 2:
                        thresholds = new Thresholds(null, null, 6200.0, 7000.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 190.0, 200.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 105.0, 115.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // Only widgets 2, 3 and 4 are tuned here; widgets 0 and 1 fall back to DefaultRanges.
            // The widget 2 thresholds (7200/8200) are the highest of all tables, and widget 4
            // drops to 100/110.
            case 10:
            case 11:
                switch (widget.ordinal()) {
                    case 2:
                        thresholds = new Thresholds(null, null, 7200.0, 8200.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 190.0, 200.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 100.0, 110.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // Covers the same widgets as the previous pair, but widget 2 uses 6200/7000 and widget
            // 3 uses 170/185.
            case 12:
            case 13:
                switch (widget.ordinal()) {
                    case 2:
                        thresholds = new Thresholds(null, null, 6200.0, 7000.0);
                        break;
                    case 3:
                        thresholds = new Thresholds(null, null, 170.0, 185.0);
                        break;
                    case 4:
                        thresholds = new Thresholds(60.0, null, 100.0, 110.0);
                        break;
                    default:
                        thresholds = DefaultRanges.forWidget(widget);
                        break;
                }
                break;
            // Profile ordinals above 13 take the defaults for every widget, and the override pass
            // below has no case for them, so they also keep the widget's own maximum.
            default:
                thresholds = DefaultRanges.forWidget(widget);
                break;
        }
        // Min and max always start from the widget itself; only the maximum can change below, and
        // the thresholds are not touched again.
        GaugeRange gaugeRange = new GaugeRange(widget.minValue, widget.maxValue, thresholds.warningLow, thresholds.dangerLow, thresholds.warningHigh, thresholds.dangerHigh);
        // The second pass, over the same profile groups, replaces the maximum of widget ordinals 2
        // and 3 only; every other widget keeps widget.maxValue. Example for profile ordinal 0 and
        // widget ordinal 2: the first pass gives thresholds 5800/6500, then the maximum becomes
        // 7000. The result is widget.minValue to 7000, with a warning at 5800 and danger at 6500.
        switch (profile.ordinal()) {
            case 0:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7000.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 240.0d);
                        break;
                }
                break;
            case 1:
            case 5:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7000.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 240.0d);
                        break;
                }
                break;
            case 2:
            case 6:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7200.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 260.0d);
                        break;
                }
                break;
            case 3:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7200.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 270.0d);
                        break;
                }
                break;
            case 4:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7200.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 280.0d);
                        break;
                }
                break;
            case 7:
            case 8:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7500.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 260.0d);
                        break;
                }
                break;
            case 9:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7500.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 220.0d);
                        break;
                }
                break;
            case 10:
            case 11:
                switch (widget.ordinal()) {
                    case 2:
                        // Profile ordinals 10 and 11 get the widest widget 2 scale, 8500, which
                        // stays above their 8200 danger threshold.
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 8500.0d);
                        break;
                    case 3:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 220.0d);
                        break;
                }
                break;
            case 12:
            case 13:
                switch (widget.ordinal()) {
                    case 2:
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 7500.0d);
                        break;
                    case 3:
                        // This is the smallest widget 3 maximum of any profile, 200, still above
                        // the 185 danger threshold these profiles use.
                        gaugeRange = GaugeRange.withMaxValue(gaugeRange, 200.0d);
                        break;
                }
                break;
        }
        return gaugeRange;
    }

    /**
     * Reads the six-field text written by GaugeRange.toCsv. It returns null for null or blank
     * input, for any field count other than six, or when min or max is not a number. A threshold
     * field that is empty or not a number becomes null instead of failing the parse. Example:
     * 0.0,7000.0,,,5800.0,6500.0 gives min 0, max 7000, no low bounds, a high warning of 5800 and
     * a high danger of 6500.
     */
    public static GaugeRange parse(String csv) {
        List<String> parts;
        // Kotlin's split keeps empty fields, including trailing ones, so a range with no
        // dangerHigh still yields six parts. parts is assigned inside the condition and is only
        // used once the count check has passed.
        if (csv == null || StringsKt.isBlank(csv) || (parts = StringsKt.split(csv, new String[]{","}, false, 0)).size() != 6) {
            return null;
        }
        Double min = StringsKt.toDoubleOrNull(parts.get(0));
        if (min != null) {
            double doubleValue = min.doubleValue();
            Double max = StringsKt.toDoubleOrNull(parts.get(1));
            if (max != null) {
                return new GaugeRange(doubleValue, max.doubleValue(), StringsKt.toDoubleOrNull(parts.get(2)), StringsKt.toDoubleOrNull(parts.get(3)), StringsKt.toDoubleOrNull(parts.get(4)), StringsKt.toDoubleOrNull(parts.get(5)));
            }
            return null;
        }
        return null;
    }
}
