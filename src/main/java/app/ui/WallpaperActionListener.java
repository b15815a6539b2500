package app.ui;

import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 runs the reset callback and any other kind the pick callback.
 */
public final class WallpaperActionListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;
    public final Function0 callback;

    public WallpaperActionListener(Dialog dialog, Function0 callback, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    Dialog dialog = this.dialog;
                    Intrinsics.checkNotNullParameter(dialog, "$dialog");
                    Function0 callback = this.callback;
                    Intrinsics.checkNotNullParameter(callback, "$onWallpaperReset");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    // The dialog is dismissed before the callback runs.
                    dialog.dismiss();
                    callback.invoke();
                    return;
                }
            default:
                {
                    Dialog dialog = this.dialog;
                    Intrinsics.checkNotNullParameter(dialog, "$dialog");
                    Function0 callback = this.callback;
                    Intrinsics.checkNotNullParameter(callback, "$onWallpaperPick");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    dialog.dismiss();
                    callback.invoke();
                    return;
                }
        }
    }
}
