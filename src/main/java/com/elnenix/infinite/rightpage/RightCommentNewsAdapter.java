package com.elnenix.infinite.rightpage;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.NewsListViewAdapter;

import java.util.ArrayList;

/**
 * News rows for the user's commented news and the pushed news; getCount is the list size, which
 * RightCommentActivity sends as the paging offset.
 */
public class RightCommentNewsAdapter extends NewsListViewAdapter {

	public RightCommentNewsAdapter(Context context, ArrayList<NewsInfo> list, BitmapUtils bitmapUtils) {
		// Adds nothing. Rows, grey read titles and picture hiding all come from
		// NewsListViewAdapter.
		super(context, list, bitmapUtils);
	}

}
