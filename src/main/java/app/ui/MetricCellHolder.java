/*
 * For a cell showing a DashboardWidget, turns a MetricSnapshot into string tokens for each of the
 * widget's bindings. For each binding, buildTokens picks the unit, the range (the override or a
 * default) and its thresholds, then converts the reading and the range ends into that unit. It
 * then works out a 0..1 progress ratio and a lower-case status zone, and formats the value through
 * formatValue. formatValue caches its printf patterns in formatCache by decimal count.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.widget.FrameLayout;

import com.renrira.revwatch.model.MetricSnapshot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.gauge.DashboardWidget;
import app.gauge.GaugeRange;
import app.gauge.GaugeRangeFactory;
import app.gauge.Status;
import app.gauge.Thresholds;
import app.gauge.UnitOption;
import app.gauge.UnitOptions;
import app.gauge.WidgetRange;
import app.gauge.WidgetType;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/** Holder for a metric cell; builds the template tokens for its ranges
 *  from a {@link MetricSnapshot}. */
public final class MetricCellHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;
    public List items;

    /** Format patterns cached by decimal count. */
    public final HashMap<Integer, String> formatCache;

    public MetricCellHolder(FrameLayout container) {
        super(container);
        this.container = container;
        items = EmptyList.INSTANCE;
        formatCache = new HashMap<>(4);
    }

    /** Returns the tokens of every range, keyed both by the metric key and by
     *  the 1-based position of the range. */
    public final Map<String, String> buildTokens(DashboardWidget config, MetricSnapshot snapshot) {
        List ranges = config.bindings;
        if (ranges.isEmpty()) {
            return MapsKt.emptyMap();
        }
        // Insertion order follows the bindings. If two bindings share a metric key, the later one
        // overwrites the key-named tokens, while the index-named ones keep both.
        Map<String, String> tokens = new LinkedHashMap();
        Iterator iterator = ranges.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            index++;
            WidgetRange entry = (WidgetRange) iterator.next();
            String key = entry.type.key;
            String rangeSpec = entry.unitKey;
            Double value = null;
            // An empty unit key is treated as no unit, so findUnit gets null rather than an empty
            // spec.
            if (rangeSpec.length() == 0) {
                rangeSpec = null;
            }
            WidgetType widgetType = entry.type;
            UnitOption unit = UnitOptions.findUnit(widgetType, rangeSpec);
            GaugeRange range = entry.override;
            if (range == null) {
                range = GaugeRangeFactory.rangeFor(widgetType, null);
            }

            Thresholds thresholds = range.thresholds().forUnit(unit);
            Double readValue = widgetType.readValue(snapshot);
            if (readValue != null) {
                // With no reading, value stays null: the ratio is 0, the status is NORMAL, the
                // value shows "--" and raw is 0.0.
                value = unit.convert(readValue.doubleValue());
            }
            double min = unit.convert(range.minValue);
            double max = unit.convert(range.maxValue);
            double span = max - min;
            double ratio;
            // For example, min 0, max 8000 and value 2000 give 0.25, and 9000 clamps to 1.0. A
            // span of 1e-4 or less gives 0 instead of dividing by almost nothing.
            if (value != null && span > 1.0E-4d) {
                ratio = RangesKt.coerceIn((value - min) / span, 0.0, 1.0);
            } else {
                ratio = 0.0;
            }
            Status status = value != null ? thresholds.statusFor(value.doubleValue()) : Status.NORMAL;
            // getColor returns ARGB. Masking keeps the RGB and the pattern forces full alpha, so
            // 0x80FF8800 becomes "#FFFF8800".
            String accent = String.format("#FF%06X",
                    ContextCompat.getColor(container.getContext(), widgetType.accentColor) & 0xffffff);
            String displayValue = formatValue(value, unit);
            String zone = status.name().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(zone, "toLowerCase(...)");

            tokens.put("$value-" + key, displayValue);
            tokens.put("$progress-" + key, String.valueOf(ratio));
            // Raw is the reading before unit conversion, unlike the value, min and max tokens.
            tokens.put("$raw-" + key, String.valueOf(readValue != null ? readValue.doubleValue() : 0.0));
            tokens.put("$zone-" + key, zone);
            tokens.put("$unit-" + key, unit.label);
            tokens.put("$label-" + key, widgetType.label);
            tokens.put("$accent-" + key, accent);
            tokens.put("$min-" + key, String.valueOf(min));
            tokens.put("$max-" + key, String.valueOf(max));

            // The same nine tokens again, keyed by the binding's 1-based position, so templates
            // can refer to a slot without knowing its metric.
            tokens.put("$value-" + index, displayValue);
            tokens.put("$progress-" + index, String.valueOf(ratio));
            tokens.put("$raw-" + index, String.valueOf(readValue != null ? readValue.doubleValue() : 0.0));
            tokens.put("$zone-" + index, zone);
            tokens.put("$unit-" + index, unit.label);
            tokens.put("$label-" + index, widgetType.label);
            tokens.put("$accent-" + index, accent);
            tokens.put("$min-" + index, String.valueOf(min));
            tokens.put("$max-" + index, String.valueOf(max));
        }
        return tokens;
    }

    public final String formatValue(Double value, UnitOption unit) {
        String formatted;
        if (value == null) {
            formatted = "--";
        } else if (unit.decimals != 0) {
            int unitDecimals = unit.decimals;
            String pattern = formatCache.get(unitDecimals);
            if (pattern == null) {
                pattern = "%." + unitDecimals + "f";
                formatCache.put(unitDecimals, pattern);
            }
            formatted = String.format(pattern, value);
        } else {
            // With no decimals, the int cast cuts toward zero: 2.9 becomes "2" and -2.9 becomes
            // "-2".
            formatted = String.valueOf((int) value.doubleValue());
        }
        return formatted;
    }
}
