package app.gauge;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetLookup {
    /**
     * Returns the first widget type whose key matches str, or null when none does.
     */
    public static WidgetType find(String str) {
        EnumEntries<WidgetType> entries = WidgetType.entries;
        for (WidgetType type : entries) {
            if (Intrinsics.areEqual(type.key, str)) {
                return type;
            }
        }
        return null;
    }
}
