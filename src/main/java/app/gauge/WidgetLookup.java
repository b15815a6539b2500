package app.gauge;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetLookup {
    /**
     * Returns the first widget type whose key matches key, or null when none does.
     */
    public static WidgetType find(String key) {
        EnumEntries<WidgetType> entries = WidgetType.entries;
        for (WidgetType type : entries) {
            if (Intrinsics.areEqual(type.key, key)) {
                return type;
            }
        }
        return null;
    }
}
