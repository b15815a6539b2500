/*
 * Immutable value class holding four optional limits. forUnit converts them all, statusFor
 * classifies a reading, and equals, hashCode and toString cover the four fields.
 */
package app.gauge;

import java.util.Objects;

/**
 * Warning and danger limits of a gauge; a null limit is absent. A reading at or below a low
 * limit, or at or above a high limit, is in that zone; danger wins over warning.
 */
public final class Thresholds {
    public final Double warningLow;
    public final Double dangerLow;
    public final Double warningHigh;
    public final Double dangerHigh;

    public Thresholds(Double warningLow, Double dangerLow, Double warningHigh, Double dangerHigh) {
        this.warningLow = warningLow;
        this.dangerLow = dangerLow;
        this.warningHigh = warningHigh;
        this.dangerHigh = dangerHigh;
    }

    /** The same limits converted into unit, as the gauge shows them. */
    public final Thresholds forUnit(UnitOption unit) {
        // Each limit goes through convert, so a limit that is absent stays absent after
        // conversion.
        return new Thresholds(convert(unit, warningLow), convert(unit, dangerLow), convert(unit, warningHigh), convert(unit, dangerHigh));
    }

    private static Double convert(UnitOption unit, Double value) {
        return value == null ? null : unit.convert(value);
    }

    /** Zone of value against these limits. */
    public final Status statusFor(double value) {
        // The value must be in the same unit as the limits, so call forUnit first for a converted
        // reading. Danger is tested first and every check is inclusive. With low limits 12.0/11.5
        // and high limits 14.8/15.2, 11.8 gives WARNING, 11.5 gives DANGER and 13.5 gives NORMAL.
        // A NaN fails every comparison and comes back NORMAL.
        if ((dangerLow != null && value <= dangerLow) || (dangerHigh != null && value >= dangerHigh)) {
            return Status.DANGER;
        }
        if ((warningLow != null && value <= warningLow) || (warningHigh != null && value >= warningHigh)) {
            return Status.WARNING;
        }
        return Status.NORMAL;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Thresholds)) {
            return false;
        }
        Thresholds other = (Thresholds) obj;
        // Objects.equals treats two nulls as equal, so two sets with the same absent limits match.
        return Objects.equals(warningLow, other.warningLow) && Objects.equals(dangerLow, other.dangerLow)
                && Objects.equals(warningHigh, other.warningHigh) && Objects.equals(dangerHigh, other.dangerHigh);
    }

    public final int hashCode() {
        return Objects.hash(warningLow, dangerLow, warningHigh, dangerHigh);
    }

    public final String toString() {
        return "Thresholds(warningLow=" + warningLow + ", dangerLow=" + dangerLow + ", warningHigh=" + warningHigh + ", dangerHigh=" + dangerHigh + ")";
    }
}
