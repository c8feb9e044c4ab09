/*
 * Turns a list of picture address strings into image cells. Relative paths are resolved against
 * the game data host, and each picture is loaded through the shared BitmapUtils.
 */
package com.elnenix.infinite.paradise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * The game's screenshots in the horizontal list. A picture given as a path is loaded from the
 * host of the game data.
 */
public class GameHorListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; each entry is either a full URL or a host-relative path.
	 */
	private ArrayList<String> list;
	private BitmapUtils bitmapUtils;

	public GameHorListViewAdapter(Context context, ArrayList<String> list, BitmapUtils bitmapUtils) {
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_hor_item, null);
		}
		// Looked up on every call, since no ViewHolder is kept.
		ImageView img = (ImageView) convertView.findViewById(R.id.game_hro_item_img);
		String url = list.get(position);
		if (!url.contains("://")) {
			url = "http://api.vendor.example:8001" + url;
		}
		bitmapUtils.display(img, url);
		return convertView;
	}
}
