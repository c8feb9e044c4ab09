/*
 * LinearLayout that keeps touch events from its children when a gesture began within 50 px of the
 * screen's left edge, or while MenuHorizontalScrollView.menuOut is set.
 */
package com.elnenix.infinite.leftview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
	private float lastMotionX = -1;

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = (int) ev.getRawX();
		}
		// The raw X of the last down event is kept for the rest of the gesture, so one that began
		// at x 30 stays intercepted while moving; the initial -1 also counts as under 50.
		if (lastMotionX < 50 || MenuHorizontalScrollView.menuOut) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
