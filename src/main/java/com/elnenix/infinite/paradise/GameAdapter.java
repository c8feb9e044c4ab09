/*
 * Always reports exactly one row, which displays the single title string passed to the
 * constructor.
 */
package com.elnenix.infinite.paradise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.infinite.R;

/**
 * The single row under the game headers, showing the title the server sent.
 */
public class GameAdapter extends BaseAdapter {
	private Context context;
	private String title;

	public GameAdapter(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same title.
		return title;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder: with one row, findViewById runs on every getView call and a
		// recycled view is simply given the title again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_list_item, parent, false);
		}
		TextView txt_name = (TextView) convertView.findViewById(R.id.game_list_item_txt_name);
		txt_name.setText(title);
		return convertView;
	}
}
