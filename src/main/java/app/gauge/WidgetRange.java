/*
 * Immutable value class for one bound reading. serialize writes it as comma-separated text, and
 * equals, hashCode and toString cover its three fields.
 */
package app.gauge;

import java.util.Objects;

/**
 * A secondary reading bound into a gauge face ($value-1, $value-key ...): its type, the key of
 * the unit it is shown in ("" for the type's first unit) and an optional range of its own.
 */
public final class WidgetRange {
    public final WidgetType type;
    public final String unitKey;
    public final GaugeRange override;

    public WidgetRange(WidgetType type, String unitKey, GaugeRange override) {
        this.type = type;
        this.unitKey = unitKey;
        this.override = override;
    }

    /**
     * "key,unitKey" followed, with an override, by its six CSV fields. The text holds no ';', ':'
     * or '|' (the separators of the lists it is stored in); WidgetRangeParser reads it back.
     */
    public final String serialize() {
        // Example: BOOST with unitKey "" and no override gives boost, which is two fields. With an
        // override it gives boost,, plus six more, eight fields in all; those are the two counts
        // WidgetRangeParser accepts.
        String text = type.key + "," + unitKey;
        return override == null ? text : text + "," + override.toCsv();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WidgetRange)) {
            return false;
        }
        WidgetRange other = (WidgetRange) obj;
        // type is compared with == as an enum; override is compared through its own equals, with
        // null matching null.
        return type == other.type && Objects.equals(unitKey, other.unitKey) && Objects.equals(override, other.override);
    }

    public final int hashCode() {
        return Objects.hash(type, unitKey, override);
    }

    public final String toString() {
        return "WidgetRange(type=" + type + ", unitKey=" + unitKey + ", override=" + override + ")";
    }
}
