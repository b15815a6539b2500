/*
 * Immutable value pairing a float span, from and to, with an int color; equality, hashing and the
 * printed Seg(...) form match ColoredRange field for field, though the two types never compare
 * equal to each other.
 */
package app.dsl;

public final class ColoredSegment {
    public final float from;
    public final float to;
    public final int color;

    public ColoredSegment(float from, float to, int color) {
        this.from = from;
        this.to = to;
        this.color = color;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ColoredSegment)) return false;
        ColoredSegment segment = (ColoredSegment) obj;
        // Float.compare makes NaN equal to NaN and keeps 0.0f apart from -0.0f, matching what
        // Float.hashCode yields.
        if (Float.compare(this.from, segment.from) != 0) return false;
        if (Float.compare(this.to, segment.to) != 0) return false;
        return this.color == segment.color;
    }

    @Override
    public final int hashCode() {
        // Same mixing as ColoredRange: (hash(from) * 31 + hash(to)) * 31 + color.
        return Integer.hashCode(this.color) + (Float.hashCode(this.to) + Float.hashCode(this.from) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Seg(from=" + this.from + ", to=" + this.to + ", color=" + this.color + ")";
    }
}
