package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * One class serves two callbacks. Variant 0 calls onCellDelete, and any other value calls
 * onCellTap, each with the bound app after haptic feedback.
 */
public final class AppClickListener implements View.OnClickListener {

    public final int variant;

    public final PageGridAdapter owner;

    public final AppInfo app;

    public AppClickListener(PageGridAdapter appCellViewHolder, AppInfo appInfo, int variant) {
        this.variant = variant;
        this.owner = appCellViewHolder;
        this.app = appInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PageGridAdapter appCellViewHolder = this.owner;
                final AppInfo appInfo = this.app;
                view.performHapticFeedback(6);
                ((Function1) appCellViewHolder.onCellDelete).invoke(appInfo);
                return;
            default:
                PageGridAdapter appCellViewHolder2 = this.owner;
                final AppInfo appInfo2 = this.app;
                view.performHapticFeedback(6);
                ((Function1) appCellViewHolder2.onCellTap).invoke(appInfo2);
                return;
        }
    }
}
