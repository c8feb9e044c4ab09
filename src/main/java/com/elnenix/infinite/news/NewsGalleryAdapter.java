/*
 * Feeds a gallery widget. Each position maps to one NewsInfo in the caller's list, shown as its
 * title over a picture fetched by the shared BitmapUtils. Item views reuse a ViewHolder kept in
 * the view tag, so findViewById runs only when a new item view is inflated.
 */
package com.elnenix.infinite.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * Gallery adapter for the top news of a list screen. One item per news, no looping: positions
 * index the caller's list and the dot ids directly.
 */
public class NewsGalleryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself, not a copy, so getCount reports its current size.
	 */
	private ArrayList<NewsInfo> list;
	private BitmapUtils bitmapUtils;

	public NewsGalleryAdapter(Context context, ArrayList<NewsInfo> list, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_header_item, parent, false);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.main_header_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.main_header_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		// imgUrl is treated as a path and appended straight to the news host to form the full
		// picture URL.
		bitmapUtils.display(holder.imgView, "http://news.example:8001" + list.get(position).getImgUrl());
		return convertView;
	}

	private class ViewHolder {
		ImageView imgView;
		TextView title;
	}

}
