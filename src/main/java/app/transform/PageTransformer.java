package app.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transformer of the inner gauge pager (kind 7): a page moving out of the centre fades and
 * shrinks slightly, so neighbouring pages read as behind the current one.
 */
public final class PageTransformer implements ViewPager2.PageTransformer {
    public final int kind;

    public PageTransformer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void transformPage(View page, float position) {
        float distance = Math.min(1.0f, Math.abs(position));
        float scale = 1.0f - 0.08f * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1.0f - 0.4f * distance);
    }
}
