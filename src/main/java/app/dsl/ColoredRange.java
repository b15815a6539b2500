/*
 * Immutable value holding a float span from from to to and an int color, with equality and hashing
 * over all three fields; nothing here checks that from is at most to.
 */
package app.dsl;

public final class ColoredRange {
    public final float from;
    public final float to;
    public final int color;

    public ColoredRange(float from, float to, int color) {
        this.from = from;
        this.to = to;
        this.color = color;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ColoredRange)) return false;
        ColoredRange range = (ColoredRange) obj;
        // Float.compare instead of == treats NaN as equal to itself and tells 0.0f from -0.0f,
        // which keeps equals in line with Float.hashCode.
        if (Float.compare(this.from, range.from) != 0) return false;
        if (Float.compare(this.to, range.to) != 0) return false;
        return this.color == range.color;
    }

    @Override
    public final int hashCode() {
        // Combines as (hash(from) * 31 + hash(to)) * 31 + color, so swapping from and to usually
        // gives a different hash.
        return Integer.hashCode(this.color) + (Float.hashCode(this.to) + Float.hashCode(this.from) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Seg(from=" + this.from + ", to=" + this.to + ", color=" + this.color + ")";
    }
}
