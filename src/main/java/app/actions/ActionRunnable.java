/*
 * Holds a kind and a target. When run, it casts the target to AppGroupHolder and sets that
 * holder's hintView to GONE, so the faded hint no longer takes layout space.
 */
package app.actions;

import android.view.View;

import app.ui.AppGroupHolder;

/** End action of an animation; kind 13 takes the drawer's edit hint out of the layout once it has faded. */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * run never reads kind, so any target that is not an AppGroupHolder fails here with
     * ClassCastException.
     */
    @Override
    public final void run() {
        ((AppGroupHolder) this.target).hintView.setVisibility(View.GONE);
    }
}
