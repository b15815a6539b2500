/*
 * Holds one gauge's scale, minValue to maxValue, and up to four optional alert bounds as an
 * immutable value with value equality. GaugeRangeFactory builds instances and parses the text that
 * toCsv writes. withMaxValue lets it swap in a different maximum while keeping the thresholds.
 */
package app.gauge;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GaugeRange {
    public static final GaugeRangeFactory Companion = new GaugeRangeFactory();
    public final double minValue;
    public final double maxValue;
    /**
     * Nullable, unlike the two scale limits; toCsv writes a null bound as an empty field.
     */
    public final Double warningLow;
    public final Double dangerLow;
    public final Double warningHigh;
    public final Double dangerHigh;

    public GaugeRange(double minValue, double maxValue, Double warningLow, Double dangerLow, Double warningHigh, Double dangerHigh) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.warningLow = warningLow;
        this.dangerLow = dangerLow;
        this.warningHigh = warningHigh;
        this.dangerHigh = dangerHigh;
    }

    /**
     * Returns a new range with only the maximum replaced; range itself is left unchanged.
     */
    public static GaugeRange withMaxValue(GaugeRange range, double maxValue) {
        return new GaugeRange(range.minValue, maxValue, range.warningLow, range.dangerLow, range.warningHigh, range.dangerHigh);
    }

    /**
     * Writes six comma-separated fields in constructor order, with nulls as empty text. Example:
     * min 0, max 7000 and highs 5800 and 6500 give 0.0,7000.0,,,5800.0,6500.0, which
     * GaugeRangeFactory.parse reads back to an equal range.
     */
    public final String toCsv() {
        String minText = String.valueOf(minValue);
        String maxText = String.valueOf(maxValue);
        String warningLowText = warningLow == null ? "" : warningLow.toString();
        String dangerLowText = dangerLow == null ? "" : dangerLow.toString();
        String warningHighText = warningHigh == null ? "" : warningHigh.toString();
        String dangerHighText = dangerHigh == null ? "" : dangerHigh.toString();
        return CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{minText, maxText, warningLowText, dangerLowText, warningHighText, dangerHighText}), ",", "", "", -1, "...", null);
    }

    /**
     * Drops the scale limits and keeps only the four bounds.
     */
    public final Thresholds thresholds() {
        return new Thresholds(warningLow, dangerLow, warningHigh, dangerHigh);
    }

    /**
     * Double.compare and boxed Double equality both treat NaN as equal to itself and 0.0 as
     * different from -0.0, which keeps equals consistent with hashCode.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GaugeRange)) {
            return false;
        }
        GaugeRange gaugeRange = (GaugeRange) obj;
        if (Double.compare(this.minValue, gaugeRange.minValue) == 0 && Double.compare(this.maxValue, gaugeRange.maxValue) == 0 && Intrinsics.areEqual(this.warningLow, gaugeRange.warningLow) && Intrinsics.areEqual(dangerLow, gaugeRange.dangerLow) && Intrinsics.areEqual(warningHigh, gaugeRange.warningHigh)) {
            return Intrinsics.areEqual(dangerHigh, gaugeRange.dangerHigh);
        }
        return false;
    }

    public final int hashCode() {
        // Folds the six fields in order with multiplier 31; a null bound adds 0.
        int hashCode = (Double.hashCode(this.minValue) * 31 + Double.hashCode(this.maxValue)) * 31;
        Double d = warningLow;
        int hashCode2 = (hashCode + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.dangerLow;
        int hashCode3 = (hashCode2 + (d2 == null ? 0 : d2.hashCode())) * 31;
        Double d3 = this.warningHigh;
        int hashCode4 = (hashCode3 + (d3 == null ? 0 : d3.hashCode())) * 31;
        Double d4 = dangerHigh;
        return hashCode4 + (d4 != null ? d4.hashCode() : 0);
    }

    public final String toString() {
        return "GaugeRange(minValue=" + minValue + ", maxValue=" + maxValue + ", warningLow=" + warningLow + ", dangerLow=" + dangerLow + ", warningHigh=" + warningHigh + ", dangerHigh=" + dangerHigh + ")";
    }
}
