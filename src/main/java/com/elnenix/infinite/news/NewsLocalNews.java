/*
 * Shows a news list with a swipeable image gallery above it, first from a stored server reply and
 * then from the network. onCreate builds the views and calls readJson(Cache); a worker thread
 * parses the stored reply or finds none, and the handler shows the stored lists before calling
 * readJson(INIT), which posts typeID and a sum offset to the server. Worker threads put their
 * results in the shared fields map, content and list_load and then send a message code. The
 * handler reads those fields on the UI thread and rebuilds the adapters, the gallery dots and the
 * footer. countNum counts full pages so each load-more asks for the next offset, and read items
 * are kept in a local SQLite table.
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
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NewsLocalNews extends Activity
{
	private SharedPreferences preferences;
	private MyListView listView;
	private View footerView;
	private LinearLayout layout_more,layout_bar;
	
	private View header;
	private RelativeLayout header_imgLayout;
	private GalleryFlow galleryFlow;
	private LinearLayout pointLinear;
	
	private NewsGalleryAdapter gallery_adapter;
	private NewsListViewAdapter adapter;
	private ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	private ArrayList<NewsInfo> list_load = new ArrayList<NewsInfo>();
	private ArrayList<NewsInfo> list_gallery = new ArrayList<NewsInfo>();
	/**
	 * Parsed reply holding "top" for the gallery and "list" for the rows; a worker thread writes
	 * it before sending its message, and the handler reads it afterwards.
	 */
	private HashMap<String, ArrayList<NewsInfo>> map;
	/**
	 * Index of the dot drawn as selected; onItemSelected uses it as a view id inside pointLinear
	 * to reset that dot.
	 */
	private int preSelImgIndex=0;
	
	private String typeID="1";
	private int count=20; /*默认加载新闻20条*/
	/**
	 * With count 20 the first request sends sum 0, a load-more after one full page sends 20, and
	 * the next sends 40; pull-to-refresh sets it back to 0.
	 */
	private int countNum=0; /*加载次数记录，用于命令行sum参数的乘积*/
	private String validateURL="http://news.example:8001/infiniteYZ/interface_2.0/news_2.0.php";

	
	/**
	 * Raw body of the last INIT or REFRESH reply, written by readJson's worker and saved to
	 * preferences by the handler so the next launch can show it from cache; load-more uses a local
	 * variable and leaves this alone.
	 */
	private String content="";
	
	/**
	 * Codes carried in Message.what from the worker threads to the handler; INIT and REFRESH are
	 * also passed to readJson to name the network request.
	 */
	private static final int INIT=100;/*初始化字段*/
	private static final int REFRESH=200; /*下拉刷新*/
	private static final int NETERROR=300;/*网络错误*/
	private static final int LOADMORE=400;/*加载更多*/
	private static final int Cache=500;/*读取Cache*/
	private static final int NoCache=600;/*请求网络*/
	
	
	private BitmapUtils bitmapUtils;
	
	
	/*线程操作后返回字段*/
	private Handler handler=new Handler()
	{
		// The handler is built in a field initializer, so it binds to the thread that constructs
		// the activity and these branches run where the views may be touched.
		public void handleMessage(Message msg) 
		{
			if(msg.what==INIT)
			{
				// The dots are rebuilt for the new gallery, which starts at item 0 as in REFRESH.
				preSelImgIndex=0;
				listView.onRefreshComplete();
				
				// The lists are taken here on the UI thread, as in Cache, so the rows the user taps
				// stay those the adapter shows until the new page replaces them.
				list_gallery=map.get("top");
				list=map.get("list");
				
				if(content!="")
				{
					// The reply is saved only after a nonempty fetch, so an empty server answer
					// keeps the previous cache.
					preferences=getSharedPreferences("news", MODE_PRIVATE);
					Editor ed=preferences.edit();
					ed.putString("local_news_content", content).commit();
				}
				
				if(list_gallery!=null&&list_gallery.size()>0)
				{
					initpointLinear();
					gallery_adapter=new NewsGalleryAdapter(NewsLocalNews.this, list_gallery,bitmapUtils);
					galleryFlow.setAdapter(gallery_adapter);
				}

				adapter=new NewsListViewAdapter(NewsLocalNews.this, list,bitmapUtils);
				listView.setAdapter(adapter);
				
				/*如果请求条数达到20,添加加载更多*/
				if(list.size()==count)
				{
					// A full page of 20 means more may exist, so the footer appears and countNum
					// goes from 0 to 1, making the next load-more send sum 20.
					listView.addFooterView(footerView);
					countNum++;
				}
				
				if(list_gallery.size()==0)
				{
					// Without top stories the gallery header is removed; the row click handler
					// subtracts getHeaderViewsCount, so its position mapping still holds.
					listView.removeHeaderView(header);
				}
				
				if(list_gallery.size()==0&&list.size()==0)
				{
					Toast.makeText(NewsLocalNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==REFRESH){
				// Same steps as INIT, for a pull-to-refresh whose listener has already removed the
				// footer and reset countNum to 0.
				preSelImgIndex=0;
				
				listView.onRefreshComplete();
				
				list_gallery=map.get("top");
				list=map.get("list");
				
				if(content!="")
				{
					preferences=getSharedPreferences("news", MODE_PRIVATE);
					Editor ed=preferences.edit();
					ed.putString("local_news_content", content).commit();
				}
				
				if(list_gallery!=null)
				{
					if(list_gallery.size()>0)
					{
						initpointLinear();
						gallery_adapter=new NewsGalleryAdapter(NewsLocalNews.this, list_gallery,bitmapUtils);
						galleryFlow.setAdapter(gallery_adapter);
					}
				}

				adapter=new NewsListViewAdapter(NewsLocalNews.this, list,bitmapUtils);
				listView.setAdapter(adapter);
				
				/*如果请求条数达到20,添加加载更多*/
				if(list.size()==count)
				{
					listView.addFooterView(footerView);
					countNum++;
				}
				
				if(list_gallery.size()==0)
				{
					listView.removeHeaderView(header);
				}
				
				if(list_gallery.size()==0&&list.size()==0)
				{
					Toast.makeText(NewsLocalNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==NETERROR)
			{
				// A failed first load, refresh or load-more all end here; the footer goes back to
				// its More button so the user can retry.
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(NewsLocalNews.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}else if(msg.what==LOADMORE)
			{
				/*加载更多,数据请求结束，重新回到原始状态*/
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				if(list_load!=null)
				{
					/*添加到list*/
					list.addAll(list_load);
					// list is the object the adapter holds, so appending to it and notifying shows
					// the new rows below the old ones.
					adapter.notifyDataSetChanged();
				}
				
				/*加载更多条件判断:要加载的list达到20条则增加countNum*/
				if(list_load==null||list_load.size()!=count)
				{
					// A missing or short page ends the paging, so the footer is removed; a full
					// page of 20 moves countNum on, for example from 1 to 2, so the next request
					// sends sum 40.
					listView.removeFooterView(footerView);
				}else{
					countNum++;
				}
			}else if(msg.what==Cache){
				// The stored reply is shown at once, without saving it again or adding the footer,
				// and then the network fetch starts and replaces it.
				listView.onRefreshComplete();
				
				list_gallery=map.get("top");
				list=map.get("list");
				
				if(list_gallery!=null)
				{
					if(list_gallery.size()>0)
					{
						initpointLinear();
						gallery_adapter=new NewsGalleryAdapter(NewsLocalNews.this, list_gallery,bitmapUtils);
						galleryFlow.setAdapter(gallery_adapter);
					}
				}
				
				adapter=new NewsListViewAdapter(NewsLocalNews.this, list,bitmapUtils);
				listView.setAdapter(adapter);
				
				readJson(INIT);
			}else if(msg.what==NoCache){
				// Nothing stored, so the first load goes straight to the network.
				listView.onRefreshComplete();
				readJson(INIT);
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_local_news);
		
		// initViews must run first, because readJson and the listeners use the list, header and
		// footer views it creates.
		initViews();
		initData();
		viewsOnClick();
	}
	
	private void initViews() 
	{
		MyApplication myApplication=(MyApplication) getApplication();
		bitmapUtils=myApplication.bitmapUtils;
		
		listView=(MyListView) findViewById(R.id.news_local_news_listview);
		
		header=LayoutInflater.from(this).inflate(R.layout.main_header, null);
		header_imgLayout=(RelativeLayout) header.findViewById(R.id.news_header_layout);
		// The header is half as tall as the window is wide; a 720 px wide window gives a 360 px
		// tall gallery.
		LayoutParams header_params=new LayoutParams(Contants.getWindowWidth(NewsLocalNews.this), Contants.getWindowWidth(NewsLocalNews.this)*1/2);
		header_imgLayout.setLayoutParams(header_params);
		galleryFlow=(GalleryFlow) header.findViewById(R.id.news_header_gallery);
		pointLinear=(LinearLayout) header.findViewById(R.id.news_header_point_linear);
		
		// The header is added before any adapter is set; the footer is only inflated here and is
		// added once a full page arrives.
		listView.addHeaderView(header);
		
		footerView=LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more=(LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar=(LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
	}
	
	private void initData() 
	{
		readJson(Cache);
	}
	
	
	/*读取Cache或服务器数据*/
	private void readJson(final int type) 
	{
		// The list shows its refreshing state until a handler branch calls onRefreshComplete.
		listView.onRefreshING();
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try 
				{
					
					// Cache only reads preferences; any other type is a network fetch whose result
					// is sent back under the same code.
					if(type==Cache)
					{
						preferences=getSharedPreferences("news",MODE_PRIVATE);
						
						/*读取最新新闻Cache*/
						String cache_local_news_content=preferences.getString("local_news_content", "");
						if(cache_local_news_content!="")
						{
							map=ParseNewsInfo2_0.parseNewsInfo(cache_local_news_content);
							handler.sendEmptyMessage(Cache);
						}else{
							handler.sendEmptyMessage(NoCache);
						}
					}else{
						/*请求网络数据*/
						content=validateNews(typeID,String.valueOf(count*countNum),validateURL);
						
						if(content!="")
						{
							map=ParseNewsInfo2_0.parseNewsInfo(content);
							
							/*添加已读*/
							record_news(map.get("list"));
							
							handler.sendEmptyMessage(type);
						}else{
							handler.sendEmptyMessage(NETERROR);
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}
	
	

	private void viewsOnClick() 
	{
		/*画廊滑动监听器*/
		galleryFlow.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// Dots are found by the ids 0 to n-1 that initpointLinear gave them, so a selected
				// position maps straight to its dot.
				ImageView preSelImg=(ImageView) pointLinear.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.main_circle));
				
				/*设为选中图片*/
				ImageView curSelImg=(ImageView) pointLinear.findViewById(position);
				curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.main_circle_press));
				
				preSelImgIndex=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
		
			}
		});
		
		/*画廊组件监听器*/
		galleryFlow.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Opens the tapped top story in WebViewActivity with its link, id, title and
				// response count, and a typeID fixed to 1.
				if(list_gallery!=null)
				{
					if(list_gallery.size()>0)
					{
						Intent intent=new Intent(NewsLocalNews.this,WebViewActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("typeID", "1");/*向webview传递新闻类型*/
						bundle.putString("url", list_gallery.get(position).getLink());
						bundle.putString("news_id", list_gallery.get(position).getId());
						bundle.putString("title",list_gallery.get(position).getTitle());
						bundle.putString("responseCount",list_gallery.get(position).getResponseCount());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		
		/*ListView下拉刷新监听器*/
		listView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() 
			{
				// The footer is removed and countNum reset, so the refreshed first page starts
				// again at sum 0.
				listView.removeFooterView(footerView);
				countNum=0;
				readJson(REFRESH);
			}
		});
		
		/*ListView组件监听器*/
		listView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The footer row, below the last item, opens nothing.
				if(list!=null&&position-listView.getHeaderViewsCount()<list.size())
				{
					Intent intent=new Intent(NewsLocalNews.this,WebViewActivity.class);
					Bundle bundle=new Bundle();
					// Positions include header rows; with one header, position 3 maps to list item
					// 2.
					int topSize=listView.getHeaderViewsCount();
					bundle.putString("typeID", "1");/*向webview传递新闻类型*/
					bundle.putString("url", list.get(position-topSize).getLink());
					bundle.putString("news_id", list.get(position-topSize).getId());
					bundle.putString("title",list.get(position-topSize).getTitle());
					bundle.putString("responseCount",list.get(position-topSize).getResponseCount());
					
					// Only an unread row is marked: the flag is set in memory for the adapter, and
					// its id is stored so record_news marks it on later fetches.
					if(list.get(position-topSize).getRead()=="0")
					{
						list.get(position-topSize).setRead("1");
						adapter.notifyDataSetChanged();
						insert_item_into_read(position-topSize);/*插入已读数据库*/
					}
					
					
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});
		
		/*加载更多监听器*/
		layout_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*显示弹进弹出条 更改加载视图状态*/
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				
				Thread thread=new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try 
						{
							// A local variable is used, so the first-page reply kept in the
							// content field is not replaced by a later page.
							String content=validateNews(typeID,String.valueOf(count*countNum),validateURL);
							// The page goes into the shared field list_load, which the LOADMORE
							// branch appends after the message arrives.
							list_load=ParseNewsInfo2_0.parseNewsInfo(content).get("list");
							
							/*添加已读*/
							record_news(list_load);
							
							handler.sendEmptyMessage(LOADMORE);
						} catch (Exception e) 
						{
							e.printStackTrace();
							handler.sendEmptyMessage(NETERROR);
						}
					}
				});
				thread.start();
			}
		});
	}
	
	
	/*动态更新画廊指示器*/
	private void initpointLinear()
	{
		// Old dots are removed first so the dot count matches the new gallery; each dot's id
		// equals its index, which the selection listener relies on.
		pointLinear.removeAllViews();
		pointLinear.setVerticalGravity(Gravity.CENTER_VERTICAL);
		for(int i=0;i<list_gallery.size();i++)
		{
			ImageView imageView=new ImageView(NewsLocalNews.this);
			imageView.setId(i);
			imageView.setScaleType(ScaleType.CENTER);
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setPadding(8, 10, 8, 10);
			imageView.setImageResource(R.drawable.main_circle);
			pointLinear.addView(imageView);
		}
	}

	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	/*发送命令行*/
	private String validateNews(String typeID, String sum, String validateURL) 
	{
		// Returns an empty string on a non-200 status or any exception, which callers treat as a
		// failed request.
		String strResult="";
		
		//创建HttpPost对象
		HttpPost httpRequest=new HttpPost(validateURL);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("typeID", typeID));
		params.add(new BasicNameValuePair("sum",sum));
	
		try 
		{	//创建http Client
			// Only the connection timeout, 8000 ms, is set on this client.
			DefaultHttpClient defaultHttpClient =new DefaultHttpClient();
			//设置http超时时长
			defaultHttpClient.getParams().setParameter("http.connection.timeout", 8000);
			//添加请求参数到请求对象
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			//发送请求
			HttpResponse httpResponse=defaultHttpClient.execute(httpRequest);

			//如果返回的状态码为200，则请求响应正常
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				//得到返回值，并且转成字符串类型
				strResult=EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	
	/*插入已读*/
	public void insert_item_into_read(int position)
	{
		// Only the id of the item at position is stored; callers pass a position already adjusted
		// for header rows.
		ContentValues values=new ContentValues();
		values.put("id", list.get(position).getId());/*插入新闻ID*/
		
		DatabaseHelper dbHelper=new DatabaseHelper(this, "infiniteYZ");
		//调用getReadableDatabase()方法创建或者打开一个准备好读取的sqlite数据库。
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		
		db.insert("local_news_read", null, values);
		
		db.close();
	}
	
	/*添加已读标识*/
	public void record_news(ArrayList<NewsInfo> list)
	{
		DatabaseHelper dbHelper=new DatabaseHelper(this, "infiniteYZ");
		//调用getReadableDatabase()方法创建或者打开一个准备好读取的sqlite数据库。
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		
		
		// Every stored read id is compared against each item, so 50 read ids against a page of 20
		// items makes 1000 comparisons.
		Cursor cursor=db.query("local_news_read", new String[]{"id","title"}, null, null, null, null, null);
		
		if(cursor.getCount()!=0)
		{
			while(cursor.moveToNext())
			{
				String id=cursor.getString(cursor.getColumnIndex("id"));
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).getId().equals(id))
					{
						list.get(i).setRead("1");/*标识数据设为Read*/
					}
				}
			}
		}
		
		cursor.close();
		db.close();
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		 // Returning false for Back without calling super skips the default Back handling in
		 // Activity.onKeyDown.
		 if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
