/*
 * Result of Thresholds.statusFor, ordered from least to most severe.
 */
package app.gauge;

/** Zone of a reading against its thresholds. */
public enum Status {
    NORMAL,
    WARNING,
    DANGER
}
