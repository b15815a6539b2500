/*
 * Deferred task on one view: actions 0 and 1 hide it, while any other value asks the input method
 * manager to show the soft keyboard for it.
 */
package app.elvevia;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kotlin.jvm.internal.Intrinsics;

public final class ViewRunnable implements Runnable {
    /**
     * 0 and 1 both hide the view; other values show the keyboard.
     */
    public final int action;
    public final View view;

    public ViewRunnable(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "$btn");
                // GONE, so the button also gives up its layout space.
                view.setVisibility(View.GONE);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(view, "$btn");
                view.setVisibility(View.GONE);
                return;
            default:
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags 0 makes this an explicit show request rather than SHOW_IMPLICIT.
                inputMethodManager.showSoftInput(view, 0);
                return;
        }
    }
}
