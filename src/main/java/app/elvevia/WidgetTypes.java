/*
 * Keeps all WidgetType constants, in declaration order, as one static list that the gauge screen
 * indexes by typeIndex.
 */
package app.elvevia;

import app.gauge.WidgetType;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class WidgetTypes {
    public static final EnumEntries widgetTypes;

    static {
        WidgetType[] values = WidgetType.values();
        widgetTypes = EnumEntriesKt.enumEntries(values);
    }
}
