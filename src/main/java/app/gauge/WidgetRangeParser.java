/*
 * Static parser that splits on commas, rebuilds a WidgetRange and returns null on bad text.
 */
package app.gauge;

/** Reads back the text of WidgetRange.serialize. */
public final class WidgetRangeParser {

    /**
     * Returns null for an unknown type key, for a field count other than two or eight, and for
     * range fields GaugeRangeFactory.parse rejects.
     */
    public static WidgetRange parse(String text) {
        // A limit of -1 keeps trailing empty fields, so "rpm," still counts as two fields.
        String[] fields = text.trim().split(",", -1);
        WidgetType type = WidgetLookup.find(fields[0]);
        if (type == null) {
            return null;
        }
        if (fields.length == 2) {
            return new WidgetRange(type, fields[1], null);
        }
        if (fields.length != 8) {
            return null;
        }
        // Skips the first two fields and their two commas: for rpm,x,a,b,c,d,e,f that is 3 + 1 + 2
        // = 6 characters, leaving a,b,c,d,e,f.
        GaugeRange override = GaugeRangeFactory.parse(text.trim().substring(fields[0].length() + fields[1].length() + 2));
        return override == null ? null : new WidgetRange(type, fields[1], override);
    }
}
