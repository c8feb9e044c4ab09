/*
 * Fetches the pushed news list on a worker thread and hands the result to the main thread through
 * a Handler. The worker stores the parsed list in the list field before posting INIT, and the
 * handler then builds the adapter from that field. The row click listener reads the same field to
 * fill the extras for WebViewActivity. A fetch that returns "error" posts NETERROR, which shows a
 * toast instead.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.ParseNewsInfo2_0;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;

/**
 * The news that were pushed to the phone; a row opens the news page.
 */
public class RightPushActivity extends Activity {

	private ImageButton btn_back;
	private ListView listView;
	private BitmapUtils bitmapUtils;
	/**
	 * Starts empty. The worker replaces it with a new list rather than filling this one, so code
	 * must read the field and not keep an old reference.
	 */
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();

	private String content_url = "http://media.example:8001/infiniteYZ/interface_2.0/push_2.0.php";

	private static final int INIT = 100;
	private static final int NETERROR = 300;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so messages
	 * are handled there and may safely touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.setAdapter(new RightCommentNewsAdapter(RightPushActivity.this, list, bitmapUtils));
			} else if (msg.what == NETERROR) {
				Toast.makeText(RightPushActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.right_push_news);
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		btn_back = (ImageButton) findViewById(R.id.right_push_news_return);
		listView = (ListView) findViewById(R.id.right_push_news_listview);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position also counts header views, so they are subtracted to index the list;
				// with no headers the offset is 0.
				NewsInfo info = list.get(position - listView.getHeaderViewsCount());
				Intent intent = new Intent(RightPushActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeID", info.getType());
				bundle.putString("url", info.getLink());
				bundle.putString("news_id", info.getId());
				bundle.putString("title", info.getTitle());
				bundle.putString("responseCount", info.getResponseCount());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = Contants.getContent(content_url);
				// Contants.getContent signals failure with the string "error"; any other text is
				// parsed as news.
				if (result.equals("error")) {
					handler.sendEmptyMessage(NETERROR);
				} else {
					list = ParseNewsInfo2_0.parsePushNews(result);
					handler.sendEmptyMessage(INIT);
				}
			}
		}).start();
	}
}
