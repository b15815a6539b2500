package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 hides the edit overlay and any other kind hides the edit panel. Visibility 8 is GONE, so
 * the view also stops taking layout space.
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
                    PagesHolder it = this.owner;
                    Intrinsics.checkNotNullParameter(it, "this$0");
                    it.editOverlay.setVisibility(8);
                    return;
                }
            default:
                {
                    PagesHolder it = this.owner;
                    Intrinsics.checkNotNullParameter(it, "this$0");
                    it.editPanel.setVisibility(8);
                    return;
                }
        }
    }
}
