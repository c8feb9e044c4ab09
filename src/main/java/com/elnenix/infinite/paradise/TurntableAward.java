/*
 * Lists the current user's lottery awards. It posts the stored nickname to an award endpoint on a
 * background thread and parses the JSON array into the shared list, and the main-thread handler
 * then builds a new adapter from that list. Pull-to-refresh on the custom list view reruns the
 * same request with a different message code.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;

public class TurntableAward extends Activity {
	private String awardUrl = "http://lottery.example:8001/infiniteYZ/interface_3.0/person_lottery_award_3.0.php";

	private MyListView listView;
	private TurntableAwardAdapter adapter;

	private ImageButton btn_return;
	private ArrayList<InfoLotteryAward> list = new ArrayList<InfoLotteryAward>();
	/**
	 * INIT and REFRESH are handled the same way; getMyAward sends back whichever code it was given
	 * when the request finishes.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				// An empty result leaves any earlier adapter in place, so an empty or failed
				// refresh keeps the old rows on screen.
				if (list.size() > 0) {
					adapter = new TurntableAwardAdapter(TurntableAward.this,
							list);
					listView.setAdapter(adapter);
				}
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				if (list.size() > 0) {
					adapter = new TurntableAwardAdapter(TurntableAward.this,
							list);
					listView.setAdapter(adapter);
				}
			} else if (msg.what == NETERROR) {
				Toast.makeText(TurntableAward.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.turntable_award_layout);
		initViews();
		initDatas();
		viewsClick();
	}

	private void initViews() {
		listView = (MyListView) findViewById(R.id.turntable_award_listview);
		btn_return = (ImageButton) findViewById(R.id.turntable_award_layout_btn_return);
	}

	private void initDatas() {
		getMyAward(INIT);
	}

	private void getMyAward(final int type) {
		// The refreshing state is set before the thread starts and is cleared by onRefreshComplete
		// in the handler.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("nickname", AccountKeeper.readUser(TurntableAward.this));
					String contents = NetWorkTool.getContent2(map, awardUrl);
					// After an "error" reply NETERROR is sent and then the type code as well, so
					// the refresh still completes and list keeps its old contents. Only an
					// exception skips the type message.
					if (contents.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					} else {
						// list is reassigned on this thread, and the handler reads it only after
						// the message arrives.
						list = TurntableParse.PareseLotteryAwardInfo(contents);
					}
					handler.sendEmptyMessage(type);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	private void viewsClick() {
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getMyAward(REFRESH);
			}
		});
	}
}
