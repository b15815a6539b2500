package com.renrira.revwatch.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renrira.revwatch.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Letter index beside a setup list (brands, models). Draws the letters one under the other over
 * its height; touching or dragging over a letter hands that letter to the listener, once per
 * letter reached.
 */
public final class LetterSidebar extends View {
	public final List<Character> letters = new ArrayList<>();

	public Function1 onLetterSelected;

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public int touchedIndex = -1;

	public LetterSidebar(Context context) {
		this(context, null);
	}

	public LetterSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setColor(ContextCompat.getColor(context, R.color.colorOnSurfaceMuted));
		this.paint.setTextSize(9.0F * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public final void setLetters(List<Character> letters) {
		this.letters.clear();
		this.letters.addAll(letters);
		this.touchedIndex = -1;
		this.invalidate();
	}

	public final void setOnLetterSelected(Function1 listener) {
		this.onLetterSelected = listener;
	}

	/** Index of the letter drawn at height y, clamped to the list; -1 when there are none. */
	public final int letterIndexAt(float y) {
		int count = this.letters.size();
		if (count == 0 || this.getHeight() <= 0) {
			return -1;
		}
		int index = (int) (y * count / this.getHeight());
		return Math.max(0, Math.min(count - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = this.letters.size();
		if (count == 0) {
			return;
		}
		float slot = (float) this.getHeight() / count;
		float x = this.getWidth() / 2.0F;
		float baseline = (slot - this.paint.descent() - this.paint.ascent()) / 2.0F;
		for (int i = 0; i < count; i++) {
			canvas.drawText(String.valueOf(this.letters.get(i)), x, slot * i + baseline, this.paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int index = this.letterIndexAt(event.getY());
			if (index >= 0 && index != this.touchedIndex) {
				this.touchedIndex = index;
				this.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
				if (this.onLetterSelected != null) {
					this.onLetterSelected.invoke(this.letters.get(index));
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP) {
			this.touchedIndex = -1;
			this.performClick();
			return true;
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			this.touchedIndex = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
