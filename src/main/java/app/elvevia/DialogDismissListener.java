/*
 * Click handler that closes the dialog it holds, first giving a context-click haptic pulse for
 * every action except 2, which closes it without feedback.
 */
package app.elvevia;

import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0, 1 and any value other than 2 behave the same way.
     */
    public final int action;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        switch (this.action) {
            case 0:
                // Throws if the constructor was given a null dialog, before any feedback or
                // dismissal.
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog.dismiss();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog.dismiss();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Action 2 skips the haptic pulse and only dismisses.
                dialog.dismiss();
                return;
            default:
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                dialog.dismiss();
                return;
        }
    }
}
