/*
 * Binds the list given at construction to ledger rows. Each row shows the entry's name as the
 * title, its score with "金币" appended, and its deadtime as the date. A ViewHolder cached on each
 * recycled row avoids repeated lookups.
 */
package com.elnenix.infinite.gold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * The gold ledger, one entry per row: what it was for, the gold and the date.
 */
public class GoldStoreHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoldStoreListInfo> list;

	public GoldStoreHistoryAdapter(Context context, ArrayList<GoldStoreListInfo> list) {
		this.context = context;
		// Kept by reference; changes to the caller's list show after notifyDataSetChanged.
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
		// Every row reports id 0, so row ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goldstore_history_item, parent, false);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.goldstore_history_item_title);
			holder.txt_gold = (TextView) convertView.findViewById(R.id.goldstore_history_item_gold);
			holder.txt_date = (TextView) convertView.findViewById(R.id.goldstore_history_item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_title.setText(list.get(position).getName());
		// score is a string used as-is, e.g. "50" shows as "50金币".
		holder.txt_gold.setText(list.get(position).getScore() + "金币");
		// deadtime is shown exactly as received, with no date formatting.
		holder.txt_date.setText(list.get(position).getDeadtime());
		return convertView;
	}

	class ViewHolder {
		TextView txt_title, txt_gold, txt_date;
	}

}
