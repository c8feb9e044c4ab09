/*
 * A horizontal adapter view that builds one child per adapter item and lays the children side by
 * side at their measured widths. Scrolling only moves the view's scroll offset, which stays
 * between 0 and mMaxX. A data change, an invalidation or a new adapter sets mDataChanged and
 * requests a layout. The next onLayout then throws away every child and inflates every item again,
 * because no views are recycled. Every touch reaches the GestureDetector through
 * dispatchTouchEvent: drags change the scroll offset and taps are matched to a child by its
 * content x.
 */
package com.elnenix.infinite.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Lays the adapter's views out left to right and scrolls them horizontally; taps report onItemClick. */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mMaxX;
	private GestureDetector mGesture;

	/**
	 * An invalidation is handled like a change, so either one rebuilds all children on the next
	 * layout pass.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				// Returning true here makes dispatchTouchEvent report the down as handled, so the
				// parent keeps sending the rest of the gesture to this view.
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once a drag starts, a scrolling parent may not take the gesture away, so the
				// strip keeps its horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which moves the content left.
				// For example, with mMaxX 300, scrollX 290 and distanceX 25 the sum is 315, which
				// is clamped to 300. distanceY is ignored.
				scrollTo(Math.max(0, Math.min(mMaxX, getScrollX() + (int) distanceX)), 0);
				return true;
			}

			public boolean onSingleTapUp(MotionEvent e) {
				// Children keep their unscrolled positions, so the tap is shifted by the scroll
				// offset. Because children are added in adapter order, the child index i is also
				// the adapter position.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached first, so its later changes no longer trigger layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// The scroll is reset and a rebuild is forced even when the adapter is null, which clears
		// all children.
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			mDataChanged = false;
			// Each rebuild passes null as convertView, so every item gets a fresh view and the old
			// children are dropped.
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// Items without layout params get wrap-content width and full height. Passing true
				// keeps adding a child from requesting yet another layout.
				addViewInLayout(child, -1, lp != null ? lp : new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
			}
		}
		int x = 0, width = right - left, height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A child may be at most as wide as this view and must be exactly as tall, adjusted by
			// its own params. Every child is measured again on each layout.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// This is the widest scroll offset. For example, three children 200 wide in a view 480
		// wide end at x 600, so mMaxX is 120; when the content is narrower than the view, it is 0.
		mMaxX = Math.max(0, x - width);
		// If the content shrank, the scroll is pulled back so the last child still ends at the
		// right edge.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, and the detector still sees every event, even ones a child
		// consumed. The detector runs either way, and the result is true if either side handled
		// the event.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
