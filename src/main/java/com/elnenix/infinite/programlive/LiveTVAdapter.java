/*
 * Binds a list of LiveTVInfo channels to list rows, showing each channel's name, a logo loaded
 * through BitmapUtils from the media host, and either a watch or a stop button depending on the
 * item's debugger value. Tapping watch passes the item's iphone_link to playVideo, which picks a
 * player activity from the CPU name and turns relative links into full URLs. The constructor
 * stores the caller's list itself, so later changes to it show after notifyDataSetChanged.
 */
package com.elnenix.infinite.programlive;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.VideoViewActivity;
import com.elnenix.infinite.entity.Contants;

import io.vov.vitamio.VitamioVideoActivity;

import java.util.ArrayList;

public class LiveTVAdapter extends BaseAdapter{

	Context context = null;
	ArrayList<LiveTVInfo> list;
	private BitmapUtils bitmapUtils;
	
	 public LiveTVAdapter(Context context,ArrayList<LiveTVInfo> list,BitmapUtils bitmapUtils) {
		 
		 super();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its four child views are cached in a ViewHolder kept as
		// the row's tag. Recycled rows reuse those lookups instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.programlive_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.programlive_listview_item_tv);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.programlive_listview_item_img);
			holder.btn_watch = (Button) convertView
					.findViewById(R.id.programlive_watch_program);
			holder.btn_debugger = (Button) convertView
					.findViewById(R.id.programlive_stop_program);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(list.get(position).getKind_name());
		
		// Only "noplay" (show watch) and "isplay" (show stop) change the buttons. With any other
		// value, a recycled row keeps whatever visibility it had for its previous item.
		if(list.get(position).getDebugger().equals("noplay")){
			
			holder.btn_debugger.setVisibility(View.INVISIBLE);
			holder.btn_watch.setVisibility(View.VISIBLE);
		
		}
		
		if(list.get(position).getDebugger().equals("isplay")){
		
			holder.btn_debugger.setVisibility(View.VISIBLE);
			holder.btn_watch.setVisibility(View.INVISIBLE);
		}
		bitmapUtils.display(holder.imgView, "http://media.example:8001"+list.get(position).getChief_logo());
		// The listener is set again on every bind so a recycled row plays the link of its current
		// position, not its previous one.
		holder.btn_watch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 需获取url
				playVideo(context,list.get(position).getIphone_link());
			}
		});

		return convertView;
	}

	private void playVideo(Context mContext, String url) {
		if (Contants.getCpuName().contains("ARM")) {
			Intent intent = new Intent(mContext, VitamioVideoActivity.class);
			if(url.contains("://")){
				intent.putExtra("url", url);
			}else{
				intent.putExtra("url",("http://media.example:8001"+url) );
			}
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, VideoViewActivity.class);
			intent.putExtra("url", url);
			// Intent extras are keyed, so this put replaces the "url" value set on the line above.
			if(url.contains("://")){
				intent.putExtra("url", url);
			}else{
				intent.putExtra("url",("http://media.example:8001"+url) );
			}
			mContext.startActivity(intent);
		}

	}
	/**
	 * Holds the views looked up once per inflated row so binding only sets their content.
	 */
	private class ViewHolder {

		TextView name;
		ImageView imgView;
		Button btn_watch;

		Button btn_debugger;
	}
}
