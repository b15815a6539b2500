package app.elvevia;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AppGroupHolder;

import com.renrira.revwatch.QrScanActivity;
import com.renrira.revwatch.SetupActivity;
import com.google.android.material.datepicker.CalendarController;

import kotlin.jvm.internal.Intrinsics;

import textfield.ClearableField;
import textfield.ExpandableSection;
import textfield.PasswordToggleField;

/**
 * Click handler whose target type depends on action: 0 QrScanActivity, 1 AppGroupHolder, 2 any
 * Context, 4 ClearableField, 5 ExpandableSection, and anything above 5 PasswordToggleField. A
 * target of another type fails the cast.
 */
public final class GenericClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public GenericClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                int i2 = QrScanActivity.INIT_TRIGGER;
                QrScanActivity qrScanActivity = (QrScanActivity) obj;
                Intrinsics.checkNotNullParameter(qrScanActivity, "this$0");
                view.performHapticFeedback(6);
                qrScanActivity.finish();
                return;
            case 1:
                AppGroupHolder appGroupHolder = (AppGroupHolder) obj;
                Intrinsics.checkNotNullParameter(appGroupHolder, "this$0");
                view.performHapticFeedback(6);
                appGroupHolder.stopEditing();
                return;
            case 2:
                view.performHapticFeedback(6);
                Context context = (Context) obj;
                // Opens the setup screen from whatever context was supplied.
                context.startActivity(new Intent(context, SetupActivity.class));
                return;
            case 3:
                ((CalendarController) obj).toggleSelector();
                throw null;
            case 4:
                ClearableField clearableField = (ClearableField) obj;
                EditText editText = clearableField.editText;
                // Without an edit text the click is ignored and the field state is not refreshed.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearableField.updateState();
                    return;
                }
                return;
            case 5:
                ((ExpandableSection) obj).toggle();
                return;
            default:
                PasswordToggleField passwordToggleField = (PasswordToggleField) obj;
                TextView textView = passwordToggleField.input;
                if (textView != null) {
                    // The caret position is saved before the transformation changes so it can be
                    // put back afterwards. A negative value means there is no selection, and it is
                    // not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleField.input;
                    // Toggles the display: masked input becomes plain, anything else becomes
                    // masked.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleField.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggleField.input.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleField.input.setSelection(selectionEnd);
                    }
                    // The field state is refreshed after the toggle so it reflects the new mode.
                    passwordToggleField.updateState();
                    return;
                }
                return;
        }
    }
}
