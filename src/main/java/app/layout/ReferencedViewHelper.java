/*
 * Base for ConstraintLayout helpers that push their own visibility and elevation onto the views
 * they reference by id. init reads two flags from the XML attributes, and onAttachedToWindow uses
 * them once when the helper joins a ConstraintLayout. setVisibility and setElevation call
 * applyLayoutFeatures on every change, which applies both features without checking the flags.
 * Referenced ids come from ConstraintHelper's mIds and mCount, and views are resolved through the
 * parent layout.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.solver.widgets.Helper;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferencedViewHelper extends ConstraintHelper {

    /**
     * Set by init when the attribute at index 6 is present; it makes onAttachedToWindow copy this
     * helper's visibility to the referenced views.
     */
    public boolean applyVisibilityOnAttach;

    /**
     * Set by init when the attribute at index 13 is present; it makes onAttachedToWindow add this
     * helper's elevation to each referenced view's translationZ.
     */
    public boolean applyElevationOnAttach;

    /**
     * Implemented by subclasses; nothing in this class calls it.
     */
    public abstract void measureLayout(Helper layoutWidget, int widthSpec, int heightSpec);

    @Override
    public void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        // Without attributes both flags stay false, so attaching changes nothing.
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, AttributeIds.CONSTRAINT_LAYOUT_ATTRS);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Only the presence of the attribute matters; its value is never read.
            if (index == 6) {
                this.applyVisibilityOnAttach = true;
            } else if (index == 13) {
                this.applyElevationOnAttach = true;
            }
        }
        typedArray.recycle();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.applyVisibilityOnAttach || this.applyElevationOnAttach) {
            ViewParent parent = getParent();
            if (parent != null && (parent instanceof ConstraintLayout)) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // Ids that don't resolve to a view in this layout are skipped.
                for (int i = 0; i < this.mCount; i++) {
                    View referencedView = constraintLayout.getViewById(this.mIds[i]);
                    if (referencedView != null) {
                        if (this.applyVisibilityOnAttach) {
                            referencedView.setVisibility(visibility);
                        }
                        if (this.applyElevationOnAttach && elevation > 0.0f) {
                            // Elevation is added to translationZ rather than set: a view at
                            // translationZ 2 under a helper elevation of 4 ends at 6, and each
                            // later applyLayoutFeatures call adds again.
                            referencedView.setTranslationZ(referencedView.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    /** Gives every referenced view this helper's visibility and adds its elevation. */
    public void applyLayoutFeatures() {
        ViewParent parent = getParent();
        // Without a ConstraintLayout parent, for example before the helper is added to one,
        // nothing happens.
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout constraintLayout = (ConstraintLayout) parent;
            float elevation = getElevation();
            for (int i = 0; i < this.mCount; i++) {
                View referencedView = constraintLayout.getViewById(this.mIds[i]);
                if (referencedView != null) {
                    referencedView.setVisibility(getVisibility());
                    if (elevation > 0.0f) {
                        referencedView.setTranslationZ(referencedView.getTranslationZ() + elevation);
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        // Every elevation or visibility change re-applies both features, whatever the two attach
        // flags say.
        applyLayoutFeatures();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyLayoutFeatures();
    }

    public ReferencedViewHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
