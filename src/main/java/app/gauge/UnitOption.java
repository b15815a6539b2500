/*
 * Describes one display unit for a widget's value: a linear conversion from the widget's base
 * value, the scale limits in that unit and a decimals count. Instances are compared and hashed by
 * all seven fields.
 */
package app.gauge;

import kotlin.jvm.internal.Intrinsics;

public final class UnitOption {
    public static final UnitOptions Companion = new UnitOptions();
    public final String key;
    public final String label;
    public final double factor;
    public final double offset;
    public final double minValue;
    public final double maxValue;
    public final int decimals;

    public UnitOption(String key, String label, double factor, double offset, double minValue, double maxValue, int decimals) {
        this.key = key;
        this.label = label;
        this.factor = factor;
        this.offset = offset;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.decimals = decimals;
    }

    /**
     * Computes value × factor + offset from a base-unit value. Example: 100 with factor 1.8 and
     * offset 32 gives 212, and 150 with factor 0.01 gives 1.5.
     */
    public final double convert(double value) {
        return (value * factor) + this.offset;
    }

    /**
     * Strings are compared null-safely, the doubles with Double.compare and decimals by value.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnitOption)) {
            return false;
        }
        UnitOption unitOption = (UnitOption) obj;
        if (!Intrinsics.areEqual(key, unitOption.key) || !Intrinsics.areEqual(label, unitOption.label) || Double.compare(factor, unitOption.factor) != 0 || Double.compare(offset, unitOption.offset) != 0 || Double.compare(minValue, unitOption.minValue) != 0 || Double.compare(maxValue, unitOption.maxValue) != 0 || decimals != unitOption.decimals) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Requires a non-null key and label, since their hashCode is called directly.
        int i = key.hashCode() * 31;
        int i1 = (label.hashCode() + i) * 31;
        int i2 = (Double.hashCode(factor) + i1) * 31;
        int i3 = (Double.hashCode(offset) + i2) * 31;
        int i4 = (Double.hashCode(minValue) + i3) * 31;
        int i5 = (Double.hashCode(maxValue) + i4) * 31;
        return Integer.hashCode(decimals) + i5;
    }

    public final String toString() {
        return "UnitOption(key=" + key + ", label=" + label + ", factor=" + factor + ", offset=" + offset + ", minValue=" + minValue + ", maxValue=" + maxValue + ", decimals=" + decimals + ")";
    }
}
