/*
 * Wraps a bare ImageView as a grid item, so the item view itself is the icon.
 */
package app.ui;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class IconViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;

    public IconViewHolder(ImageView imageView) {
        super(imageView);
        this.icon = imageView;
    }
}
