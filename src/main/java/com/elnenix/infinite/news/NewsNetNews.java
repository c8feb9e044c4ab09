/*
 * Shows a pull-to-refresh news list for one news type, with an optional image gallery header above
 * it, loaded page by page from a server. On start it first shows the JSON saved in
 * SharedPreferences, if there is any, and then requests the first page. Each load runs on a worker
 * thread that fills map or list_load and posts a message code to handler. Handler then swaps in
 * the lists, rebuilds the adapters and saves fetched JSON as the next cache. Tapped rows are
 * stored in a local SQLite table, and record_news marks fetched items read against that table
 * before handler shows them.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.DatabaseHelper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NewsNetNews extends Activity{

	private MyListView listView;
	private View header;
	private View footerView;
	private RelativeLayout header_imgLayout;
	private LinearLayout layout_more;
	private LinearLayout layout_bar;
	private LinearLayout pointLinear;
	private GalleryFlow galleryFlow;
	private NewsListViewAdapter adapter;
	private NewsGalleryAdapter gallery_adapter;
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Holds only the page fetched by the last load-more click; handler appends it to list, so it
	 * is never shown on its own.
	 */
	private ArrayList<NewsInfo> list_load = new ArrayList<NewsInfo>();
	/**
	 * Items for the gallery header; the dot ImageViews in pointLinear get ids 0 to size-1,
	 * matching these positions.
	 */
	private ArrayList<NewsInfo> list_gallery = new ArrayList<NewsInfo>();
	private BitmapUtils bitmapUtils;
	/**
	 * Gallery position whose dot is drawn highlighted; the selection listener uses it as a view id
	 * to find the previous dot and reset it.
	 */
	private int preSelImgIndex = 0;
	//请求的新闻类型ID
	private String typeID = "4";
	//每页数据条数
	private int count = 20;
	/**
	 * Number of full pages loaded so far, giving the offset count*countNum. For example, after a
	 * first page of 20 it is 1, so load more sends sum=20; after a second full page it is 2 and
	 * sends 40. A refresh resets it to 0.
	 */
	private int countNum = 0;
	private String validateURL="http://server.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	/**
	 * Raw JSON of the last network response; handler writes it to the cache on INIT and REFRESH.
	 */
	private String content = "";
	private SharedPreferences preferences;
	/**
	 * Parsed result handed from the worker thread to handler; the keys read here are "top" for the
	 * gallery and "list" for the rows.
	 */
	private HashMap<String, ArrayList<NewsInfo>> map;
	
	/**
	 * Message codes posted to handler. Cache and NoCache end the cache read and both start an INIT
	 * network load; INIT and REFRESH replace all data, while LOADMORE appends.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int LOADMORE = 400;
	private static final int NETERROR = 300;
	private static final int Cache = 500;
	private static final int NoCache = 600;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.news_net_news);
		
		// initViews must run first, because initData and viewsOnClick use the list view, gallery
		// and footer it looks up.
		initViews();
		initData();
		viewsOnClick();
	}
	
	//初始化视图
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		
		listView = (MyListView) findViewById(R.id.news_net_news_listview);
		
		header = LayoutInflater.from(this).inflate(R.layout.main_header, null);
		header_imgLayout = (RelativeLayout) header.findViewById(R.id.news_header_layout);
		// The header image area is the full window width and half as tall; a width of 720 gives a
		// height of 360.
		LayoutParams hlp = new LayoutParams(Contants.getWindowWidth(this), 
				Contants.getWindowWidth(this) * 1/2);
		header_imgLayout.setLayoutParams(hlp);
		
		galleryFlow = (GalleryFlow) header.findViewById(R.id.news_header_gallery);
		pointLinear = (LinearLayout) header.findViewById(R.id.news_header_point_linear);
		// The header is added before any adapter is set; handler removes it again when the gallery
		// list is empty.
		listView.addHeaderView(header);
		
		// The footer is inflated once here and is only added by handler when a page comes back
		// full.
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
	}
	
	//初始化数据
	private void initData() {
		readJson(Cache);
	}
	
	//读取缓存或请求网络并解析Json数据
	private void readJson(final int type) {
		// Every message that readJson posts reaches a handler branch that calls onRefreshComplete,
		// which ends this refreshing state.
		listView.onRefreshING();
		// Network and disk work runs off the main thread. Results go into map, and the lists and
		// the UI are touched only from handler after the message arrives.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (type == Cache) {
						preferences = getSharedPreferences("news", MODE_PRIVATE);
						// An empty default means nothing has been cached yet, which leads to
						// NoCache.
						String cacheContent = preferences.getString("net_news_content", "");
						if(cacheContent != ""){
							map = ParseNewsInfo2_0.parseNewsInfo(cacheContent);
							handler.sendEmptyMessage(Cache);
						}else{
							handler.sendEmptyMessage(NoCache);
						}
					}else {
						// INIT and REFRESH both land here; the offset count*countNum is 0 at start
						// and after a refresh.
						content = validateNews(typeID, String.valueOf(count*countNum), validateURL);
						if (content != "") {
							map = ParseNewsInfo2_0.parseNewsInfo(content);
							//查看新闻是否已读
							record_news(map.get("list"));
							// The requested type is passed on as the message code, so handler
							// knows whether this was INIT or REFRESH.
							handler.sendEmptyMessage(type);
						}else{
							handler.sendEmptyMessage(NETERROR);
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
					// A parse or database failure is reported like a network error, so the
					// refreshing state is still cleared.
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		
		thread.start();
	}
		
	//视图按钮点击监听
	private void viewsOnClick() {
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Dots are found by their position, which initpointLinear used as their view id,
				// so the dots must be rebuilt whenever list_gallery changes.
				ImageView preSelImg = (ImageView) pointLinear
						.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.main_circle));
				ImageView curSelImg = (ImageView) pointLinear
						.findViewById(arg2);
				curSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.main_circle_press));
				preSelImgIndex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		galleryFlow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes list_gallery directly, because the gallery has no header
				// rows.
				if(list_gallery != null && list_gallery.size() > 0){
					Intent intent = new Intent(NewsNetNews.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeID", "4");
					bundle.putString("url", list_gallery.get(arg2).getLink());
					bundle.putString("news_id", list_gallery.get(arg2).getId());
					bundle.putString("title", list_gallery.get(arg2).getTitle());
					bundle.putString("responseCount", list_gallery.get(arg2).getResponseCount());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		//下拉刷新监听
		listView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The footer is dropped before reloading; handler adds it back only if the first
				// page is full.
				listView.removeFooterView(footerView);
				countNum = 0;
				readJson(REFRESH);
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The footer row, below the last item, opens nothing.
				if(list != null && arg2 - listView.getHeaderViewsCount() < list.size()){
					Intent intent = new Intent(NewsNetNews.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					// Subtracting the header rows turns a list view position into an index into
					// list.
					int topSize = listView.getHeaderViewsCount();
					bundle.putString("typeID", "4");
					bundle.putString("url", list.get(arg2-topSize).getLink());
					bundle.putString("news_id", list.get(arg2-topSize).getId());
					bundle.putString("title", list.get(arg2-topSize).getTitle());
					bundle.putString("responseCount", list.get(arg2-topSize).getResponseCount());
					// Only an unread item is marked and written to the read table, so repeated
					// taps on the same row add no further rows.
					if("0".equals(list.get(arg2-topSize).getRead())){
						list.get(arg2-topSize).setRead("1");
						adapter.notifyDataSetChanged();
						insert_item_into_read(arg2 - topSize);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		//加载更多监听
		layout_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The more button is swapped for a progress bar until handler's LOADMORE or
				// NETERROR branch swaps them back.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// This uses the same offset count*countNum as readJson, and only the
							// "list" entry is kept, so the gallery stays as it was.
							list_load = ParseNewsInfo2_0.parseNewsInfo(
									validateNews(typeID, String.valueOf(count*countNum), validateURL)).get("list");
							//查看新闻是否已读
							record_news(list_load);
							handler.sendEmptyMessage(LOADMORE);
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
	
	//初始化gallery下方的小圆点
	private void initpointLinear() {
		// Old dots are cleared first, so the ids 0 to n-1 are unique within pointLinear.
		pointLinear.removeAllViews();
		pointLinear.setVerticalGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < list_gallery.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setPadding(8, 10, 8, 10);
			imageView.setImageResource(R.drawable.main_circle);
			pointLinear.addView(imageView);
		}
	}
	
	/**
	 * Posts typeID and sum as a UTF-8 form to validateUrl with an 8 second connect timeout. It
	 * returns the body only on HTTP 200; any other status or an exception gives an empty string,
	 * for which readJson posts NETERROR.
	 */
	private String validateNews(String type, String sum, String validateUrl) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost(validateUrl);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("typeID", type));
		params.add(new BasicNameValuePair("sum", sum));
		try {
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			defaultHttpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 8000);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			return strResult;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == INIT){
				listView.onRefreshComplete();
				// The dots are rebuilt below, so the highlight index starts at the first dot again.
				preSelImgIndex = 0;
				// The lists are taken here, as in Cache, so the rows the user taps stay those the
				// adapter shows until the new page replaces them.
				list_gallery = map.get("top");
				list = map.get("list");
				if(content != ""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					Editor ed = preferences.edit();
					ed.putString("net_news_content", content).commit();
				}
				if (list_gallery != null && list_gallery.size() > 0) {
					// 设置顶部滑动信息
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(NewsNetNews.this, list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				adapter = new NewsListViewAdapter(NewsNetNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				// A full page means the server may have more, so the footer is shown and the page
				// is counted; a shorter page is treated as the last.
				if(list.size() == count){
					listView.addFooterView(footerView);
					countNum++;
				}
				// With no gallery items, the header and its empty gallery are taken out of the
				// list view.
				if (list_gallery.size() == 0) {
					listView.removeHeaderView(header);
				}
				
				// When both lists are empty, the network error text is shown.
				if(list_gallery.size() == 0 && list.size() == 0){
					Toast.makeText(NewsNetNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				preSelImgIndex = 0;
				list_gallery = map.get("top");
				list = map.get("list");
				if("" + content != ""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					Editor ed = preferences.edit();
					ed.putString("net_news_content", content).commit();
				}
				
				if (list_gallery != null && list_gallery.size() > 0) {
					// 设置顶部滑动信息
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(NewsNetNews.this,
							list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter = new NewsListViewAdapter(NewsNetNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				if(list.size() == count){
					listView.addFooterView(footerView);
					countNum++;
				}
				if (list_gallery.size() == 0) {
					listView.removeHeaderView(header);
				}
				
				if(list_gallery.size() == 0 && list.size() == 0){
					Toast.makeText(NewsNetNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == NETERROR){
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(NewsNetNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				// New rows are appended to list, which the row click listener indexes, and then
				// the adapter is told to redraw.
				if(list_load != null){
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				// A short or missing page ends paging by removing the footer; a full page advances
				// the offset for the next click.
				if(list_load != null && list_load.size() == count){
					countNum++;
				}else{
					listView.removeFooterView(footerView);
				}
			}else if (msg.what == Cache) {
				listView.onRefreshComplete();
				list_gallery = map.get("top");
				list = map.get("list");
				if (list_gallery != null && list_gallery.size() > 0) {
					// 设置顶部滑动信息
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(NewsNetNews.this,
							list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				adapter = new NewsListViewAdapter(NewsNetNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				readJson(INIT);
			}else if (msg.what == NoCache) {
				listView.onRefreshComplete();
				readJson(INIT);
			}
		}
	};
	
	/**
	 * Stores the id of the item at this position in list in net_news_read, so record_news can mark
	 * it read on later loads. Each call opens and closes its own database.
	 */
	public void insert_item_into_read(int position){
		ContentValues values = new ContentValues();
		values.put("id", list.get(position).getId());
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		db.insert("net_news_read", null, values);
		db.close();
	}
	
	/**
	 * Runs on the worker thread before handler sees the list. For every stored id, each item with
	 * an equal id gets its read value set to "1", and items not found keep the value they had from
	 * parsing. The work grows with stored rows times items.
	 */
	public void record_news(ArrayList<NewsInfo> list){
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor = db.query("net_news_read", new String[]{"id","title"}, 
				null, null, null, null, null);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				for(int i=0;i<list.size();i++){
					if(list.get(i).getId().equals(id)){
						list.get(i).setRead("1");
					}
				}
			}
		}
		cursor.close();
		db.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed on to the Activity's default handling, while all other keys
		// are.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
