/*
 * Lists the user's exchange history in a pull-to-refresh MyListView. getStoreHistory fetches the
 * records on a background thread and parses them into list. It then sends the caller's code to
 * handler: INIT on create, or REFRESH after a pull. handler builds a new GoldStoreHistoryAdapter
 * over the fresh list. A reply of "error" sends NETERROR instead, which shows a toast.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 兑换历史纪录界面
 * 
 */
public class GoldStoreHistory extends Activity {

	private MyListView listView;
	private GoldStoreHistoryAdapter adapter;

	private ImageButton btn_back;

	/**
	 * Message codes. The type passed to getStoreHistory comes back unchanged as msg.what after a
	 * successful fetch.
	 */
	private static final int NETERROR = 300;
	private static final int INIT = 100;
	private static final int REFRESH = 200;

	private String history_url = "http://shop-server.example:8001/infiniteYZ/interface_3.0/score_history_3.0.php";

	/**
	 * Each successful fetch replaces this list rather than changing its contents, and handler
	 * reads it after the message arrives.
	 */
	private ArrayList<GoldStoreListInfo> list = new ArrayList<GoldStoreListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldstore_history);

		initWidgets();
		viewsOnclick();
		getStoreHistory(INIT);
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		btn_back = (ImageButton) findViewById(R.id.goldstore_history_return);
		listView = (MyListView) findViewById(R.id.goldstore_history_listview);
	}

	/**
	 * 为View控件绑定事件
	 */
	private void viewsOnclick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoldStoreHistory.this.finish();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getStoreHistory(REFRESH);

			}
		});
	}

	private void getStoreHistory(final int type) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// With no stored user, the request is sent with an empty parameter map.
				if (AccountKeeper.readUser(GoldStoreHistory.this) != null) {
					map.put("nickname",
							AccountKeeper.readUser(GoldStoreHistory.this));
				}
				String result = NetWorkTool.getContent2(map, history_url);
				if (result.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					// The field is swapped before the message is sent, so the adapter that handler
					// builds gets the new records.
					list = ParseGoldStore.PareseGoldStoreHistory(result);
					handler.sendEmptyMessage(type);
				}
			}
		});
		thread.start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == NETERROR) {
				// Clears the pull-to-refresh state on failure, whether INIT or REFRESH started the
				// request.
				listView.onRefreshComplete();
				Toast.makeText(GoldStoreHistory.this.getApplicationContext(),
						R.string.net_error, Toast.LENGTH_SHORT).show();
			} else {
				// INIT and REFRESH both replace the adapter with one over the new list. Only
				// REFRESH also ends the pull state.
				if (msg.what == INIT) {
					adapter = new GoldStoreHistoryAdapter(
							GoldStoreHistory.this.getApplicationContext(), list);
					listView.setAdapter(adapter);
				} else if (msg.what == REFRESH) {
					listView.onRefreshComplete();
					adapter = new GoldStoreHistoryAdapter(
							GoldStoreHistory.this.getApplicationContext(), list);
					listView.setAdapter(adapter);
				}
			}

		}
	};
}
