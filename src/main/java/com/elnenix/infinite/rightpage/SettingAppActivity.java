/*
 * Shows a pull-to-refresh list of apps fetched from a server and reports a hit when a row is
 * tapped. onCreate binds the views, wires the listeners and then starts the first load.
 * getContents fetches on a worker thread, replaces the shared list field with the parsed result
 * and posts INIT, REFRESH or NETERROR to the handler. On the main thread, the handler builds a
 * fresh adapter over that list or shows an error toast.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;

public class SettingAppActivity extends Activity {

	private String content_url = "http://app.example:8001/infiniteYZ/interface_2.0/appList_2.0.php";
	private String hit_url = "http://app.example:8001/infiniteYZ/interface_2.0/hit_2.0.php";

	private Button btn_back;
	private MyListView listView;
	private SettingAppAdapter adapter;
	private ArrayList<SettingAppInfo> list = new ArrayList<SettingAppInfo>();

	private BitmapUtils bitmapUtils;
	/**
	 * These are the message codes. INIT and REFRESH both mean the list was replaced, and only
	 * REFRESH also ends the pull-down indicator. NETERROR means the fetch returned "error".
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_layout);

		findById();
		viewClicks();
		getContents(INIT);
	}

	private void findById() {
		// The image loader is taken from the application object and handed to every adapter this
		// screen creates.
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;

		btn_back = (Button) findViewById(R.id.setting_app_return);
		listView = (MyListView) findViewById(R.id.setting_app_listview);
	}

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
				// A pull-down refetches the whole list, and the handler then replaces the adapter
				// rather than appending rows.
				getContents(REFRESH);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views added by the list, so they are subtracted to
				// index into list; with one header, tapping position 3 reads list.get(2).
				int topSize = listView.getHeaderViewsCount();
				Contants.addHits(list.get(position-topSize).getId(), "23", hit_url);
			}
		});
	}

	// 请求并加载服务端数据
	private void getContents(final int type) {
		// 获取网络数据是耗时操作，放在其他线程执行
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// This call blocks, which is why it runs off the main thread; a failure comes back
				// as the literal string "error".
				String contents = NetWorkTool.getContent(content_url);
				if (contents.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					// 解析数据appInfo
					list = ParseRightPage.parseAppInfo(contents);

					// The type is echoed back so the handler can tell a first load from a refresh.
					handler.sendEmptyMessage(type);
				}
			}
		});
		thread.start();
	}

	// 处理获得消息刷新ListView
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// This runs on the main thread, because the Handler is created while the activity is
			// constructed, so views can be touched here.
			if (msg.what == INIT) {
				adapter = new SettingAppAdapter(SettingAppActivity.this, list,
						bitmapUtils);
				listView.setAdapter(adapter);
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				adapter = new SettingAppAdapter(SettingAppActivity.this, list,
						bitmapUtils);
				listView.setAdapter(adapter);
			}else if (msg.what == NETERROR) {
				// The refresh indicator is also ended on failure so a pull-down spinner stops even
				// when no data arrived.
				listView.onRefreshComplete();
				Toast.makeText(SettingAppActivity.this,
						R.string.net_error, Toast.LENGTH_SHORT)
				.show();
			}

		};
	};

}
