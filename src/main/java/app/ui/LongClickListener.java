package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Long-click listener: kind 0 runs a callback, kind 1 starts editing an
 *  app group, any other kind runs the grid adapter's callback. */
public final class LongClickListener implements View.OnLongClickListener {
    /**
     * kind decides how target is cast: Function0 for 0, AppGroupHolder for 1, PageGridAdapter otherwise.
     */
    public final int kind;
    public final Object target;

    public LongClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                Function0 onLongPress = (Function0) target;
                Intrinsics.checkNotNullParameter(onLongPress, "$onLongPress");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onLongPress.invoke();
                // Every kind returns true and so consumes the event, which means no click follows
                // the long press.
                return true;
            }
            case 1: {
                AppGroupHolder holder = (AppGroupHolder) target;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                // Long presses made while already editing are ignored, and this kind gives no
                // haptic feedback.
                if (!holder.editing) holder.startEditing();
                return true;
            }
            default: {
                PageGridAdapter adapter = (PageGridAdapter) target;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                adapter.onAdd.invoke();
                return true;
            }
        }
    }
}
