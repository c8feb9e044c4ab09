/*
 * Turns an array of menu names into rows. Each row gets an icon from a fixed table by position and
 * a highlight when its position equals the static Contants.ItemPosition. That value is read on
 * every getView, so after it changes the adapter needs notifyDataSetChanged to move the highlight.
 */
package com.elnenix.infinite.leftview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;

/** Left menu rows: icon side_icon(n+1), name, and the current screen (Contants.ItemPosition) highlighted. */
public class MenuLeftAdapter extends BaseAdapter {
	/**
	 * Eleven icons; index n holds side_icon(n+1), so row 0 gets side_icon1.
	 */
	private static final int[] icons = { R.drawable.side_icon1, R.drawable.side_icon2, R.drawable.side_icon3,
			R.drawable.side_icon4, R.drawable.side_icon5, R.drawable.side_icon6, R.drawable.side_icon7,
			R.drawable.side_icon8, R.drawable.side_icon9, R.drawable.side_icon10, R.drawable.side_icon11 };
	private Context mContext;
	private String[] mList;

	public MenuLeftAdapter(Context context, String[] list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's name string, unlike the other adapters here, which return null.
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.leftview_page_item, null);
			holder = new ViewHolder();
			holder.item = convertView.findViewById(R.id.leftview_page_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.leftview_page_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.leftview_page_item_name);
			holder.tag = convertView.findViewById(R.id.leftview_page_item_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean current = position == Contants.ItemPosition;
		// Rows past the eleventh get resource id 0 instead of indexing past the array, which
		// leaves them without an icon.
		holder.icon.setImageResource(position < icons.length ? icons[position] : 0);
		holder.name.setText(mList[position]);
		// Both states set the background and the tag visibility, so a recycled row never keeps an
		// old highlight.
		holder.item.setBackgroundColor(mContext.getResources().getColor(
				current ? R.color.left_black_bg : R.color.left_white_bg));
		// INVISIBLE rather than GONE keeps the tag's space, so the row layout does not shift when
		// the highlight moves.
		holder.tag.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private View item, tag;
		private ImageView icon;
		private TextView name;
	}
}
