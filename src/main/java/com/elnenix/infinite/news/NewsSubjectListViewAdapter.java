/*
 * Lays out subjects in pairs: row r shows subject 2r on the left and 2r+1 on the right.
 * showSubject loads each cover through BitmapUtils and gives it its own click listener. When the
 * count is odd, the last row has an empty right slot.
 */
package com.elnenix.infinite.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.ArrayList;

/**
 * Subject covers, two per row. A tap on a cover opens that subject's articles; the list screen
 * itself has no item click listener.
 */
public class NewsSubjectListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NewsSubjectInfo> list;
	private BitmapUtils bitmapUtils;

	public NewsSubjectListViewAdapter(Context context, ArrayList<NewsSubjectInfo> list, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	// Two subjects per row
	@Override
	public int getCount() {
		// Rounds up so an odd count still gets a row: 5 subjects give ceil(2.5) = 3 rows, and 0
		// subjects give 0.
		return (int) Math.ceil(list.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		// A row holds two subjects, so the cover listeners carry the subject index instead of the
		// adapter returning an item.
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_subject_item, parent, false);
			holder = new ViewHolder();
			holder.img1 = (ImageView) convertView.findViewById(R.id.news_subject_item_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.news_subject_item_img2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		showSubject(holder.img1, position * 2);
		// Row 2 of 5 subjects: index 5 is not below 5, so the right slot is hidden.
		if (position * 2 + 1 < list.size()) {
			holder.img2.setVisibility(View.VISIBLE);
			showSubject(holder.img2, position * 2 + 1);
		} else {
			// INVISIBLE keeps the slot's space in the row, and the next line removes the listener
			// left from this view's earlier use.
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img2.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * index is final so the click listener can capture it and open the subject at that list
	 * position.
	 */
	private void showSubject(ImageView img, final int index) {
		bitmapUtils.display(img, "http://api.example:8001" + list.get(index).getCover_img());
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsSubjectDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(index).getId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	private class ViewHolder {
		ImageView img1, img2;
	}

}
