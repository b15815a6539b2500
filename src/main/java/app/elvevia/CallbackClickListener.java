/*
 * Turns a view click into a context-click haptic followed by one stored no-argument callback. The
 * kind value only picks which switch branch runs; every branch does the same three steps:
 * null-check the callback, give the haptic feedback, then invoke it.
 */
package app.elvevia;

import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackClickListener implements View.OnClickListener {
    /**
     * The callback run on every click. It is final, so it is set once at construction.
     */
    public final Function0 onClick;
    public final int kind;

    public CallbackClickListener(Function0 onClick, int kind) {
        this.kind = kind;
        this.onClick = onClick;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0, 1 and 2 have their own branch, and any other value falls into default. An
        // unknown kind therefore still runs the callback rather than doing nothing.
        switch (this.kind) {
            case 0:
                final Function0 callback = this.onClick;
                Intrinsics.checkNotNullParameter(callback, "$onClick");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                callback.invoke();
                break;
            case 1:
                final Function0 callback2 = this.onClick;
                Intrinsics.checkNotNullParameter(callback2, "$onAdd");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                callback2.invoke();
                break;
            case 2:
                final Function0 callback3 = this.onClick;
                Intrinsics.checkNotNullParameter(callback3, "$onAddPage");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                callback3.invoke();
                break;
            default:
                final Function0 callback4 = this.onClick;
                Intrinsics.checkNotNullParameter(callback4, "$onExitEdit");
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                callback4.invoke();
                break;
        }
    }
}
