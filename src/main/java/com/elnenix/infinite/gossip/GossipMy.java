/*
 * Shows the signed-in user's own posts as an always-expanded list, fetched page by page from one
 * endpoint. On each resume it checks for a stored nickname: without one it shows a button to the
 * login screen, and with one it loads the first page. The first load, pull-to-refresh and the
 * footer's "more" action each run the request on a new thread, store the parsed rows in a field
 * and post a message code. The handler then rebuilds or extends the adapter on the main thread.
 * Pages are 20 rows, and the footer stays only while the last page came back full.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.roadcondition.ParseRoadCondition;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.MyExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的页面
 * 
 */
public class GossipMy extends Activity {
	public MyExpandListView listView;
	public GossipMyAdapter adapter;
	private BitmapUtils bitmapUtils;
	private ProgressBar progressBar;
	private Button btn_2login;
	// 列表的footer
	public View footerView;
	/**
	 * Two halves of the footer: layout_more is the tappable "more" row and layout_bar is the
	 * loading indicator. A tap swaps them, and MORE or NETERROR swaps them back.
	 */
	public LinearLayout layout_more, layout_bar;

	// 列表数据的接口地址
	public String contents_url = "http://app-server.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	// 存放列表数据的list以及加载更多时的mlist
	public List<RoadConditionBroadcastInfo> listYouth = new ArrayList<RoadConditionBroadcastInfo>();
	/**
	 * Holds only the page fetched by the last load more; the MORE branch appends it to listYouth.
	 */
	public List<RoadConditionBroadcastInfo> m_listYouth = new ArrayList<RoadConditionBroadcastInfo>();

	// 通过handler进行数据处理
	static final int INIT = 1010;
	/**
	 * Message codes posted from worker threads. The values only need to differ from one another;
	 * the rows themselves travel through listYouth and m_listYouth.
	 */
	static final int REFRESH = 1030;
	static final int MORE = 1040;
	static final int NETERROR = 1021;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interact_gossip_my);
		initViews();
		viewsOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null nickname is treated as signed out. This check runs on every resume, so coming
		// back from the login screen loads the list without recreating the activity.
		String nickname = AccountKeeper.readUser(GossipMy.this);

		if (nickname != null ) { // 已登录
			btn_2login.setVisibility(View.GONE);
			getListContents(INIT);
		} else { // 未登录
			btn_2login.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) this.getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyExpandListView) findViewById(R.id.gossip_my_listview);
		progressBar = (ProgressBar) findViewById(R.id.gossip_my_probar);
		btn_2login = (Button) findViewById(R.id.gossip_my_2login);
		
		footerView = LayoutInflater.from(this).inflate(
				R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_bar);
	}

	private void viewsOnClick() {
		btn_2login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GossipMy.this, LoginActivity.class);
				startActivity(intent);

			}
		});

		// 设置下拉刷新的回调方法
		listView.setonRefreshListener(new MyExpandListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListContents(REFRESH);
			}
		});

		layout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							HashMap<String, String> para = new HashMap<String, String>();
							para.put("typeID", "34");
							// sum is the offset, the number of groups already in the adapter.
							// After a full first page of 20, the request asks from row 20 on.
							para.put("sum", "" + adapter.getGroupCount());
							para.put("nickname",AccountKeeper.readUser(GossipMy.this));
							String list_contents = NetWorkTool.getContent2(para,
									contents_url); // 访问默认网址
							// The literal text "error" is handled as a failed request, the same
							// way as an exception below.
							if (list_contents.equals("error")) {
								handler.sendEmptyMessage(NETERROR);
							} else {
								m_listYouth = ParseRoadCondition.parseYouthInfo(list_contents);
								handler.sendEmptyMessage(MORE);
							}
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

	/**
	 * Created on the main thread, so messages are handled there; worker threads only post codes to
	 * it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				progressBar.setVisibility(View.GONE);

				// 初始化完成
				listView.onRefreshComplete();
				// A new adapter is built over listYouth, because the worker has just replaced that
				// field and the old adapter would still hold the previous list.
				adapter = new GossipMyAdapter(GossipMy.this, GossipMy.this, bitmapUtils,
						listYouth);
				// A full page is 20 rows. The footer is offered only when the first page is full,
				// since a shorter page means there is nothing more to load. INIT runs on every
				// resume, so the footer of the last one is removed first.
				listView.removeFooterView(footerView);
				if (listYouth.size() >= 20) {
					listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);
				// 设置自动展开 ExpandableListView 的全部 Group
				final int groupCount = adapter.getGroupCount();
				// Every group is expanded after setAdapter, so rows never appear collapsed.
				for (int i = 0; i < groupCount; i++)
					listView.expandGroup(i);
			}

			else if (msg.what == REFRESH) {
				// Same rebuild as INIT, except that progressBar is not touched.
				listView.onRefreshComplete();
				// 刷新完成
				adapter = new GossipMyAdapter(GossipMy.this, GossipMy.this, bitmapUtils,
						listYouth);
				// Removing before adding keeps a second refresh from attaching the same footer
				// twice, and a short page from keeping it.
				listView.removeFooterView(footerView);
				if (listYouth.size() >= 20) {
					listView.addFooterView(footerView);
				}

				listView.setAdapter(adapter);
				// 设置自动展开 ExpandableListView 的全部 Group
				final int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; i++)
					listView.expandGroup(i);
			}

			else if (msg.what == MORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);

				// Example: an empty page removes the footer and adds nothing. 13 rows remove it
				// and grow a 20-row list to 33. A full 20 keep it for another tap.
				if (m_listYouth.size() == 0) {
					listView.removeFooterView(footerView);
				} else {
					if (m_listYouth.size() < 20) {
						listView.removeFooterView(footerView);
					}
					// listYouth is the list the adapter was built on, so appending to it and
					// notifying shows the new rows without a new adapter.
					listYouth.addAll(m_listYouth);
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == NETERROR) {
				// The load, refresh or load more stops: the screen leaves its loading state and
				// offers "more" again.
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(GossipMy.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取网络数据
	 */
	public void getListContents(final int m) {
		// The refresh header is shown before the request. The INIT, REFRESH and NETERROR
		// branches call onRefreshComplete to hide it.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					HashMap<String, String> para = new HashMap<String, String>();
					para.put("typeID", "34");
					// Offset 0 always asks for the first page, so INIT and REFRESH both restart
					// from the top.
					para.put("sum", "" + 0);
					para.put("nickname", AccountKeeper.readUser(GossipMy.this));
					String list_contents = NetWorkTool.getContent2(para,
							contents_url); // 访问默认网址
					if (list_contents.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					} else {
						// The page replaces listYouth rather than extending it. The code m tells
						// the handler whether this was INIT or REFRESH.
						listYouth = ParseRoadCondition
								.parseYouthInfo(list_contents);
						handler.sendEmptyMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}
	
	 //监听Android系统返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning false without calling super skips this activity's default back
				// handling and reports the key as not consumed.
				return false;
			
			}
			return super.onKeyDown(keyCode, event);
		}
}
