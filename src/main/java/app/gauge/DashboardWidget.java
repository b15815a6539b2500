/*
 * Immutable value class for one cell's settings. unitOption resolves unitKey to a UnitOption, and
 * equals, hashCode and toString cover all five fields.
 */
package app.gauge;

import java.util.List;
import java.util.Objects;

/**
 * What one dashboard cell shows: the data type, the face, the unit key, an optional range of its
 * own (null: the type's default range) and the secondary readings bound into the face.
 */
public final class DashboardWidget {
    public final WidgetType type;
    public final String faceId;
    public final String unitKey;
    public final GaugeRange range;
    /**
     * The order of bindings counts: equals compares the lists element by element, so the same
     * readings in another order make a different widget.
     */
    public final List<WidgetRange> bindings;

    public DashboardWidget(WidgetType type, String faceId, String unitKey, GaugeRange range, List<WidgetRange> bindings) {
        this.type = type;
        this.faceId = faceId;
        this.unitKey = unitKey;
        this.range = range;
        this.bindings = bindings;
    }

    /** The unit the cell shows; an unknown or empty key gives the type's first unit. */
    public final UnitOption unitOption() {
        return UnitOptions.findUnit(type, unitKey);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DashboardWidget)) {
            return false;
        }
        DashboardWidget other = (DashboardWidget) obj;
        // type is an enum, so == is enough. The other fields go through Objects.equals, which
        // treats two nulls as equal, so two cells without a range match.
        return type == other.type && Objects.equals(faceId, other.faceId) && Objects.equals(unitKey, other.unitKey)
                && Objects.equals(range, other.range) && Objects.equals(bindings, other.bindings);
    }

    public final int hashCode() {
        // Hashes the same five fields as equals, so equal widgets hash alike.
        return Objects.hash(type, faceId, unitKey, range, bindings);
    }

    public final String toString() {
        return "DashboardWidget(type=" + type + ", faceId=" + faceId + ", unitKey=" + unitKey + ", range=" + range + ", bindings=" + bindings + ")";
    }
}
