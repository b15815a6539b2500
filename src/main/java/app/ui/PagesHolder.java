package app.ui;

import kotlin.jvm.internal.Intrinsics;

import app.gauge.ConnectionConfig;
import app.gauge.DashboardPage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import com.renrira.revwatch.R;

/**
 * gridAdapter must be assigned before bind(); otherwise an uninitialized-property exception is
 * thrown.
 */
public final class PagesHolder extends RecyclerView.ViewHolder {
    public PageGridAdapter gridAdapter;
    public int currentPage;
    /** Set on the first bind with a config, so the pager and its listeners are set up once. */
    public boolean bound;
    public final View pagesContainer;
    public final ViewPager2 pager;
    public final View emptyView;
    public final ImageView emptyIcon;
    public final View editPanel;
    public final View editOverlay;
    public final TextView sizeLabel;
    public final ImageView doneButton;
    public final ImageView deleteButton;

    public PagesHolder(View itemView) {
        super(itemView);
        View container = itemView.findViewById(R.id.pages_container);
        Intrinsics.checkNotNullExpressionValue(container, "findViewById(...)");
        pagesContainer = container;
        View pagerView = itemView.findViewById(R.id.pages_pager);
        Intrinsics.checkNotNullExpressionValue(pagerView, "findViewById(...)");
        pager = (ViewPager2) pagerView;
        View empty = itemView.findViewById(R.id.empty_view);
        Intrinsics.checkNotNullExpressionValue(empty, "findViewById(...)");
        emptyView = empty;
        View emptyImage = itemView.findViewById(R.id.empty_icon);
        Intrinsics.checkNotNullExpressionValue(emptyImage, "findViewById(...)");
        emptyIcon = (ImageView) emptyImage;
        View panel = itemView.findViewById(R.id.edit_panel);
        Intrinsics.checkNotNullExpressionValue(panel, "findViewById(...)");
        editPanel = panel;
        View overlay = itemView.findViewById(R.id.edit_overlay);
        Intrinsics.checkNotNullExpressionValue(overlay, "findViewById(...)");
        editOverlay = overlay;
        View label = itemView.findViewById(R.id.size_label);
        Intrinsics.checkNotNullExpressionValue(label, "findViewById(...)");
        sizeLabel = (TextView) label;
        View doneImage = itemView.findViewById(R.id.done_button);
        Intrinsics.checkNotNullExpressionValue(doneImage, "findViewById(...)");
        doneButton = (ImageView) doneImage;
        View deleteImage = itemView.findViewById(R.id.delete_button);
        Intrinsics.checkNotNullExpressionValue(deleteImage, "findViewById(...)");
        deleteButton = (ImageView) deleteImage;
    }

    public final void bind(ConnectionConfig config, boolean editing) {
        PageGridAdapter adapter = gridAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
            throw null;
        }
        // The config's page list must be non-null; the check throws otherwise.
        List pages = config.pages;
        Intrinsics.checkNotNullParameter(pages, "newPages");
        // The adapter takes the same list reference and is refreshed at once.
        adapter.pages = pages;
        adapter.notifyDataSetChanged();
        PageGridAdapter current = gridAdapter;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gridAdapter");
            throw null;
        }
        // A second refresh happens only when the edit state actually changes.
        if (current.editing != editing) {
            current.editing = editing;
            current.notifyDataSetChanged();
        }
        // hasPages matters only outside edit mode. In edit mode, the container is shown even with
        // no pages and the empty view stays gone.
        boolean hasPages = !pages.isEmpty();
        View overlay = this.editOverlay;
        View panel = this.editPanel;
        View empty = this.emptyView;
        View container = this.pagesContainer;
        if (editing) {
            container.setVisibility(View.VISIBLE);
            // The container shrinks to 72% in edit mode; the other branch resets it to full scale.
            container.setScaleX(0.72F);
            container.setScaleY(0.72F);
            empty.setVisibility(View.GONE);
            overlay.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
            panel.setAlpha(1.0F);
            // The size label is refreshed only while editing.
            updateCounter(config);
        } else {
            overlay.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            container.setScaleX(1.0F);
            container.setScaleY(1.0F);
            if (hasPages) {
                container.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null config, a null page list or an out-of-range currentPage leaves the label unchanged. A
     * page with 4 columns and 5 rows shows "4×5".
     */
    public final void updateCounter(ConnectionConfig config) {
        if (config != null) {
            List pages = config.pages;
            if (pages != null) {
                int size = pages.size();
                int pos = currentPage;
                if (pos >= 0 && pos < size) {
                    DashboardPage layout = (DashboardPage) pages.get(pos);
                    int columns = layout.columns;
                    String counter = columns + "\u00d7" + layout.rows;
                    sizeLabel.setText(counter);
                }
            }
        }
    }
}
