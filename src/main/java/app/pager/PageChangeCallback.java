package app.pager;

import androidx.viewpager2.widget.ViewPager2;

import app.gauge.ConnectionConfig;
import app.ui.PagesHolder;

/** Inner gauge-page pager callback: the selected page becomes currentPage and its "cols×rows" label is shown. */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final PagesHolder holder;
    public final ConnectionConfig config;

    public PageChangeCallback(PagesHolder holder, ConnectionConfig config) {
        this.holder = holder;
        this.config = config;
    }

    @Override
    public final void onPageSelected(int position) {
        holder.currentPage = position;
        // The config is the one of the first bind; its pages are replaced by the grid's current
        // ones, so a page added, resized or deleted since then shows its own size.
        holder.updateCounter(ConnectionConfig.copy(config, null, null, holder.gridAdapter.pages, null, false, 55));
    }
}
