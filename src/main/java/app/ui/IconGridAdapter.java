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
    public final Context $dlgCtx;
    public final Ref.ObjectRef<List<IconEntry>> $visibleIcons;
    public final Resources $packRes;
    public final AppInfo $appInfo;
    public final IconPack $iconLoader;
    public final AppGroupHolder $holder;
    public final Dialog $dialog;
    public final Ref.IntRef $totalCount;

    public IconGridAdapter(Context $dlgCtx, Ref.ObjectRef<List<IconEntry>> $visibleIcons, Resources $packRes, AppInfo $appInfo, IconPack $iconLoader, AppGroupHolder $holder, Dialog $dialog, Ref.IntRef $totalCount) {
        super();
        this.$dlgCtx = $dlgCtx;
        this.$visibleIcons = $visibleIcons;
        this.$packRes = $packRes;
        this.$appInfo = $appInfo;
        this.$iconLoader = $iconLoader;
        this.$holder = $holder;
        this.$dialog = $dialog;
        this.$totalCount = $totalCount;
    }

    @Override
    public final int getItemCount() {
        // The count comes from $totalCount, not from the list. It must never exceed the list's
        // size, or get(i) in onBindViewHolder throws.
        return this.$totalCount.element;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final IconEntry icon = this.$visibleIcons.element.get(i);
        ImageView iv = ((IconViewHolder) viewHolder).icon;
        // This clears a recycled view first, so it never shows the previous entry's icon.
        iv.setImageDrawable(null);
        try {
            iv.setImageDrawable(this.$packRes.getDrawable(icon.resId, null));
        } catch (Exception e) {
            iv.setImageDrawable(null);
        }
        final AppGroupHolder appGroupHolder = this.$holder;
        final Dialog dialog = this.$dialog;
        final Context context = this.$dlgCtx;
        final AppInfo appInfo = this.$appInfo;
        final IconPack iconPack = this.$iconLoader;
        // The listener captures this position's entry, so a click picks the icon shown in the
        // cell.
        iv.setOnClickListener(new IconPackItemClickListener(context, appInfo, iconPack, icon, appGroupHolder, dialog, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context ctx = this.$dlgCtx;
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
