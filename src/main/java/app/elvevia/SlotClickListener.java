/*
 * Handles taps on type rows in the gauge editor, using index in two ways. Kind 0 removes the extra
 * binding at that position. Any other kind selects the widget type at that position of
 * WidgetTypes.widgetTypes. Selecting also sets the type's default face and loads its default range
 * for the current vehicle profile, then refreshes the type list, the Next button and the preview.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.dsl.GaugeFaces;
import app.gauge.GaugeRange;
import app.gauge.WidgetType;

import kotlin.jvm.internal.Intrinsics;

import com.renrira.revwatch.GaugeConfigActivity;

import java.util.List;

public final class SlotClickListener implements View.OnClickListener {

    public final int kind;
    public final GaugeConfigActivity activity;
    /**
     * For kind 0 this is a position in extraBindings, and otherwise a position in
     * WidgetTypes.widgetTypes. It is fixed at construction, so it only matches the right entry
     * while that list is unchanged.
     */
    public final int index;

    public SlotClickListener(GaugeConfigActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        GaugeConfigActivity gaugeConfigActivity = this.activity;
        int index = this.index;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                // remove with an int removes by position, and every later binding shifts down by
                // one. refreshTypeList then redraws the list from the shortened state.
                gaugeConfigActivity.extraBindings.remove(index);
                gaugeConfigActivity.refreshTypeList();
                break;
            default:
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                gaugeConfigActivity.typeIndex = index;
                // unitIndex goes back to 0, so the previous type's unit choice is not kept for the
                // new type.
                gaugeConfigActivity.unitIndex = 0;
                gaugeConfigActivity.hasPresetType = true;

                List<WidgetType> availableTypes = WidgetTypes.widgetTypes;
                gaugeConfigActivity.faceId = GaugeFaces.faceNameFor(availableTypes.get(index));
                // The type's default face is set, but hasFaceId is cleared. A tap in the face
                // picker, by contrast, sets it to true.
                gaugeConfigActivity.hasFaceId = false;

                // typeIndex was just set to index, so this is the same entry as availableTypes.get(index).
                WidgetType selectedType = availableTypes.get(gaugeConfigActivity.typeIndex);
                GaugeRange range = GaugeRange.Companion.rangeFor(selectedType, gaugeConfigActivity.vehicleProfile);

                // All six range values are overwritten with this type's defaults, discarding
                // earlier edits; the fields are filled from them on entering step 2.
                gaugeConfigActivity.rangeMin = range.minValue;
                gaugeConfigActivity.rangeMax = range.maxValue;
                gaugeConfigActivity.limitWarnLow = range.warningLow;
                gaugeConfigActivity.limitDangerLow = range.dangerLow;
                gaugeConfigActivity.limitWarnHigh = range.warningHigh;
                gaugeConfigActivity.limitDangerHigh = range.dangerHigh;

                gaugeConfigActivity.refreshTypeList();
                gaugeConfigActivity.updateNextButton();
                gaugeConfigActivity.updatePreview();
                break;
        }
    }
}
