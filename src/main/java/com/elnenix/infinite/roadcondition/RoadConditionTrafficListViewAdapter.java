/*
 * Backs a ListView with NewsInfo rows using the view-holder pattern. getView inflates power_item
 * once for each new row and caches its four child views in a ViewHolder kept as the view's tag. On
 * every call it then rebinds the texts, the title colour and the picture. Pictures load through
 * the shared BitmapUtils, which gets a fixed server base address joined with each item's image
 * path.
 */
package com.elnenix.infinite.roadcondition;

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
import com.elnenix.infinite.news.NewsInfo;

import java.util.ArrayList;

/**
 * Traffic news, one per row: picture, title, subtitle and date. Read rows (read "1") get a grey
 * title. The caller's list is kept, so pages it appends show after notifyDataSetChanged.
 */
public class RoadConditionTrafficListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NewsInfo> list;
	private BitmapUtils bitmapUtils;

	public RoadConditionTrafficListViewAdapter(Context context, ArrayList<NewsInfo> list, BitmapUtils bitmapUtils) {
		super();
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null only for a new row. A recycled row brings its holder in the tag,
		// which saves repeating findViewById on every scroll.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.power_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.power_item_imgUrl);
			holder.txt_title = (TextView) convertView.findViewById(R.id.power_item_title);
			holder.txt_subtitle = (TextView) convertView.findViewById(R.id.power_item_subtitle);
			holder.txt_time = (TextView) convertView.findViewById(R.id.power_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_title.setText(list.get(position).getTitle());
		// Both branches set the colour because a recycled row keeps the colour of the item it
		// showed before; without the else, unread rows could turn grey. Any read value other than
		// the string "1", null included, counts as unread.
		if ("1".equals(list.get(position).getRead())) {
			holder.txt_title.setTextColor(Color.rgb(178, 178, 178));
		} else {
			holder.txt_title.setTextColor(Color.rgb(7, 7, 7));
		}
		holder.txt_subtitle.setText(list.get(position).getSubtitle());
		holder.txt_time.setText(list.get(position).getTime());
		// Runs on every bind so a reused ImageView is pointed at this item's picture. The image
		// path is joined without a separator, so "/a.jpg" is appended right after the port.
		bitmapUtils.display(holder.img, "http://server.example:8001" + list.get(position).getImgUrl());
		return convertView;
	}

	/**
	 * Only caches the row's child views; it holds no item data, so all binding happens in getView.
	 */
	private class ViewHolder {
		ImageView img;
		TextView txt_title, txt_subtitle, txt_time;
	}
}
