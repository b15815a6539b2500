package pager;

import androidx.viewpager2.widget.ViewPager2;

import com.renrira.revwatch.DashboardActivity;

/** Vertical pager callback: the selected page (0 gauges, 1 apps, 2 settings) becomes the adapter's pageMode. */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final DashboardActivity activity;

    public PageChangeListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        if (activity.verticalAdapter != null) {
            activity.verticalAdapter.pageMode = position;
        }
    }
}
