/*
 * Shows a news list with a picture carousel on top, fetching the data on worker threads and
 * passing results to the UI thread through the handler by message code. getContents fetches from
 * the network or reads the cached response and parses it into the "top" and "list" lists of
 * resultMap. The handler then installs those lists in the carousel and list adapters, and saves
 * each fresh response to preferences so the Cache path can show it before a new fetch. A footer
 * row loads further pages and appends them. Opened items are stored in a local database, and each
 * fetched page is checked against it so stored items show as read.
 */
package com.elnenix.infinite.chengqing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.news.NewsGalleryAdapter;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.ParseNewsInfo2_0;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChengQingTopicActivity extends Activity {
	private RelativeLayout header_imgLayout;
	private GalleryFlow galleryFlow;
	private LinearLayout pointLinear, layout_more, layout_bar;
	/**
	 * Id of the highlighted dot in pointLinear; the dots' ids are their carousel positions, 0 to
	 * n-1, set in initpointLinear.
	 */
	private int pointImgIndex = 0;
	private View header, footerView;
	
	/**
	 * Rows shown by the list adapter; replaced whole on each INIT, REFRESH or Cache message and
	 * grown in place by LOADMORE pages.
	 */
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Latest extra page, written on the load-more thread and appended on the UI thread when
	 * LOADMORE arrives.
	 */
	private ArrayList<NewsInfo> list_load = new ArrayList<NewsInfo>();
	private ArrayList<NewsInfo> list_gallery = new ArrayList<NewsInfo>();// 加载首页图片
	private ChengQingAdapter adapter;
	private NewsGalleryAdapter gallery_adapter;
	
	private MyListView listView;
	
	/**
	 * Sent as the typeID request parameter on every fetch of this screen.
	 */
	private String typeID = "39";
	/**
	 * A page of exactly this size is taken as a sign that more may follow, so the footer is shown;
	 * a shorter page removes it.
	 */
	private int count = 20; // 每页条目数为20
	/** 网络接口url **/
	private String validateURL = "http://news-api.example:8001/portal/api.php?s=/Index/App/news/";

	/**
	 * Raw text of the last first-page response, kept so the handler can store it as the cache
	 * under "topic".
	 */
	private String resultContent = "";
	private BitmapUtils bitmapUtils;
	private static final int INIT = 100; // 初始化
	private static final int REFRESH = 200; // 刷新
	private static final int NETERROR = 300; // 网络错误
	private static final int LOADMORE = 400; // 加载更多
	private static final int Cache = 500; // 加载缓存
	private static final int NoCache = 600; // 无缓存
	/**
	 * Runs on the UI thread and applies what the worker threads put in resultMap, resultContent or
	 * list_load; the message code chooses the step.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				list_gallery = resultMap.get("top");
				list = resultMap.get("list");
				
				// Saves the raw response so a later Cache load can parse it without the network.
				if (resultContent != "") {
					preferences = getSharedPreferences(
							"chengqing",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("topic",
							resultContent).commit();
				}
				if (null != list_gallery && list_gallery.size() > 0) { // 加载首页图片
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(
							ChengQingTopicActivity.this, list_gallery,
							bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// For example, 20 items returned with count 20 adds the footer; 13 items leaves it
				// off.
				if (list.size() == count) {
					listView.addFooterView(footerView);
				}
				// With no carousel items the header is taken out of the list, so item positions
				// are no longer shifted by it.
				if (list_gallery.size() == 0) {
					listView.removeHeaderView(header);
				}
				if (list_gallery.size() == 0 && list.size() == 0) {
					Toast.makeText(ChengQingTopicActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == REFRESH) {
				// The dots are rebuilt below with none highlighted, so the remembered index
				// restarts at the first dot.
				pointImgIndex = 0;
				listView.onRefreshComplete();
				list_gallery = resultMap.get("top");
				list = resultMap.get("list");
				
				if (resultContent != "") {
					preferences = getSharedPreferences(
							"chengqing",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("topic",
							resultContent).commit();
				}
				if (null != list_gallery && list_gallery.size() > 0) { // 加载首页图片
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(
							ChengQingTopicActivity.this, list_gallery,
							bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if (list.size() == count) {
					listView.addFooterView(footerView);
				}
				if (list_gallery.size() == 0) {
					listView.removeHeaderView(header);
				}
				if (list_gallery.size() == 0 && list.size() == 0) {
					Toast.makeText(ChengQingTopicActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == NETERROR) { // 网络错误
				// Ends the refresh state and restores the footer's more button in place of its
				// progress bar, so a failed load-more can be tried again.
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				Toast.makeText(ChengQingTopicActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				// Appends in place to the same list the adapter holds, so only a notify is needed.
				if (list_load != null) {
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				
				// A missing or short page ends paging, e.g. 7 new items with count 20 removes the
				// footer.
				if (list_load == null || list_load.size() != count) {
					listView.removeFooterView(footerView);
				}
				
			} else if (msg.what == Cache) {
				listView.onRefreshComplete();
			
				// Shows the cached first page, then starts a network INIT so fresh data replaces
				// it.
				list_gallery = resultMap.get("top");
				list = resultMap.get("list");
				
				if (null != list_gallery && list_gallery.size() > 0) { // 加载首页图片
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(
							ChengQingTopicActivity.this, list_gallery,
							bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				getContents(INIT);
			} else if (msg.what == NoCache) {
				// No cache was stored, so the network fetch starts straight away.
				listView.onRefreshComplete();
				getContents(INIT);
			}
		};
	};
	/**
	 * Reopened on each use; the cached response lives in the "chengqing" file.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Parsed response keyed by "top" for carousel items and "list" for rows; written on worker
	 * threads, read in the handler.
	 */
	private HashMap<String, ArrayList<NewsInfo>> resultMap;

	/**
	 * The first load goes to the network with INIT; the Cache path runs only when getContents is
	 * called with Cache.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_local_news);
		initViews();
		viewsOnClick();
		getContents(INIT);
	}
	
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyListView) this.findViewById(R.id.news_local_news_listview);
		header = LayoutInflater.from(this).inflate(R.layout.main_header, null);
		header_imgLayout = (RelativeLayout) header
				.findViewById(R.id.news_header_layout);
		// The carousel takes the full window width and half of it as height, e.g. 720 wide gives
		// 360 high.
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(
				Contants.getWindowWidth(this), Contants.getWindowWidth(this)
						* 1 / 2);
		header_imgLayout.setLayoutParams(hlp);
		galleryFlow = (GalleryFlow) header.findViewById(R.id.news_header_gallery);
		pointLinear = (LinearLayout) header.findViewById(R.id.news_header_point_linear);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview,
				null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
		// The adapter keeps the list passed here; each handler step that builds a new list passes
		// it again through setList.
		adapter = new ChengQingAdapter(this, bitmapUtils);
		adapter.setList(list);
		listView.setAdapter(adapter);
		
	}
	/**
	 * Every message this method can send leads the handler to call onRefreshComplete, ending the
	 * state started here.
	 */
	@SuppressLint("HandlerLeak")
	private void getContents(final int type) {
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The Cache branch only reads stored text and never touches the network.
					if (type == Cache) {
						preferences = getSharedPreferences(
								"chengqing", 
								Context.MODE_PRIVATE);
						String cacheContent = preferences.getString(
								"topic", "");

						if (cacheContent != "") {

							resultMap = ParseNewsInfo2_0
									.parseNewsInfo(cacheContent);
							handler.sendEmptyMessage(Cache);
						} else {
							handler.sendEmptyMessage(NoCache);
						}

					} else {

						// A sum of 0 asks for the first page; load-more sends the adapter's
						// current count instead.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("typeID", typeID);
						map.put("sum", "0");
						resultContent = NetWorkTool.getContent2(map,
								validateURL);
						// An empty body or the text "error" counts as a network failure.
						if (!"".equals(resultContent) && !"error".equals(resultContent)) {
							resultMap = ParseNewsInfo2_0
									.parseNewsInfo(resultContent);
							// The lists are taken from resultMap on the UI thread once the message
							// arrives, so a tap until then reads the list the adapter shows.
							// Marks items already stored in the local database as read before they
							// are displayed.
							compareDB(resultMap.get("list"));
							// Replies with the requested code, so the same fetch serves both INIT
							// and REFRESH.
							handler.sendEmptyMessage(type);
						} else {
							handler.sendEmptyMessage(NETERROR);
						}
					}

				} catch (Exception e) {
					// Any network or parse exception ends in NETERROR, so the refresh state is
					// still cleared.
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}
	
	private void viewsOnClick() {
		galleryFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Dots are found by id, which equals carousel position, so the old one is
						// reset before the new one is marked.
						ImageView preSelImg = (ImageView) pointLinear
								.findViewById(pointImgIndex);
						preSelImg.setImageDrawable(getResources().getDrawable(
								R.drawable.main_circle));
						ImageView curSelImg = (ImageView) pointLinear
								.findViewById(position);
						curSelImg.setImageDrawable(getResources().getDrawable(
								R.drawable.main_circle_press));
						pointImgIndex = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Carousel positions index list_gallery directly, since the gallery has no header
				// rows.
				if (null != list_gallery && list_gallery.size() > 0) {
					Intent intent = new Intent(ChengQingTopicActivity.this,
							WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeID", "1");
					bundle.putString("url", list_gallery.get(position).getLink());
					bundle.putString("news_id", list_gallery.get(position).getId());
					bundle.putString("title", list_gallery.get(position).getTitle());
					bundle.putString("responseCount", list_gallery.get(position)
							.getResponseCount());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The footer is removed before reloading; the handler adds it back if the new
				// first page is full.
				listView.removeFooterView(footerView);
				getContents(REFRESH);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row, below the last item, opens nothing.
				if (null != list && position - listView.getHeaderViewsCount() < list.size()) {
					Intent intent = new Intent(ChengQingTopicActivity.this,
							WebViewActivity.class);
					Bundle bundle = new Bundle();
					// Positions count header rows, e.g. with the carousel header present, position
					// 1 is list index 0.
					int topSize = listView.getHeaderViewsCount();
					bundle.putString("typeID", "1");
					bundle.putString("url", list.get(position - topSize).getLink());
					bundle.putString("news_id",
							list.get(position - topSize).getId());
					bundle.putString("title",
							list.get(position - topSize).getTitle());
					bundle.putString("responseCount", list.get(position - topSize)
							.getResponseCount());
					// Only an unread item is flipped to read, redrawn and saved, so reopening a
					// read item writes nothing.
					if (list.get(position - topSize).getRead() == "0") {
						list.get(position - topSize).setRead("1");
						adapter.notifyDataSetChanged();
						insert2DB(list.get(position - topSize));
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the more button for the progress bar until LOADMORE or NETERROR swaps them
				// back.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("typeID", typeID);
							// The offset is the adapter's current count sent as text, e.g. 20
							// becomes "20".
							map.put("sum", adapter.getCount() + "");
							/** http请求 **/
							String strResult = NetWorkTool.getContent2(map,
									validateURL);
							/** 解析返回的数据 **/
							list_load = ParseNewsInfo2_0.parseNewsInfo(
									strResult).get("list");
							// Checked against the database on this worker thread before the page
							// reaches the UI.
							compareDB(list_load);
							handler.sendEmptyMessage(LOADMORE);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETERROR);
						}
					}
				});
				thread.start();
			}
		});
	}

	private void initpointLinear() {
		// Old dots are cleared so a refresh with fewer carousel items leaves no extra dots.
		pointLinear.removeAllViews();
		pointLinear.setVerticalGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < list_gallery.size(); i++) {
			ImageView imageView = new ImageView(ChengQingTopicActivity.this);
			// The id is the dot's carousel position, which the selection listener relies on.
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setPadding(8, 10, 8, 10);
			imageView.setImageResource(R.drawable.main_circle);
			pointLinear.addView(imageView);
		}
	}
	
	private void insert2DB(NewsInfo newsInfo) {
		// Opens the same database that compareDB reads, so saved items are found on later loads.
		DbUtils dbUtils = DbUtils.create(this, "chengqing_topic");
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
		try {
			// saveOrUpdate writes the item, updating the stored row when it is already there.
			dbUtils.saveOrUpdate(newsInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void compareDB(ArrayList<NewsInfo> list) {
		DbUtils dbUtils = DbUtils.create(this, "chengqing_topic");
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
		// If the read throws, this stays an empty list and no item is marked.
		List<NewsInfo> dbList = new ArrayList<NewsInfo>();
		try {
			dbUtils.createTableIfNotExist(NewsInfo.class);
			dbList = dbUtils.findAll(Selector.from(NewsInfo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Every stored id is compared with every fetched item; a match sets read to "1", and items
		// without a match keep the value the parser gave.
		for (int i = 0; i < dbList.size(); i++) {
			String id = dbList.get(i).getId();
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getId().equals(id)) {
					list.get(j).setRead("1");
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and super is skipped, so this activity starts no back
		// handling of its own; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
