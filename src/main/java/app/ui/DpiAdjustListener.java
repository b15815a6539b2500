package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.elvevia.DialogDismissListener;

import app.prefs.SettingsStore;

import app.util.Dimensions;

import kotlin.jvm.internal.Intrinsics;

import app.dialogs.ListBuilder;

import com.renrira.revwatch.R;

/**
 * Kind 0 lowers the DPI by 20 and kind 1 raises it by 20. Any other kind opens a dialog for typing
 * a value.
 */
public final class DpiAdjustListener implements View.OnClickListener {
    public final int kind;
    public final SettingsViewHolder owner;
    public final Context context;

    public DpiAdjustListener(SettingsViewHolder owner, Context context, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    SettingsViewHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    Context context = this.context;
                    Intrinsics.checkNotNull(context);
                    // The step is fixed at 20 per tap; this listener applies no range check.
                    owner.adjustDpi(context, -20);
                    return;
                }
            case 1:
                {
                    SettingsViewHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    Context context = this.context;
                    Intrinsics.checkNotNull(context);
                    owner.adjustDpi(context, 20);
                    return;
                }
            default:
                {
                    SettingsViewHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    Context context = this.context;
                    Intrinsics.checkNotNull(context);
                    Dialog dialog = ListBuilder.createDialog(context);
                    LinearLayout root = new LinearLayout(context);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setBackground(context.getDrawable(R.drawable.bg_glass));
                    root.setPadding(Dimensions.dpToPx(context, 14), Dimensions.dpToPx(context, 12), Dimensions.dpToPx(context, 14),
                            Dimensions.dpToPx(context, 12));
                    TextView title = new TextView(context);
                    title.setText("Densit\u00e9 (DPI)");
                    title.setTextSize(10.0F);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(-9734776);
                    title.setPadding(0, Dimensions.dpToPx(context, 2), 0, Dimensions.dpToPx(context, 8));
                    root.addView(title);
                    FrameLayout inputFrame = new FrameLayout(context);
                    inputFrame.setBackground(context.getDrawable(R.drawable.badge_bg));
                    inputFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    EditText input = new EditText(context);
                    // The plain number class takes digits only, with no sign or decimal
                    // point.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The field is prefilled with the current DPI. setSelection runs after
                    // setText, so the cursor goes to the end of that text.
                    input.setText(String.valueOf(SettingsStore.INSTANCE.getCustomDpi(context)));
                    input.setTextColor(-920065);
                    input.setHintTextColor(-9734776);
                    // The 100–800 hint is shown only when the field is empty; nothing here
                    // enforces that range.
                    input.setHint("100\u2013800");
                    input.setSelection(input.getText().length());
                    input.setTextSize(12.0F);
                    input.setSingleLine(true);
                    input.setBackground(null);
                    int horizontalPadding = Dimensions.dpToPx(context, 12);
                    input.setPadding(horizontalPadding, Dimensions.dpToPx(context, 9), horizontalPadding, Dimensions.dpToPx(context, 9));
                    // Selecting all on focus lets typing replace the prefilled value.
                    input.setSelectAllOnFocus(true);
                    inputFrame.addView(input);
                    root.addView(inputFrame);
                    LinearLayout buttons = new LinearLayout(context);
                    buttons.setOrientation(LinearLayout.HORIZONTAL);
                    buttons.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonsParams.topMargin = Dimensions.dpToPx(context, 6);
                    buttons.setLayoutParams(buttonsParams);
                    TextView cancel = new TextView(context);
                    cancel.setText("Annuler");
                    cancel.setTextSize(10.0F);
                    cancel.setTextColor(-9734776);
                    cancel.setGravity(Gravity.CENTER);
                    cancel.setBackground(context.getDrawable(R.drawable.badge_bg));
                    cancel.setPadding(Dimensions.dpToPx(context, 10), Dimensions.dpToPx(context, 8), Dimensions.dpToPx(context, 10),
                            Dimensions.dpToPx(context, 8));
                    cancel.setOnClickListener(new DialogDismissListener(dialog, 3));
                    // Weight 1 on both buttons splits the row evenly; the 4dp end margin separates
                    // them.
                    ViewGroup.MarginLayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                    cancelParams.setMarginEnd(Dimensions.dpToPx(context, 4));
                    buttons.addView(cancel, cancelParams);
                    TextView ok = new TextView(context);
                    ok.setText("OK");
                    ok.setTextSize(10.0F);
                    ok.setTextColor(-11938049);
                    ok.setGravity(Gravity.CENTER);
                    ok.setBackground(context.getDrawable(R.drawable.badge_bg));
                    ok.setPadding(Dimensions.dpToPx(context, 10), Dimensions.dpToPx(context, 8), Dimensions.dpToPx(context, 10),
                            Dimensions.dpToPx(context, 8));
                    // Reading and applying the typed value is left to this listener, which gets
                    // the input, owner and dialog.
                    ok.setOnClickListener(new AppActionListener(input, context, owner, dialog));
                    buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                    root.addView(buttons);
                    dialog.setContentView(root);
                    ListBuilder.applyStyle(dialog, context);
                    Window window = dialog.getWindow();
                    // The keyboard is asked for when the window gains focus. The mode is set
                    // before show() so that it applies on first display, and it is skipped if the
                    // dialog has no window.
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                    dialog.show();
                    return;
                }
        }
    }
}
