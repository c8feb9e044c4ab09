/*
 * Gives pull-to-refresh to a RefreshHeader made in the constructor, which adds itself as the
 * list's first header. Every touch reaches the header before the list's own scrolling, and the
 * owner moves it into and out of the refreshing state.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** ListView with a pull-to-refresh header as row 0 (see RefreshHeader). */
public class MyListView extends ListView {
	/**
	 * Extends the header's listener type so an activity can pass itself straight to
	 * setonRefreshListener.
	 */
	public interface OnRefreshListener extends RefreshHeader.Listener {
		public void onRefresh();
	}

	private RefreshHeader header;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		header.setListener(refreshListener);
	}

	public void onRefreshING() {
		header.refreshing();
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until a listener is set the header ignores touches, so pulling shows nothing.
		header.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
