/*
 * One click listener class shared by option rows in the gauge editor and the setup screen. kind
 * chooses the branch, and payload holds the value captured for that row. Kind 0 builds and shows a
 * dialog listing secondary data types; each row there uses DialogActionListener kind 1 to add a
 * binding. Kind 1 closes a dialog and cancels the editor, and kind 2 sets the face shape filter.
 * Kinds 3 to 5 store a chosen brand, Bluetooth device or vehicle profile in SetupActivity, and any
 * other kind switches the connection mode. owner and payload are cast per kind, and every branch
 * starts with a context-click haptic.
 */
package app.elvevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dsl.GaugeFeature;
import app.gauge.BluetoothDeviceInfo;
import app.gauge.CarBrand;
import app.gauge.ConnectionMode;
import app.gauge.VehicleProfile;
import app.gauge.WidgetType;

import kotlin.jvm.internal.Intrinsics;
import app.util.Dimensions;

import com.renrira.revwatch.GaugeConfigActivity;
import com.renrira.revwatch.R;
import com.renrira.revwatch.SetupActivity;

import java.util.Iterator;
import java.util.List;

public final class OptionClickListener implements View.OnClickListener {

    /**
     * Values above 5, and negative values, run the connection-mode branch.
     */
    public final int kind;
    /**
     * Cast on click to GaugeConfigActivity for kinds 0 to 2, and to SetupActivity for every other
     * kind.
     */
    public final BaseThemedActivity owner;
    /**
     * The payload type depends on the kind. Kind 0 holds a List of WidgetType, 1 a Dialog, 2 a
     * GaugeFeature, 3 a CarBrand, 4 a BluetoothDeviceInfo, 5 a VehicleProfile, and any other kind
     * a ConnectionMode.
     */
    public final Object payload;

    /**
     * Primary constructor (kinds 0, 2, 3, 4, 5, 6): captures the owning
     * activity and a loop-local value (the kind discriminator selects which
     * onClick branch runs).
     */
    public OptionClickListener(BaseThemedActivity owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Secondary constructor (kind 1): captures a target dialog and the owning
     * activity; {@code onClick} calls {@code GaugeConfigActivity.finish()} on the owner after
     * dismissing the dialog.
     */
    public OptionClickListener(Dialog dialog, GaugeConfigActivity owner) {
        this.kind = 1;
        // The dialog goes into payload, the same slot the other kinds use for their row value.
        this.payload = dialog;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        GaugeConfigActivity gaugeConfigActivity;
        SetupActivity setupActivity;
        switch (this.kind) {
            case 0:
                gaugeConfigActivity = (GaugeConfigActivity) this.owner;
                List<WidgetType> availableTypes = (List) this.payload;
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                Intrinsics.checkNotNullParameter(availableTypes, "$availableTypes");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

                // A new dialog and view tree are built on every click, and nothing is kept between
                // openings.
                Dialog dialog = new Dialog(gaugeConfigActivity);
                // No title: it must be requested before setContentView, which
                // happens below.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back or a tap outside closes the dialog without adding any binding.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                ScrollView scrollView = new ScrollView(gaugeConfigActivity);
                scrollView.setBackgroundResource(R.drawable.bg_card);
                // 8 dp is converted to pixels for the screen density and used as padding on all
                // four sides.
                int dp8 = Dimensions.dpToPx(gaugeConfigActivity, 8);
                scrollView.setPadding(dp8, dp8, dp8, dp8);

                LinearLayout linearLayout = new LinearLayout(gaugeConfigActivity);
                // Vertical, so the title sits above the type rows.
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(gaugeConfigActivity);
                textView.setText("Donnée secondaire");
                textView.setTextSize(12.0f);
                textView.setTextColor(-920065);
                // The title is centred over the rows.
                textView.setGravity(Gravity.CENTER);

                // MATCH_PARENT wide and WRAP_CONTENT tall.
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Leaves an 8 dp gap between the title and the first row.
                titleParams.bottomMargin = Dimensions.dpToPx(gaugeConfigActivity, 8);
                textView.setLayoutParams(titleParams);
                linearLayout.addView(textView);

                // An empty availableTypes leaves only the title, so the dialog then offers no
                // choice.
                Iterator it = availableTypes.iterator();

                while (it.hasNext()) {
                    WidgetType wt = (WidgetType) it.next();
                    // accentColor is a colour resource id. It is resolved here and later used to
                    // tint this row's dot.
                    int color = ContextCompat.getColor(gaugeConfigActivity, wt.accentColor);

                    LinearLayout row = new LinearLayout(gaugeConfigActivity);
                    // Horizontal, centred vertically: the dot, label and value
                    // text sit side by side.
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);

                    // Every row is full width and a fixed 38 dp tall, with 3 dp below it.
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(gaugeConfigActivity, 38));
                    rowParams.bottomMargin = Dimensions.dpToPx(gaugeConfigActivity, 3);
                    row.setLayoutParams(rowParams);
                    row.setBackgroundResource(R.drawable.bg_face_card);
                    // 10 dp of horizontal padding keeps the dot and the value text off the row's
                    // edges.
                    row.setPadding(Dimensions.dpToPx(gaugeConfigActivity, 10), 0, Dimensions.dpToPx(gaugeConfigActivity, 10), 0);

                    View dot = new View(gaugeConfigActivity);
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(Dimensions.dpToPx(gaugeConfigActivity, 6), Dimensions.dpToPx(gaugeConfigActivity, 6));
                    dotParams.setMarginEnd(Dimensions.dpToPx(gaugeConfigActivity, 8));
                    dot.setLayoutParams(dotParams);
                    dot.setBackgroundResource(R.drawable.bg_dot_selected);
                    // The dot's background is tinted with the type's accent colour, so each row
                    // shows its own colour.
                    dot.getBackground().setTint(color);
                    row.addView(dot);

                    TextView label = new TextView(gaugeConfigActivity);
                    label.setText(wt.label);
                    label.setTextSize(12.0f);
                    Context context = label.getContext();
                    label.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurface));

