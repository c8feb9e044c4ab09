/*
 * Shows a list of traffic-control items from a server, showing a cached copy first and then
 * supporting pull-to-refresh and load-more paging. onCreate calls readJson(Cache), whose worker
 * thread parses the JSON saved in the "news" preferences; the handler shows that list and then
 * calls readJson(INIT), which posts to the server with offset "0". Worker threads fill list,
 * m_list and content and then send a message code, and handler applies them on the main thread,
 * saving a fetched first page back to preferences. Opened items are stored by id in a local table,
 * and record_news uses that table to mark fetched items read.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.DatabaseHelper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 交通管制
 * 
 */
public class RoadConditionTraffic extends Activity {
	private BitmapUtils bitmapUtils;// 图片工具
	private MyListView listView;
	private RoadConditionTrafficListViewAdapter adapter;
	/**
	 * Rows now shown; each first-page fetch replaces it, and load-more appends to it.
	 */
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Last page fetched by load-more, handed to the handler through the MORE message.
	 */
	private ArrayList<NewsInfo> m_list = new ArrayList<NewsInfo>();

	private View footerView;// 脚布局
	private LinearLayout layout_more, layout_bar;// 加载下一页按钮布局,加载下一页进度条布局
	private SharedPreferences preferences;
	private ImageButton btn_publish;// 发布按钮

