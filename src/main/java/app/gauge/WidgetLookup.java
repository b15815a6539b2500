package app.gauge;

public final class WidgetLookup {
    /**
     * Returns the first widget type whose key matches str, or null when none does.
     */
    public static WidgetType find(String str) {
        G1.a_2 entries = WidgetType.entries;
        A1.n_2 iterator = new A1.n_2(4, entries);
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (N1.f_2.a(((WidgetType) next).key, str)) {
                return (WidgetType) next;
            }
        }
        return null;
    }
}
