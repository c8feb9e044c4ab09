/*
 * Shows the articles of one news subject and opens the tapped one in WebViewActivity. onCreate
 * reads the subject id, then readJson posts it from a worker thread, parses the reply, flags items
 * already read using the local SQLite table, and hands the list to the handler, which rebuilds the
 * adapter on the UI thread. The pull-to-refresh listener repeats the same load. A tap marks an
 * unread item as read both in memory and in the table, so record_news flags it again on later
 * loads.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.db.DatabaseHelper;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 阅读页面
 */
public class NewsSubjectDetail extends Activity  {
	
	/**
	 * Finishes the activity when tapped.
	 */
	private ImageButton btn_back;//返回按钮
	/**
	 * Replaced as a whole by each load, on the UI thread when its message arrives; the adapter is
	 * rebuilt around the new instance rather than notified.
	 */
	private ArrayList<SubjectInfo> list = new ArrayList<SubjectInfo>();
	private BitmapUtils bitmapUtils;
	private MyListView listView;
	private NewsSubjectDetailAdapter adapter;
	/**
	 * Endpoint used for every load: a form POST carrying the subject id and typeID 3.
	 */
	private String validateURL = "http://api.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	private ProgressBar progressBar;
	/**
	 * Offset between list view positions and indices into list, subtracted before every lookup;
	 * with 1, tapping position 1 opens list.get(0).
	 */
	private int isgallery = 1;
	/**
	 * Subject id taken from the launching intent's "id" extra and sent as themeID on every load.
	 */
	private String themeID ;
	
	/**
	 * Message codes used as msg.what; the load type passed to readJson is posted back unchanged,
	 * so INIT and REFRESH pick their branch in the handler.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int NETERROR = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_subject_detail);
		
		// Requires the launching intent to carry extras with an "id" string.
		themeID = this.getIntent().getExtras().getString("id");
		
		initViews();
		
		// Started after initViews because readJson touches listView and progressBar straight away.
		readJson(INIT);
		
		viewsOnClick();
		
	}
	
	//初始化控件
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyListView)findViewById(R.id.news_subject_detail_listview);
		btn_back = (ImageButton)findViewById(R.id.news_subject_detail_back);
		progressBar = (ProgressBar)findViewById(R.id.probar);
		
		
	}
	
	//点击事件
	private void viewsOnClick() {
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				readJson(REFRESH);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if(list != null && list.size() > 0){
					Intent intent = new Intent(NewsSubjectDetail.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeID", "3");
					//判断是否为问卷调查
					if(list.get(arg2 - isgallery).getIs_questionnaire().equals("1")) {
						if(AccountKeeper.readUser(NewsSubjectDetail.this)!=null){
							String question_url = "/infiniteYZ/App/showHtml.php?id="+list.get(arg2 - isgallery).getId()+"&nickname="+AccountKeeper.readUser(NewsSubjectDetail.this)+"";
							bundle.putString("url", question_url);
						}else{
							String question_url = "/infiniteYZ/App/showHtml.php?id="+list.get(arg2 - isgallery).getId()+"";
							bundle.putString("url", question_url);
						}
					}else {
						bundle.putString("url", list.get(arg2 - isgallery).getNews_url());
					}
					bundle.putString("news_id", list.get(arg2 - isgallery).getId());
					bundle.putString("title", list.get(arg2 - isgallery).getTitle());
					bundle.putString("theme", "1");
					//添加跟帖数量
					bundle.putString("responseCount", list.get(arg2 - isgallery).getResponseCount());
					//记录已读
					if("0".equals(list.get(arg2-isgallery).getRead())){
						
						list.get(arg2-isgallery).setRead("1");
						adapter.notifyDataSetChanged();
						
						insert_item_into_read(arg2-isgallery);
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			
			}
		});
	}
	
	/**
	 * Runs the network call and parsing off the UI thread; the parsed list travels as msg.obj, so
	 * the worker never writes the list field itself.
	 */
	private void readJson(final int type) {
		listView.onRefreshING();
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
						ArrayList<SubjectInfo> loaded = ParseNewsInfo2_0.parseSubjectDetail(validateNewsSubjectDetail(themeID, validateURL));
						// Marks items already opened before, using the ids stored in the read table,
						// before the handler shows them.
						record_news(loaded);
						handler.obtainMessage(type, loaded).sendToTarget();
				} catch (Exception e) {
					
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		
		thread.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and replace list.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.what == INIT){
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				list = (ArrayList<SubjectInfo>) msg.obj;
				adapter = new NewsSubjectDetailAdapter(NewsSubjectDetail.this, list, bitmapUtils);
				listView.setAdapter(adapter);
				
			}
			else if(msg.what == REFRESH){
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				list = (ArrayList<SubjectInfo>) msg.obj;
				adapter = new NewsSubjectDetailAdapter(NewsSubjectDetail.this, list, bitmapUtils);
				listView.setAdapter(adapter);
			}
			else if(msg.what == NETERROR){
				progressBar.setVisibility(View.GONE);
				listView.onRefreshComplete();
				Toast.makeText(NewsSubjectDetail.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			
			
		}
	};
	
	/**
	 * Returns the response body only for HTTP 200; any other status or exception yields "", which
	 * is then passed to the parser. The 8000 ms limit applies to connecting only.
	 */
	private String validateNewsSubjectDetail(String themeID,String validate_url) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost(validate_url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("themeID", themeID));
		params.add(new BasicNameValuePair("typeID", "3"));
		try {
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			defaultHttpClient.getParams().setParameter( 
					HttpConnectionParams.CONNECTION_TIMEOUT,8000); 
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 插入已读新闻记录到数据库
	 * @param position
	 * */
	public void insert_item_into_read(int position) {
		ContentValues values = new ContentValues();
		values.put("id", list.get(position).getId());
		// Stores just the article id; record_news matches on this column alone.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.insert("subject_detail_news_read", null, values);
		db.close();
	}
	
	/**
	 * Sets the read flag on every item whose id appears in the read table, scanning the whole list
	 * once per stored row. Called on the worker thread before the list reaches the UI.
	 */
	public void record_news(ArrayList<SubjectInfo> list) {
		DatabaseHelper dbHelper = new DatabaseHelper(this, "infiniteYZ");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("subject_detail_news_read", new String[]{"id","title"},
				null, null, null, null, null);
		// An empty table leaves every item's read flag as the parser set it.
		if(cursor.getCount() != 0 )
		{
			String id = "";
			while(cursor.moveToNext()){
				id = cursor.getString(cursor.getColumnIndex("id"));
				for(int i = 0; i < list.size(); i++) {
					if(list.get(i).getId().equals(id)) {
						list.get(i).setRead("1");
					}
				}
			}		
		}
		cursor.close();
		db.close();
	}
}
