/*
 * Shows one store item built from the extras sent by the store list, and redeems it for coins when
 * the user taps exchange. A tap first checks for a stored user, and opens LoginActivity if there
 * is none. Otherwise a background thread posts the nickname, item id and price to the exchange
 * endpoint and keeps the raw reply in exchangeResult. The handler then runs on the main thread,
 * parses that reply, and shows a success dialog, the server's message or a network-error toast.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.HashMap;

/**
 * 金币商城详情界面
 * 
 */
public class GoldStoreDetailActivity extends Activity {

	private BitmapUtils bitmapUtils;

	private String str_id, str_name, str_img, str_price, str_guize,
			str_shuoming;
	private ImageButton btn_back;
	private ImageView detail_img;
	private TextView detail_name, detail_price, detail_guize, detail_shuoming;
	private ImageButton detail_exchange;

	/**
	 * Message codes sent from the worker thread to handler. Any code other than NETERROR is
	 * treated as a reply to parse.
	 */
	private static final int Operating = 100;
	private static final int NETERROR = 300;
	private String exchange_url = "http://shop-server.example:8001/infiniteYZ/interface_3.0/shop_3.1.php";
	/**
	 * Set on the worker thread just before the message is sent, and read only after handler
	 * receives it.
	 */
	private String exchangeResult;
	private GoldStoreExchangeInfo exchangeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goldstore_detail_layout);
		findById();
		setListener();
	}

	private void findById() {
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with them, as GoldStoreAdapter does. Each value is read as a String, and
		// getString gives null for a key that is missing or holds another type.
		str_id = getIntent().getExtras().getString("id");
		str_img = getIntent().getExtras().getString("img");
		str_name = getIntent().getExtras().getString("name");
		str_price = getIntent().getExtras().getString("price");
		str_guize = getIntent().getExtras().getString("guize");
		str_shuoming = getIntent().getExtras().getString("shuoming");

		// Reuses the BitmapUtils instance held by the application instead of creating one here.
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;

		btn_back = (ImageButton) findViewById(R.id.goldstore_detail_return);
		detail_img = (ImageView) findViewById(R.id.goldstore_detail_img);
		// The image extra is a server path, joined here to the fixed base URL.
		bitmapUtils.display(detail_img, "http://shop-server.example:8001"
				+ str_img);
		detail_name = (TextView) findViewById(R.id.goldstore_detail_name);
		detail_name.setText(str_name);
		detail_price = (TextView) findViewById(R.id.goldstore_detail_price);
		detail_price.setText(str_price);
		detail_exchange = (ImageButton) findViewById(R.id.goldstore_detail_exchange);
		detail_guize = (TextView) findViewById(R.id.goldstore_detail_guize);
		detail_guize.setText(str_guize);
		detail_shuoming = (TextView) findViewById(R.id.goldstore_detail_shuoming);
		detail_shuoming.setText(str_shuoming);
	}

	private void setListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoldStoreDetailActivity.this.finish();
			}
		});
		detail_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login check runs on the main thread at tap time. The user name is read again
				// inside the thread to build the request.
				if (AccountKeeper.readUser(GoldStoreDetailActivity.this) != null) {
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("nickname",
									AccountKeeper
											.readUser(GoldStoreDetailActivity.this));
							map.put("id", str_id);
							map.put("score", str_price);
							// This network call blocks, so it runs off the main thread. A reply
							// equal to "error" is treated as a network failure, and every other
							// reply goes to handler for parsing.
							exchangeResult = NetWorkTool.getContent2(map,
									exchange_url);
							if (exchangeResult.equals("error")) {
								handler.sendEmptyMessage(NETERROR);
							} else {
								handler.sendEmptyMessage(Operating);
							}
						}
					});
					thread.start();
				}else {
					Intent intent = new Intent(GoldStoreDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread and may
	 * update views. Each request that is started leads to one message here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == NETERROR) {
				Toast.makeText(GoldStoreDetailActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// A null parse result is reported the same way as a network error.
				exchangeInfo = ParseGoldStore
						.PareseGoldStoreExchangeInfo(exchangeResult);
				if (exchangeInfo != null) {
					// Only a res value of exactly "true" counts as success. Any other value shows
					// the message text from the server.
					if (exchangeInfo.getRes().equals("true")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GoldStoreDetailActivity.this);
						builder.setTitle("恭喜您，兑换成功\n您可在我的宝贝里查看");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						Toast.makeText(GoldStoreDetailActivity.this,
								exchangeInfo.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(GoldStoreDetailActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}

			}

		};

	};

}
