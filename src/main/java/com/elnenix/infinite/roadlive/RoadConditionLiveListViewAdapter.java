/*
 * Binds the shared road-feed list two items per row. Tapping a play button raises that road's
 * count in the road_heat table and reports a hit on a background thread. The same tap opens the
 * video activity with the stream URL, then re-sorts the list in place and redraws. The list
 * reference is the one the activity passes in through setList.
 */
package com.elnenix.infinite.roadlive;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.RoadHelper;
import com.elnenix.infinite.db.SortComparator;
import com.elnenix.infinite.entity.NetWorkTool;

import io.vov.vitamio.VitamioVideoActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadConditionLiveListViewAdapter extends BaseAdapter {
	/**
	 * This is the same object the activity holds; sortList reorders it in place, so the activity
	 * sees the new order too.
	 */
	List<RoadConditionLiveInfo> list;
	private BitmapUtils bitmapUtils;
	private RoadHelper roadHelper;
	Context context = null;
	private String hit_url = "http://roadlive.example:8001/infiniteYZ/interface_2.0/hit_2.0.php";
	/**
	 * Holds this adapter so the click listeners can call notifyDataSetChanged.
	 */
	private RoadConditionLiveListViewAdapter adapter;

	public RoadConditionLiveListViewAdapter(Context context,
			BitmapUtils bitmapUtils, RoadHelper roadHelper)
	{
		this.bitmapUtils = bitmapUtils;
		this.roadHelper = roadHelper;
		this.context = context;
		adapter=this;
	}

	public void setList(List<RoadConditionLiveInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Two items per row, rounded up: 5 items give 3 rows, 0 items give 0 rows.
		return (int) Math.ceil(list.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null because rows are bound straight from list by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.road_condition_live_listview_item, null);
			vh = new ViewHolder();
			vh.tv1 = (TextView) convertView
					.findViewById(R.id.road_condition_live_listview_item_tv1);
			vh.tv2 = (TextView) convertView
					.findViewById(R.id.road_condition_live_listview_item_tv2);
			vh.iv1 = (ImageView) convertView
					.findViewById(R.id.road_condition_live_listview_item_iv1);
			vh.iv2 = (ImageView) convertView
					.findViewById(R.id.road_condition_live_listview_item_iv2);
			vh.play1 = (ImageButton) convertView
					.findViewById(R.id.road_condition_live_listview_item_play1);
			vh.play2 = (ImageButton) convertView
					.findViewById(R.id.road_condition_live_listview_item_play2);
			vh.layout = (LinearLayout) convertView
					.findViewById(R.id.road_condition_live_listview_item2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Row p shows items 2p and 2p+1; for example, row 2 shows items 4 and 5.
		vh.tv1.setText(list.get(0 + position * 2).getTitle());
		// Image paths from the feed are appended to the server prefix.
		bitmapUtils.display(vh.iv1, "http://roadlive.example:8001"
				+ list.get(0 + position * 2).getImgUrl());
		// 第一个按钮部分
		vh.play1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDBCounts(roadHelper, 0 + position * 2);
				addHits(list.get(0 + position * 2).getId(), hit_url);
				playFlow(context, list.get(0 + position * 2));
				// Sorting after the count update can move the tapped item, so the whole list is
				// redrawn.
				sortList();
				adapter.notifyDataSetChanged();
			}
		});

		// 第二个按钮部分
		if ((1 + position * 2) < list.size()) {
			vh.layout.setVisibility(View.VISIBLE);
			vh.tv2.setText(list.get(1 + position * 2).getTitle());
			bitmapUtils.display(vh.iv2, "http://roadlive.example:8001"
					+ list.get(1 + position * 2).getImgUrl());
		} else {
			vh.layout.setVisibility(View.INVISIBLE);
		}
		vh.play2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is wired even when its half is hidden, so this check stops an index
				// past the end.
				if ((1 + position * 2) < list.size()) {
					updateDBCounts(roadHelper, 1 + position * 2);
					addHits(list.get(1 + position * 2).getId(), hit_url);
					playFlow(context, list.get(1 + position * 2));
					sortList();
					adapter.notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	/*
	 * 更新数据库信息
	 */
	private void updateDBCounts(RoadHelper roadHelper, int position) {
		// Adds one to the stored count. If no row matches the title, the count stays 0 and the
		// update changes no rows, but the item's in-memory count is still set.
		String name = list.get(position).getTitle();
		SQLiteDatabase db = roadHelper.getWritableDatabase();
		Cursor c = db.query("road_heat", new String[] { "id", "road_name",
				"road_count" }, "road_name=?", new String[] { name + "" },
				null, null, null);
		int road_count = 0;
		if (c.moveToFirst()) {
			road_count = c.getInt(c.getColumnIndex("road_count"));
			road_count++;
		}
		list.get(position).setCount(road_count);
		ContentValues values = new ContentValues();
		values.put("road_count", road_count);
		db.update("road_heat", values, "road_name=?", new String[] { name + "" });
		c.close();
		db.close();
	}

	/*
	 * 更新对列表信息
	 */

	private void sortList() {
		Comparator<Object> comp = new SortComparator();
		Collections.sort(list, comp);

	}

	/**
	 * On a new thread, sends typeID "11", the item id and phoneType "android" through
	 * NetWorkTool.getContent2 and ignores the result.
	 */
	private void addHits(final String id, final String hit_url) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("typeID", "11");
				map.put("hitID", id);
				map.put("phoneType", "android");
				NetWorkTool.getContent2(map, hit_url);
			}
		});
		thread.start();
	}

	/**
	 * Cached on each row view through setTag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv1;
		TextView tv2;
		ImageView iv1;
		ImageView iv2;
		ImageButton play1;
		ImageButton play2;
		LinearLayout layout;
	}

	/*
	 * 点击播放视频
	 */
	private void playFlow(Context context, RoadConditionLiveInfo roadConditionLiveInfo) {
		String flowUrl = roadConditionLiveInfo.getM3u8Url();
		Intent intent = new Intent(context, VitamioVideoActivity.class);
		// A URL with "://" is used as is; a bare path such as "/live/a.m3u8" gets the server
		// prefix prepended.
		if (flowUrl.contains("://")) {
			intent.putExtra("url", flowUrl);
		} else {
			intent.putExtra("url", "http://roadlive.example:8001"+flowUrl);
		}
		context.startActivity(intent);
	}

}
