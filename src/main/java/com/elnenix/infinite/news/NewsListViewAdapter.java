/*
 * Turns a list of NewsInfo into rows showing title, subtitle, time, response count and an optional
 * picture. getView reuses inflated rows through a ViewHolder tag, so each call must set every
 * piece of per-row state itself, colour and visibility included. RightCommentNewsAdapter reuses
 * this whole behaviour by extending it with only a constructor.
 */
package com.elnenix.infinite.news;

import android.content.Context;
import android.graphics.Color;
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
 * One news per row. Rows whose read flag is "1" get a grey title; a news without a picture hides
 * the picture frame.
 */
public class NewsListViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Protected so subclasses can reach the same list the caller passed in; it is not copied.
	 */
	protected ArrayList<NewsInfo> list;
	private BitmapUtils bitmapUtils;

	public NewsListViewAdapter(Context context, ArrayList<NewsInfo> list, BitmapUtils bitmapUtils) {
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
					R.layout.news_item, parent, false);
			holder = new ViewHolder();
			holder.imgLayout = convertView.findViewById(R.id.news_item_imgLayout);
			holder.img = (ImageView) convertView.findViewById(R.id.news_item_imgUrl);
			holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.news_item_subtitle);
			holder.time = (TextView) convertView.findViewById(R.id.news_item_time);
			holder.hotCount = (TextView) convertView.findViewById(R.id.news_item_hot_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		// Both branches set a colour because a recycled row keeps its last one. Writing "1".equals
		// also handles a null read flag.
		if ("1".equals(info.getRead())) {
			holder.title.setTextColor(Color.rgb(178, 178, 178));
		} else {
			holder.title.setTextColor(Color.rgb(7, 7, 7));
		}
		holder.subtitle.setText(info.getSubtitle());
		holder.time.setText(info.getTime());
		holder.hotCount.setText(info.getResponseCount());
		// Visibility is set both ways for the same recycling reason: a row reused from a news
		// without a picture would otherwise stay hidden.
		if (info.getImgUrl() == null || info.getImgUrl().equals("")) {
			holder.imgLayout.setVisibility(View.GONE);
		} else {
			holder.imgLayout.setVisibility(View.VISIBLE);
			// The picture path is appended to the news host.
			bitmapUtils.display(holder.img, "http://news.example:8001" + info.getImgUrl());
		}
		return convertView;
	}

	private class ViewHolder {
		View imgLayout;
		ImageView img;
		TextView title, subtitle, time, hotCount;
	}

}
