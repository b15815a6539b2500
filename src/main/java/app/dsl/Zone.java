/*
 * Same three names as Status in app.gauge, but a separate type, and nothing here converts between
 * the two.
 */
package app.dsl;

/**
 * Zone of the current reading as the face sees it ($zone, $zone_color). The order matters:
 * ExpressionEvaluator maps ordinal 0, 1 and 2 to the accent, warning and danger colours.
 */
public enum Zone {
    NORMAL,
    WARNING,
    DANGER
}
