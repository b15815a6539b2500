package app.ui;

import app.util.Dimensions;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.iconpack.IconEntry;
import app.iconpack.IconPack;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The visible list and the count are read through Ref holders, so their latest values are used on
 * each bind.
 */
public final class IconGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final Ref.ObjectRef<List<IconEntry>> visibleIcons;
    public final Resources packRes;
    public final AppInfo app;
    public final IconPack pack;
    public final AppGroupHolder owner;
    public final Dialog dialog;
    public final Ref.IntRef displayedCount;

    public IconGridAdapter(Context context, Ref.ObjectRef<List<IconEntry>> visibleIcons, Resources packRes, AppInfo app, IconPack pack, AppGroupHolder owner, Dialog dialog, Ref.IntRef displayedCount) {
        this.context = context;
        this.visibleIcons = visibleIcons;
        this.packRes = packRes;
        this.app = app;
        this.pack = pack;
        this.owner = owner;
        this.dialog = dialog;
        this.displayedCount = displayedCount;
    }

    @Override
    public final int getItemCount() {
        // The count comes from displayedCount, not from the list. It must never exceed the list's
        // size, or get(position) in onBindViewHolder throws.
        return this.displayedCount.element;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final IconEntry icon = this.visibleIcons.element.get(position);
        ImageView iv = ((IconViewHolder) viewHolder).icon;
        // This clears a recycled view first, so it never shows the previous entry's icon.
        iv.setImageDrawable(null);
        try {
            iv.setImageDrawable(this.packRes.getDrawable(icon.resId, null));
        } catch (Exception e) {
            iv.setImageDrawable(null);
        }
        // The listener captures this position's entry, so a click picks the icon shown in the
        // cell.
        iv.setOnClickListener(new IconPackItemClickListener(this.context, this.app, this.pack, icon, this.owner, this.dialog, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context ctx = this.context;
        // Cells are 76dp square. With 10dp padding on each side, 56dp is left for the image.
        int sz = Dimensions.dpToPx(ctx, 76);
        ImageView iconView = new ImageView(ctx);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(sz, sz));
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int p = Dimensions.dpToPx(ctx, 10);
        iconView.setPadding(p, p, p, p);
        return new IconViewHolder(iconView);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        IconViewHolder iconViewHolder = holder instanceof IconViewHolder ? (IconViewHolder) holder : null;
        ImageView icon = iconViewHolder != null ? iconViewHolder.icon : null;
        if (icon != null) {
            icon.setImageDrawable(null);
        }
    }
}
