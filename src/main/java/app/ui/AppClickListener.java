/*
 * Routes a click on an app cell to one of the grid adapter's callbacks, chosen by variant, after a
 * context-click haptic pulse. The callback receives the AppInfo captured at construction.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.functions.Function1;

public final class AppClickListener implements View.OnClickListener {

    public final int variant;

    public final PageGridAdapter adapter;

    public final AppInfo app;

    public AppClickListener(PageGridAdapter adapter, AppInfo app, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        // Variant 0 sends the app to the delete callback. Any other value sends it to the tap
        // callback.
        switch (this.variant) {
            case 0:
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                ((Function1) this.adapter.onCellDelete).invoke(this.app);
                return;
            default:
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                ((Function1) this.adapter.onCellTap).invoke(this.app);
                return;
        }
    }
}
