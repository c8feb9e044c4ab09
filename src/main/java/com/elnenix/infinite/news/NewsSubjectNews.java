/*
 * Shows the paged list of news subjects, drawing first from a cached JSON string and then from the
 * network. onCreate starts readJson(Cache); the handler displays any cached list and then calls
 * readJson(INIT), which fetches the first page and writes the raw reply back to the cache. Paging
 * uses a footer: the next page is requested with offset count * countNum, and each full page
 * raises countNum. Worker threads replace list or list_load and signal the handler, which is the
 * only place adapters and the footer change.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻页面
 */
public class NewsSubjectNews extends Activity{
	private MyListView listView;
	private BitmapUtils bitmapUtils;
	private ArrayList<NewsSubjectInfo> list = new ArrayList<NewsSubjectInfo>();
	private ArrayList<NewsSubjectInfo> list_load = new ArrayList<NewsSubjectInfo>();
	private NewsSubjectListViewAdapter adapter;
	private View footerView;
	private LinearLayout layout_more, layout_bar;
	
	private String validateURL = "http://api.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	
	/**
	 * Page size; a load returning at least this many items is taken to mean more may follow.
	 */
	private int count = 20;
	/**
	 * Number of pages already shown; count * countNum is the "sum" offset sent to the server.
	 * After a first full page it is 1, so load more asks from offset 20.
	 */
	private int countNum = 0;
	private String typeID = "3";//请求参数 typeID
	/**
	 * Holds the last network reply only; the cache branch of readJson reads into a local of the
	 * same name, so cached text is never written back.
	 */
	private String content = "";
	private SharedPreferences preferences;
	
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;
	private static final int LOADMORE = 400;
	private static final int Cache = 500;
	private static final int NoCache = 600;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_subject_news);
		
		initViews();
		
		viewsOnClick();
		
		readJson(Cache);
	}
	/**
	 * 初始化控件
	 * */
	private void initViews(){
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;//BitmapUtils变成了全局对象
						
		listView = (MyListView)findViewById(R.id.news_subject_news_listview);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout)footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout)footerView.findViewById(R.id.layout_footer_bar);	
		
	}
	
	/**
	 * 点击事件
	 * */
	private void viewsOnClick(){
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Drops the footer and rewinds paging so the handler re-adds it only when the
				// fresh first page is full.
				listView.removeFooterView(footerView);
				countNum = 0;	
				readJson(REFRESH);
			}
		});

		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the "more" button for a progress bar; NETERROR and LOADMORE swap them
				// back.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							HashMap<String, String > map = new HashMap<String, String>();
							map.put("typeID", typeID);
							map.put("sum", String.valueOf(count * countNum));
							String strResult = NetWorkTool.getContent2(map, validateURL);
							// Written on the worker thread and read by the LOADMORE branch after
							// the message arrives.
							list_load = ParseNewsInfo2_0.parseNewsSubject(strResult);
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
	
	/**
	 * 加载数据
	 * */
	private void readJson(final int type){
		listView.onRefreshING();
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(type==Cache){
						preferences = getSharedPreferences("news", MODE_PRIVATE);
						String content = preferences.getString("subject_news_content", "");
						
						if(!"".equals(content)) {
							
							list = ParseNewsInfo2_0.parseNewsSubject(content);
							handler.sendEmptyMessage(Cache);
						}else {
							handler.sendEmptyMessage(NoCache);
						}
						
					} else{
						HashMap<String, String > map = new HashMap<String, String>();
						map.put("typeID", typeID);
						map.put("sum", String.valueOf(count * countNum));
						content = NetWorkTool.getContent2(map, validateURL);
						// Both an empty reply and the literal "error" count as network failure.
						if(!"".equals(content) && !"error".equals(content)) {
							list = ParseNewsInfo2_0.parseNewsSubject(content);
							handler.sendEmptyMessage(type);
						}else {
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
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == INIT){
				listView.onRefreshComplete();
				// Saves this reply under the key that readJson(Cache) reads on the next start.
				if(content!=""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("subject_news_content", content).commit();
				}
				
				adapter = new NewsSubjectListViewAdapter(NewsSubjectNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				// Adds the footer only for a full page; a page of 19 items shows no "more" button.
				if(list.size()>=count) {
					listView.addFooterView(footerView);
					countNum++;
				}
				
				if(list.size()==0){
					Toast.makeText(NewsSubjectNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == REFRESH){
				listView.onRefreshComplete();
				if(content!=""){
					preferences = getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("subject_news_content", content).commit();
				}
				
				adapter = new NewsSubjectListViewAdapter(NewsSubjectNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				if(list.size()>=count) {
					listView.addFooterView(footerView);
					countNum++;
					
				}
				
				if(list.size() == 0) {
					Toast.makeText(NewsSubjectNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == NETERROR){
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(NewsSubjectNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == LOADMORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				if (list_load != null ) {
					list.addAll(list_load);
					adapter.notifyDataSetChanged();
				}
				// Only a page of exactly count items keeps paging; a short or missing page removes
				// the footer, ending load more.
				if(list_load != null && list_load.size() == count)
					countNum++;
				else{
					listView.removeFooterView(footerView);
				}
			}
			else if(msg.what == Cache){
				listView.onRefreshComplete();
				// Cached items are shown at once, then the network load replaces them through
				// INIT.
				adapter = new NewsSubjectListViewAdapter(NewsSubjectNews.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
				readJson(INIT);
			}
			else if(msg.what == NoCache){
				listView.onRefreshComplete();
				readJson(INIT);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for the back key without calling super, so this activity runs no back
		// handling of its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
