/*
 * Shows the signed-in user's own letters in a pull-to-refresh list, fetched page by page from the
 * mailbox service, and opens a tapped letter in WebViewActivity. Each load goes through readJson.
 * It posts the page offset and the stored nickname on a worker thread, parses the reply into list,
 * and sends a what-code to handler. handler runs on the UI thread: it rebuilds the adapter, shows
 * or hides the empty hint, and decides whether to add the load-more footer. list, content and
 * countNum are shared between the worker thread and the UI thread.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.MyListView.OnRefreshListener;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoadConditionZDZMine extends Activity {

	/**
	 * Rows shown by the adapter. readJson replaces it with each parsed reply, and the item click
	 * handler indexes into it after subtracting the header rows.
	 */
	private ArrayList<InfoZDZ> list = new ArrayList<InfoZDZ>();
	private ArrayList<InfoZDZ> list_load = new ArrayList<InfoZDZ>();
	private ZDZListViewAdapter adapter;
	private MyListView listView;
	private Button btn_return;
	private ProgressBar pb;
	private TextView txt_hint;

	private View footerView;
	private LinearLayout layout_more;
	private LinearLayout layout_bar;

	// 服务器接口地址
	private String content_url = "http://service.example:8001/interface_2.0/mailbox_2.1.php";

	/**
	 * Page size: a reply of exactly count rows is taken to mean more may follow, so the footer is
	 * added.
	 */
	private int count = 20;
	/**
	 * Number of pages fetched so far. The offset sent is count * countNum, so the third request
	 * sends 20 * 2 = 40.
	 */
	private int countNum = 0;

	private String content = "";

	/**
	 * What-codes passed to handler. INIT and REFRESH are readJson's type argument, sent back on
	 * success; NETERROR is sent on a -1 reply or an exception.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;
	private static final int LOADMORE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_zdz_my);

		findViewById();

		initData();

		viewsOnclick();
	}

	private void findViewById() {
		btn_return = (Button) findViewById(R.id.zdz_my_return);
		listView = (MyListView) findViewById(R.id.zdz_listview);
		pb = (ProgressBar) findViewById(R.id.zdz_pb);
		// The footer is inflated once and added to or removed from the list as paging needs;
		// layout_more and layout_bar are switched inside it.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_bar);
		txt_hint = (TextView) findViewById(R.id.zdz_txt_hint);

	}

	private void initData() {
		readJson(INIT);
	}

	private void viewsOnclick() {

		btn_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				int headSize = listView.getHeaderViewsCount();
				// The footer row (load more) maps past the end of list and opens nothing.
				if (position - headSize >= list.size()) {
					return;
				}

				Intent intent = new Intent(RoadConditionZDZMine.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("news_id", list.get(position - headSize)
						.getId());
				bundle.putString("typeID", "0");
				bundle.putString("title", list.get(position - headSize)
						.getTitle());
				bundle.putString("url", list.get(position - headSize).getHtml());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// A refresh starts again at offset 0 and drops the footer, so the REFRESH branch
				// adds it back only if the first page is full.
				countNum = 0;
				listView.removeFooterView(footerView);
				readJson(REFRESH);
			}
		});

	}

	// 下载我的信件列表
	private void readJson(final int type) {
		// Progress is shown on the UI thread; the blocking post runs on a worker thread, and
		// results come back only through handler messages.
		listView.onRefreshING();
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("sum", count * countNum + "");
					map.put("nickname", getUserName());

					content = Contants.postInfo(map, content_url);

					if (!content.equals("-1")) {
						// list is assigned before the message is sent, so handler reads the new
						// rows.
						list = ParseRoadCondition.parseMsgInfos(content);

						handler.sendEmptyMessage(type);
					} else {// 无网络时发送NETERROR
						handler.sendEmptyMessage(NETERROR);

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR); // 如果服务器出错
				}
			}
		});

		thread.start();
	}

	/**
	 * Created on the UI thread while the activity is built, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {// 初始加载

				listView.onRefreshComplete();
				pb.setVisibility(View.GONE);

				// A new adapter is set on each INIT or REFRESH because readJson has reassigned
				// list.
				adapter = new ZDZListViewAdapter(RoadConditionZDZMine.this,
						list);
				listView.setAdapter(adapter);

				if (list.size() == 0) {
					txt_hint.setVisibility(View.VISIBLE);
				} else {
					txt_hint.setVisibility(View.GONE);
				}

				// 返回条数满一页时，开启加载更多
				if (list.size() == count) {
					// With count 20, a first page of 20 rows adds the footer and sets countNum to
					// 1; 19 rows leave it off.
					listView.addFooterView(footerView);
					countNum++;
				}

			} else if (msg.what == REFRESH) {// 下拉刷新

				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				adapter = new ZDZListViewAdapter(RoadConditionZDZMine.this,
						list);
				listView.setAdapter(adapter);
				if (list.size() == count) {
					listView.addFooterView(footerView);
					countNum++;
				}
			} else if (msg.what == NETERROR) {

				listView.onRefreshComplete();
				pb.setVisibility(View.GONE);
				// On error the footer goes back to its "more" state instead of its progress bar.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);

				Toast.makeText(RoadConditionZDZMine.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);

				// Appends list_load to the rows and keeps the footer only while pages come back
				// full.
				if (list_load != null) {
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}

				if (list_load != null && list_load.size() == count) {
					countNum++;
				} else {
					listView.removeFooterView(footerView);
				}
			}
		}
	};

	// 读取本地User
	private String getUserName() {
		// Reads the nickname saved under "user" in the userInfo preferences. Returns null when
		// none is saved, and that value is still sent as the nickname field.
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);

		String user = sp.getString("user", null);

		return user;
	}

}
