/*
 * Binds RoadConditionBroadcastInfo records to rows of the interact_gossip_prize_listitem layout.
 * The caller supplies the data through setList. getView inflates a row once and keeps its six
 * child views in a ViewHolder stored as the row's tag. It then fills those views from the record
 * at that position and loads the avatar and picture through the shared BitmapUtils.
 */
package com.elnenix.infinite.gossip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;

import java.util.List;

public class GossipPrizeAdapter extends BaseAdapter {
	List<RoadConditionBroadcastInfo> list;
	Context context;
	BitmapUtils bitmapUtils;

	public GossipPrizeAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Must be called before the adapter is shown, because getCount dereferences list; the list is
	 * stored by reference, so after changing it a call to notifyDataSetChanged redraws the rows.
	 */
	public void setList(List<RoadConditionBroadcastInfo> list) {
		this.list = list;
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
		ViewHolder holder = null;
		// Only a freshly inflated row runs the findViewById lookups; a recycled convertView reuses
		// the holder saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.interact_gossip_prize_listitem, parent, false);
			holder = new ViewHolder();
			holder.img_avater = (ImageView) convertView
					.findViewById(R.id.gossip_prize_avatar);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.gossip_prize_nickname);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.gossip_prize__datetime);
			holder.txt_gold = (TextView) convertView
					.findViewById(R.id.gossip_prize_gold);
			holder.txt_contents = (TextView) convertView
					.findViewById(R.id.gossip_prize_title);
			holder.img_pic = (ImageView) convertView
					.findViewById(R.id.gossip_prize_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A cover that trims to blank or to the literal text null falls back to the bundled
		// default avatar; any other value is appended to the server base address and loaded.
		if(list.get(position).getCover().trim().equals("")||
				list.get(position).getCover().trim().equals("null") ){
			holder.img_avater.setImageResource(R.drawable.wxyz_boy);
		}else{
			bitmapUtils.display(holder.img_avater, "http://yzinfo.example:8001"
					+ list.get(position).getCover());
		}
		// The thumbnail gets no such check, so it is always requested from the server.
		bitmapUtils.display(holder.img_pic, "http://yzinfo.example:8001"
				+ list.get(position).getThumbnail());
		holder.txt_name.setText(list.get(position).getEditor());
		holder.txt_date.setText(list.get(position).getDatetime());
		holder.txt_gold.setText(list.get(position).getHits());
		holder.txt_contents.setText(list.get(position).getContent());
		return convertView;
	}

	class ViewHolder {
		ImageView img_avater;
		TextView txt_name;
		TextView txt_date;
		TextView txt_gold;
		TextView txt_contents;
		ImageView img_pic;
	}

}