                    // Zero width with weight 1 makes the label take all the space left beside the
                    // dot and the value text. This pushes the value text to the row's end.
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    label.setLayoutParams(labelParams);
                    row.addView(label);

                    TextView value = new TextView(gaugeConfigActivity);
                    // For a type key k, the text reads "$value-k".
                    value.setText("$" + "value-" + wt.key);
                    value.setTextSize(8.0f);
                    Context context2 = value.getContext();
                    value.setTextColor(ContextCompat.getColor(context2, R.color.colorOnSurfaceMuted));
                    row.addView(value);

                    // Each row gets its own DialogActionListener holding this type and this
                    // dialog, so tapping a row adds that type and closes the dialog.
                    DialogActionListener actionListener = new DialogActionListener(gaugeConfigActivity, wt, dialog, 1);
                    row.setOnClickListener(actionListener);
                    linearLayout.addView(row);
                }
                scrollView.addView(linearLayout);

                // The window is configured after setContentView and before show. If getWindow
                // returns null, the dialog keeps its default window look.
                dialog.setContentView(scrollView);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background lets the ScrollView's own card background
                    // give the dialog its shape.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // The dialog is 280 dp wide and as tall as its content, and the screen behind
                    // it is dimmed by 0.6.
                    window.setLayout(Dimensions.dpToPx(gaugeConfigActivity, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setDimAmount(0.6f);
                }
                dialog.show();
                break;
            case 1:
                Dialog dialog2 = (Dialog) this.payload;
                Activity activity = (GaugeConfigActivity) this.owner;
                Intrinsics.checkNotNullParameter(dialog2, "$dialog");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // The dialog is dismissed before the activity finishes, so it is not left attached
                // to a finishing activity.
                dialog2.dismiss();
                // So the caller sees the editor as cancelled.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 2:
                gaugeConfigActivity = (GaugeConfigActivity) this.owner;
                GaugeFeature gaugeFeature = (GaugeFeature) this.payload;
                Intrinsics.checkNotNullParameter(gaugeConfigActivity, "this$0");
                Intrinsics.checkNotNullParameter(gaugeFeature, "$cat");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                gaugeConfigActivity.shapeFilter = gaugeFeature;
                // refreshFacePicker runs right after storing the filter, so the new filter shows
                // at once.
                gaugeConfigActivity.refreshFacePicker();
                break;
            case 3:
                setupActivity = (SetupActivity) this.owner;
                CarBrand carBrand = (CarBrand) this.payload;
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                Intrinsics.checkNotNullParameter(carBrand, "$brand");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.selectedBrand = carBrand;
                // Each setup choice stores its value and then calls the matching refresh. Only the
                // device choice also calls updateNextButton.
                setupActivity.refreshBrandSelection();
                break;
            case 4:
                setupActivity = (SetupActivity) this.owner;
                BluetoothDeviceInfo bluetoothDeviceInfo = (BluetoothDeviceInfo) this.payload;
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                Intrinsics.checkNotNullParameter(bluetoothDeviceInfo, "$device");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.selectedDevice = bluetoothDeviceInfo;
                setupActivity.refreshDeviceSelection();
                setupActivity.updateNextButton();
                break;
            case 5:
                setupActivity = (SetupActivity) this.owner;
                VehicleProfile vehicleProfile = (VehicleProfile) this.payload;
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                Intrinsics.checkNotNullParameter(vehicleProfile, "$profile");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.selectedModel = vehicleProfile;
                setupActivity.refreshModelSelection();
                break;
            default:
                setupActivity = (SetupActivity) this.owner;
                ConnectionMode connectionMode = (ConnectionMode) this.payload;
                Intrinsics.checkNotNullParameter(setupActivity, "this$0");
                Intrinsics.checkNotNullParameter(connectionMode, "$mode");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                setupActivity.connectionMode = connectionMode;
                // Changing the mode clears the chosen device and resets testPassed. A device or
                // passed test from the previous mode is therefore not carried over.
                setupActivity.selectedDevice = null;
                setupActivity.testPassed = false;
                setupActivity.refreshModeSelection();
                break;
        }
    }
}
