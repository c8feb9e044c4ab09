/*
 * Binds the user's prizes, given at construction, to rows. Each row shows the name and code, a
 * collected or not-collected icon, and the thumbnail, which the shared BitmapUtils loads under a
 * fixed host. A ViewHolder cached on each recycled row avoids repeated view lookups.
 */
package com.elnenix.infinite.gold;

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
 * The user's prizes, one per row: picture, name, exchange code and whether it was collected
 * (is_taked "1").
 */
public class GoldStoreMyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoldStoreMyInfo> list;
	private BitmapUtils bitmapUtils;

	/**
	 * The list and BitmapUtils are kept by reference; list changes show after
	 * notifyDataSetChanged.
	 */
	public GoldStoreMyAdapter(Context context, ArrayList<GoldStoreMyInfo> list, BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goldstore_my_item_layout, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goldstore_my_item_img);
			holder.txt_name = (TextView) convertView.findViewById(R.id.goldstore_my_item_name);
			holder.txt_code = (TextView) convertView.findViewById(R.id.goldstore_my_item_code);
			holder.img_status = (ImageView) convertView.findViewById(R.id.goldstore_my_item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_name.setText(list.get(position).getName());
		holder.txt_code.setText(list.get(position).getCode());
		// The flag is compared only with "1"; every other value shows the not-collected icon. Both
		// branches set an image, so a recycled row never keeps the previous row's status.
		if (list.get(position).getIs_taked().equals("1")) {
			holder.img_status.setImageResource(R.drawable.golstore_my_status_yes);
		} else {
			holder.img_status.setImageResource(R.drawable.golstore_my_status_no);
		}
		bitmapUtils.display(holder.img, "http://shop-server.example:8001" + list.get(position).getThumbnail());
		return convertView;
	}

	class ViewHolder {
		ImageView img, img_status;
		TextView txt_name, txt_code;
	}

}
