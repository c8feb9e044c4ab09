/*
 * Lists the logged-in user's orders in a pull-to-refresh list. onCreate binds an empty list to the
 * adapter, then getContents shows the refresh indicator and fetches orders for the stored nickname
 * on a background thread. The parsed list reaches the adapter through handler on the main thread.
 * A network error keeps the old rows and shows a toast.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.MyListView.OnRefreshListener;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightMyOrderActivity extends Activity {

	private ImageButton button_back;		//返回
	private MyListView listview;			//订单列表
	private RightMyOrderAdapter adapter;	//适配器
	private BitmapUtils bitmapUtils;		//图片显示工具
	/**
	 * Starts empty so the adapter can count rows before the first fetch; each fetch replaces it
	 * rather than appending to it.
	 */
	private List<RightMyOrderInfo> list = new ArrayList<RightMyOrderInfo>();		//所有订单集合
	private String content_url = "http://api.infinite.example:8001/infiniteYZ/wxyz.php?s=/Index/App/myorder";//订单请求接口
	private static final int Init = 100;		//初始化
	private static final int Neterror = 200;	//网络错误
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_myorder_layout);
		
		initWidget();
		setListeners();
		getContents();
	}

	
	/*
	 * 组件初始化
	 */
	private void initWidget(){
		MyApplication app = (MyApplication) getApplication();
		bitmapUtils = app.bitmapUtils;
		
		button_back = (ImageButton)findViewById(R.id.right_myorder_back);
		listview = (MyListView)findViewById(R.id.right_myorder_listview);
		adapter = new RightMyOrderAdapter(RightMyOrderActivity.this,bitmapUtils);
		adapter.setList(list);
		listview.setAdapter(adapter);
	}
	
	/*
	 * 监听器绑定
	 */
	private void setListeners(){
		//返回
		button_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listview.setonRefreshListener(new OnRefreshListener() {
			
			public void onRefresh() {
				getContents();
			}
		});
	}
	
	/*
	 * 获取内容
	 */
	private void getContents(){
		// The refresh state is shown for the first load too, so onCreate and pull-to-refresh both
		// end in onRefreshComplete.
		listview.onRefreshING();
		Thread myorderthread = new Thread(new Runnable() {
			
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("nickname", AccountKeeper.readUser(RightMyOrderActivity.this));
				String result = NetWorkTool.getContent2(map, content_url);
				// The string "error" is taken as a failed request, and any other text is parsed as
				// the order list.
				if(result.equals("error")){
					handler.sendEmptyMessage(Neterror);
				}
				else{
					// Only the field is replaced here; the adapter keeps showing the old list
					// until the Init message is handled.
					list = ParseRightPage.getMyOrderList(result);
					handler.sendEmptyMessage(Init);
				}  
			}
		});
		
		myorderthread.start();
	}
	
	/**
	 * Both branches end the refresh indicator, and on Neterror the previous rows stay on screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Init){
				listview.onRefreshComplete();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			else if(msg.what == Neterror){
				listview.onRefreshComplete();
				Toast.makeText(RightMyOrderActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
			}
		}
	};
}
