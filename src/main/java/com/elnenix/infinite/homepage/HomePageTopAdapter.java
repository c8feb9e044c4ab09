/*
 * Feeds one section's gallery items to the GalleryFlow that HomePageAdapter creates, showing each
 * item's img path as a picture and opening a detail screen on tap. setList must be called before
 * the adapter is attached, since the list starts null and getCount reads it directly.
 */
package com.elnenix.infinite.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.findcheap.FindCheapDetailActivity;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;

public class HomePageTopAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HomepageListInfo> list;
	private BitmapUtils bitmapUtils;
	
	public HomePageTopAdapter(Context context, BitmapUtils bitmaputils) {
		this.mContext = context;
		this.bitmapUtils = bitmaputils;
	}

	public void setList(ArrayList<HomepageListInfo> list) {
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_header_item, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.main_header_item_img);
			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.main_header_item_tv_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text background layer of the item layout is hidden on every bind, so only the image
		// shows.
		holder.ll.setVisibility(View.INVISIBLE);
 
		// Uses the img field, not thumbnail as the child rows do, behind the same fixed server
		// prefix.
		bitmapUtils.display(holder.imgView, "http://app-server.example:8001" + list.get(position).getImg());

		// Same three-way routing as the child rows in HomePageAdapter; setting the listener again
		// on each bind keeps a recycled view pointed at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(list.get(position).getTypeID().equals("3")){		//专题
					Intent intent = new Intent(mContext,NewsSubjectDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position).getThemeID());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if (list.get(position).getIsGoods().equals("1")){
					//特卖
					Intent intent = new Intent(mContext,FindCheapDetailActivity.class);
					intent.putExtra("id", list.get(position).getId());
					// Passes thumbnail even though this gallery shows img.
					intent.putExtra("imgurl", list.get(position).getThumbnail());
					mContext.startActivity(intent);
				} else {	//新闻
					Intent intent = new Intent(mContext,WebViewActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("typeID", list.get(position).getTypeID());
					bundle.putString("url", list.get(position).getHtml());
					bundle.putString("news_id", list.get(position).getId());
					bundle.putString("title", list.get(position).getTitle());
					bundle.putString("responseCount", list.get(position).getResponseCount());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the two looked-up views on the row's tag, so findViewById runs only once per inflated
	 * view.
	 */
	private class ViewHolder {
		ImageView imgView;
		LinearLayout ll;
	}

}
