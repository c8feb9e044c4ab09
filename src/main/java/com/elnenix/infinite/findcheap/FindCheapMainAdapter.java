/*
 * Lays out products three to a row: row p shows list entries 3p, 3p+1 and 3p+2 in slots 1 to 3.
 * Tapping a filled slot opens FindCheapDetailActivity with that product's thumbnail path and id as
 * extras. getView reuses recycled rows through a ViewHolder kept in the tag. For each slot it
 * either fills the slot and shows it, or hides it once the list has run out. setList must be
 * called before use, since getCount reads the list directly.
 */
package com.elnenix.infinite.findcheap;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.ArrayList;

public class FindCheapMainAdapter extends BaseAdapter{
	private Context context;
	private BitmapUtils bitmapUtils;
	private ArrayList<FindCheapMainListInfo> list;
	public FindCheapMainAdapter(Context context,BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}
	public void setList(ArrayList<FindCheapMainListInfo> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		// The row count is the item count divided by three and rounded up: 7 items give
		// ceil(7/3.0) = 3 rows, and 6 items give 2. Dividing by 3.0 keeps the division in floating
		// point; integer division would drop the partial last row.
		return (int) Math.ceil(list.size()/3.0);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold=null;
		if(convertView == null){
			// Child views are looked up only when a row is first inflated; recycled rows take them
			// back from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.findcheap_main_item, null);
			hold = new ViewHolder();
			hold.item1 = (LinearLayout) convertView.findViewById(R.id.kaixingou_item1);
			hold.item1_title = (TextView) convertView.findViewById(R.id.kaixingou_item1_title);
			hold.item1_subtitle = (TextView) convertView.findViewById(R.id.kaixingou_item1_subtitle);
			hold.item1_img = (ImageView) convertView.findViewById(R.id.kaixingou_item1_img);
			hold.item1_divider = convertView.findViewById(R.id.kaixingou_item1_divider);
			hold.item2 = (LinearLayout) convertView.findViewById(R.id.kaixingou_item2);
			hold.item2_title = (TextView) convertView.findViewById(R.id.kaixingou_item2_title);
			hold.item2_subtitle = (TextView) convertView.findViewById(R.id.kaixingou_item2_subtitle);
			hold.item2_img = (ImageView) convertView.findViewById(R.id.kaixingou_item2_img);
			hold.item2_divider = convertView.findViewById(R.id.kaixingou_item2_divider);
			hold.item3 = (LinearLayout) convertView.findViewById(R.id.kaixingou_item3);
			hold.item3_title = (TextView) convertView.findViewById(R.id.kaixingou_item3_title);
			hold.item3_subtitle = (TextView) convertView.findViewById(R.id.kaixingou_item3_subtitle);
			hold.item3_img = (ImageView) convertView.findViewById(R.id.kaixingou_item3_img);
			convertView.setTag(hold);
		}else{
			hold = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because a recycled row may arrive with slots hidden.
		// With 7 items, row 2 holds only index 6, so slot 1 shows and slots 2 and 3 are hidden.
		if(position*3+0<list.size()){
			hold.item1.setVisibility(View.VISIBLE);
			hold.item1_title.setText(list.get(position*3+0).getTitle());
			hold.item1_subtitle.setText(list.get(position*3+0).getSubtitle());
			// Thumbnails are relative paths joined to a fixed server base address for loading.
			bitmapUtils.display(hold.item1_img,"http://shop.example:8001"+list.get(position*3+0).getThumbnail());
			hold.item1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent1 = new Intent(context,FindCheapDetailActivity.class);
					// The extra carries the bare relative thumbnail path, not the prefixed address
					// used for display.
					intent1.putExtra("imgurl", list.get(position*3+0).getThumbnail());
					intent1.putExtra("id", list.get(position*3+0).getId());
					context.startActivity(intent1);
				}
			});
		}else{
			// INVISIBLE keeps the slot's space in the layout, unlike GONE.
			hold.item1.setVisibility(View.INVISIBLE);
		}
		if(position*3+1<list.size()){
			hold.item2.setVisibility(View.VISIBLE);
			// The first divider sits between slots 1 and 2, so it follows slot 2's presence rather
			// than slot 1's.
			hold.item1_divider.setVisibility(View.VISIBLE);
			hold.item2_title.setText(list.get(position*3+1).getTitle());
			hold.item2_subtitle.setText(list.get(position*3+1).getSubtitle());
			bitmapUtils.display(hold.item2_img,"http://shop.example:8001"+list.get(position*3+1).getThumbnail());
			hold.item2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent1 = new Intent(context,FindCheapDetailActivity.class);
					intent1.putExtra("imgurl", list.get(position*3+1).getThumbnail());
					intent1.putExtra("id", list.get(position*3+1).getId());
					context.startActivity(intent1);
				}
			});
		}else{
			hold.item2.setVisibility(View.INVISIBLE);
			hold.item1_divider.setVisibility(View.INVISIBLE);
		}
		if(position*3+2<list.size()){
			hold.item3.setVisibility(View.VISIBLE);
			// The second divider likewise appears only when slot 3 has an item.
			hold.item2_divider.setVisibility(View.VISIBLE);
			hold.item3_title.setText(list.get(position*3+2).getTitle());
			hold.item3_subtitle.setText(list.get(position*3+2).getSubtitle());
			bitmapUtils.display(hold.item3_img,"http://shop.example:8001"+list.get(position*3+2).getThumbnail());
			// Each bind replaces the listener, so the captured position always matches the row now
			// shown.
			hold.item3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent1 = new Intent(context,FindCheapDetailActivity.class);
					intent1.putExtra("imgurl", list.get(position*3+2).getThumbnail());
					intent1.putExtra("id", list.get(position*3+2).getId());
					context.startActivity(intent1);
				}
			});
		}else{
			hold.item3.setVisibility(View.INVISIBLE);
			hold.item2_divider.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Holds each slot's container, title, subtitle and image, plus the two dividers; slot 3 has no
	 * divider of its own.
	 */
	private class ViewHolder{
		LinearLayout item1;
		TextView item1_title;
		TextView item1_subtitle;
		ImageView item1_img;
		View item1_divider;
		LinearLayout item2;
		TextView item2_title;
		TextView item2_subtitle;
		ImageView item2_img;
		View item2_divider;
		LinearLayout item3;
		TextView item3_title;
		TextView item3_subtitle;
		ImageView item3_img;
	}
}
