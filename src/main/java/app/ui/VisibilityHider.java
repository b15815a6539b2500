package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 hides the edit overlay and any other kind hides the edit panel. Either becomes GONE, so
 * it also stops taking layout space.
 */
public final class VisibilityHider implements Runnable {
    public final int kind;
    public final PagesHolder owner;

    public VisibilityHider(PagesHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    PagesHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    owner.editOverlay.setVisibility(View.GONE);
                    return;
                }
            default:
                {
                    PagesHolder owner = this.owner;
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    owner.editPanel.setVisibility(View.GONE);
                    return;
                }
        }
    }
}
