/*
 * Shows a paged list of items from the server, with pull-to-refresh, load-more, buttons to submit
 * an item or see the user's own items, and item pages opened in a web view. readJson posts the
 * offset count * countNum on a worker thread, parses the reply into list and sends INIT or
 * REFRESH; handler then rebuilds the adapter on the main thread. A page of exactly count items
 * adds the load-more footer and advances countNum. Load-more appends list_load in the same way
 * until a short page removes the footer. The submit and mine buttons send users with no saved user
 * name to LoginActivity.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 重点组 */
public class RoadConditionZDZ extends Activity {
	private MyListView listView;
	private LinearLayout layout_more, layout_bar;
	private ZDZListViewAdapter adapter;
	private View footerView;
	private ProgressBar pb;
	private ImageButton btn_ready_submit,btn_msg_my,btn_publish;

	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;
	private static final int LOADMORE = 400;

	private ArrayList<InfoZDZ> list = new ArrayList<InfoZDZ>();
	private ArrayList<InfoZDZ> list_load = new ArrayList<InfoZDZ>();

	/**
	 * Page size; a page of exactly this many items means more may follow.
	 */
	private int count = 20;
	/**
	 * Pages already taken; the offset posted as sum is count * countNum, for example 0, then 20,
	 * then 40.
	 */
	private int countNum = 0;// 获取信息组数
	private String content = "";

	private String content_url = "http://server.example:8001/infiniteYZ/interface_2.0/mailbox_2.1.php";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_zdz);

		initViews();
		initData();
		viewsOnclick();
	}

	private void viewsOnclick() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Returns to offset 0, and removes the footer so the handler adds it again only if
				// the new first page is full.
				countNum = 0;
				listView.removeFooterView(footerView);
				readJson(REFRESH);
			}
		});
		// 加载更多
		layout_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, String> map = new HashMap<String, String>();
							// Offset of the next page; with countNum 2 this posts sum "40".
							map.put("sum", count * countNum + "");

							content = Contants.postInfo(map, content_url);
							// postInfo returns "-1" on a network failure.
							if (content.equals("-1")) {// 错误，网络
								handler.sendEmptyMessage(NETERROR);
							} else {
								list_load = ParseRoadCondition.parseMsgInfos(content);
								// 通知UI更新
								handler.sendEmptyMessage(LOADMORE);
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
		// 点击提交内容
		btn_ready_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null user name in the userInfo preferences means the user is not logged in, so
				// LoginActivity opens instead.
				if (getUserName() != null) {
					Intent intent = new Intent(RoadConditionZDZ.this, RoadConditionZDZSubmit.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(RoadConditionZDZ.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are subtracted so that the position maps to an index in list. The
				// footer row (load more) maps past its end and opens nothing.
				int headSize = listView.getHeaderViewsCount();
				if (position - headSize >= list.size()) {
					return;
				}
				Intent intent = new Intent(RoadConditionZDZ.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("news_id", list.get(position - headSize).getId());
				bundle.putString("typeID", "0");// 重点组，用户的意见
				bundle.putString("title", list.get(position - headSize).getTitle());
				bundle.putString("url", list.get(position - headSize).getHtml());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Same login check as the submit button, but this one leads to the user's own items.
		btn_msg_my.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getUserName() != null) {
					Intent intent = new Intent(RoadConditionZDZ.this, RoadConditionZDZMine.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(RoadConditionZDZ.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	private void initData() {
		readJson(INIT);
	}

	private void initViews() {
		listView = (MyListView) findViewById(R.id.zdz_listview);

		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
		// pb is shown instead of the list while readJson runs; the handler swaps them back.
		pb = (ProgressBar) findViewById(R.id.zdz_pb);
		btn_ready_submit = (ImageButton) findViewById(R.id.zdz_btn_ready_submit);
		btn_msg_my = (ImageButton) findViewById(R.id.msg_zdz_ib_my);
		// This needs a parent activity; the publish button belongs to the parent, and onResume
		// hides it.
		btn_publish = (ImageButton) this.getParent().findViewById(R.id.roadconditon_write);
	}

	private void readJson(final int type) {
		// 显示正在刷新
		listView.onRefreshING();
		// The list stays hidden until the handler gets INIT, REFRESH or NETERROR, and each of
		// those shows it again.
		pb.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					// countNum is 0 for INIT and for REFRESH (refresh resets it), so the first
					// page is fetched.
					map.put("sum", count * countNum + "");
					// 取得服务器信息
					content = Contants.postInfo(map, content_url);
					// On "-1" from postInfo only NETERROR is sent, and the previous list stays.
					if (!content.equals("-1")) {
						list = ParseRoadCondition.parseMsgInfos(content);
						// 通知更新
						handler.sendEmptyMessage(type);
					} else {
						handler.sendEmptyMessage(NETERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == INIT) {
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				adapter = new ZDZListViewAdapter(RoadConditionZDZ.this, list);
				listView.setAdapter(adapter);
				// Only a page of exactly 20 adds the footer; countNum then points at the next
				// page.
				if (list.size() == count) {
					listView.addFooterView(footerView);
					countNum++;
				}
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				adapter = new ZDZListViewAdapter(RoadConditionZDZ.this, list);
				listView.setAdapter(adapter);
				if (list.size() == count) {
					listView.addFooterView(footerView);
					countNum++;
				}
			} else if (msg.what == NETERROR) {
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				// Also resets the footer, because a failed load-more ends here too.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(RoadConditionZDZ.this,R.string.net_error, Toast.LENGTH_SHORT).show();

			} else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// A null parse result appends nothing and is handled like a short page below.
				if (list_load != null) {
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				// For example, 20 more items keep the footer and advance countNum, while 7 items
				// end paging by removing it.
				if (list_load != null && list_load.size() == count) {
					countNum++;
				} else {
					listView.removeFooterView(footerView);
				}
			}
		}
	};

	/**
	 * Returns the saved user name, or null when none is stored.
	 */
	private String getUserName() {
		SharedPreferences preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String user = preferences.getString("user", null);
		return user;
	}

	// 设置回退键不起作用
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for Back, so Activity's default back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
  
    protected void onResume(){
    	super.onResume();
    	// Hides the parent's publish button whenever this screen comes to the front.
    	if(btn_publish != null)
    	btn_publish.setVisibility(View.GONE);
    }
}
