/*
 * Supplies the tag rows for a list of RoadConditionBroadcastTagInfo entries, each row showing its
 * tag text. The row whose position equals the static RoadConditionBroadcast.HEAD_TAGID is drawn
 * with the alternate background and white text, and all others with the normal background and blue
 * text. Because that field is read on each bind, a change to it shows on the next rebind.
 */
package com.elnenix.infinite.roadcondition;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.List;

public class RoadConditionBroadcastListViewHeaderAdapter extends BaseAdapter {
	private Context mContext;
	private List<RoadConditionBroadcastTagInfo> list;

	public RoadConditionBroadcastListViewHeaderAdapter(Context mContext,
			List<RoadConditionBroadcastTagInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and every item id is 0; only the row views carry data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates the row and caches its two views only for a fresh row; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {

			convertView = LayoutInflater
					.from(mContext)
					.inflate(R.layout.road_condition_broadcast_header_item,
							parent, false);

			holder = new ViewHolder();

			holder.linear_item = (LinearLayout) convertView
					.findViewById(R.id.road_broadcast_header_item);

			holder.txt_tag = (TextView) convertView
					.findViewById(R.id.road_broadcast_header_item_tag);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the color because a recycled row may still carry
		// the other style.
		if (RoadConditionBroadcast.HEAD_TAGID == position) {
			holder.linear_item
					.setBackgroundResource(R.drawable.roadbroadcast_img_bg2);
			holder.txt_tag.setTextColor(Color.WHITE);
		} else {
			holder.linear_item
					.setBackgroundResource(R.drawable.roadbroadcast_img_bg1);
			holder.txt_tag.setTextColor(Color.rgb(1, 192, 255));
		}
		holder.txt_tag.setText(list.get(position).getTag());
		return convertView;
	}

	private class ViewHolder {
		LinearLayout linear_item;
		TextView txt_tag;
	}
}
