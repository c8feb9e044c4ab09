package com.elnenix.infinite.leftview;

import android.view.View;

/** Child 0 (the transparent view over the menu) is the width minus the menuLayout strip; the page is full size. */
public class SizeCallBackForMenu implements SizeCallBack {
	private View menuLayout;
	private int menuLayoutWidth;

	public SizeCallBackForMenu(View menuLayout) {
		this.menuLayout = menuLayout;
	}

	@Override
	public void onGlobalLayout() {
		// The measured width is read only after a layout pass. Before that, menuLayoutWidth stays
		// 0.
		menuLayoutWidth = menuLayout.getMeasuredWidth();
	}

	@Override
	public void getViewSize(int idx, int width, int height, int[] dims) {
		// Example: a width of 480 with a 400-wide menuLayout gives child 0 a width of 80. Before
		// the first layout, child 0 gets the full width.
		dims[0] = idx == 0 ? width - menuLayoutWidth : width;
		dims[1] = height;
	}
}
