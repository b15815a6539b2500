/*
 * Holds one grid cell's views, looked up by id once when the holder is built so binding can reuse
 * them. Each lookup is cast to the widget type the cell layout must provide.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.revwatch.R;

public final class IconGridViewHolder extends RecyclerView.ViewHolder {

    public final ImageView badge;

    public final ImageView icon;

    public final TextView label;

    /**
     * Kept as a plain View, so the edit panel may be any view type.
     */
    public final View overlay;

    public IconGridViewHolder(View view) {
        super(view);
        View val = view.findViewById(R.id.app_icon);
        this.icon = (ImageView) val;
        val = view.findViewById(R.id.app_label);
        this.label = (TextView) val;
        val = view.findViewById(R.id.edit_panel);
        this.overlay = val;
        val = view.findViewById(R.id.edit_badge);
        this.badge = (ImageView) val;
    }
}
