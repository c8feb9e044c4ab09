/*
 * Renders the FindCheapCartInfo items of an order, one row each, with the picture loaded through
 * the given BitmapUtils. Rows are recycled through a ViewHolder tag.
 */
package com.elnenix.infinite.rightpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.findcheap.FindCheapCartInfo;

import java.util.List;

/**
 * The goods of one order, one per row: picture, name, price and number.
 */
public class RightMyOrderAdapter2 extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself, read on every getCount and getView call.
	 */
	private List<FindCheapCartInfo> list;
	private BitmapUtils bitmapUtils;

	public RightMyOrderAdapter2(Context c, List<FindCheapCartInfo> list, BitmapUtils u) {
		this.mContext = c;
		this.list = list;
		bitmapUtils = u;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null; callers that need the goods item must index the list they passed in.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.right_myorder_item2, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.myorder_item2_img);
			holder.name = (TextView) convertView.findViewById(R.id.myorder_item2_name);
			holder.price = (TextView) convertView.findViewById(R.id.myorder_item2_price);
			holder.number = (TextView) convertView.findViewById(R.id.myorder_item2_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// imgurl is a path appended to the shop host.
		bitmapUtils.display(holder.img, "http://shop.example:8001" + list.get(position).getImgurl());
		holder.name.setText(list.get(position).getName());
		// The price text gets a yen sign in front, so "12.5" shows as "￥12.5"; no number
		// formatting is done.
		holder.price.setText("￥" + list.get(position).getPrice());
		// The quantity is shown as "x" followed by the number, so 3 gives "x3".
		holder.number.setText("x" + list.get(position).getNumber());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;		//商品图片
		TextView name;		//商品名
		TextView price;		//单价
		TextView number;	//数量
	}
}
