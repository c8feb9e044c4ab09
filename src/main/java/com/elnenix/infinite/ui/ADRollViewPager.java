/*
 * Holds a single page view inside an inner FrameLayout, with a row of dots laid over it. Setup
 * order matters: init, setOnGetView and setAutoNext must run before InItRollViewPager, which
 * builds one dot per page and calls show(0). show wraps the index, asks OnGetView for the page,
 * recolours the dots and re-arms the delayed next runnable. Touch handling takes over a horizontal
 * drag once it passes the touch slop, and on release moves one page left or right.
 */
package com.elnenix.infinite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Ad banner: shows one page at a time (swipe left/right, or auto-advance) with a row of dots
 * at the bottom. Pages come from OnGetView, which adds its view to the container itself.
 */
public class ADRollViewPager extends FrameLayout {
	public interface OnGetView {
		public View getView(ViewGroup container, int position);
	}

	private FrameLayout pageLayout;
	private LinearLayout dotLayout;
	private OnGetView onGetView;
	private int focusedDotRes, normalDotRes, dotSize, gap;
	private boolean autoNext;
	private int delay, count, current;
	private float downX;
	private int touchSlop;

	/**
	 * Calls show, which removes this runnable before re-posting it, so at most one advance is
	 * pending at a time.
	 */
	private Runnable next = new Runnable() {
		public void run() {
			show(current + 1);
		}
	};

	public ADRollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum finger travel, in pixels, before a move counts as a swipe rather than a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pageLayout = new FrameLayout(context);
		addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** Dot drawables for the shown and the other pages; dot size and the gap between dots in dp. */
	public void init(int focusedDotRes, int normalDotRes, int dotSize, int gap) {
		float density = getResources().getDisplayMetrics().density;
		this.focusedDotRes = focusedDotRes;
		this.normalDotRes = normalDotRes;
		// Converts dp to px; for example, 8 dp at density 2 becomes 16 px. Call init before
		// InItRollViewPager, or the dots are made 0 px wide.
		this.dotSize = (int) (dotSize * density);
		this.gap = (int) (gap * density);
		dotLayout.setPadding(0, 0, 0, this.gap / 2);
	}

	public void setAutoNext(boolean autoNext, int ms) {
		// Takes effect at the next show; an advance already pending keeps its old delay.
		this.autoNext = autoNext;
		this.delay = ms;
	}

	public void setOnGetView(OnGetView onGetView) {
		this.onGetView = onGetView;
	}

	/**
	 * Dots get only their size and margins here; show sets their drawables.
	 */
	public void InItRollViewPager(int count) {
		this.count = count;
		dotLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(gap / 2, 0, gap / 2, 0);
			dotLayout.addView(new View(getContext()), lp);
		}
		show(0);
	}

	/** Shows page (position mod count), drops the old page and schedules the next advance. */
	private void show(int position) {
		// Removed first so that swipes and repeated calls never leave two advances queued.
		removeCallbacks(next);
		if (count <= 0) {
			return;
		}
		// Wraps both ways. With count 3, position 3 gives 0, and -1 gives (-1 % 3 + 3) % 3 = 2.
		current = (position % count + count) % count;
		// The old page is dropped before the new one is requested. OnGetView must add its view to
		// this container, because the returned view only gets layout params.
		pageLayout.removeAllViews();
		if (onGetView != null) {
			View v = onGetView.getView(pageLayout, current);
			if (v != null) {
				v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).setBackgroundResource(i == current ? focusedDotRes : normalDotRes);
		}
		// A single page never auto-advances.
		if (autoNext && count > 1) {
			postDelayed(next, delay);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Records where the drag started so a later move can be compared with it.
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			// Stops a parent, such as a scrolling list, from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Returning true sends the rest of the gesture to onTouchEvent, which relies on the
			// downX recorded here.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > touchSlop) {
			// A finger that ends left of where it started shows the next page; one that ends to
			// the right shows the previous page. For example, down at 300 and up at 200 with a
			// slop of 16 moves to current + 1.
			show(ev.getX() < downX ? current + 1 : current - 1);
		}
		// Returning true for ACTION_DOWN as well keeps the later UP coming to this view.
		return true;
	}
}
