/*
 * Turns each fling into a single left or right key press, so the gallery steps one item rather
 * than scrolling by the fling's speed.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** Gallery that moves exactly one picture per fling. */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive x velocity (finger moving right) sends DPAD_LEFT for the previous item; zero
		// or negative sends DPAD_RIGHT for the next.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		return true;
	}
}
