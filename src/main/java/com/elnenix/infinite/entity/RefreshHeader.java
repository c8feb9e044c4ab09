/*
 * Drives the header through four states from the list's touch events, with setState the one place
 * that sets padding, arrow, spinner and tip text for a state. A downward drag from the top is
 * divided by RATIO and shown as header padding; lifting past the header height enters REFRESHING
 * and calls the listener once. The owner must call complete to return to DONE, and while
 * refreshing every touch is ignored, so a second refresh cannot start.
 */
package com.elnenix.infinite.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.infinite.R;

/**
 * Pull-to-refresh header shared by MyListView and MyExpandListView: a real list header (row 0)
 * from layout mylistview_head, hidden by a negative top padding until pulled or refreshing.
 */
public class RefreshHeader {
	public interface Listener {
		public void onRefresh();
	}

	/**
	 * RATIO 3 moves the header one pixel per three pixels of finger travel.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3, RATIO = 3;
	private ListView list;
	private View head;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips, lastUpdated;
	/**
	 * startY -1 means no drag start is known yet.
	 */
	private int headHeight, state = DONE, startY = -1;
	private Listener listener;

	public RefreshHeader(ListView list) {
		this.list = list;
		head = LayoutInflater.from(list.getContext()).inflate(R.layout.mylistview_head, null);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		arrow.setImageResource(R.drawable.head_arrow);
		// Measured with unspecified specs before any layout, so headHeight is known for the hiding
		// padding.
		head.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headHeight = head.getMeasuredHeight();
		setState(DONE);
		// Added as a header that cannot be selected, so it is row 0 before all adapter rows.
		list.addHeaderView(head, null, false);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void setState(int s) {
		state = s;
		// A top padding of minus the full height hides the header; 0 shows it whole.
		head.setPadding(0, s == REFRESHING ? 0 : -headHeight, 0, 0);
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns to point the other way once lifting would refresh.
		arrow.setRotation(s == RELEASE ? 180 : 0);
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == RELEASE ? "松开刷新" : s == REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	public void refreshing() {
		setState(REFRESHING);
	}

	public void complete() {
		setState(DONE);
		// Only completion stamps the time; entering the refreshing state leaves it unchanged.
		lastUpdated.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** Called first from the list's onTouchEvent. */
	public void onTouch(MotionEvent ev) {
		if (listener == null || state == REFRESHING) {
			return;
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it started with row 0 visible; otherwise the start waits for
			// the first move that sees row 0.
			startY = list.getFirstVisiblePosition() == 0 ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && list.getFirstVisiblePosition() == 0) {
				startY = y;
			}
			// Example: headHeight 60 and a finger 240 px below the start give pull 80, so RELEASE
			// and padding 20; at 120 px, pull 40 gives PULL and padding -20.
			int pull = startY < 0 ? 0 : (y - startY) / RATIO;
			if (pull > 0) {
				setState(pull >= headHeight ? RELEASE : PULL);
				// Overrides the padding setState just set, so the header follows the finger.
				head.setPadding(0, pull - headHeight, 0, 0);
				// Keeps the list at its top while the header grows.
				list.setSelection(0);
			} else if (state != DONE) {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a lift, so a cancelled gesture past the threshold still
			// refreshes.
			if (state == RELEASE) {
				setState(REFRESHING);
				listener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
	}
}
