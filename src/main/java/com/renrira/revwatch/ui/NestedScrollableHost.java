/*
 * Wraps one scrollable child inside a ViewPager2 and decides, for each touch gesture, whether the
 * pager or the child scrolls. On touch down it asks every ancestor not to intercept. Once a move
 * passes the touch slop, it hands the gesture back to the pager if the movement runs mostly across
 * the pager's axis, or if the child cannot scroll further that way. It returns FrameLayout's own
 * intercept result, so it acts only through requestDisallowInterceptTouchEvent.
 */
package com.renrira.revwatch.ui;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public final class NestedScrollableHost extends FrameLayout {
    public float downX;
    public float downY;
    public final int touchSlop;

    public NestedScrollableHost(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only the first child is consulted for the scroll checks.
     */
    private final View getChild() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        }
        return null;
    }

    /**
     * Walks up the parent chain to the nearest ViewPager2, returning null if there is none.
     */
    private final ViewPager2 getParentViewPager() {
        View parent;
        ViewParent directParent = getParent();
        View view = directParent instanceof View ? (View) directParent : null;
        while (true) {
            parent = view;
            if (parent == null || (parent instanceof ViewPager2)) {
                break;
            }
            ViewParent next = parent.getParent();
            view = next instanceof View ? (View) next : null;
        }
        return parent instanceof ViewPager2 ? (ViewPager2) parent : null;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        ViewPager2 parentViewPager = getParentViewPager();
        // Without a pager ancestor the host leaves touches alone.
        if (parentViewPager != null) {
            // Movement is judged against the pager's own axis.
            boolean isHorizontal = parentViewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL;
            int action = motionEvent.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float dx = motionEvent.getX() - this.downX;
                    float dy = motionEvent.getY() - this.downY;
                    // Movement along the pager's axis is halved, so that axis needs twice the
                    // slop. Example, horizontal pager with slop 16: dx 30 and dy 10 give 15 and
                    // 10, so no decision yet; dx 40 gives 20, and the child is asked whether it
                    // can scroll.
                    float scaledDx = Math.abs(dx) * (isHorizontal ? 0.5f : 1.0f);
                    float scaledDy = Math.abs(dy) * (isHorizontal ? 1.0f : 0.5f);
                    int slop = this.touchSlop;
                    if (scaledDx > slop || scaledDy > slop) {
                        // Movement mostly across the pager's axis lets the pager intercept again.
                        if (isHorizontal == (scaledDy > scaledDx)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            // A finger moving in the positive direction means checking direction
                            // -1. The pager stays shut out only while the child can still scroll
                            // that way.
                            int direction = (isHorizontal ? dx : dy) > 0.0f ? -1 : 1;
                            View child = getChild();
                            boolean canScroll = false;
                            if (child != null) {
                                canScroll = isHorizontal ? child.canScrollHorizontally(direction) : child.canScrollVertically(direction);
                            }
                            getParent().requestDisallowInterceptTouchEvent(canScroll);
                        }
                    }
                }
            } else {
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                // The gesture starts out claimed, so the pager cannot take it before the first
                // move has been judged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
