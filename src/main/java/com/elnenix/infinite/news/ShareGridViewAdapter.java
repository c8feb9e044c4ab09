/*
 * A fixed three-item grid of share targets. getView takes the icon and label for each position
 * from two parallel arrays and uses no data from the caller.
 */
package com.elnenix.infinite.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenix.infinite.R;

/**
 * The share targets in the share dialog. The order is fixed and the callers rely on it:
 * 0 Weibo, 1 WeChat friends, 2 WeChat moments.
 */
public class ShareGridViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to names: entry i of each must describe the same target. getCount uses this array's
	 * length, so both arrays must stay the same size.
	 */
	private int[] icons = { R.drawable.sns_sina_icon, R.drawable.sns_weixin_icon,
			R.drawable.sns_weixin_timeline_icon };
	private String[] names = { "新浪微博", "微信好友", "微信朋友圈" };

	public ShareGridViewAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label, so position 1 gives names[1].
		return names[position];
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
					R.layout.web_select_dialog_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.gridView_img);
			holder.txt = (TextView) convertView.findViewById(R.id.gridView_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every call sets both icon and label, so a recycled cell never keeps another target's
		// content.
		holder.img.setImageResource(icons[position]);
		holder.txt.setText(names[position]);
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView txt;
	}

}
