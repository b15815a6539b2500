/*
 * Wraps a view as a RecyclerView holder with no fields or binding.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View v) {
        super(v);
    }
}
