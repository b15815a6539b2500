package app.ui;

import H0.j0_2;

import android.view.View;

/**
 * Holds only its item view and binds no data.
 */
public final class PlaceholderViewHolder extends j0_2 {
    public PlaceholderViewHolder(View v) {
        super(v);
    }
}
