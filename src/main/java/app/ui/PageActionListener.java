package app.ui;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Kind 0 hands the current page to the layout-change callback with a context-click haptic. Any
 * other kind hands it to the delete callback with a reject haptic.
 */
public final class PageActionListener implements View.OnClickListener {
    public final int kind;
    public final Function1 callback;
    public final PagesHolder owner;

    public PageActionListener(Function1 callback, PagesHolder owner, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    Function1 callback = this.callback;
                    Intrinsics.checkNotNullParameter(callback, "$onLayoutChange");
                    PagesHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    // currentPage is read at click time, so the callback gets the page shown when
                    // tapped.
                    callback.invoke(owner.currentPage);
                    return;
                }
            default:
                {
                    Function1 callback = this.callback;
                    Intrinsics.checkNotNullParameter(callback, "$onDeletePage");
                    PagesHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    v.performHapticFeedback(HapticFeedbackConstants.REJECT);
                    callback.invoke(owner.currentPage);
                    return;
                }
        }
    }
}
