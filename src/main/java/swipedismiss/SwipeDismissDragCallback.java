/*
 * A ViewDragHelper callback that carries out horizontal swipe-to-dismiss for a view governed by a
 * Material SwipeDismissBehavior. Capture records the view's starting left edge and pointer. The
 * clamp methods keep the view on one horizontal line within one width of that start, in the
 * allowed directions. Position changes fade the view. On release the code picks between dismissing
 * and snapping back, then drives the settle frame by frame through SettleRunnable. viewDragHelper
 * must be set before a release arrives, because onViewReleased uses it without a null check.
 */
package swipedismiss;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import android.view.View;
import android.view.ViewParent;

public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior behavior;
    /**
     * Left edge at capture; every distance and clamp is measured from it.
     */
    public int initialLeft;
    /**
     * Set to -1 when no pointer owns the drag, so tryCaptureView lets any pointer take it.
     */
    public int activePointerId;
    // The behavior keeps these settings private; the callback holds them with the behavior's defaults.
    public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
    public float dragDismissThreshold = 0.5f;
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;
    /**
     * True only for the duration of the call to the parent's requestDisallowInterceptTouchEvent.
     */
    public boolean requestingDisallowInterceptTouchEvent;
    public ViewDragHelper viewDragHelper;
    public SwipeDismissBehavior.OnDismissListener listener;

    public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        int targetLeft;
        int targetRight;
        boolean isRtl = view.getLayoutDirection() == 1;
        int swipeDirection = this.swipeDirection;
        if (swipeDirection == 0) {
            if (isRtl) {
                targetLeft = this.initialLeft - view.getWidth();
                targetRight = this.initialLeft;
            } else {
                targetLeft = this.initialLeft;
                targetRight = view.getWidth() + targetLeft;
            }
        } else if (swipeDirection != 1) {
            targetLeft = this.initialLeft - view.getWidth();
            targetRight = this.initialLeft + view.getWidth();
        } else {
            if (isRtl) {
                targetLeft = this.initialLeft;
                targetRight = view.getWidth() + targetLeft;
            } else {
                targetLeft = this.initialLeft - view.getWidth();
                targetRight = this.initialLeft;
            }
        }
        return Math.min(Math.max(targetLeft, left), targetRight);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.initialLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            this.requestingDisallowInterceptTouchEvent = true;
            // Stops ancestors from taking over the touch stream while this view is dragged.
            parent.requestDisallowInterceptTouchEvent(true);
            this.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        this.behavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        float startAlphaSwipeDistance = view.getWidth() * this.alphaStartSwipeDistance;
        float endAlphaSwipeDistance = view.getWidth() * this.alphaEndSwipeDistance;
        float distance = Math.abs(left - this.initialLeft);
        if (distance <= startAlphaSwipeDistance) {
            view.setAlpha(1.0f);
        } else if (distance >= endAlphaSwipeDistance) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xvel, float yvel) {
        int targetLeft;
        boolean isSettling;
        this.activePointerId = -1;
        int width = view.getWidth();
        // Any nonzero fling velocity decides alone: ANY always dismisses, and a single direction
        // dismisses only when the fling goes toward the allowed side.
        if (xvel != 0.0f) {
            boolean isRtl = view.getLayoutDirection() == 1;
            int swipeDirection = this.swipeDirection;
            if (swipeDirection == 2) {
                isSettling = true;
            } else if (swipeDirection != 0) {
                if (swipeDirection == 1) {
                    if (isRtl) {
                        isSettling = xvel > 0.0f;
                    } else {
                        isSettling = xvel < 0.0f;
                    }
                } else {
                    isSettling = false;
                }
            } else {
                if (isRtl) {
                    isSettling = xvel < 0.0f;
                } else {
                    isSettling = xvel > 0.0f;
                }
            }
        } else {
            // With no velocity, the drag distance decides. For example, width 200 and threshold
            // 0.5 give 100, so a 120 px drag either way dismisses and 80 px snaps back.
            int distance = view.getLeft() - this.initialLeft;
            int threshold = Math.round(view.getWidth() * this.dragDismissThreshold);
            if (Math.abs(distance) >= threshold) {
                isSettling = true;
            } else {
                isSettling = false;
            }
        }
        if (isSettling) {
            // The exit side follows the fling direction, or else which side of the start the view
            // now sits on.
            if (xvel < 0.0f || view.getLeft() < this.initialLeft) {
                targetLeft = this.initialLeft - width;
            } else {
                targetLeft = this.initialLeft + width;
            }
            // settleCapturedViewAt returns true while movement remains, so the frame loop takes
            // over and reports the dismissal when it ends.
            if (this.viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
                SettleRunnable settleRunnable = new SettleRunnable(view, isSettling);
                view.postOnAnimation(settleRunnable);
                return;
            }
            // Already at the exit: nothing to settle, so the dismissal is reported at once.
            if (this.listener != null) {
                this.listener.onDismiss(view);
            }
            return;
        }
        // Not dismissing: the view settles back to its start. If it is already there, nothing is
        // posted.
        if (this.viewDragHelper.settleCapturedViewAt(this.initialLeft, view.getTop())) {
            SettleRunnable settleRunnable = new SettleRunnable(view, isSettling);
            view.postOnAnimation(settleRunnable);
        }
    }

    /** Continues the settle on each animation frame; once a dismissing settle ends, the listener is told. */
    public final class SettleRunnable implements Runnable {
        public final View view;
        public final boolean dismiss;

        public SettleRunnable(View view, boolean dismiss) {
            this.view = view;
            this.dismiss = dismiss;
        }

        @Override
        public final void run() {
            // continueSettling(true) moves the view one step and returns true while the settle is
            // still running, so the runnable posts itself again for the next frame.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                view.postOnAnimation(this);
            } else if (dismiss && listener != null) {
                listener.onDismiss(view);
            }
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // Only one pointer drives a drag: a new pointer is accepted only when none is active or it
        // is the same one, and the behavior must also allow dismissing the view.
        return (this.activePointerId == -1 || this.activePointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }
}
