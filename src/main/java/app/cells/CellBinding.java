/*
 * Pairs a row view with an index and does nothing else; both fields are final, so each row needs
 * its own instance.
 */
package app.cells;

import android.view.View;

/**
 * One data-type row of the gauge editor's list and that type's index in the list of widget
 * types, kept so the selected row can be highlighted again.
 */
public final class CellBinding {
    public final View view;
    public final Integer index;

    public CellBinding(View view, int index) {
        this.view = view;
        this.index = index;
    }
}
