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
        holder.updateCounter(config);
    }
}
