package app.actions;

import app.ui.AppGroupHolder;

/** End action of an animation; kind 13 takes the drawer's edit hint out of the layout once it has faded. */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // 8 is View.GONE.
        ((AppGroupHolder) this.target).hintView.setVisibility(8);
    }
}
