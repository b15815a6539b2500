/*
 * Kotlin Function1 that turns a DashboardWidget, or null, into one cell string; INSTANCE is the
 * shared copy.
 */
package app.gauge;

import app.elvevia.JsonConfigLambda;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Writes one dashboard cell as SettingsStore reads it: "" for an empty cell, else
 * "key:faceId:unitKey:rangeCsv:[binding;binding...]" (rangeCsv empty without a range).
 */
public final class WidgetCellSerializer extends Lambda implements Function1 {
    public static final WidgetCellSerializer INSTANCE = new WidgetCellSerializer();

    public WidgetCellSerializer() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        DashboardWidget widget = (DashboardWidget) o;
        if (widget == null) {
            return "";
        }
        String range = widget.range == null ? "" : widget.range.toCsv();
        // A limit of -1 means no truncation, so the "..." marker never appears; each binding goes
        // through JsonConfigLambda.serializeRange.
        String bindings = CollectionsKt.joinToString(widget.bindings, ";", "", "", -1, "...", JsonConfigLambda.serializeRange);
        // Example: an RPM cell with faceId arc, unitKey rpm, no range and no bindings gives
        // rpm:arc:rpm::[].
        return widget.type.key + ":" + widget.faceId + ":" + widget.unitKey + ":" + range + ":[" + bindings + "]";
    }
}
