package com.elnenix.infinite.leftview;

public interface SizeCallBack {

	public void onGlobalLayout();
	
	public void getViewSize(int left, int top, int right, int[] size);
}
