// Stand-in for the xUtils library: the largest size BitmapUtils decodes a picture to.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

	private int width;
	private int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
