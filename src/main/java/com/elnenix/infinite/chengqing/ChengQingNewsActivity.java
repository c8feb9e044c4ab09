/*
 * Shows a news list with an image gallery in its header, first from a cached response and then
 * from the network. onCreate builds the views, attaches listeners and calls readJson(Cache). The
 * handler then shows the cached copy and triggers readJson(INIT), or goes straight to INIT when no
 * cache exists. Worker threads write resultMap, resultContent and list_load, then post a message
 * code. The handler, on the UI thread, reads those fields and updates the adapters, the dot row
 * and the footer. Pull-to-refresh reloads the first page, and the footer's "more" button appends
 * the next page.
 */
package com.elnenix.infinite.chengqing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.news.NewsGalleryAdapter;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.ParseNewsInfo2_0;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻列表的Activity（先读缓存，再从接口获取）
 * */
public class ChengQingNewsActivity extends Activity{
	// 上一个被选中图片的索引
	private int pointImgIndex = 0;
	/**
	 * The gallery's position N matches the dot in pointLinear whose view id is N, as set by
	 * initpointLinear.
	 */
	private GalleryFlow galleryFlow;
	/**
	 * layout_more and layout_bar live inside footerView: "more" shows while idle and the bar shows
	 * while a page loads.
	 */
	private LinearLayout pointLinear, layout_bar, layout_more;
	private ChengQingAdapter adapter;
	private MyListView listView;
	private View footerView, header;
	private RelativeLayout header_imgLayout;
	/**
	 * list holds the rows on screen. INIT, REFRESH and Cache replace it with the parsed list, and
	 * LOADMORE appends to it.
	 */
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * list_load is written by the load-more thread and read only in the LOADMORE branch after that
	 * thread posts.
	 */
	private ArrayList<NewsInfo> list_load = new ArrayList<NewsInfo>();
	private ArrayList<NewsInfo> list_gallery = new ArrayList<NewsInfo>();
	private NewsGalleryAdapter gallery_adapter;
	private BitmapUtils bitmapUtils;
	private String typeID="38";
	/**
	 * count is the page size checked against each fetch. A page of exactly 20 items suggests more
	 * exist, so the footer is shown.
	 */
	private int count=20;
	private String validateURL = "http://news.example:8001/app/index.php?s=/Index/App/news/";
	/**
	 * resultContent is the raw body of the last INIT or REFRESH fetch, saved under "news" for the
	 * next launch.
	 */
	private String resultContent = "";
	private static final int INIT = 100,REFRESH = 200,NETERROR = 300,LOADMORE = 400,Cache=500,NoCache=600;;
	private SharedPreferences preferences;
	/**
	 * resultMap is assigned on a worker thread before the message is sent, so the handler sees the
	 * newest parse.
	 */
	private HashMap<String,ArrayList<NewsInfo>> resultMap;// "list"为列表，"top"为滚动
	
