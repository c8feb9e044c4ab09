package com.elnenix.infinite.chengqing;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.NewsListViewAdapter;

import java.util.ArrayList;

/**
 * The news rows of the two ChengQing tabs; the list is handed over with setList, as each load
 * replaces it.
 */
public class ChengQingAdapter extends NewsListViewAdapter {

	public ChengQingAdapter(Context context, BitmapUtils bitmapUtils) {
		super(context, new ArrayList<NewsInfo>(), bitmapUtils);
	}

	public void setList(ArrayList<NewsInfo> list) {
		this.list = list;
	}

}
