/*
 * Lays out a flat list of store items two per row: row n shows items 2n and 2n+1, and the right
 * cell is hidden when the last row has only one item. Each row reuses its inflated views through a
 * ViewHolder kept as the view's tag, and loads thumbnails through the BitmapUtils passed in.
 * Tapping a cell opens GoldStoreDetailActivity with that item's fields as extras, under the same
 * keys the detail screen reads back.
 */
package com.elnenix.infinite.gold;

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

public class GoldStoreAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Indexed when a row is bound and again when a cell is tapped.
	 */
	private ArrayList<GoldStoreListInfo> list;
	private BitmapUtils bitmapUtils;
	
	public GoldStoreAdapter(Context context,ArrayList<GoldStoreListInfo> list,BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils= bitmapUtils;
	}

	// Two items per row
	@Override
	public int getCount() {
		// Row count rounds up. For example, 5 items give ceil(2.5) = 3 rows, and the last row
		// holds only item 4. An empty list gives 0 rows.
		return (int) Math.ceil(list.size()/2.0);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its children are looked up only once. A recycled view takes
		// back the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goldstore_list_item, parent, false);
			holder = new ViewHolder();
			holder.img1 = (ImageView) convertView.findViewById(R.id.goldstore_list_item_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.goldstore_list_item_img2);
			holder.txt_name1 = (TextView) convertView.findViewById(R.id.goldstore_list_item_name1);
			holder.txt_name2 = (TextView) convertView.findViewById(R.id.goldstore_list_item_name2);
			holder.txt_price1 = (TextView) convertView.findViewById(R.id.goldstore_list_item_price1);
			holder.txt_price2 = (TextView) convertView.findViewById(R.id.goldstore_list_item_price2);
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.goldstore_list_item_layout1);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.goldstore_list_item_layout2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The left cell holds item position*2, which exists for every row below getCount(). For
		// example, with 5 items, row 2 shows index 4.
		holder.txt_name1.setText(list.get(position*2+0).getName());
		holder.txt_price1.setText(list.get(position*2+0).getScore()+"金币");
		bitmapUtils.display(holder.img1, "http://shop-server.example:8001"+list.get(position*2+0).getThumbnail());
		// The listener reads the list again at click time, so it sends whatever item is at that
		// index when the cell is tapped.
		holder.layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GoldStoreDetailActivity.class);
				intent.putExtra("id", list.get(position*2+0).getId());
				intent.putExtra("name", list.get(position*2+0).getName());
				intent.putExtra("img", list.get(position*2+0).getImg());
				intent.putExtra("price", list.get(position*2+0).getScore());
				intent.putExtra("guize", list.get(position*2+0).getRule());
				intent.putExtra("shuoming", list.get(position*2+0).getExplaination());
				context.startActivity(intent);
			}
		});
		// The right cell is filled only when item position*2+1 exists. With 5 items, row 2 would
		// need index 5, which is out of range, so the cell is hidden.
		if (position*2+1<list.size()) {
			holder.layout2.setVisibility(View.VISIBLE);
			holder.txt_name2.setText(list.get(position*2+1).getName());
			holder.txt_price2.setText(list.get(position*2+1).getScore()+"金币");
			bitmapUtils.display(holder.img2, "http://shop-server.example:8001"+list.get(position*2+1).getThumbnail());
			holder.layout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,GoldStoreDetailActivity.class);
					intent.putExtra("id", list.get(position*2+1).getId());
					intent.putExtra("name", list.get(position*2+1).getName());
					intent.putExtra("img", list.get(position*2+1).getImg());
					intent.putExtra("price", list.get(position*2+1).getScore());
					intent.putExtra("guize", list.get(position*2+1).getRule());
					intent.putExtra("shuoming", list.get(position*2+1).getExplaination());
					context.startActivity(intent);
				}
			});
		}else {
			// INVISIBLE, unlike GONE, keeps the hidden cell's space in the row's layout.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Holds the views of both cells of one row, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView img1,img2;
		TextView txt_name1,txt_name2,txt_price1,txt_price2;
		LinearLayout layout1,layout2;
	}

}
