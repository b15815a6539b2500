/*
 * Holds the dashboard screen's views in final fields that the constructor sets once: the root
 * frame, the brand splash overlay, the vertical pager, and two wallpaper layers, one a plain
 * colour view and one an image view. The tests read the pager, the overlay and both layers through
 * this holder.
 */
package view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.renrira.revwatch.ui.BrandSplashOverlay;

/** View binding of the dashboard layout (activity_dashboard), filled by DashboardActivity.onCreate. */
public final class DashboardBinding {
    public final FrameLayout root;
    public final BrandSplashOverlay overlay;
    public final ViewPager2 pager;
    public final View colorView;
    public final ImageView imageView;

    public DashboardBinding(FrameLayout root, BrandSplashOverlay overlay, ViewPager2 pager, View colorView, ImageView imageView) {
        this.root = root;
        this.overlay = overlay;
        this.pager = pager;
        this.colorView = colorView;
        this.imageView = imageView;
    }
}
