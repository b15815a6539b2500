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

    public boolean applyVisibilityOnAttach;

    public boolean applyElevationOnAttach;

    public abstract void measureLayout(Helper layoutWidget, int widthSpec, int heightSpec);

    @Override
    public void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, AttributeIds.CONSTRAINT_LAYOUT_ATTRS);
        int indexCount = typedArray.getIndexCount();
        for (int i2 = 0; i2 < indexCount; i2++) {
            int index = typedArray.getIndex(i2);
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
                for (int i2 = 0; i2 < this.mCount; i2++) {
                    View referencedView = constraintLayout.getViewById(this.mIds[i2]);
                    if (referencedView != null) {
                        if (this.applyVisibilityOnAttach) {
                            referencedView.setVisibility(visibility);
                        }
                        if (this.applyElevationOnAttach && elevation > 0.0f) {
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
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout constraintLayout = (ConstraintLayout) parent;
            float elevation = getElevation();
            for (int i2 = 0; i2 < this.mCount; i2++) {
                View referencedView = constraintLayout.getViewById(this.mIds[i2]);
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
    public void setElevation(float f) {
        super.setElevation(f);
        applyLayoutFeatures();
    }

    @Override
    public void setVisibility(int i2) {
        super.setVisibility(i2);
        applyLayoutFeatures();
    }

    public ReferencedViewHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