	/**
	 * Raw JSON of the last first-page fetch; the handler writes it to preferences after INIT or
	 * REFRESH, and the next onCreate shows it as the cache.
	 */
	private String content = "";
	private String validateURL = "http://server.example:8001/infiniteYZ/interface_2.0/news_2.0.php";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.road_condition_traffic);
		initViews();
		viewsOnclick();
		readJson(Cache);
	}

	/**
	 * Needs a parent activity, because the publish button is looked up through getParent(). The
	 * footer is inflated here, but only the handler attaches it, once a page holds 20 or more
	 * items.
	 */
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		this.bitmapUtils = xUtilsApplication.bitmapUtils;

		listView = (MyListView) findViewById(R.id.road_condition_traffic_listview);

		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);

		// 发布按钮
		btn_publish = (ImageButton) this.getParent().findViewById(R.id.roadconditon_write);
	}

	private void viewsOnclick() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				readJson(REFRESH);
			}
		});
		// 列表元素的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row (load more) is no item of list and opens nothing.
				if (position - 1 >= list.size()) {
					return;
				}
				// List rows are offset by one, so position 3 opens list item 2. The typeID "7" is
				// the same value that getTrafficInfo posts.
				Intent intent = new Intent(RoadConditionTraffic.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeID", "7");
				bundle.putString("url", list.get(position - 1).getLink());
				bundle.putString("news_id", list.get(position - 1).getId());
				bundle.putString("title", list.get(position - 1).getTitle());
				bundle.putString("responseCount", list.get(position - 1).getResponseCount());

				if (list.get(position - 1).getRead() == "0") {
					list.get(position - 1).setRead("1");
					adapter.notifyDataSetChanged();

					// Stores the id so that record_news marks this item read on later fetches.
					insert_item_into_read(position - 1);
				}

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 加载更多的事件
		layout_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the load-more button for the progress bar; the handler swaps them back on
				// MORE or NETERROR.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							// 取得服务器信息
							String content = getTrafficInfo(adapter.getCount() + "", validateURL);
							// The adapter's row count was sent as the sum offset, so the server
							// replies with items after those already shown; an empty reply is how
							// getTrafficInfo reports a failure.
							if (content.equals("")) {
								handler.sendEmptyMessage(NETERROR);
							} else {
								m_list = ParseRoadCondition.PareseTrafficInfo(content);
								// 通知更新
								handler.sendEmptyMessage(MORE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETERROR);
						}
						// Marks items of m_list read from the local table; this runs on the worker
						// thread after the message has been sent.
						record_news(m_list);
					}
				});
				thread.start();
			}
		});
	}

	/**
	 * Loads the first page. Type Cache reads the saved JSON; any other type fetches offset "0"
	 * and, on success, sends type back, so the handler can tell INIT from REFRESH.
	 */
	private void readJson(final int type) {
		// Shows the refreshing state; every handler branch reached from here calls
		// onRefreshComplete.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (type == Cache) {
						preferences = getSharedPreferences("news", Activity.MODE_PRIVATE);
						if (preferences.getString("road_condition_traffic", "") != "") {
							list = ParseRoadCondition.PareseTrafficInfo(preferences.getString("road_condition_traffic", ""));
							// 通知更新
							handler.sendEmptyMessage(Cache);
						} else {
							handler.sendEmptyMessage(NoCache);
						}
					} else {
						// 取得服务器信息
						content = getTrafficInfo("0", validateURL);
						// getTrafficInfo returns its literal "" when a call fails or the status
						// is not 200, so this reports a network error and keeps the cache.
						if (content != "") {
							list = ParseRoadCondition.PareseTrafficInfo(content);
							// Sets the read flags before the handler builds the adapter from list.
							record_news(list);
							// 通知更新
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

	// 取得交通信息
	private String getTrafficInfo(String number, String validateUrl) {
		// "" is returned when the status is not 200 or an exception is thrown.
		String strResult = "";
		// Posts a UTF-8 form with typeID "7" and sum set to the offset, and returns the body of a
		// 200 reply.
		HttpPost httpRequest = new HttpPost(validateUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("typeID", "7"));
		params.add(new BasicNameValuePair("sum", number));
		try {
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

			HttpParams httpParams = defaultHttpClient.getParams(); // 设置连接超时
			// Connection timeout of 8000 ms; a timeout ends in the catch, and "" is returned.
			httpParams.setParameter("http.connection.timeout", 8000); // 连接超时

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);// 取得HttpResponse

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 取得返回的字符串
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 记录已经阅读的新闻
	 * 
	 * @param position
	 */
	public void insert_item_into_read(int position) {
		// position indexes list, so it must be in range. The helper's database is opened for each
		// call and closed after the insert.
		ContentValues values = new ContentValues();

		values.put("id", list.get(position).getId());
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 插入数据
		db.insert("road_condition_traffic_read", null, values);
		db.close();

	}

	/**
	 * For every stored id, every item in the given list with the same id gets read "1", so the
	 * cost is rows times items. An empty table leaves the list unchanged.
	 */
	public void record_news(ArrayList<NewsInfo> list) {
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = { "id", "title" };

		// 查询获得游标
		Cursor cursor = db.query("road_condition_traffic_read", columns, null, null, null, null, null);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// 游标移动成功
				String id = cursor.getString(cursor.getColumnIndex("id"));
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId().equals(id)) {
						list.get(i).setRead("1");
					}

				}
			}
		}
		cursor.close();
		db.close();
	}

	/**
	 * Message codes shared by the worker threads and the handler; readJson passes its type through
	 * as the code.
	 */
	static final int INIT = 1010;// 第一次载入数据
	static final int Cache = 1050;
	static final int NoCache = 1060;
	static final int REFRESH = 1030;// 刷新
	static final int NETERROR = 1020;// 网络错误，加载失败
	static final int MORE = 1040;// 加载更多

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == INIT) {
				listView.onRefreshComplete();

				// Only a non-empty fetch is cached, so a failed fetch never overwrites the saved
				// copy.
				if (content != "") {
					preferences = getSharedPreferences("news", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("road_condition_traffic", content).commit();
				}

				adapter = new RoadConditionTrafficListViewAdapter(RoadConditionTraffic.this, list, bitmapUtils);
				// 判断是否需要加脚布局
				if (list.size() >= 20) {
					// 20 items count as a full page, so the footer appears only when more items
					// may exist.
					listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);

			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				if (content != "") {
					preferences = getSharedPreferences("news", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("road_condition_traffic", content).commit();
				}

				// 刷新添加脚布局
				adapter = new RoadConditionTrafficListViewAdapter(RoadConditionTraffic.this, list, bitmapUtils);
				// The footer is removed first so a refresh does not add the same footer view a
				// second time, nor keep it for a short page.
				listView.removeFooterView(footerView);
				if (list.size() >= 20) {
					listView.addFooterView(footerView);
				}

				listView.setAdapter(adapter);

			} else if (msg.what == NETERROR) {

				listView.onRefreshComplete();

				// Restores the load-more button so that a failed page can be tried again.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);

				Toast.makeText(RoadConditionTraffic.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);

				// 如果联网获取为空则移除脚布局
				if (m_list.size() == 0) {
					// An empty page means there is nothing more to load, so the footer is removed.
					listView.removeFooterView(footerView);
				} else {
					// A short page, for example 12 items, is the last one: the footer is removed,
					// and those items are still appended.
					if (m_list.size() < 20) {
						listView.removeFooterView(footerView);
					}
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}

			} else if (msg.what == Cache) {
				listView.onRefreshComplete();
				adapter = new RoadConditionTrafficListViewAdapter(RoadConditionTraffic.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				// After the cached list is shown, a network fetch follows; its INIT message
				// replaces the adapter.
				readJson(INIT);
			} else if (msg.what == NoCache) {
				listView.onRefreshComplete();
				readJson(INIT);
			}
		}
	};

	// 设置回退键不起作用
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for Back, so Activity's default back handling does not run and this
		// screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onResume() {
		super.onResume();
		// Hides the parent's publish button whenever this screen comes to the front.
		if (btn_publish != null)
			btn_publish.setVisibility(View.GONE);
	}
}
