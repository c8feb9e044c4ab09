/*
 * Screen listing the user's tasks. Each time it resumes, and on pull to refresh, it fetches the
 * task list on a background thread, sending the nickname when a user is stored. It parses the
 * reply with ParseTaskInfo and signals the main thread through the handler, which rebuilds the
 * adapter and header. Tapping a task opens its html address in WebViewActivity, and tapping the
 * header's login banner, shown only when no user is stored, opens LoginActivity.
 */
package com.elnenix.infinite.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskRightActivity extends Activity {
	private ImageButton btn_back;
	private String taskUrl="http://server.example:8001/infiniteYZ/interface_3.0/job_3.0.php";
	/**
	 * Message codes passed from the worker thread to the handler to report a finished fetch or a
	 * network failure.
	 */
	private static int SUCCEDD=1010;
	private static int NETERROR=1020;
	private MyListView listView;
	private TaskListViewAdapter adapter;
	private ArrayList<InfoTask>list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_right_layout);
		initViews();
		// viewsClick must run after initViews, because it attaches listeners to the views that
		// initViews looks up.
		viewsClick();
	}
	View headView;
	@Override
	protected void onResume() {
		super.onResume();
		getWebContent();
	}
	private void viewsClick(){
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getWebContent();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows count toward position, so with one header, position 1 is list entry
				// 0 and taps on the header itself are ignored.
				int topSize = listView.getHeaderViewsCount();
				if(position<topSize){
					return;
				}
				Intent intent=new Intent(TaskRightActivity.this,WebViewActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("typeID", "0");
				bundle.putString("url", list.get(position-topSize).getHtml());
				bundle.putString("news_id", "0");
				bundle.putString("share", "0");
				bundle.putString("comment", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TaskRightActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	private void getWebContent() {
		// Shows the refreshing state before the thread starts; the handler ends it with
		// onRefreshComplete when the success code arrives.
		listView.onRefreshING();
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> hashMap=new HashMap<>();
					if(AccountKeeper.readUser(TaskRightActivity.this)!=null){
						hashMap.put("nickname",AccountKeeper.readUser(TaskRightActivity.this));
					}
					String contents=NetWorkTool.getContent2(hashMap, taskUrl);
					if(contents.equals("error")){
						handler.sendEmptyMessage(NETERROR);
					}else{
						// The list field is replaced on the worker thread and read by the handler
						// on the main thread only after the message is sent.
						list=ParseTaskInfo.PareseTaskInfo(contents);
					}
					handler.sendEmptyMessage(SUCCEDD);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}
	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==SUCCEDD){
				listView.onRefreshComplete();
				// An empty result keeps the previous adapter and header on screen.
				if(list.size()>0){
					adapter=new TaskListViewAdapter(TaskRightActivity.this, list);
					if(AccountKeeper.readUser(TaskRightActivity.this)==null){
						top_layout.setVisibility(View.VISIBLE);
					}else{
						top_layout.setVisibility(View.GONE);
					}
					// The header is removed before it is added so repeated refreshes leave exactly
					// one copy above the rows.
					listView.removeHeaderView(headView);
					listView.addHeaderView(headView);
					listView.setAdapter(adapter);
				}
			}else if(msg.what==NETERROR){
				Toast.makeText(TaskRightActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		};
	};
	LinearLayout top_layout;
	private void initViews(){
		headView=LayoutInflater.from(this).inflate(R.layout.task_layout_top,listView,false);
		top_layout=(LinearLayout) headView.findViewById(R.id.task_top_layout);
		btn_back=(ImageButton) findViewById(R.id.task_right_layout_return);
		listView=(MyListView) findViewById(R.id.task_right_layout_listview);
	}
	
}
