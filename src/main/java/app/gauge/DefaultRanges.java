/*
 * Static table from widget type to default Thresholds, chosen by ordinal; each call builds a new
 * instance.
 */
package app.gauge;

/** Thresholds of each widget type when no vehicle profile gives its own (base units). */
public final class DefaultRanges {

    public static Thresholds forWidget(WidgetType widget) {
        // Arguments run warningLow, dangerLow, warningHigh, dangerHigh. Example: ordinal 5
        // (VOLTAGE) warns at or below 12.0 or at or above 14.8, and is in danger at 11.5 or 15.2;
        // ordinal 8 (CONSUMPTION) falls through to default.
        switch (widget.ordinal()) {
            case 0:
                return new Thresholds(60.0, null, 130.0, 145.0);
            case 1:
                return new Thresholds(null, null, 120.0, 145.0);
            case 2:
                return new Thresholds(null, null, 5800.0, 6500.0);
            case 3:
                return new Thresholds(null, null, 200.0, 230.0);
            case 4:
                return new Thresholds(60.0, null, 105.0, 115.0);
            case 5:
                return new Thresholds(12.0, 11.5, 14.8, 15.2);
            case 6:
                return new Thresholds(15.0, 8.0, null, null);
            case 7:
                return new Thresholds(null, null, 15.0, 18.0);
            default:
                return new Thresholds(null, null, 15.0, 20.0);
        }
    }
}
