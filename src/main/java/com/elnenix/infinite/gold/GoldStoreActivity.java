/*
 * Shows the gold-coin store. onCreate inflates the list's header and footer, wires the click
 * handlers, then calls getStore(INIT), which fetches store data on a background thread. That
 * thread parses the reply into the shared field info and sends INIT, REFRESH or NETERROR to the
 * handler. The handler, on the main thread, fills the header score and image and sets a new
 * GoldStoreAdapter. Pull-to-refresh repeats the fetch with REFRESH. The prize and history entries
 * open the login screen when no user is stored.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.HashMap;

/**
 * 金币商城
 * 
 */
public class GoldStoreActivity extends Activity {

	private BitmapUtils bitmapUtils;
	private MyListView listView;
	private GoldStoreAdapter adapter;
	private ImageButton btn_back;
	private ImageButton head_myprize;// 我的奖品
	private TextView head_nowgold;// 目前兑换币
	private LinearLayout head_layout;// 金币历史
	private TextView foot_shuoming, foot_phone;
	private View headView, footView;
	private ImageView head_img;// 金币奖品图片

	/**
	 * Store endpoint that getStore posts to, with the nickname when one is stored.
	 */
	private String store_url = "http://api.infinite.example:8001/infiniteYZ/interface_3.0/shop_3.0.php";

	/**
	 * These codes are both getStore's type argument and the message what, so a successful fetch
	 * reports back the mode it was started with.
	 */
	private static final int INIT = 100;// 联网获取数据
	private static final int REFRESH = 200;// 刷新
	private static final int NETERROR = 300;// 网络错误

	/**
	 * Written by the fetch thread just before it sends the message and read on the main thread by
	 * the handler and the header-image click. A failed fetch leaves the previous value in place.
	 */
	private GoldStoreInfo info;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NETERROR) {
				// Also stops the refresh indicator when the error comes from the first load.
				listView.onRefreshComplete();
				Toast.makeText(GoldStoreActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == INIT) {
				head_nowgold.setText(info.getScore());
				bitmapUtils.display(
						head_img,
						"http://api.infinite.example:8001"
								+ info.getInfo().getImg());

				adapter = new GoldStoreAdapter(GoldStoreActivity.this,
						info.getList(), bitmapUtils);
				// Header and footer are added only on INIT, before setAdapter; REFRESH only swaps
				// the adapter, so they are added once.
				listView.addFooterView(footView);
				listView.addHeaderView(headView);
				listView.setAdapter(adapter);
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				head_nowgold.setText(info.getScore());
				bitmapUtils.display(
						head_img,
						"http://api.infinite.example:8001"
								+ info.getInfo().getImg());

				adapter = new GoldStoreAdapter(GoldStoreActivity.this,
						info.getList(), bitmapUtils);
				// Each refresh builds a new adapter from the fresh list instead of updating the
				// old one.
				listView.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goldstore_layout);

		findById();

		setListener();

		getStore(INIT);
	}

	private void findById() {
		// 调用全局变量
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		// Uses the single BitmapUtils kept on the application object, so image loading is shared
		// with other screens.
		bitmapUtils = xUtilsApplication.bitmapUtils;

		btn_back = (ImageButton) findViewById(R.id.goldstore_return);

		listView = (MyListView) findViewById(R.id.goldstore_listview);
		// Inflated with no parent and attached later by addHeaderView in the INIT branch.
		headView = LayoutInflater.from(this).inflate(
				R.layout.goldstore_headerview, null);
		head_layout = (LinearLayout) headView
				.findViewById(R.id.goldstore_header_item_goldhistory);// 金币历史
		head_img = (ImageView) headView.findViewById(R.id.goldstore_header_item_img);
		head_myprize = (ImageButton) headView
				.findViewById(R.id.goldstore_header_item_myprize);
		head_nowgold = (TextView) headView
				.findViewById(R.id.goldstore_header_item_nowgold);

		footView = LayoutInflater.from(this).inflate(
				R.layout.goldstore_footerview, null);
		foot_shuoming = (TextView) footView
				.findViewById(R.id.goldstore_foot_shuoming);
		foot_phone = (TextView) footView
				.findViewById(R.id.goldstore_foot_phone);
	}

	private void setListener() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		head_myprize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null stored user opens the prize list; otherwise the login screen opens
				// instead.
				if (AccountKeeper.readUser(GoldStoreActivity.this) != null) {
					Intent intent = new Intent(GoldStoreActivity.this,
							GoldStoreMy.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GoldStoreActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		// 刷新
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getStore(REFRESH);
			}
		});

		head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoldStoreActivity.this,
						GoldStoreDetailActivity.class);
				// Passes the featured prize's fields as extras; the "price" extra carries the
				// prize's score.
				intent.putExtra("id", info.getInfo().getId());
				intent.putExtra("name", info.getInfo().getName());
				intent.putExtra("img", info.getInfo().getImg());
				intent.putExtra("price", info.getInfo().getScore());
				intent.putExtra("guize", info.getInfo().getRule());
				intent.putExtra("shuoming", info.getInfo().getExplaination());
				startActivity(intent);
			}
		});

		// 金币收支
		head_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountKeeper.readUser(GoldStoreActivity.this) != null) {
					Intent intent = new Intent(GoldStoreActivity.this,
							GoldStoreHistory.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(GoldStoreActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// 金币说明
		foot_shuoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoldStoreActivity.this,
						GoldStoreExplanation.class);
				startActivity(intent);
			}
		});

		// 联系我们
		foot_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//打开拨号界面
				Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:000-00000000"));
				// The DIAL action opens the dialer with the number filled in but does not place
				// the call.
				startActivity(myIntentDial);
			}
		});
	}

	/**
	 * 获取金币商店初始化数据
	 * 
	 */
	private void getStore(final int type) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The nickname is sent only when a user is stored; otherwise the request goes out
				// with an empty map.
				if (AccountKeeper.readUser(GoldStoreActivity.this) != null) {
					hashMap.put("nickname",
							AccountKeeper.readUser(GoldStoreActivity.this));
				}

				// Blocking network call, run here so it stays off the main thread; the literal
				// "error" marks failure.
				String result = NetWorkTool.getContent2(hashMap, store_url);

				if (result.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					// Assigned before the message is sent, so the handler reads the new data.
					info = ParseGoldStore.PareseGoldStoreInfo(result);

					// Passes the caller's mode through, so one fetch routine serves both first
					// load and refresh.
					handler.sendEmptyMessage(type);
				}

			}
		});
		// Each call starts a new thread; a refresh during a load runs a second fetch alongside it.
		thread.start();

	}
}
