/*
 * Callback contract for a finished layout pass and for reporting a view's size by index, width,
 * height and an output dims array.
 */
package com.elnenix.infinite.leftview;

public interface SizeCallBack {

	public void onGlobalLayout();
	
	public void getViewSize(int idx, int width, int height, int[] dims);
}
