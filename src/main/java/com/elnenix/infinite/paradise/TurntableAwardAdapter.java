/*
 * Shows one InfoLotteryAward per row through two text views, recycling rows via a ViewHolder
 * stored in each row's tag.
 */
package com.elnenix.infinite.paradise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * The user's lottery prizes, one per row: what was won and when.
 */
public class TurntableAwardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, not a copy; getCount reports its current size.
	 */
	private ArrayList<InfoLotteryAward> list;

	public TurntableAwardAdapter(Context context, ArrayList<InfoLotteryAward> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so a click handler cannot get the award from the adapter and must index
		// the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.turntable_award_item, parent, false);
			holder = new ViewHolder();
			holder.txt_info = (TextView) convertView.findViewById(R.id.turntable_award_item_txt_info);
			holder.txt_time = (TextView) convertView.findViewById(R.id.turntable_award_item_txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never shows the previous award.
		holder.txt_info.setText(list.get(position).getAward_info());
		holder.txt_time.setText(list.get(position).getDate());
		return convertView;
	}

	private class ViewHolder {
		TextView txt_info, txt_time;
	}
}
