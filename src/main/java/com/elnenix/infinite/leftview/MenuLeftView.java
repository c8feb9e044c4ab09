/*
 * Builds the slide-out left menu inside a root view supplied by the caller. It fills a list with
 * menu titles from a string array, sizes the top block, shows the last saved weather, and routes
 * taps. The constructor only stores the context, root view and MenuHorizontalScrollView, so
 * initLeftView must then be called to look up views and attach listeners. A tap on the row equal
 * to Contants.ItemPosition calls the scroll view's clickMenuBtn. Any other row starts that row's
 * activity and finishes the current one, so the context must be an Activity.
 */
package com.elnenix.infinite.leftview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.chengqing.ChengQingMainActivity;
import com.elnenix.infinite.convenient.ConvenientMainActivity;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.findcheap.FindCheapMainActivity;
import com.elnenix.infinite.gossip.InteractiGossipMain;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.news.NewsMainActivity;
import com.elnenix.infinite.paradise.InfiniteParadiseActivity;
import com.elnenix.infinite.programlive.LiveMainActivity;
import com.elnenix.infinite.roadcondition.RoadConditionMainActivity;
import com.elnenix.infinite.roadlive.RoadConditionLive;
import com.elnenix.infinite.weather.WeatherActivity;
import com.elnenix.infinite.yunzhianju.SecurityHomePage;

public class MenuLeftView {
	/**
	 * Static, so every instance shares it and each new construction overwrites the value the
	 * listeners of older instances use.
	 */
	private static Context mContext;

	private String[] mList;

	private MenuLeftAdapter mAdapter;

	private MenuHorizontalScrollView menuScrollView;
	
	private ListView mListView;
	private LinearLayout top_layout;
	
	private ImageView img_weather;
	private TextView tv_temperature;

	/**
	 * Root layout of the menu; every view lookup goes through it rather than through the activity.
	 */
	private View convertView;

	public MenuLeftView(Context context, View convertview,
			MenuHorizontalScrollView menuScrollView) {
		mContext = context;
		this.convertView = convertview;
		this.menuScrollView = menuScrollView;
	}

	/**
	 * Order matters: setListener attaches to fields that findViewById assigns, so calling it first
	 * would throw a NullPointerException.
	 */
	public void initLeftView() {
		findViewById();

		setListener();
	}

	private void findViewById() {
		mListView = (ListView) this.convertView
				.findViewById(R.id.leftview_page_listview);

		// Row i of the adapter shows title i, and the click handler maps rows 0 to 10 to screens
		// by the same index, so the array order must match those branches.
		mList = mContext.getResources().getStringArray(
				R.array.desktop_list_head_strings);

		mAdapter = new MenuLeftAdapter(mContext, mList);

		mListView.setAdapter(mAdapter);
		
		top_layout = (LinearLayout) convertView.findViewById(R.id.leftview_page_top);
		// The top block gets two thirds of the window width, for example 1080 px gives 720 px, and
		// wraps its height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Contants
				.getWindowWidth(mContext) * 2 / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		top_layout.setLayoutParams(lp);
		
		img_weather = (ImageView) convertView.findViewById(R.id.leftview_page_top_weather_img);
		tv_temperature = (TextView) convertView.findViewById(R.id.leftview_page_top_weather_temperature);
		
		// Reads the last weather saved under "wxyz_weather"; when a key is missing, the layout's
		// default image or text stays.
		SharedPreferences pref = mContext.getSharedPreferences("wxyz_weather", Context.MODE_PRIVATE);
		String weather =  pref.getString("img", null);
		String temperature = pref.getString("temperature", null);
		
		// Null, "" and the text "null" all count as no value. Otherwise the stored img is parsed
		// as an index into Contants.weatherImages, so "3" selects weatherImages[3]. A non-numeric
		// value throws NumberFormatException.
		if(weather != null && !weather.equals("") && !weather.equals("null")){
			img_weather.setBackgroundResource(Contants.weatherImages[Integer.parseInt(weather)]);
		}
		if(temperature != null && !temperature.equals("") && !temperature.equals("null")){
			tv_temperature.setText(temperature);
		}
	}

	private void setListener() {
		
		// The image and the temperature both open WeatherActivity without finishing the current
		// screen, unlike the list rows.
		img_weather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeatherActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		tv_temperature.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WeatherActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item positions include header views, so subtracting them gives the index into
				// the menu titles. With one header, tapping position 3 gives row 2, which opens
				// LiveMainActivity.
				int headerCount = mListView.getHeaderViewsCount();
				if (position - headerCount == 0) {
					// When the tapped row is the one recorded as current, no activity is started
					// and the scroll view handles the tap instead.
					if (Contants.ItemPosition == 0) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								HomePageActivity.class);
						// Only the home row passes the "menuClick" extra, with the value "other".
						intent.putExtra("menuClick", "other");
						// Each branch starts the new screen and then finishes the host; the cast
						// throws ClassCastException if the context is not an Activity.
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (1 == position - headerCount) {
					if (Contants.ItemPosition == 1) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								NewsMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (2 == position - headerCount) {
					if (Contants.ItemPosition == 2) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								LiveMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (3 == position - headerCount) {
					if (Contants.ItemPosition == 3) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								RoadConditionLive.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (4 == position - headerCount) {
					if (Contants.ItemPosition == 4) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								RoadConditionMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (5 == position - headerCount) {
					if (Contants.ItemPosition == 5) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								ConvenientMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (6 == position - headerCount) {
					if (Contants.ItemPosition == 6) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								InteractiGossipMain.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (7 == position - headerCount) {
					if (Contants.ItemPosition == 7) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								InfiniteParadiseActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				}else if (8 == position - headerCount) {
					if (Contants.ItemPosition == 8) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								SecurityHomePage.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}	
				} else if (9 == position - headerCount) {
					if (Contants.ItemPosition == 9) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								FindCheapMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				} else if (10 == position - headerCount) {
					// Rows past 10, or negative indexes from tapping a header, match no branch and
					// are ignored.
					if (Contants.ItemPosition == 10) {
						menuScrollView.clickMenuBtn();
					} else {
						Intent intent = new Intent(mContext,
								ChengQingMainActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				}
			}
		});
	}
}
