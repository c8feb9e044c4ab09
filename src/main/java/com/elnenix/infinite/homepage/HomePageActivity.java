/*
 * Drives the home screen: a pull-to-refresh expandable list with a rolling ad header, placed
 * inside a horizontally scrolling side-menu container. Loading happens in two stages. onCreate
 * asks getHomePageContent to read the cached response from the "homepage" preferences. The
 * main-thread handler renders that cache, if there is one, and then starts a network load with
 * INIT. Worker threads only read the cache or fetch and parse, then post a message code, while
 * view updates, cache writes and the repeating alarm all happen in handleMessage. The worker and
 * handler exchange data through resultMap and resultContent, which are written before each message
 * is sent.
 */
package com.elnenix.infinite.homepage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.AlarmReceiver;
import com.elnenix.infinite.LogoDownLoadService;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.entity.UpdateManager;
import com.elnenix.infinite.findcheap.FindCheapDetailActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.rightpage.RightMenuActivity;
import com.elnenix.infinite.ui.ADRollViewPager;
import com.elnenix.infinite.ui.MyExpandListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePageActivity extends Activity {
	private View contentView, layoutView, headerView, footerView;
	private MyExpandListView listView;
	private BitmapUtils bitmapUtils;
	private HomePageAdapter adapter;
	private ADRollViewPager adRollPager;
	private MenuLeftView menuLeftView;
	private ImageButton menuBtnRight;
	private MenuHorizontalScrollView rightScrollView;
	/**
	 * Endpoint fetched on every INIT and REFRESH load; its raw response text is what gets written
	 * to the cache.
	 */
	private String contentsURL = "http://portal.example:8001/infiniteYZ/wxyz.php?s=/Index/App/";
	private SharedPreferences preferences;
	/**
	 * Parsed result shared between the worker thread, which writes it, and the handler, which
	 * reads its "slider" and "list" entries.
	 */
	private HashMap<String, Object> resultMap = new HashMap<String, Object>();
	private ArrayList<HomepageListInfo> sliderList = new ArrayList<HomepageListInfo>();
	private ArrayList<HomePageInfo> list = new ArrayList<HomePageInfo>();
	/**
	 * Raw text of the last network response; it stays empty when only the cache was read, so the
	 * handler's non-empty check keeps a cache-only load from overwriting the stored content.
	 */
	private String resultContent = "";
	private LinearLayout layout_more;
	/**
	 * Launch source read from the intent; only the value "logo" triggers the update check and the
	 * delayed menu toggle after the first network load.
	 */
	private String menuClick = "other";
	private MyBroadcasReceiver myBroadcasReceiver;
	/**
	 * Handler message codes: INIT is the first network load, REFRESH a pull-to-refresh, NETERROR a
	 * failed or unparseable fetch, and Cache/NoCache report whether the cache read found content.
	 */
	private static int INIT = 1010, NETERROR = 1020, REFRESH = 1050;
	private static final int Cache = 1030, NoCache = 1040;
	private UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared static item position before any views are built.
		Contants.ItemPosition = 0;
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page, null);
		// The content view must be set before initViews, because initViews looks up the menu list
		// and scroll view with the activity's findViewById.
		setContentView(contentView);
		initViews();
		viewsOnclick();
		getHomePageContent(Cache);
	}

	private void initViews() {
		// The launching intent must carry an extras Bundle, since getExtras() is dereferenced
		// directly.
		menuClick = getIntent().getExtras().getString("menuClick");
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;

		layoutView = LayoutInflater.from(this).inflate(R.layout.homepage_main_layout, null);
		listView = (MyExpandListView) layoutView.findViewById(R.id.home_page_activity_listview);
		menuBtnRight = (ImageButton) layoutView.findViewById(R.id.menuBtnRight);

		headerView = LayoutInflater.from(this).inflate(R.layout.ad_header_layout, null);
		adRollPager = (ADRollViewPager) headerView.findViewById(R.id.ad_header_pager);
		// The ad pager is full window width and half as tall, e.g. a 1080 px wide window gives
		// 1080 x 540.
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(Contants.getWindowWidth(this), Contants.getWindowWidth(this) * 1 / 2);
		adRollPager.setLayoutParams(hlp);
		adRollPager.init(R.drawable.convenient_point_white, R.drawable.convenient_point_black, 8, 20);
		adRollPager.setAutoNext(true, 5000);

		listView.addHeaderView(headerView);
		adapter = new HomePageAdapter(this, bitmapUtils);
		// The adapter starts with the empty list; each successful load replaces it through
		// setList.
		adapter.setList(list);
		listView.setAdapter(adapter);

		// listview底部更多图标
		footerView = LayoutInflater.from(this).inflate(R.layout.homepage_footview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		listView.addFooterView(footerView);

		// These two views come from the activity's leftview_page layout, not from layoutView.
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView();

		LinearLayout menuLayout = (LinearLayout) layoutView.findViewById(R.id.menuLayout);
		// The menu layout is a third of the window width and as tall as the ico_ad drawable, e.g.
		// 360 px wide on a 1080 px window.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Contants.getWindowWidth(HomePageActivity.this) / 3, BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad).getHeight());
		menuLayout.setLayoutParams(lp);
		ImageButton menuButton = (ImageButton) layoutView.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		View view = new View(HomePageActivity.this);
		view.setBackgroundColor(Color.TRANSPARENT);
		// A transparent spacer view comes first and the home page layout second, and both are
		// handed to the scroll view together with a size callback built from menuLayout.
		View[] children = new View[] { view, layoutView };
		rightScrollView.initViews(children, new SizeCallBackForMenu(menuLayout), leftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}

	private void viewsOnclick() {
		// 广告设置
		adRollPager.setOnGetView(new ADRollViewPager.OnGetView() {
			@Override
			public View getView(ViewGroup container, final int position) {
				// Builds one image per ad slot; the slider item's img path is appended to the
				// server host, so sliderList must already hold at least position + 1 items.
				ImageView iv = new ImageView(HomePageActivity.this);
				iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapUtils.display(iv, "http://portal.example:8001" + sliderList.get(position).getImg());
				container.addView(iv);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 判断类型：3.主题新闻
						if (sliderList.get(position).getTypeID().equals("3")) {
							Intent intent = new Intent(HomePageActivity.this, NewsSubjectDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", sliderList.get(position).getThemeID()); // 将ID传过去
							intent.putExtras(bundle);
							HomePageActivity.this.startActivity(intent);
						} else if (sliderList.get(position).getIsGoods().equals("1")) {// 跳转到商品页面
							Intent intent = new Intent(HomePageActivity.this, FindCheapDetailActivity.class);
							intent.putExtra("id", sliderList.get(position).getId());
							intent.putExtra("imgurl", sliderList.get(position).getThumbnail());
							HomePageActivity.this.startActivity(intent);
						} else {
							Intent intent = new Intent(HomePageActivity.this, WebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("typeID", sliderList.get(position).getTypeID());
							bundle.putString("url", sliderList.get(position).getHtml()); // 传html给webview
							bundle.putString("news_id", sliderList.get(position).getId());
							bundle.putString("title", sliderList.get(position).getTitle());
							bundle.putString("responseCount", sliderList.get(position).getResponseCount());
							intent.putExtras(bundle);
							HomePageActivity.this.startActivity(intent);
						}
					}
				});
				return iv;
			}
		});

		listView.setonRefreshListener(new MyExpandListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always goes to the network, skipping the cache.
				getHomePageContent(REFRESH);
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups opened by ExpandAdapter cannot
				// be collapsed by tapping.
				return true;
			}
		});

		menuBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this, RightMenuActivity.class);
				HomePageActivity.this.startActivity(intent);
			}
		});

		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer only toggles the menu when isMenuOut() is false, so repeated taps
				// cannot toggle it back.
				if (!rightScrollView.isMenuOut()) {
					rightScrollView.clickMenuBtn();
				}
			}
		});
	}

	/**
	 * Starts the list's refreshing state, then does the I/O on a new thread; every message the
	 * thread sends leads to an onRefreshComplete call in the handler.
	 */
	private void getHomePageContent(final int type) {
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// A cache read never touches the network; it reports Cache or NoCache, and the
					// handler then starts the INIT load.
					if (type == Cache) {
						preferences = getSharedPreferences("homepage", MODE_PRIVATE);
						String cacheContent = preferences.getString("content", "");
						if (!TextUtils.isEmpty(cacheContent)) {
							resultMap = ParseHomePage.PareseHomePage(cacheContent);
							handler.sendEmptyMessage(Cache);
						} else {
							handler.sendEmptyMessage(NoCache);
						}
					} else {
						resultContent = NetWorkTool.getContent(contentsURL);
						// NetWorkTool signals failure with the literal "error", which is reported
						// as NETERROR instead of being parsed.
						if (TextUtils.equals(resultContent, "error")) {
							handler.sendEmptyMessage(NETERROR);
						} else {
							resultMap = ParseHomePage.PareseHomePage(resultContent); // 解析首页数据
							// Posts the caller's type back, so INIT and REFRESH get their own
							// handling.
							handler.sendEmptyMessage(type);
						}
					}
				} catch (Exception e) {
					// Any exception, including one thrown while parsing a cached or fetched
					// response, is reported as a network error.
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				// An empty parse result leaves the current list and cache untouched.
				if (resultMap.size() > 0) {
					if (!TextUtils.isEmpty(resultContent)) {
						preferences = getSharedPreferences("homepage", MODE_PRIVATE);
						SharedPreferences.Editor ed = preferences.edit();
						ed.putString("content", resultContent).commit();
					}
					sliderList = (ArrayList<HomepageListInfo>) resultMap.get("slider");
					list = (ArrayList<HomePageInfo>) resultMap.get("list");
					if (sliderList.size() > 0)
						adRollPager.InItRollViewPager(sliderList.size());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					ExpandAdapter(adapter.getGroupCount()); // 二级展开
					// Only the first network load schedules AlarmReceiver, repeating every 10 * 60
					// * 1000 = 600000 ms (ten minutes) on elapsed real time, starting at once.
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					Intent intent = new Intent(HomePageActivity.this, AlarmReceiver.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(HomePageActivity.this, 0, intent, 0);
					alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 0, 10 * 60 * 1000, pendingIntent);
					// Runs the logo-launch extras only after the first network content is shown.
					leftOpenDealy();
				}
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				// Same as INIT but without the alarm or the logo handling.
				if (resultMap.size() > 0) {
					if (!TextUtils.isEmpty(resultContent)) {
						preferences = getSharedPreferences("homepage", MODE_PRIVATE);
						SharedPreferences.Editor ed = preferences.edit();
						ed.putString("content", resultContent).commit();
					}
					sliderList = (ArrayList<HomepageListInfo>) resultMap.get("slider");
					list = (ArrayList<HomePageInfo>) resultMap.get("list");
					if (sliderList.size() > 0)
						adRollPager.InItRollViewPager(sliderList.size());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					ExpandAdapter(adapter.getGroupCount()); // 二级展开
				}
			} else if (msg.what == NETERROR) {
				listView.onRefreshComplete();
				Toast.makeText(HomePageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else if (msg.what == Cache) {
				listView.onRefreshComplete();
				// Cached data is shown at once, then the network load is chained so fresh content
				// follows.
				sliderList = (ArrayList<HomepageListInfo>) resultMap.get("slider");
				list = (ArrayList<HomePageInfo>) resultMap.get("list");
				if (sliderList.size() > 0)
					adRollPager.InItRollViewPager(sliderList.size());
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				ExpandAdapter(adapter.getGroupCount()); // 二级展开
				getHomePageContent(INIT);
			} else if (msg.what == NoCache) {
				listView.onRefreshComplete();
				getHomePageContent(INIT);
			}
		}
	};

	/**
	 * Receives the delayed message 2 from leftOpenDealy; it rechecks isMenuOut() at delivery time
	 * so it only opens a closed menu.
	 */
	private Handler autoHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 2:
				if (menuClick.equals("logo") && !rightScrollView.isMenuOut()) {
					rightScrollView.clickMenuBtn();
				}
				break;
			default:
				break;
			}
		};
	};

	private void ExpandAdapter(int groupCount) {
		// Expands every group from 0 to groupCount - 1; since group clicks are consumed, they stay
		// open.
		for (int i = 0; i < groupCount; i++)
			listView.expandGroup(i);
	}

	/**
	 * 从LOGO启动时检测版本更新，并延迟展开菜单
	 */
	private void leftOpenDealy() {
		// Runs the automatic update check and posts message 2 to autoHandler after 500 ms.
		if (menuClick.equals("logo")) {
			updateManager = new UpdateManager(HomePageActivity.this);
			updateManager.isUpdate("auto");
			autoHandler.sendEmptyMessageDelayed(2, 500);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: when the static menuOut flag is set it asks for exit
		// confirmation, otherwise it toggles the menu instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MenuHorizontalScrollView.menuOut) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HomePageActivity.this.finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Stops the logo download service when it receives its signal.
	 */
	public class MyBroadcasReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "broadcast" extra equal to 1024 acts, and the receiver then unregisters
			// itself so it handles that signal once.
			if (intent.getExtras().getInt("broadcast") == 1024) {
				HomePageActivity.this.unregisterReceiver(myBroadcasReceiver);
				Intent i = new Intent(HomePageActivity.this, LogoDownLoadService.class);
				HomePageActivity.this.stopService(i);
			}
		}
	}
}
