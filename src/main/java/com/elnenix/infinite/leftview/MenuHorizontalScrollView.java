package com.elnenix.infinite.leftview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Holds {transparent view, page} side by side. Scrolled to scrollToViewPos the page fills the
 * screen (menu hidden); scrolled to 0 the left menu under this view shows and the page's
 * menuLayout strip stays visible at the right.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** true while the left menu is showing. */
	public static boolean menuOut;
	/**
	 * The x offset at which the page fills the screen, equal to the first child's width from
	 * SizeCallBack. 0 shows the menu.
	 */
	private int scrollToViewPos;
	/**
	 * Set once the sizes are known so the next onLayout does the first scroll. Scrolling earlier
	 * would be clamped to the old content width.
	 */
	private boolean scrollPending;
	private ListView menu;
	private LinearLayout menuLayout;
	private float downX;
	private int touchSlop;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void initViews(final View[] children, final SizeCallBack sizeCallBack, ListView menu) {
		// menuOut is static, so it is reset here and a new instance starts with the menu hidden.
		menuOut = false;
		this.menu = menu;
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children) {
			// Added invisible first so a layout pass measures this view before the real sizes are
			// known.
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removed first so it runs only once; the re-adds below trigger further layouts.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				// removeViewsInLayout avoids a layout request here; the addView calls below
				// request one.
				parent.removeViewsInLayout(0, children.length);
				int[] dims = new int[2];
				for (int i = 0; i < children.length; i++) {
					sizeCallBack.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					children[i].setVisibility(View.VISIBLE);
					parent.addView(children[i], dims[0], dims[1]);
					if (i == 0) {
						// Child 0 is the transparent spacer, and its width is how far to scroll to
						// hide the menu. Example: widths 600 and 720 give scrollToViewPos 600.
						scrollToViewPos = dims[0];
					}
				}
				scrollPending = true;
				setVisibility(View.VISIBLE);
				MenuHorizontalScrollView.this.menu.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollPending) {
			scrollPending = false;
			scrollTo(scrollToViewPos, 0);
		}
	}

	public void setMenuLayout(LinearLayout menuLayout) {
		this.menuLayout = menuLayout;
	}

	public boolean isMenuOut() {
		return menuOut;
	}

	public void clickMenuBtn() {
		smoothScrollTo(menuOut ? scrollToViewPos : 0, 0);
		menuOut = !menuOut;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so children get touches first and this view handles only the ones they
		// leave.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The screen x of the page's left edge. Example: with pos 600, scrollX 0 gives 600, while
		// with the menu hidden it is 0.
		int pageLeft = scrollToViewPos - getScrollX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (menuOut && ev.getX() < pageLeft) {
				return false; // on the open menu: the list under this view takes the touch
			}
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a tap on the menuLayout strip toggles the menu, like the menu button
			if (Math.abs(ev.getX() - downX) < touchSlop && menuLayout != null && ev.getX() >= pageLeft
					&& ev.getX() < pageLeft + menuLayout.getWidth() && (menuOut || ev.getY() < menuLayout.getBottom())) {
				// With the menu closed, only taps above the strip's bottom count; when it is open,
				// any height does.
				clickMenuBtn();
			} else {
				// Not a tap, so settle on the nearer side. With pos 600, releasing at scrollX 250
				// opens the menu and at 350 closes it.
				menuOut = getScrollX() < scrollToViewPos / 2;
				smoothScrollTo(menuOut ? 0 : scrollToViewPos, 0);
			}
			// Consumes the up event, so the scroll view's own fling never moves it past the
			// settled position.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
