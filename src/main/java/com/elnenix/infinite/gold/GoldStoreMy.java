/*
 * Lists the goods the user owns in a pull-to-refresh MyListView, loading images through the
 * BitmapUtils held by the application. getStore posts the stored nickname on a background thread,
 * parses the reply into list, and sends INIT or REFRESH to handler. handler then builds a new
 * GoldStoreMyAdapter over that list. A reply of "error" sends NETERROR instead, which ends the
 * refresh state and shows a toast.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的界面
 * 
 */
public class GoldStoreMy extends Activity {

	private BitmapUtils bitmapUtils;
	private ImageButton btn_back;

	/**
	 * Message codes. getStore sends its type argument back as msg.what after a successful fetch.
	 */
	private static final int NETERROR = 300;
	private static final int INIT = 100;
	private static final int REFRESH = 200;

	private String store_url = "http://shop-server.example:8001/infiniteYZ/interface_3.0/myGood_3.0.php";

	private MyListView listView;
	private GoldStoreMyAdapter adapter;
	private ArrayList<GoldStoreMyInfo> list = new ArrayList<GoldStoreMyInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldstore_my_layout);

		findById();
		setListener();
		getStore(INIT);
	}

	private void findById() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;

		btn_back = (ImageButton) findViewById(R.id.goldstore_my_return);
		listView = (MyListView) findViewById(R.id.goldstore_my_listview);
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoldStoreMy.this.finish();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getStore(REFRESH);
			}
		});
	}

	private void getStore(final int type) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// Unlike the history screen, this always puts the nickname, even when readUser
				// returns null, which a HashMap accepts as a value.
				map.put("nickname", AccountKeeper.readUser(GoldStoreMy.this));
				String result = NetWorkTool.getContent2(map, store_url);
				if (result.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					// The field is replaced before the message is sent, so the new adapter in
					// handler reads the items from this fetch.
					list = ParseGoldStore.PareseGoldStoreMyInfo(result);
					handler.sendEmptyMessage(type);
				}

			}
		});
		thread.start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == NETERROR) {
				// A failed request also clears the pull-to-refresh state, whichever code started
				// it.
				listView.onRefreshComplete();
				Toast.makeText(GoldStoreMy.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == INIT) {
				// INIT and REFRESH both rebuild the adapter over the new list. Only REFRESH also
				// ends the pull state.
				adapter = new GoldStoreMyAdapter(GoldStoreMy.this, list,
						bitmapUtils);
				listView.setAdapter(adapter);
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				adapter = new GoldStoreMyAdapter(GoldStoreMy.this, list,
						bitmapUtils);
				listView.setAdapter(adapter);
			}

		};

	};

}
