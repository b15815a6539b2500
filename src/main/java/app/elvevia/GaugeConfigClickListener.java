package app.elvevia;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.gauge.UnitOption;
import app.gauge.UnitOptions;
import app.gauge.WidgetType;

import kotlin.collections.CollectionsKt;

import com.renrira.revwatch.GaugeConfigActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared click handler for the gauge config screen. action 0 cycles the unit, 1 steps back, and
 * any other value steps forward or, on the last step, returns the finished gauge.
 */
public final class GaugeConfigClickListener implements View.OnClickListener {
    public final int action;
    public final GaugeConfigActivity activity;

    public GaugeConfigClickListener(GaugeConfigActivity gaugeConfigActivity, int i) {
        this.action = i;
        this.activity = gaugeConfigActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i2 = this.action;
        GaugeConfigActivity gaugeConfigActivity = this.activity;
        switch (i2) {
            case 0:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                List<UnitOption> unitsFor = UnitOptions.unitsFor((WidgetType) WidgetTypes.widgetTypes.get(gaugeConfigActivity.typeIndex));
                // Cycling only happens when there is more than one unit, which also keeps the
                // modulo away from zero. With one unit the click does nothing, not even haptic
                // feedback.
                if (unitsFor.size() > 1) {
                    view.performHapticFeedback(6);
                    // Wraps around, e.g. with 3 units and unitIndex 2 the next index is (2 + 1) %
                    // 3 = 0.
                    gaugeConfigActivity.unitIndex = (gaugeConfigActivity.unitIndex + 1) % unitsFor.size();
                    gaugeConfigActivity.updatePreview();
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(6);
                int i5 = gaugeConfigActivity.stepIndex;
                // On the first step, back cancels the whole screen with result 0 (RESULT_CANCELED)
                // rather than taking stepIndex below zero.
                if (i5 == 0) {
                    gaugeConfigActivity.setResult(0);
                    gaugeConfigActivity.finish();
                    return;
                }
                // Typed limits (step 2) and range (step 3) are read before leaving either step so
                // they are kept when the user navigates away.
                if (i5 >= 2) {
                    gaugeConfigActivity.readLimitInputs();
                }
                gaugeConfigActivity.stepIndex--;
                gaugeConfigActivity.updateStepIndicator();
                return;
            default:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(6);
                int i7 = gaugeConfigActivity.stepIndex;
                if (i7 != gaugeConfigActivity.stepCount - 1) {
                    if (i7 == 2) {
                        gaugeConfigActivity.readLimitInputs();
                    }
                    int i8 = gaugeConfigActivity.stepIndex + 1;
                    gaugeConfigActivity.stepIndex = i8;
                    // The face picker is rebuilt each time step 1 is entered.
                    if (i8 == 1) {
                        gaugeConfigActivity.refreshFacePicker();
                    }
                    // Entering step 2 (limits, then range on step 3) fills the range and limit
                    // fields with stored values converted into the current unit. Each view
                    // reference throws if it has not been initialised yet.
                    if (gaugeConfigActivity.stepIndex == 2) {
                        UnitOption currentUnit = gaugeConfigActivity.currentUnit();
                        TextView textView = gaugeConfigActivity.rangeMinInput;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rangeMinInput");
                            throw null;
                        }
                        textView.setText(GaugeConfigActivity.formatValue(currentUnit.convert(gaugeConfigActivity.rangeMin), currentUnit));
                        TextView textView2 = gaugeConfigActivity.rangeMaxInput;
                        if (textView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rangeMaxInput");
                            throw null;
                        }
                        textView2.setText(GaugeConfigActivity.formatValue(currentUnit.convert(gaugeConfigActivity.rangeMax), currentUnit));
                        EditText editText = gaugeConfigActivity.limitWarnLowInput;
                        if (editText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowInput");
                            throw null;
                        }
                        ImageView imageView = gaugeConfigActivity.limitWarnLowToggle;
                        if (imageView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(editText, imageView, gaugeConfigActivity.limitWarnLow, currentUnit);
                        EditText editText2 = gaugeConfigActivity.limitDangerLowInput;
                        if (editText2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowInput");
                            throw null;
                        }
                        ImageView imageView2 = gaugeConfigActivity.limitDangerLowToggle;
                        if (imageView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(editText2, imageView2, gaugeConfigActivity.limitDangerLow, currentUnit);
                        EditText editText3 = gaugeConfigActivity.limitWarnHighInput;
                        if (editText3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighInput");
                            throw null;
                        }
                        ImageView imageView3 = gaugeConfigActivity.limitWarnHighToggle;
                        if (imageView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(editText3, imageView3, gaugeConfigActivity.limitWarnHigh, currentUnit);
                        EditText editText4 = gaugeConfigActivity.limitDangerHighInput;
                        if (editText4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighInput");
                            throw null;
                        }
                        ImageView imageView4 = gaugeConfigActivity.limitDangerHighToggle;
                        if (imageView4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(editText4, imageView4, gaugeConfigActivity.limitDangerHigh, currentUnit);
                    }
                    gaugeConfigActivity.updateStepIndicator();
                    return;
                }
                // Limits are read again before the result is built, so edits made on the current
                // step are included.
                gaugeConfigActivity.readLimitInputs();
                WidgetType widgetType = (WidgetType) WidgetTypes.widgetTypes.get(gaugeConfigActivity.typeIndex);
                UnitOption unitOption = gaugeConfigActivity.currentUnit();
                String unitKey = unitOption.key;
                // The range extra holds six comma-separated fields in this fixed order: min, max,
                // warnLow, dangerLow, warnHigh, dangerHigh. These are the stored values, not
                // unit-converted ones. A null limit becomes an empty field, e.g.
                // "0.0,8000.0,,,6500.0,7500.0", so positions stay fixed.
                String valueOf = String.valueOf(gaugeConfigActivity.rangeMin);
                String valueOf2 = String.valueOf(gaugeConfigActivity.rangeMax);
                String str = "";
                Double d = gaugeConfigActivity.limitWarnLow;
                if (d != null) {
                    str = d.toString();
                }
                String str2 = "";
                Double d2 = gaugeConfigActivity.limitDangerLow;
                if (d2 != null) {
                    str2 = d2.toString();
                }
                String str3 = "";
                Double d3 = gaugeConfigActivity.limitWarnHigh;
                if (d3 != null) {
                    str3 = d3.toString();
                }
                String str4 = "";
                Double d4 = gaugeConfigActivity.limitDangerHigh;
                if (d4 != null) {
                    str4 = d4.toString();
                }
                String joinToString = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{valueOf, valueOf2, str, str2, str3, str4}), ",", "", "", -1, "...", null);
                Intent intent2 = new Intent();
                intent2.putExtra("widget_key", widgetType.key);
                intent2.putExtra("face_id", gaugeConfigActivity.faceId);
                intent2.putExtra("unit_key", unitKey);
                intent2.putExtra("range", joinToString);
                intent2.putExtra("page_index", gaugeConfigActivity.pageIndex);
                intent2.putExtra("cell_index", gaugeConfigActivity.cellIndex);
                ArrayList arrayList = gaugeConfigActivity.extraBindings;
                // extra_bindings is only added when there are bindings, so readers must treat a
                // missing extra as none. Entries are formatted by JsonConfigLambda.serializeRange (WidgetRange.serialize)
                // and separated by ";".
                if (!arrayList.isEmpty()) {
                    intent2.putExtra("extra_bindings", CollectionsKt.joinToString(arrayList, ";", "", "", -1, "...", JsonConfigLambda.serializeRange));
                }
                // -1 is RESULT_OK.
                gaugeConfigActivity.setResult(-1, intent2);
                gaugeConfigActivity.finish();
                return;
        }
    }
}
