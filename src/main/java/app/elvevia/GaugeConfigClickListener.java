/*
 * Click handler for the gauge configuration screen, with the job chosen by action: 0 cycles
 * through the units of the selected widget type, 1 goes back one step, and any other value goes
 * forward or, on the last step, finishes. Back and forward share stepIndex, stepCount and the
 * range and limit fields with the activity; limits typed on step 2 are read into those fields
 * before leaving it, and arriving on step 2 refills the inputs from them. Finishing packs widget,
 * face, unit, range, position and extra bindings into an Intent returned with RESULT_OK.
 */
package app.elvevia;

import android.app.Activity;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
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

public final class GaugeConfigClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 cycles the unit, 1 goes back, and any other value goes
     * forward or finishes.
     */
    public final int action;
    public final GaugeConfigActivity activity;

    public GaugeConfigClickListener(GaugeConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GaugeConfigActivity gaugeConfigActivity = this.activity;
        switch (this.action) {
            case 0:
                // Throws if the constructor was given a null activity; the other branches check
                // the same way.
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                // The widget type is looked up by typeIndex in WidgetTypes; an index outside that
                // list throws.
                List<UnitOption> units = UnitOptions.unitsFor((WidgetType) WidgetTypes.widgetTypes.get(gaugeConfigActivity.typeIndex));
                // With one unit or none, the click does nothing at all, not even the haptic pulse.
                if (units.size() > 1) {
                    view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    // Wraps to the first unit: with three units, index 2 becomes (2 + 1) % 3 = 0,
                    // and the preview is then redrawn.
                    gaugeConfigActivity.unitIndex = (gaugeConfigActivity.unitIndex + 1) % units.size();
                    gaugeConfigActivity.updatePreview();
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                int step = gaugeConfigActivity.stepIndex;
                // On the first step, back cancels the whole screen with RESULT_CANCELED
                // rather than taking stepIndex below zero.
                if (step == 0) {
                    // Setting RESULT_CANCELED before finish hands the caller no data Intent.
                    gaugeConfigActivity.setResult(Activity.RESULT_CANCELED);
                    gaugeConfigActivity.finish();
                    return;
                }
                // Typed limits (step 2) and range (step 3) are read before leaving either step so
                // they are kept when the user navigates away.
                if (step >= 2) {
                    gaugeConfigActivity.readLimitInputs();
                }
                // From step 1 this reaches step 0 without reading any inputs; the step indicator
                // is then redrawn for the new index.
                gaugeConfigActivity.stepIndex--;
                gaugeConfigActivity.updateStepIndicator();
                return;
            default:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                int currentStep = gaugeConfigActivity.stepIndex;
                // Every step but the last advances; the last one finishes below. With a stepCount
                // of 4, for example, steps 0 to 2 advance and step 3 finishes.
                if (currentStep != gaugeConfigActivity.stepCount - 1) {
                    // Going forward, only leaving step 2 reads the limit inputs; leaving any other
                    // step keeps the stored values untouched.
                    if (currentStep == 2) {
                        gaugeConfigActivity.readLimitInputs();
                    }
                    // stepIndex is advanced before the step-1 and step-2 checks, so those checks
                    // test the step being entered.
                    int nextStep = gaugeConfigActivity.stepIndex + 1;
                    gaugeConfigActivity.stepIndex = nextStep;
                    // Step 1 is reached going forward only from step 0, so the face picker is
                    // refreshed each time that happens.
                    if (nextStep == 1) {
                        gaugeConfigActivity.refreshFacePicker();
                    }
                    // Entering step 2 (limits, then range on step 3) fills the range and limit
                    // fields with stored values converted into the current unit. Each view
                    // reference throws if it has not been initialised yet.
                    if (gaugeConfigActivity.stepIndex == 2) {
                        // Every stored value goes through the current unit's convert before
                        // formatting, so the fields show numbers in the currently selected unit.
                        UnitOption currentUnit = gaugeConfigActivity.currentUnit();
                        TextView minInput = gaugeConfigActivity.rangeMinInput;
                        if (minInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rangeMinInput");
                            // The helper always throws, so the throw null after it is never
                            // reached; each view below is checked the same way.
                            throw null;
                        }
                        minInput.setText(GaugeConfigActivity.formatValue(currentUnit.convert(gaugeConfigActivity.rangeMin), currentUnit));
                        TextView maxInput = gaugeConfigActivity.rangeMaxInput;
                        if (maxInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rangeMaxInput");
                            throw null;
                        }
                        maxInput.setText(GaugeConfigActivity.formatValue(currentUnit.convert(gaugeConfigActivity.rangeMax), currentUnit));
                        EditText warnLowInput = gaugeConfigActivity.limitWarnLowInput;
                        if (warnLowInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowInput");
                            throw null;
                        }
                        ImageView warnLowToggle = gaugeConfigActivity.limitWarnLowToggle;
                        if (warnLowToggle == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowToggle");
                            throw null;
                        }
                        // The stored limit may be null, meaning unset, and is passed as is
                        // together with the unit.
                        GaugeConfigActivity.bindLimit(warnLowInput, warnLowToggle, gaugeConfigActivity.limitWarnLow, currentUnit);
                        EditText dangerLowInput = gaugeConfigActivity.limitDangerLowInput;
                        if (dangerLowInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowInput");
                            throw null;
                        }
                        ImageView dangerLowToggle = gaugeConfigActivity.limitDangerLowToggle;
                        if (dangerLowToggle == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(dangerLowInput, dangerLowToggle, gaugeConfigActivity.limitDangerLow, currentUnit);
                        EditText warnHighInput = gaugeConfigActivity.limitWarnHighInput;
                        if (warnHighInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighInput");
                            throw null;
                        }
                        ImageView warnHighToggle = gaugeConfigActivity.limitWarnHighToggle;
                        if (warnHighToggle == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(warnHighInput, warnHighToggle, gaugeConfigActivity.limitWarnHigh, currentUnit);
                        EditText dangerHighInput = gaugeConfigActivity.limitDangerHighInput;
                        if (dangerHighInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighInput");
                            throw null;
                        }
                        ImageView dangerHighToggle = gaugeConfigActivity.limitDangerHighToggle;
                        if (dangerHighToggle == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighToggle");
                            throw null;
                        }
                        GaugeConfigActivity.bindLimit(dangerHighInput, dangerHighToggle, gaugeConfigActivity.limitDangerHigh, currentUnit);
                    }
                    // Redrawn only after stepIndex and any refilled fields have been updated.
                    gaugeConfigActivity.updateStepIndicator();
                    return;
                }
                // On the last step, any limits still in the inputs are read first so the result
                // carries them.
                gaugeConfigActivity.readLimitInputs();
                WidgetType widgetType = (WidgetType) WidgetTypes.widgetTypes.get(gaugeConfigActivity.typeIndex);
                UnitOption unitOption = gaugeConfigActivity.currentUnit();
                String unitKey = unitOption.key;
                // Range bounds are written as stored, without convert, via String.valueOf, e.g.
                // 0.0 and 8000.0.
                String min = String.valueOf(gaugeConfigActivity.rangeMin);
                String max = String.valueOf(gaugeConfigActivity.rangeMax);
                // An unset limit becomes an empty string, which keeps its slot in the comma list.
                String warnLow = "";
                Double warnLowValue = gaugeConfigActivity.limitWarnLow;
                if (warnLowValue != null) {
                    warnLow = warnLowValue.toString();
                }
                String dangerLow = "";
                Double dangerLowValue = gaugeConfigActivity.limitDangerLow;
                if (dangerLowValue != null) {
                    dangerLow = dangerLowValue.toString();
                }
                String warnHigh = "";
                Double warnHighValue = gaugeConfigActivity.limitWarnHigh;
                if (warnHighValue != null) {
                    warnHigh = warnHighValue.toString();
                }
                String dangerHigh = "";
                Double dangerHighValue = gaugeConfigActivity.limitDangerHigh;
                if (dangerHighValue != null) {
                    dangerHigh = dangerHighValue.toString();
                }
                // Always six comma-separated slots in the order min, max, warn-low, danger-low,
                // warn-high, danger-high; e.g. 0.0,8000.0,,,6500.0,7200.0 when both low limits are
                // unset. The -1 limit means nothing is truncated.
                String range = CollectionsKt.joinToString(CollectionsKt.listOf(min, max, warnLow, dangerLow, warnHigh, dangerHigh), ",", "", "", -1, "...", null);
                Intent result = new Intent();
                result.putExtra("widget_key", widgetType.key);
                result.putExtra("face_id", gaugeConfigActivity.faceId);
                result.putExtra("unit_key", unitKey);
                result.putExtra("range", range);
                // The page and cell indexes held by the activity travel back alongside the widget,
                // face and unit keys.
                result.putExtra("page_index", gaugeConfigActivity.pageIndex);
                result.putExtra("cell_index", gaugeConfigActivity.cellIndex);
                ArrayList extraBindings = gaugeConfigActivity.extraBindings;
                // extra_bindings is only added when there are bindings, so readers must treat a
                // missing extra as none. Entries are formatted by JsonConfigLambda.serializeRange (WidgetRange.serialize)
                // and separated by ";".
                if (!extraBindings.isEmpty()) {
                    result.putExtra("extra_bindings", CollectionsKt.joinToString(extraBindings, ";", "", "", -1, "...", JsonConfigLambda.serializeRange));
                }
                // The finished gauge goes back to the dashboard.
                gaugeConfigActivity.setResult(Activity.RESULT_OK, result);
                // finish comes after setResult, so the caller receives this Intent with RESULT_OK.
                gaugeConfigActivity.finish();
                return;
        }
    }
}
