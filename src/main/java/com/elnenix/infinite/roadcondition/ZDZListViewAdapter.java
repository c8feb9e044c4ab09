/*
 * Binds InfoZDZ items to zdz_item rows with the view-holder pattern. A new row is inflated and its
 * two TextViews are cached in the tag; a recycled row reuses them. getCount reads the list size on
 * each call, so the list must not be null.
 */
package com.elnenix.infinite.roadcondition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * Letters to the key group, one per row: title and source. The caller's list is kept, so pages it
 * appends show after notifyDataSetChanged.
 */
public class ZDZListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<InfoZDZ> list;

	public ZDZListViewAdapter(Context context, ArrayList<InfoZDZ> list) {
		super();
		this.mContext = context;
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
		ViewHolder holder;
		// Null only for a new row; recycled rows carry their holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zdz_item, parent, false);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.zdz_item_txt);
			holder.txt_source = (TextView) convertView.findViewById(R.id.zdz_item_txt_source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row shows nothing of its previous item.
		// A null title or source shows as empty text.
		holder.txt_title.setText(list.get(position).getTitle());
		holder.txt_source.setText(list.get(position).getSource());
		return convertView;
	}

	private class ViewHolder {
		TextView txt_title;
		TextView txt_source;
	}
}
