package app.gauge;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetLookup {
    /**
     * Returns the first widget type whose key matches str, or null when none does.
     */
    public static WidgetType find(String str) {
        EnumEntries entries = WidgetType.entries;
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (Intrinsics.areEqual(((WidgetType) next).key, str)) {
                return (WidgetType) next;
            }
        }
        return null;
    }
}
