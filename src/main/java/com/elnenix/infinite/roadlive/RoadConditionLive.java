/*
 * Shows a pull-to-refresh list of road camera feeds inside a sliding side menu, backed by a worker
 * thread, a main-thread Handler and a local SQLite table of per-road counts. On create it loads
 * the JSON saved in the "news" preferences under "road_condition_content" and shows it. The
 * handler then starts a network fetch whether or not a saved copy existed. A fetched list gets a
 * database row ensured for each title, has the stored count copied onto each item and is sorted.
 * The handler then saves the raw text back to preferences and hands the new list to the adapter.
 */
package com.elnenix.infinite.roadlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.RoadHelper;
import com.elnenix.infinite.db.SortComparator;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;
import com.elnenix.infinite.roadcondition.ParseRoadCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoadConditionLive extends Activity {
	/**
	 * These codes serve both as the request type passed to getRoadInfoFromNet and as the Handler
	 * message `what`; INIT and REFRESH are sent back unchanged after a successful fetch.
	 */
	static final int INIT = 1010;
	static final int ERROR = 1020;
	static final int NETERROR = 1021;
	static final int REFRESH = 1030;
	static final int MORE = 1040;
	/**
	 * As a request type, Cache reads the saved preferences instead of the network; as a message,
	 * it means a cached list is ready to show.
	 */
	private final static int Cache = 1050;
	private final static int NoCache = 1060;
	/**
	 * The worker thread replaces this reference on every parse, so the handler must pass the new
	 * object to the adapter through setList before notifying it.
	 */
	private List<RoadConditionLiveInfo> list = new ArrayList<RoadConditionLiveInfo>();
	/**
	 * Raw text of the last network download, kept so the handler can save it to preferences on the
	 * main thread.
	 */
	private String content = "";
	private MyListView listView;
	private SharedPreferences preferences;
	private RoadHelper roadHelper;
	private View contentView;
	private View layoutView;
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	private RoadConditionLiveListViewAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.ItemPosition = 3;
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page,
				null);
		setContentView(contentView);
		// initViews must run before viewsOnClick and the first load, because both use listView,
		// and getRoadInfoFromNet calls listView.onRefreshING at once.
		initViews();
		viewsOnClick();
		getRoadInfoFromNet(Cache);
	}

	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		// The adapter gets this same helper, so counts it raises when a feed is played are read
		// back by CountsAndSort on the next fetch.
		roadHelper = new RoadHelper(this, "road_heat.db", null, 1);
		layoutView = LayoutInflater.from(this).inflate(
				R.layout.road_condition_live, null);
		// 初始化列表
		listView = (MyListView) layoutView
				.findViewById(R.id.road_condition_live_listview);
		adapter = new RoadConditionLiveListViewAdapter(this, bitmapUtils,
				roadHelper);
		// The adapter needs a non-null list before setAdapter, because getCount calls list.size();
		// this first list is empty, so no rows show until a load finishes.
		adapter.setList(list);
		listView.setAdapter(adapter);

		// 初始化左侧view
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView(); // 初始化左侧最内部的布局

		LinearLayout menuLayout = (LinearLayout) layoutView
				.findViewById(R.id.menuLayout);
		// The menu area is one third of the window width and as tall as the decoded ico_ad image,
		// e.g. 360 px wide on a 1080 px window.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Contants.getWindowWidth(this) / 3, BitmapFactory
						.decodeResource(this.getResources(), R.drawable.ico_ad)
						.getHeight());
		menuLayout.setLayoutParams(lp);
		ImageButton menuButton = (ImageButton) layoutView
				.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		// A transparent placeholder goes first and the content page second in the children passed
		// to the scroll view along with the side list.
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		final View[] children = new View[] { view, layoutView };
		rightScrollView.initViews(children,
				new SizeCallBackForMenu(menuLayout), leftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}

	private void viewsOnClick() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getRoadInfoFromNet(REFRESH);
			}
		});
	}

	/**
	 * The refresh indicator starts on the caller's thread. Parsing, file and database work run on
	 * a new thread, and each outcome comes back as one handler message. Any exception becomes
	 * NETERROR.
	 */
	private void getRoadInfoFromNet(final int type) {
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (type == Cache) {
						preferences = getSharedPreferences("news",
								MODE_PRIVATE);
						String cacheContent = preferences.getString(
								"road_condition_content", "");
						// The empty-string default means nothing has been saved yet, which sends
						// NoCache so the handler goes straight to the network.
						if (cacheContent != "") {
							list = ParseRoadCondition
									.PareseRoadLiveInfo(cacheContent);
							handler.sendEmptyMessage(Cache);
						} else {
							handler.sendEmptyMessage(NoCache);
						}
					} else {
						content = Contants
								.getContent("http://roadlive.example:8001/json/crossing_img.json");
						if (content != "") {
							list = ParseRoadCondition.PareseRoadLiveInfo(content);
							// Each item first gets a row with count 0 if none exists, then has its
							// stored count copied on. The sort comes only after every item has its
							// count.
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									insert2Datebase(roadHelper, list.get(i)
											.getTitle());
									CountsAndSort(roadHelper, i);
								}
								sortList();
							}
							// Echoing the request type lets the handler tell a startup load (INIT)
							// from a pull-to-refresh (REFRESH).
							handler.sendEmptyMessage(type);
						} else {
							handler.sendEmptyMessage(NETERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	/*
	 * 对道路信息进行存储到数据库
	 */
	private void insert2Datebase(RoadHelper roadHelper, String title) {
		// A new row is added only when no row has this name, so repeated fetches neither duplicate
		// rows nor reset counts already raised by the adapter. The database is opened and closed
		// on each call.
		SQLiteDatabase db = roadHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		Cursor c = db.query("road_heat", new String[] { "id", "road_name",
				"road_count" }, "road_name=?", new String[] { title + "" },
				null, null, null);

		if (c.getCount() == 0) {
			values.put("road_name", title);
			values.put("road_count", 0);
			db.insert("road_heat", "id", values);
		}
		c.close();
		db.close();

	}

	/*
	 * 根据数据库中信息更新列表
	 */

	private void CountsAndSort(RoadHelper roadHelper, int position) {
		// This only reads the count; the list itself is sorted in sortList. A title with no row
		// gets a count of 0.
		SQLiteDatabase db = roadHelper.getWritableDatabase();


		Cursor c = db.query("road_heat", new String[] { "id", "road_name",
				"road_count" }, "road_name=?",
				new String[] { list.get(position).getTitle() + "" }, null,
				null, null);
		int road_count = 0;
		if (c.moveToFirst()) {
			road_count = c.getInt(c.getColumnIndex("road_count"));
		}
		list.get(position).setCount(road_count);
		c.close();
		db.close();
	}

	/*
	 * 对所存储的路况信息列表进行排序
	 */

	private void sortList() {
		Comparator<Object> comp = new SortComparator();
		Collections.sort(list, comp);

	}

	/**
	 * The Handler is created along with the activity on the main thread, so list and adapter
	 * updates in handleMessage run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// INIT and REFRESH are handled the same way: stop the indicator, save the downloaded
			// text for the next start, then show the new list.
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				if (content != "") {
					preferences = getSharedPreferences("news",
							MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("road_condition_content", content).commit();
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				if (content != "") {
					preferences = getSharedPreferences("news",
							MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("road_condition_content", content).commit();
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else if (msg.what == NETERROR) {
				listView.onRefreshComplete();
				Toast.makeText(RoadConditionLive.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == ERROR) {
				listView.onRefreshComplete();
				getRoadInfoFromNet(REFRESH);
			} else if (msg.what == Cache) {
				listView.onRefreshComplete();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				getRoadInfoFromNet(INIT);
			} else if (msg.what == NoCache) {
				listView.onRefreshComplete();
				getRoadInfoFromNet(INIT);
			}
		};

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			if (rightScrollView.menuOut == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				rightScrollView.clickMenuBtn();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
