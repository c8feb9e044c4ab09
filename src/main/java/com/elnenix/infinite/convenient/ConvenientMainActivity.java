/*
 * Shows a slide-out left menu beside a page listing service entries, and fills that list from the
 * network. onCreate sets the menu frame as the content view, wires the scroll view with a
 * transparent placeholder and the inflated content page, then starts a worker thread for the
 * request. The worker stores the parsed map in resultMap and signals the handler with 0, or with
 * -1 when the request fails. The handler then shows a toast or builds the adapter on the main
 * thread. The back key either asks to confirm leaving or calls clickMenuBtn.
 */
package com.elnenix.infinite.convenient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class ConvenientMainActivity extends Activity {
	
	private ListView mListView;
	private View layoutView;
	private View contentView;
	private ConvenientMainAdapter adapter;
	
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	
	private String url = "http://service.example:8001/infiniteYZ/interface_3.0/finger_3.0.php";
	/**
	 * Replaced by the worker thread with the parser's map before message 0 is sent, and read by
	 * the handler only after that message arrives.
	 */
	private HashMap<String,Object> resultMap = new HashMap<String, Object>();
	private ArrayList<ConvenientListInfo> list = new ArrayList<ConvenientListInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Contants.ItemPosition = 5;
		
		// initViews looks up the menu list and scroll view in this root through findViewById, so
		// setContentView must run before it.
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page, null);
		setContentView(contentView);
		initViews();
		getContents();
	}
	
	private void initViews(){
		// Inflated without a parent; it is not shown until it is handed to the scroll view as its
		// second child.
		layoutView = LayoutInflater.from(this).inflate(R.layout.convenient_main_page, null);
		mListView = (ListView) layoutView.findViewById(R.id.convenient_main_listview);
		
		ListView mMenuLeftListView = (ListView)findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView)findViewById(R.id.leftview_page_scrollView);
		
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView();
		
		LinearLayout menuLayout = (LinearLayout)layoutView.findViewById(R.id.menuLayout);
		// The menu area is one third of the window width and as tall as the decoded ico_ad bitmap,
		// so a 720-pixel-wide window gives a 240-pixel menu.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Contants.getWindowWidth(this)/3,
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad).getHeight());
		menuLayout.setLayoutParams(lp);
		
		ImageButton menuButton=(ImageButton)layoutView.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] { view, layoutView };
		
		rightScrollView.initViews(children, new SizeCallBackForMenu(menuLayout), 
				mMenuLeftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}
	
	private void getContents(){
		// The request runs off the main thread; results reach the views only through handler
		// messages.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("typeID", "37");
				String strResult = NetWorkTool.getContent2(params, url);
				// getContent2 returns the string "-1" when the request fails; that result is never
				// parsed.
				if(strResult.equals("-1")){
					handler.sendEmptyMessage(-1);
				}else{
					resultMap = ParseConvenient.pConvenient(strResult);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs where views may be changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == -1){
				Toast.makeText(ConvenientMainActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}else if(msg.what == 0){
				// The cast relies on pConvenient storing an ArrayList of ConvenientListInfo under
				// "list".
				list = (ArrayList<ConvenientListInfo>)resultMap.get("list");
				adapter = new ConvenientMainAdapter(ConvenientMainActivity.this, list);
				mListView.setAdapter(adapter);
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches by returning true, so the default back action never
		// runs here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// When the static menuOut flag is true, a dialog opens; confirm dismisses it and
			// finishes, and cancel only dismisses it.
			if(MenuHorizontalScrollView.menuOut){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);    
		        builder.setMessage("确认退出吗？");    
		        builder.setTitle("提示");    
		            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {                                
		        @Override    
		        public void onClick(DialogInterface dialog, int which) {    
		            dialog.dismiss();                                
		            finish();  
		            }    
		        });    
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
		        @Override    
		        public void onClick(DialogInterface dialog, int which) {    
		            dialog.dismiss();    
		                    }    
		            });    
		            builder.create().show();
			}else{
				rightScrollView.clickMenuBtn();
			}

			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}	
	}
}
