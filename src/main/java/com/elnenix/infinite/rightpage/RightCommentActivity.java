/*
 * Shows a pull-to-refresh list of comment news for the user saved in the "userInfo" preferences.
 * Background threads post user and sum to content_url, parse the reply into list or m_list, and
 * send a message code to the handler. On the main thread the handler then builds a new adapter
 * (INIT, REFRESH), appends a page (MORE) or shows an error toast (NETERROR). Pages are counted in
 * 20s: the load-more footer appears only after a load of at least 20 rows. Each further request
 * sends the current row count as sum.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.ParseNewsInfo2_0;

import java.util.ArrayList;
import java.util.HashMap;

public class RightCommentActivity extends Activity {

	private BitmapUtils bitmapUtils;
	private String content_url = "http://media.example:8001/infiniteYZ/interface_2.0/news_2.0.php";

	/**
	 * Message codes sent from the loading threads; the handler branches on them.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int MORE = 300;
	private static final int NETERROR = 400;

	/**
	 * list backs the adapter and is replaced by each full load; m_list holds the latest extra page
	 * until the handler appends it to list.
	 */
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	private ArrayList<NewsInfo> m_list = new ArrayList<NewsInfo>();

	private MyListView listView;
	private RightCommentNewsAdapter adapter;
	private View footerView;
	private LinearLayout layout_more;
	private LinearLayout layout_bar;
	
	private ImageButton btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_comment_news);
		
		findById();
		viewClicks();

		// Runs after findById and viewClicks because the handler uses listView, footerView and the
		// layouts looked up there.
		getContents(INIT);
	}
	private void findById() {
		
		btn_back = (ImageButton) findViewById(R.id.right_comment_news_return);
		listView = (MyListView) findViewById(R.id.right_comment_news_listview);

		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;

		// The footer is inflated once and then added or removed as the row count changes.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_bar);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				// A full first page keeps the footer: 20 rows show "more", 19 rows show no footer.
				if (list.size() >= 20) {
					listView.addFooterView(footerView);
				}
				adapter = new RightCommentNewsAdapter(RightCommentActivity.this,
						list, bitmapUtils);
				listView.setAdapter(adapter);
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				// Removing before adding keeps exactly one footer on repeated refreshes; removing
				// one that is not attached has no effect.
				if (list.size() >= 20) {
					listView.removeFooterView(footerView);
					listView.addFooterView(footerView);
				}
				// A new adapter is needed because getContents replaced list with a new object, and
				// the old adapter still holds the previous one.
				adapter = new RightCommentNewsAdapter(RightCommentActivity.this,
						list, bitmapUtils);
				listView.setAdapter(adapter);
			} else if (msg.what == MORE) {
				// Brings the footer back from its loading bar to the "more" button once the
				// request is done.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				if (m_list.size() == 0) {
					listView.removeFooterView(footerView);
				} else {
					// A short page is still appended but means nothing more to load: 20 rows plus
					// a page of 7 shows 27 rows and no footer.
					if (m_list.size() < 20) {
						listView.removeFooterView(footerView);
					}

					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == NETERROR) {
				// Ends the refresh animation that a failed pull would otherwise leave running.
				listView.onRefreshComplete();
				Toast.makeText(RightCommentActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();

			}
		};
	};

	
	private void viewClicks() {
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh reloads from the first row (sum "0") rather than adding to the rows
				// already shown.
				getContents(REFRESH);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions include the list's header views, which must be subtracted to index the
				// list. The load-more footer row is past its end.
				int topSize = listView.getHeaderViewsCount();
				if (position - topSize >= list.size()) {
					return;
				}
				Intent intent = new Intent(RightCommentActivity.this,
						RightCommentDetailActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("cid", list.get(position - topSize).getId());
				bundle.putString("user", getUserName());
				intent.putExtras(bundle);

				startActivity(intent);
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
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("user", getUserName());
							// The offset is the number of rows shown, e.g. 20 after the first
							// page, so the server returns the rows after them. adapter is set by
							// the INIT message before the footer can be tapped.
							map.put("sum", (adapter.getCount()) + "");

							String result = NetWorkTool.getContent2(map,
									content_url);
							// m_list is written on this thread and read by the handler only after
							// the MORE message arrives.
							m_list = ParseNewsInfo2_0.parsePushNews(result);

							handler.sendEmptyMessage(MORE);

						} catch (Exception e) {
							e.printStackTrace();
							// MORE is sent even on failure so the footer leaves its loading state;
							// m_list is emptied first, so the last page is not appended again.
							m_list = new ArrayList<NewsInfo>();
							handler.sendEmptyMessage(MORE);
						}

					}
				});
				thread.start();

			}
		});

	}

	/**
	 * Loads the first page on a new thread and sends INIT or REFRESH as given by type. The request
	 * always starts at row 0.
	 */
	private void getContents(final int type) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user", getUserName());
				map.put("sum", "0");
				String result = NetWorkTool.getContent2(map, content_url);
				// A reply equal to "error" counts as a network failure; list then keeps its
				// previous rows.
				if (result.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					list = ParseNewsInfo2_0.parseRightComments(result);

					handler.sendEmptyMessage(type);
				}
			}
		});

		thread.start();
	}
	/**
	 * Returns the "user" saved in the "userInfo" preferences, or null when none is stored; that
	 * value goes into every request and into the detail screen's extras.
	 */
	private String getUserName() {
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String user = preferences.getString("user", null);

		return user;
	}
}
