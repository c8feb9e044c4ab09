/*
 * Shows the prize-for-tips list under a header line that reports two totals from the server. The
 * first page loads once in onCreate, pull-to-refresh reloads it, and the footer's "more" action
 * fetches the next page. Each request is a form POST run on a new thread and parsed into the
 * shared info field, followed by a message code. The handler then updates the header text, footer
 * and adapter on the main thread. Pages are 20 rows, and the footer is kept only while the last
 * page came back full.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 爆料领奖
 * 
 */
public class GossipPrize extends Activity {
	private GossipPrizeAdapter adapter;
	/**
	 * Latest parsed response. A worker thread writes it and the handler reads it after the message
	 * arrives; each request overwrites it.
	 */
	private GossipPrizeInfo info;
	private TextView head_title;
	View headerView;
	View footerView;// listview的footer
	private LinearLayout layout_more, layout_bar;
	private List<RoadConditionBroadcastInfo> list = new ArrayList<RoadConditionBroadcastInfo>();
	private List<RoadConditionBroadcastInfo> m_list = new ArrayList<RoadConditionBroadcastInfo>();
	private MyListView listView;
	private BitmapUtils bitmapUtils;

	// 爆料领奖数据接口
	private String validateURL = "http://app-server.example:8001/infiniteYZ/interface_3.0/disclose_award_3.0.php";

	// 通过handler进行数据处理
	static final int INIT = 1010;
	static final int REFRESH = 1030;
	static final int NETERROR = 1020;
	static final int MORE = 1040;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interact_gossip_prize);
		initViews();
		viewsOnclick();
		// Runs once per activity instance; after that, reloads come only from pull-to-refresh.
		readJson(INIT);
	}

	/**
	 * 初始化试图
	 */
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) this.getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyListView) findViewById(R.id.interact_gossip_prize_listview);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_bar);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.interact_gossip_prize_top, null);
		head_title = (TextView) headerView.findViewById(R.id.goldprize_top_title);

		// The adapter starts on the empty list, and the handler later swaps in server lists
		// through setList.
		adapter = new GossipPrizeAdapter(this, bitmapUtils);
		adapter.setList(list);
		// The header is attached before setAdapter, which older Android versions require for list
		// headers.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	/**
	 * 点击监听器
	 */

	private void viewsOnclick() {
		// 设置下拉刷新的回调方法
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				readJson(REFRESH);
			}
		});
		layout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 添加Footer的行为事件

				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The adapter's current count is sent as the offset, where the first
							// page sends "0".
							String content = getPrizeInfo(adapter.getCount() + "", validateURL);
							if (!content.equals("error")) {
								info = ParseGossip.parseGossipPrizeInfo(content);
								handler.sendEmptyMessage(MORE);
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

		});
	}

	/**
	 * 访问接口点，获取数据
	 */
	private void readJson(final int m) {
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Always requests from offset 0, so INIT and REFRESH both restart at the first
					// page.
					String content = getPrizeInfo("0", validateURL);
					// getPrizeInfo returns "error" for a non-200 status or any exception, so
					// this check covers both cases.
					if (!content.equals("error")) {
						info = ParseGossip.parseGossipPrizeInfo(content);
						// m passes INIT or REFRESH through, so the handler knows whether to clear
						// the footer first.
						handler.sendEmptyMessage(m);
					} else {
						handler.sendEmptyMessage(NETERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created on the main thread, so all branches run there; workers only post codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				// 初始化完成
				listView.onRefreshComplete();

				list = info.getList();
				// Renders font tags through Html.fromHtml so that the count and sum stand out in
				// one colour within the surrounding text.
				head_title.setText(Html.fromHtml("<font color=#01c0ff>有</font><font color=#ff6a1f>"
						+ info.getCount()
						+ "</font><font color=#01c0ff>条网友爆料，累计发放金币</font><font color=#ff6a1f>"
						+ info.getSum()
						+ "</font><font color=#01c0ff>枚</font>"));
				// Only a full 20-row page offers load more. INIT runs once, so no earlier footer
				// needs removing first.
				if (list.size() >= 20) {
					listView.addFooterView(footerView);
				}
				// The adapter gets this list object, and later appends in MORE go into the same
				// object.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}else if (msg.what == REFRESH) {
				// 刷新完成
				listView.onRefreshComplete();

				list = info.getList();
				head_title.setText(Html.fromHtml("<font color=#01c0ff>有</font><font color=#ff6a1f>"
						+ info.getCount()
						+ "</font><font color=#01c0ff>条网友爆料，累计发放金币</font><font color=#ff6a1f>"
						+ info.getSum()
						+ "</font><font color=#01c0ff>枚</font>"));
				// 为了在刷新的时候让footer始终显示在listview 的最下方
				listView.removeFooterView(footerView);
				if (list.size() >= 20) {
					listView.addFooterView(footerView);
				}

				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else if (msg.what == NETERROR) {
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(GossipPrize.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == MORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// Example: 0 rows remove the footer and add nothing. 13 rows remove it and grow 20
				// rows to 33. 20 rows keep it.
				m_list = info.getList();
				if (m_list.size() == 0) {
					listView.removeFooterView(footerView);
				} else {
					if (m_list.size() < 20) {
						listView.removeFooterView(footerView);
					}
					// list is the object last passed to setList, so appending here and then
					// notifying shows the new rows.
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 请求爆料领奖数据，失败时返回"error"
	 */
	private String getPrizeInfo(String start, String validateUrl) {
		String strResult = "error";

		HttpPost httpRequest = new HttpPost(validateUrl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The only form field is the offset, sent as sum.
		params.add(new BasicNameValuePair("sum", start));
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams()
					.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							8 * 1000);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	
	 //监听Android系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super skips this activity's default back handling
			// and reports the key as not consumed.
			return false;
		
		}
		return super.onKeyDown(keyCode, event);
	}
}
