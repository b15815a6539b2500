/*
 * Immutable value pairing a start and an end index with a flag marking that span as static.
 * Equality and hashing cover all three fields.
 */
package app.dsl;

public final class Segment {
    public final int startIdx;
    public final int endIdx;
    public final boolean isStatic;

    /**
     * No check is made that startIdx is at most endIdx, or that either index is non-negative.
     */
    public Segment(int startIdx, int endIdx, boolean isStatic) {
        this.startIdx = startIdx;
        this.endIdx = endIdx;
        this.isStatic = isStatic;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Segment)) return false;
        Segment segment = (Segment) obj;
        if (this.startIdx != segment.startIdx) return false;
        if (this.endIdx != segment.endIdx) return false;
        return this.isStatic == segment.isStatic;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so two spans with equal indexes
        // differing only in isStatic hash apart.
        return Boolean.hashCode(this.isStatic) + (Integer.hashCode(this.endIdx) + Integer.hashCode(this.startIdx) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Segment(startIdx=" + this.startIdx + ", endIdx=" + this.endIdx + ", isStatic=" + this.isStatic + ")";
    }
}