	/**
	 * The Handler is created while the Activity is constructed on the main thread, so each branch
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				// The dots are rebuilt below for the new gallery, which starts at the first, as in
				// REFRESH.
				pointImgIndex = 0;
				listView.onRefreshComplete();
				// The lists are taken here on the UI thread, as in Cache, so a tap reads the list
				// the adapter shows.
				list_gallery=resultMap.get("top");
				list=resultMap.get("list");
				// The body is saved with a synchronous commit, so the next onCreate can read it
				// through readJson(Cache).
				if(!"".equals(resultContent)){
					preferences=getSharedPreferences("chengqing", MODE_PRIVATE);
					SharedPreferences.Editor ed=preferences.edit();
					ed.putString("news", resultContent).commit();
				}
				
				// The dots are rebuilt before the new adapter is set, so the selection callback
				// finds views with ids 0 to n-1.
				if(list_gallery!=null&&list_gallery.size()>0){
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(ChengQingNewsActivity.this, list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// The footer is added only for a full first page. For example, 20 items add it and
				// 15 items do not.
				if(list.size()==count){					
					listView.addFooterView(footerView);
				}
				if(list_gallery.size()==0){		
					listView.removeHeaderView(header);
				}
				
				// When both lists are empty, a successful response still shows the network-error
				// toast.
				if(list_gallery.size()==0&&list.size()==0){
					Toast.makeText(ChengQingNewsActivity.this,
							R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}	
				
			}else if(msg.what == REFRESH){
				// This branch matches INIT. onRefresh already removed the footer, so adding it
				// here leaves at most one.
				pointImgIndex = 0;
				listView.onRefreshComplete();
				list_gallery=resultMap.get("top");
				list=resultMap.get("list");
				if(!"".equals(resultContent)){
					preferences=getSharedPreferences("chengqing", MODE_PRIVATE);
					SharedPreferences.Editor ed=preferences.edit();
					ed.putString("news", resultContent).commit();
				}
				if(list_gallery!=null&&list_gallery.size()>0){
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(ChengQingNewsActivity.this, list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				
				if(list.size()==count){
					listView.addFooterView(footerView);
				}
				
				if(list_gallery.size()==0){
					listView.removeHeaderView(header);
				}
				
				if(list_gallery.size()==0&&list.size()==0){
					Toast.makeText(ChengQingNewsActivity.this,
							R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}else if (msg.what == NETERROR) {
				// The footer resets to "more" so a failed load-more can be tried again, and the
				// refresh spinner stops.
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(ChengQingNewsActivity.this,
						R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				if(list_load!=null){
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				// A short or missing page ends paging. For example, 7 of 20 items removes the
				// footer, while 20 keeps it.
				if(list_load==null||list_load.size()!=count){
					listView.removeFooterView(footerView);
				}
			}else if (msg.what == Cache) {
				// The cached data is shown without changing the footer or header, and the network
				// fetch follows at once.
				listView.onRefreshComplete();
				list_gallery=resultMap.get("top");
				list=resultMap.get("list");
				if(list_gallery!=null&&list_gallery.size()>0){
					initpointLinear();
					gallery_adapter = new NewsGalleryAdapter(ChengQingNewsActivity.this, list_gallery, bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}
				
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				
				readJson(INIT);
			}else if (msg.what == NoCache) {
				listView.onRefreshComplete();
				readJson(INIT);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before viewsOnClick, because the listeners attach to the views it
		// finds.
		setContentView(R.layout.news_local_news);
		initViews();
		viewsOnClick();
		readJson(Cache);
	}

	private void initViews() {
		//获取Application
		MyApplication xUtilsApplication=(MyApplication) getApplication();
		bitmapUtils=xUtilsApplication.bitmapUtils;
		
		listView = (MyListView) findViewById(R.id.news_local_news_listview);
		
		header = LayoutInflater.from(ChengQingNewsActivity.this).inflate(R.layout.main_header, null);
		header_imgLayout = (RelativeLayout) header.findViewById(R.id.news_header_layout);
		// The gallery area spans the window width and is half as tall, so a width of 720 gives
		// 720×360.
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(Contants.getWindowWidth(this), Contants.getWindowWidth(this)*1/2);
		header_imgLayout.setLayoutParams(hlp);
		
		galleryFlow = (GalleryFlow) header.findViewById(R.id.news_header_gallery);
		pointLinear = (LinearLayout) header.findViewById(R.id.news_header_point_linear);
		
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		
		// The footer is only inflated here. The INIT and REFRESH branches attach it when a full
		// page arrives.
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar= (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
		
		adapter = new ChengQingAdapter(ChengQingNewsActivity.this,bitmapUtils);
		adapter.setList(list);
		listView.setAdapter(adapter);
	}

	/**
	 * Runs the fetch on a worker thread and reports back through handler by message code. With
	 * Cache it only reads the stored "news" string. Any other type calls the interface with sum=0
	 * and replies with that same type, or NETERROR if the response is empty or getContent2's
	 * failure value "error", or an exception is thrown.
	 */
	private void readJson(final int type) {
		// The refresh state set here is ended by onRefreshComplete in the INIT, REFRESH, NETERROR,
		// Cache and NoCache branches.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(type==Cache){
						// The Cache path leaves resultContent untouched, so only network bodies
						// are written back to preferences.
						preferences=getSharedPreferences("chengqing", MODE_PRIVATE);
						String cacheContent=preferences.getString("news", "");
						if(!"".equals(cacheContent)){
							resultMap = ParseNewsInfo2_0.parseNewsInfo(cacheContent);
							handler.sendEmptyMessage(Cache);
						}else{
							handler.sendEmptyMessage(NoCache);
						}
					}else{
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("typeID", typeID);
						map.put("sum", "0");
						resultContent=NetWorkTool.getContent2(map, validateURL);
						if (!"".equals(resultContent) && !"error".equals(resultContent)) {
							resultMap = ParseNewsInfo2_0
									.parseNewsInfo(resultContent);
							// Stored items are marked read before posting, so the first draw
							// already shows their read state.
							compareDB(resultMap.get("list"));
							handler.sendEmptyMessage(type);
						} else {
							handler.sendEmptyMessage(NETERROR);
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();// 开启线程
	}

	private void viewsOnClick() {
		// Selecting an image resets the previous dot to the plain circle and marks the dot at the
		// new position.
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 取消图片上一次的选中状态
				ImageView preSelImg = (ImageView) pointLinear
						.findViewById(pointImgIndex);
				preSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.main_circle));
				// 图片滚动时改变相应图片的选中状态
				ImageView curSelImg = (ImageView) pointLinear
						.findViewById(position);
				curSelImg.setImageDrawable(getResources().getDrawable(
						R.drawable.main_circle_press));
				pointImgIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The gallery is its own AdapterView, so arg2 indexes list_gallery directly
				// without a header offset.
				if(list_gallery!=null&&list_gallery.size()>0){
					Intent intent = new Intent(ChengQingNewsActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeID", "1");
					bundle.putString("url", list_gallery.get(arg2).getLink());
					bundle.putString("news_id", list_gallery.get(arg2).getId());
					bundle.putString("title", list_gallery.get(arg2).getTitle());
					bundle.putString("responseCount", list_gallery.get(arg2).getResponseCount());
					intent.putExtras(bundle);
					// 启动Activity
					startActivity(intent);
				}
			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The footer is removed first, because INIT and REFRESH add it again when the
				// refreshed page is full.
				listView.removeFooterView(footerView);
				readJson(REFRESH);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The footer row, below the last item, opens nothing.
				if(list!=null&&arg2-listView.getHeaderViewsCount()<list.size()){
					Intent intent = new Intent(ChengQingNewsActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					
					// List positions count header rows. With one header attached, position 3 maps
					// to list index 2.
					int topSize = listView.getHeaderViewsCount();
					
					bundle.putString("typeID", "1");
					bundle.putString("url", list.get(arg2-topSize).getLink());
					bundle.putString("news_id", list.get(arg2-topSize).getId());
					bundle.putString("title", list.get(arg2-topSize).getTitle());
					bundle.putString("responseCount", list.get(arg2-topSize).getResponseCount());
					
					// An item read for the first time is flagged "1", its row is redrawn, and it
					// is stored, so compareDB marks it on later fetches.
					if ("0".equals(list.get(arg2-topSize).getRead())) {
						list.get(arg2-topSize).setRead("1");
						adapter.notifyDataSetChanged();
						
						insert2DB(list.get(arg2-topSize));
					}
					
					intent.putExtras(bundle);
					// 启动Activity
					startActivity(intent);
				}
			}
		});
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar replaces the "more" button until the handler receives LOADMORE
				// or NETERROR.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("typeID", typeID);
							// sum is the adapter's current item count used as the offset, so after
							// a first page of 20 it is "20".
							map.put("sum", adapter.getCount()+"");
							String strResult=NetWorkTool.getContent2(map, validateURL);
							// No check is made for an empty or "error" body here. Any exception
							// from the fetch or parse posts NETERROR instead.
							list_load = ParseNewsInfo2_0
									.parseNewsInfo(strResult).get("list");
							
							compareDB(list_load);
							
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
	private void initpointLinear(){
		// Old dots are cleared so a refresh with fewer gallery items leaves no extra dots behind.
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
	
	/***
	 * 消息加入数据库
	 * 
	 * @param newsInfo
	 */
	private void insert2DB(NewsInfo newsInfo) {
		// Each call opens the "chengqing_news" database. saveOrUpdate writes the item as a
		// NewsInfo row.
		DbUtils dbUtils = DbUtils.create(this, "chengqing_news");// 使用默认的数据库路径
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
		
		// A failed save is only printed, so the read flag then lives only in the in-memory item.
		try {
			dbUtils.saveOrUpdate(newsInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 与数据库比对，已读过的新闻标记为已读
	 * 
	 * @param list
	 */
	private void compareDB(ArrayList<NewsInfo> list) {
		DbUtils dbUtils = DbUtils.create(this, "chengqing_news");// 使用默认的数据库路径
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
		List<NewsInfo> dbList = new ArrayList<NewsInfo>();
		
		try {
			// The table is created on demand, so a first run with no stored reads does not fail in
			// findAll.
			dbUtils.createTableIfNotExist(NewsInfo.class);
			dbList = dbUtils.findAll(Selector.from(NewsInfo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(dbList!=null){
			// Every stored id is compared with every fetched item. For example, stored ids {5, 9}
			// and fetched ids {9, 12} flag only item 9.
			for (int i = 0; i < dbList.size(); i++) {
				String id = dbList.get(i).getId();
				for (int j = 0; j < list.size(); j++) {
					if(list.get(j).getId().equals(id)){
						list.get(j).setRead("1");
					}
				}
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and skips super.onKeyDown, so this Activity does not
		// process it itself.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
