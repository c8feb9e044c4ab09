/*
 * Lists the SubjectInfo entries of one subject. Each row shows a cover picture from the API host,
 * the title and the date_time text. A ViewHolder stored in the row tag avoids repeated
 * findViewById calls on recycled rows.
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
 * The articles of one subject, one per row; read articles get a grey title.
 */
public class NewsSubjectDetailAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list, used by reference; getCount and getView read it on each call.
	 */
	private ArrayList<SubjectInfo> list;
	private BitmapUtils bitmapUtils;

	public NewsSubjectDetailAdapter(Context context, ArrayList<SubjectInfo> list, BitmapUtils bitmapUtils) {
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
					R.layout.news_subject_detail_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.news_subject_detail_item_imgView);
			holder.title = (TextView) convertView.findViewById(R.id.news_subject_detail_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_subject_detail_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		// Exactly "1" means read; null or anything else is unread. Both colours are set because
		// recycled rows keep the previous colour.
		if ("1".equals(list.get(position).getRead())) {
			holder.title.setTextColor(Color.rgb(178, 178, 178));
		} else {
			holder.title.setTextColor(Color.rgb(7, 7, 7));
		}
		// Shown as received, with no date formatting.
		holder.time.setText(list.get(position).getDate_time());
		// The cover path is appended to the API host; for example, "/a.jpg" becomes that host
		// followed by "/a.jpg".
		bitmapUtils.display(holder.img, "http://api.example:8001" + list.get(position).getCover_img());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView title, time;
	}

}
