/*
 * Supplies gallery images for the detail screen as an endless loop. The count is
 * Integer.MAX_VALUE, and each view shows the image at its position modulo the list size, so
 * scrolling wraps around. Views are recycled through a tag-held ViewHolder, and bitmaps load
 * through the shared BitmapUtils from the server host plus each entry's image path.
 */
package com.elnenix.infinite.findcheap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.ArrayList;

public class FindCheapDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FindCheapDetailInfo.FindCheapDetailImgInfo> list;
	private BitmapUtils bitmapUtils;
	
	public FindCheapDetailAdapter(Context context,ArrayList<FindCheapDetailInfo.FindCheapDetailImgInfo> list,BitmapUtils bitmapUtils){
		this.mContext =context;
		this.list =list;
		this.bitmapUtils = bitmapUtils;
	}
	
	@Override
	public int getCount() {
		// A huge count lets the gallery scroll without end, while getView reaches the real images
		// by modulo. The list must hold at least one entry, because the modulo divides by its
		// size.
		return Integer.MAX_VALUE;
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
		// Inflates the layout and caches child lookups only for a new view; recycled views reuse
		// their holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_header_item, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.main_header_item_img);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.main_header_item_tv_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared item layout has a text background strip that this gallery hides. INVISIBLE
		// keeps the strip's space in the layout.
		holder.ll.setVisibility(View.INVISIBLE);
		bitmapUtils.display(holder.imgView, "http://shop.example:8001"+list.get(position%list.size()).getImg());
		return convertView;
	}
	
	private class ViewHolder {
		ImageView imgView;
		LinearLayout ll;
	}

}
