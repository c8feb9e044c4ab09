/*
 * Shows a news screen: a swipeable banner of top stories above a paged list, filled first from a
 * JSON response cached in shared preferences and then from a POST to the news endpoint. Background
 * threads fetch, parse and flag read items. They then send a message code to a Handler on the UI
 * thread, which rebuilds the adapters, the indicator dots and the footer. The fields map,
 * list_load and content are written by those threads and read by the handler once the message
 * arrives. Paging counts full pages in countNum, so each request asks for items from offset
 * count*countNum.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.DatabaseHelper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.entity.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NewsCurrentNews extends Activity{
	private BitmapUtils bitmapUtils;	//网络图片加载
	
	private MyListView listView;
	private View header;
	private RelativeLayout header_imgLayout;	//轮播图部分
	private LinearLayout pointLinear;			//下面的灰色小点
	private GalleryFlow galleryFlow;			//轮播器
	private NewsGalleryAdapter gallery_adapter;	//显示适配器
	private NewsListViewAdapter adapter;		//listview页面列表适配器
	
	private View footerView;					//listview尾部的view
	private LinearLayout layout_more;			//“更多”按钮
	private LinearLayout layout_bar;			//点击“更多”按钮后要显示的进度条
	
	/**
	 * Message codes sent from worker threads to the handler; Cache and NoCache also pick the cache
	 * branch in readJson, and INIT or REFRESH is sent back unchanged after a successful network
	 * load.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;
	private static final int LOADMORE = 400;
	private static final int Cache = 500;
	private static final int NoCache = 600;
	
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();			//加载的listview页面的新闻信息
	private ArrayList<NewsInfo> list_load = new ArrayList<NewsInfo>();		//加载更多页面的新闻信息
	private ArrayList<NewsInfo> list_gallery = new ArrayList<NewsInfo>();	//轮播图的新闻信息
	/**
	 * Filled by ParseNewsInfo2_0; the handler reads the banner items under key "top" and the list
	 * items under key "list".
	 */
	private HashMap<String, ArrayList<NewsInfo>> map;		//解析出来的所有的新闻信息，包括轮播图和页面列表的
	/**
	 * View id of the dot now highlighted, which is also the gallery position it stands for.
	 */
	private int preSelImgIndex = 0;							//默认轮播图上的灰点
	private SharedPreferences preferences;
	
	private String typeID = "2";
	private int count = 20;								//每次获取的条目数量
	/**
	 * Number of full pages loaded so far; with count 20, after one full page countNum is 1 and the
	 * next request sends sum=20, after two it sends sum=40.
	 */
	private int countNum = 0;							//获取的次数
	private String validateURL = "http://api.example:8001/infiniteYZ/interface_2.0/news_2.0.php";	//网站接口
	/**
	 * Raw response of the last network read, written on the worker thread; it stays empty when the
	 * request failed.
	 */
	private String content = "";		//保存要缓存的数据
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == INIT){
				listView.onRefreshComplete();
				
				preSelImgIndex = 0;		//还原到第一张
				
				// The lists are taken here on the UI thread, as in Cache, so the rows the user taps
				// stay those the adapter shows until the new page replaces them.
				list_gallery = map.get("top");
				list = map.get("list");
				
				// Only a non-empty response is saved, so a failed request keeps the previous cache
				// for the next launch.
				if(content != ""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("current_news_content", content).commit();
				}

				if(list_gallery != null && list_gallery.size() > 0){
					initpointLinear();			//轮播图下的灰色小点
					gallery_adapter = new NewsGalleryAdapter(NewsCurrentNews.this, list_gallery, bitmapUtils);//轮播图
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter = new NewsListViewAdapter(NewsCurrentNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				// A page of exactly count items means more may follow, so the footer with the more
				// button is added and countNum moves past this page; a shorter page leaves no
				// footer.
				if(list.size() == count){
					listView.addFooterView(footerView);
					countNum++;
				}
				// With no top stories the banner header is removed so the list starts at the first
				// item.
				if(list_gallery.size() == 0){
					listView.removeHeaderView(header);
				}
				if(list_gallery.size() == 0 && list.size() == 0){
					Toast.makeText(NewsCurrentNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == REFRESH){
				listView.onRefreshComplete();
				
				preSelImgIndex = 0;		//还原到第一张
				list_gallery = map.get("top");
				list = map.get("list");

				if(content != ""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("current_news_content", content).commit();
				}
				
				if(list_gallery != null && list_gallery.size() > 0){
					galleryFlow.setSelection(0);	//还原到第一张
					initpointLinear();				//轮播图下的灰色小点
					gallery_adapter = new NewsGalleryAdapter(NewsCurrentNews.this, list_gallery, bitmapUtils);//轮播图
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter = new NewsListViewAdapter(NewsCurrentNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				if(list.size() == count){
					listView.addFooterView(footerView);
					countNum++;
				}
				if(list_gallery.size() == 0){
					listView.removeHeaderView(header);
				}
				if(list_gallery.size() == 0 && list.size() == 0){
					Toast.makeText(NewsCurrentNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == NETERROR){
				listView.onRefreshComplete();
				
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(NewsCurrentNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == LOADMORE){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				// The adapter holds this same list object, so appending in place and notifying is
				// enough to show the new rows.
				if(list_load != null){
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				
				// Example with count 20: a page of 20 advances countNum, a page of 7 means the end
				// was reached and the footer is removed.
				if(list_load != null && list_load.size()==count){
					countNum++;
				}
				else{
					listView.removeFooterView(footerView);
				}
			}
			else if(msg.what == Cache){
				listView.onRefreshComplete();
				
				// These fields are only assigned on the UI thread, after the worker thread has
				// parsed the map. The cached page is shown first, and a fresh network load is
				// then started through INIT.
				list_gallery = map.get("top");
				list = map.get("list");

				if(list_gallery != null && list_gallery.size() > 0){
					initpointLinear();			//轮播图下的灰色小点
					gallery_adapter = new NewsGalleryAdapter(NewsCurrentNews.this, list_gallery, bitmapUtils);//轮播图
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter = new NewsListViewAdapter(NewsCurrentNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
			
				// The cached page is not saved again and countNum is still 0, so this network load
				// asks from offset 0.
				readJson(INIT);
			}
			else if(msg.what == NoCache){
				listView.onRefreshComplete();
				
				// No cache yet, so the screen goes straight to the network load.
				readJson(INIT);
			}
		};
	};
	
	/**
	 * initViews must run before initData, because readJson and the handler use listView and the
	 * header views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_current_news);		
		initViews();
        initData();
		viewsOnClick();
	}
	
	//初始化控件视图
	private void initViews(){
		//网络图片加载，不要重复申请
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		// One bitmap loader from the application object is shared by the banner and list adapters.
		bitmapUtils = xUtilsApplication.bitmapUtils;
		
		listView = (MyListView) findViewById(R.id.news_current_news_listview);
	
		header = LayoutInflater.from(this).inflate(R.layout.main_header, null);
		header_imgLayout = (RelativeLayout) header.findViewById(R.id.news_header_layout);		//轮播图部分
		// The banner is as tall as half the window width, e.g. 720 px wide gives 360 px high.
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(Contants.getWindowWidth(this), Contants.getWindowWidth(this)*1/2);
		header_imgLayout.setLayoutParams(hlp);
		pointLinear = (LinearLayout) header.findViewById(R.id.news_header_point_linear);		//下面的灰色小点
		galleryFlow = (GalleryFlow) header.findViewById(R.id.news_header_gallery);				//轮播器
		listView.addHeaderView(header);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);			//“更多”按钮
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
	}
	
	//初始化数据
	private void initData() {
		readJson(Cache);	//默认加载缓存
	}
	
	//解析json格式内容
	private void readJson(final int type){
		// Starts the list's refresh indicator; each handler branch except LOADMORE ends it with
		// onRefreshComplete.
		listView.onRefreshING();
		
		// For Cache, reads the saved response and replies Cache or NoCache. Otherwise it posts for
		// a page, parses it, marks read items and replies with type. An empty response or any
		// exception replies NETERROR.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(type == Cache){
						preferences = getSharedPreferences("news", MODE_PRIVATE);
						String cacheContent = preferences.getString("current_news_content", "");
						
						if(cacheContent != ""){
							map = ParseNewsInfo2_0.parseNewsInfo(cacheContent);
							handler.sendEmptyMessage(Cache);
						}
						else
							handler.sendEmptyMessage(NoCache);
					}
					else{
						//获取网络数据，网络数据规定的参数是“typeID”和“sum”，sum是已加载的条目数
						content = validateNews(typeID, String.valueOf(count*countNum), validateURL);
						if(content != ""){
							map = ParseNewsInfo2_0.parseNewsInfo(content);
							
							// Read flags are set here, before the handler swaps the list in, so
							// rows already show as read when first drawn.
							record_news(map.get("list"));
							
							handler.sendEmptyMessage(type);
						}
						else{
							handler.sendEmptyMessage(NETERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}
	
	@SuppressWarnings("deprecation")
	private void viewsOnClick(){
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The indicator dots are looked up by the view id that initpointLinear gave them,
				// and those ids equal the gallery positions 0..n-1. preSelImgIndex must be reset
				// to 0 whenever the dots are rebuilt, which INIT and REFRESH do.
				ImageView preSelImg = (ImageView) pointLinear.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.main_circle));
				
				ImageView curSelImg = (ImageView) pointLinear.findViewById(position);
				curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.main_circle_press));
				
				preSelImgIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Gallery positions index list_gallery directly because the gallery has no header
				// rows.
				if(list_gallery != null && list_gallery.size() > 0){
					Intent intent = new Intent(NewsCurrentNews.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeID", "2");
					bundle.putString("url", list_gallery.get(arg2).getLink());
					bundle.putString("news_id", list_gallery.get(arg2).getId());
					bundle.putString("title", list_gallery.get(arg2).getTitle());
					bundle.putString("responseCount", list_gallery.get(arg2).getResponseCount());
					intent.putExtras(bundle);
					startActivity(intent);
				}	
			}
		});
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The footer is removed and countNum cleared so the handler can add the footer
				// again only if the new first page is full.
				listView.removeFooterView(footerView);
				countNum = 0;
				readJson(REFRESH);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The footer row, below the last item, opens nothing.
				if(list != null && arg2 - listView.getHeaderViewsCount() < list.size()){
					Intent intent = new Intent(NewsCurrentNews.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					// Positions count header rows; if getHeaderViewsCount returns 2, position 5
					// opens list item 3.
					int topSize = listView.getHeaderViewsCount();		//头部的view
					bundle.putString("typeID", "2");
					bundle.putString("url", list.get(arg2-topSize).getLink());
					bundle.putString("news_id", list.get(arg2-topSize).getId());
					bundle.putString("title", list.get(arg2-topSize).getTitle());
					bundle.putString("responseCount", list.get(arg2-topSize).getResponseCount());

					// Only the first open of an item writes to the read table; the item is also
					// flagged in memory and the list redrawn.
					if("0".equals(list.get(arg2-topSize).getRead())){
						list.get(arg2-topSize).setRead("1");
						adapter.notifyDataSetChanged();
						insert_item_into_read(arg2-topSize);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}	
			}
		});
		
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is swapped for the progress bar until LOADMORE or NETERROR restores
				// it.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Asks for the page at offset count*countNum; any exception from the
							// request or the parse is reported as NETERROR.
							list_load = ParseNewsInfo2_0.parseNewsInfo(validateNews(typeID, String.valueOf(count*countNum), validateURL)).get("list");							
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
	
	//初始化下面的灰色小点
	private void initpointLinear(){
		// Dots are rebuilt from scratch so old dots with the same ids don't remain; ids 0..n-1
		// match gallery positions.
		pointLinear.removeAllViews();
		pointLinear.setVerticalGravity(Gravity.CENTER_VERTICAL);
		for(int i=0; i<list_gallery.size(); i++){
			ImageView imageView = new ImageView(NewsCurrentNews.this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setPadding(8, 10, 8, 10);
			imageView.setImageResource(R.drawable.main_circle);
			pointLinear.addView(imageView);
		}
	}
	
	/**
	 * Posts form fields typeID and sum as UTF-8 with an 8000 ms connection timeout. It returns the
	 * body only on HTTP 200; any other status or exception yields the empty string, which callers
	 * treat as failure.
	 */
	private String validateNews(String type, String sum, String validateUrl) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost(validateUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//添加请求参数
		params.add(new BasicNameValuePair("typeID", type));
		params.add(new BasicNameValuePair("sum", sum));
		try {
			//获取httpClient对象
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			//设置链接的时间
			defaultHttpClient.getParams().setParameter("http.connection.timeout", 8000);
			//给httpPost设置所有的参数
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
	
	/*
	 * 	         insert_item_into_read
	 * 功能描述：  将已读的新闻条目插入到数据库的已读表中
	 * 输入参数：  已读的新闻条目的索引
	 * 返回值：    无
	 */
	public void insert_item_into_read(int position){
		ContentValues values = new ContentValues();
		// Only the news id is stored; record_news matches on that column alone.
		values.put("id", list.get(position).getId());
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.insert("current_news_read", null, values);
		db.close();
	}
	
	/*
	 *           record_news
	 * 功能描述：  从数据库中读取数据，然后给 list 列表中对应的记录打上已读的标记
	 * 输入参数：  要加载的list列表
	 * 返回值：    无
	 */
	public void record_news(ArrayList<NewsInfo> list){
		// Each stored id is compared with every item in the given list, so the work is rows times
		// items. Matching items get read "1"; others keep the value set by the parser.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("current_news_read", new String[]{"id", "title"}, null, null, null, null, null);
		if(cursor.getCount() != 0){
			while(cursor.moveToNext()){
				String id = cursor.getString(cursor.getColumnIndex("id"));
				for(int i=0; i<list.size(); i++){
					if(list.get(i).getId().equals(id)){
						list.get(i).setRead("1");
					}
				}
			}
		}
		cursor.close();
		db.close();
	}
	
	//不处理物理返回键
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is reported as not handled and never passed to super.onKeyDown; all other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
