/*
 * Loads a list of live TV channels from a JSON feed on a background thread and shows it in a
 * pull-to-refresh list. readJson fetches the feed and parses it into `list`, then posts INIT or
 * NETERROR to handler, which builds a new LiveTVAdapter on the main thread. A pull to refresh runs
 * readJson again, and because every failure schedules another load, retries continue until a load
 * succeeds. Back is reported as unhandled without calling super, so this activity does not finish
 * itself on back.
 */
package com.elnenix.infinite.programlive;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;

import java.util.ArrayList;

public class LiveTVActivity extends Activity {

	private LiveTVAdapter adapter;
	private BitmapUtils bitmapUtils;
	private MyListView listView;

	private ArrayList<LiveTVInfo> list = new ArrayList<LiveTVInfo>();
	
	// 定义一个标志
	private static final int INIT = 100;	
	private static final int NETERROR=300;
	
	private String validateURL = "http://media.example:8001/json/liveVideo_json_Andriod.json";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.programlive_tv);
		initViews();
		readJson();
		viewsOnClick();
	}

	private void viewsOnClick() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				readJson();
			}
		});

	}

	// 读取json内容
	private void readJson() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String content = Contants.getContent(validateURL);
					// Any exception from fetching or parsing leaves `list` unchanged and goes to
					// the catch block.
					list = ParseTVLive.parseJsonMulti(content, "tv");
					handler.sendEmptyMessage(INIT);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
					// On any exception the error message is sent first, then loading starts again
					// after a pause of 5 seconds.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							readJson();
						}
					}, 5000);
				}
			}
		});
		thread.start();
	}

	// 定义Handler对象
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				// An empty or null result leaves the previous adapter on screen.
				if (list != null && list.size() > 0) {
					adapter = new LiveTVAdapter(LiveTVActivity.this, list, bitmapUtils);
					listView.setAdapter(adapter);
				}
			}else if(msg.what==NETERROR){
				listView.onRefreshComplete();
				// On error the adapter is rebuilt from whatever `list` holds, so a list loaded
				// earlier stays visible, and before any load succeeds the list shown is empty.
				adapter = new LiveTVAdapter(LiveTVActivity.this, list, bitmapUtils);
				listView.setAdapter(adapter);
			}
		}
	};

	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication)getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyListView) findViewById(R.id.program_live_broadcast_tv_listview);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning false without calling super stops back from finishing this activity.
			return false;				
		}else{
			return super.onKeyDown(keyCode, event);
		}
    }
	
}
