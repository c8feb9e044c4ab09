/*
 * Lays out the service entries as a grid of three cells per row, where row p shows list indexes
 * 3p, 3p+1 and 3p+2. The first cell always has an entry. A second or third cell past the end of
 * the list is made INVISIBLE, which keeps the row's spacing. Each cell's click handler checks only
 * the two namedes values tied to that slot: wbill and pfund for the first, gbill and task for the
 * second, tcrime and goldstore for the third. For any other value a tap does nothing. The wbill,
 * pfund, gbill and tcrime entries open ConvenientWebActivity with their entry as the "url" extra,
 * and only when available is "1". The task and goldstore entries open their activities without
 * that check.
 */
package com.elnenix.infinite.convenient;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.gold.GoldStoreActivity;
import com.elnenix.infinite.gold.TaskRightActivity;

import java.util.ArrayList;

public class ConvenientMainAdapter extends BaseAdapter {

	Context context;
	ArrayList<ConvenientListInfo> list;
	
	public ConvenientMainAdapter(Context context,ArrayList<ConvenientListInfo> list){
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Rounds up so that a partial last row still appears: 6 entries give 2 rows, 4 give ceil(1.33)
	 * = 2, and 0 give none.
	 */
	@Override
	public int getCount() {
		// three entries per row
		return (int)Math.ceil(list.size()/3.0);
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	/**
	 * Returns the row index, not an entry index.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * A row index below getCount means 3 * position is below the list size, so the first cell's
	 * entry always exists. With 4 entries, row 1 holds index 3 only, and both cells 2 and 3 are
	 * hidden.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the cached holder, so each cell's text, icon, visibility and
		// listener must be set again below on every call.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.convenient_main_item, null);
			holder = new ViewHolder();
			holder.imgView1 = (ImageView) convertView.findViewById(R.id.convenient_main_item_img1);
			holder.title1 = (TextView) convertView.findViewById(R.id.convenient_main_item_name1);
			holder.item2 = (LinearLayout) convertView.findViewById(R.id.convenient_main_item2);
			holder.imgView2 = (ImageView) convertView.findViewById(R.id.convenient_main_item_img2);
			holder.title2 = (TextView) convertView.findViewById(R.id.convenient_main_item_name2);
			holder.item3 = (LinearLayout) convertView.findViewById(R.id.convenient_main_item3);
			holder.imgView3 = (ImageView) convertView.findViewById(R.id.convenient_main_item_img3);
			holder.title3 = (TextView) convertView.findViewById(R.id.convenient_main_item_name3);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.title1.setText(list.get(position*3+0).getName());
		holder.imgView1.setImageResource(list.get(position*3+0).getIcon());
		// The listener captures the final position and reads the list again at click time, so it
		// uses whatever entry sits at that index then.
		holder.imgView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(list.get(position*3+0).getNamedes().equals("wbill")){
					if(list.get(position*3+0).getAvailable().equals("1")){
						Intent intent = new Intent(context,ConvenientWebActivity.class);
						intent.putExtra("url", list.get(position*3+0).getEntry());
						context.startActivity(intent);
					}
				}else if(list.get(position*3+0).getNamedes().equals("pfund")){
					if(list.get(position*3+0).getAvailable().equals("1")){
						Intent intent = new Intent(context,ConvenientWebActivity.class);
						intent.putExtra("url", list.get(position*3+0).getEntry());
						context.startActivity(intent);
					}
				}
			}
		});
		
		// Visibility is set in both branches because a recycled row may have had this cell hidden
		// or shown before.
		if(position*3+1<list.size()){
			holder.item2.setVisibility(View.VISIBLE);
			holder.title2.setText(list.get(position*3+1).getName());
			holder.imgView2.setImageResource(list.get(position*3+1).getIcon());
			holder.imgView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(list.get(position*3+1).getNamedes().equals("gbill")){
						if(list.get(position*3+1).getAvailable().equals("1")){
							Intent intent = new Intent(context,ConvenientWebActivity.class);
							intent.putExtra("url", list.get(position*3+1).getEntry());
							context.startActivity(intent);
						}
					}else if(list.get(position*3+1).getNamedes().equals("task")){
						Intent intent = new Intent(context,TaskRightActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}else{
			holder.item2.setVisibility(View.INVISIBLE);
		}
		
		if(position*3+2<list.size()){
			holder.item3.setVisibility(View.VISIBLE);
			holder.title3.setText(list.get(position*3+2).getName());
			holder.imgView3.setImageResource(list.get(position*3+2).getIcon());
			holder.imgView3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(list.get(position*3+2).getNamedes().equals("tcrime")){
						if(list.get(position*3+2).getAvailable().equals("1")){
							Intent intent = new Intent(context,ConvenientWebActivity.class);
							intent.putExtra("url", list.get(position*3+2).getEntry());
							context.startActivity(intent);
						}
					}else if(list.get(position*3+2).getNamedes().equals("goldstore")){
						Intent intent = new Intent(context,GoldStoreActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}else{
			holder.item3.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row. The first cell's
	 * container is not kept because it is never hidden.
	 */
	private class ViewHolder{
		ImageView imgView1;
		TextView title1;
		LinearLayout item2;
		ImageView imgView2;
		TextView title2;
		LinearLayout item3;
		ImageView imgView3;
		TextView title3;
	}

}
