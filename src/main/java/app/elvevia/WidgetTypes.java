package app.elvevia;

import app.gauge.WidgetType;

import enums.EnumEntryList;

import util.EnumHelpers;

/**
 * Indexable list of every WidgetType in declaration order; typeIndex values index into it.
 */
public abstract class WidgetTypes {
    public static final EnumEntryList widgetTypes;

    static {
        WidgetType[] values = WidgetType.values();
        widgetTypes = EnumHelpers.entriesOf(values);
    }
}
