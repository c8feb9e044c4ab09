/*
 * Binds a list of FindCheapMainListInfo to grid or list cells. Each cell loads the item's img path
 * under a fixed host through the shared BitmapUtils and shows the item's type as its label. A
 * ViewHolder cached on each recycled cell avoids repeated view lookups.
 */
package com.elnenix.infinite.findcheap;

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
 * Adapter for the category strip; one category per cell, picture and name. The click is handled by
 * the strip's item click listener. setList must be called before getCount.
 */
public class FindCheapMainHeader2Adapter extends BaseAdapter {
	private Context context;
	private BitmapUtils bitmapUtils;
	private ArrayList<FindCheapMainListInfo> list;

	public FindCheapMainHeader2Adapter(Context context, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Keeps the caller's list by reference; later changes to it show after notifyDataSetChanged.
	 */
	public void setList(ArrayList<FindCheapMainListInfo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.findcheap_main_header2_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.kaixingou_header2_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.kaixingou_header2_item_name);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries its holder, so findViewById runs only once per
			// inflated cell.
			holder = (ViewHolder) convertView.getTag();
		}
		bitmapUtils.display(holder.img, "http://shop.example:8001" + list.get(position).getImg());
		// The label is the item's type field, not its title.
		holder.name.setText(list.get(position).getType());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
	}
}
