/*
 * Shows a road-condition feed in an expandable list, where each group is a post and its child rows
 * are that post's comments. Startup runs getTags on a worker thread, and the TAG message then
 * starts the first list load. INIT and REFRESH replace the whole list, and load-more appends one
 * page after the groups already shown. Comments and replies are posted on worker threads, and
 * mHandler reports the outcome and reloads on success. Worker threads write the shared fields
 * list, m_list, listTag and commentResult, then signal a Handler so the UI is touched only on the
 * main thread.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.ListItemClickHelp;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.MyExpandListView;
import com.elnenix.infinite.ui.MyExpandListView.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadConditionBroadcast extends Activity implements ListItemClickHelp{

	public  static int HEAD_TAGID = 0;
	public  RoadConditionBroadcastListViewAdapter adapter;
	public  BitmapUtils bitmapUtils;
	/**
	 * Set to this in onCreate and passed to the adapter, so comment-button clicks on group rows
	 * reach onClick(View, View, int, int) below.
	 */
	private ListItemClickHelp callback;
	//通信返回numb定义
	static final int INIT = 1010;  //初始化页面
	static final int NETERROR = 1021;  //网络异常
	static final int REFRESH = 1030;  //刷新
	static final int MORE = 1040;  //加载更多
	/**
	 * The first list load (INIT) is started only from the handling of this message, after the tag
	 * request succeeds.
	 */
	static final int TAG = 1050;  //标签加载完成
	
	//布局控件
	private ImageButton btn_publish;
	
	public MyExpandListView listView ;
	/**
	 * Inflated once and attached only when a loaded page holds 20 or more groups; layout_more and
	 * layout_bar swap between the tappable "more" row and a progress bar.
	 */
	public View footerView;
	public LinearLayout layout_more,layout_bar;
	public List<RoadConditionBroadcastTagInfo> listTag = new ArrayList<RoadConditionBroadcastTagInfo>();
	/**
	 * tagID is sent as tabID in every list request.
	 */
	public String tagID = "0", 
	contents_url = "http://server.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	private String comment_url = "http://server.example:8001/infiniteYZ/interface_2.0/comment.php"; 
	private ProgressDialog dialog;
	private PopupWindow commentWindow;
	/**
	 * list is the adapter's group data and is replaced by INIT and REFRESH loads; m_list holds
	 * only the latest load-more page until it is merged into list.
	 */
	public List<RoadConditionBroadcastInfo> list = new ArrayList<RoadConditionBroadcastInfo>(),
			m_list = new ArrayList<RoadConditionBroadcastInfo>();
	/**
	 * Written by the comment worker thread and read by mHandler once the request finishes.
	 */
	private String commentResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		callback = this;
		//设置布局
		setContentView(R.layout.road_condition_broadcast);
		initViews();
		viewsOnClick();
		getTags();
	}
	

	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication)getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		// The publish button is looked up in the parent activity's layout, not in this screen's
		// own layout.
		btn_publish = (ImageButton) getParent().findViewById(R.id.roadconditon_write);
		listView = (MyExpandListView) findViewById(R.id.road_broadcast_listview);
		adapter = new RoadConditionBroadcastListViewAdapter(this,this,bitmapUtils,callback);
		// The adapter keeps this list object, so any code that reassigns list must call setList
		// again, as the INIT and REFRESH branches do.
		adapter.setList(list);
		listView.setAdapter(adapter);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
		
	}


	private void viewsOnClick() {
		//发布页面跳转
		btn_publish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// listTag starts as an empty list and is replaced by the parser, so size 0 means
				// the tags have not loaded or the request failed.
				if(listTag == null)
					Toast.makeText(RoadConditionBroadcast.this, "正在加载中", Toast.LENGTH_SHORT).show();
				else if(listTag.size() == 0)
					Toast.makeText(RoadConditionBroadcast.this, "网络不给力，请刷新", Toast.LENGTH_SHORT).show();
				else{
					Intent intent = new Intent(RoadConditionBroadcast.this,RoadConditionBroadcastPublish.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list",(Serializable)listTag);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		//刷新
		listView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 用于刷新的函数
				getListContents(REFRESH);
			}
		});
		
		listView.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				// Child rows at index 5 or above open the full comment detail for the group; lower
				// indices open a reply popup for that comment.
				if(childPosition>=5)
				{
					Intent intent = new Intent(RoadConditionBroadcast.this,RoadConditionBroadcastCommentDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupInfo",list.get(groupPosition));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else
				{
					// A stored user name counts as logged in; without one the user is sent to the
					// login screen.
					if(getUserName()!=null)
					{
						View popupView = LayoutInflater.from(RoadConditionBroadcast.this).inflate(R.layout.univercity_comment_popupwindows,null);
						commentWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,false);
						// A background drawable is set so the outside-touch dismissal works, and
						// setFocusable(true) lets the EditText receive keyboard input.
						commentWindow.setBackgroundDrawable(new BitmapDrawable());
						commentWindow.setOutsideTouchable(true);
						commentWindow.setFocusable(true);
						commentWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						ImageButton button_cancel = (ImageButton) popupView.findViewById(R.id.univercity_comment_cancel);
						ImageButton button_ok = (ImageButton) popupView.findViewById(R.id.univercity_comment_ok);
						final EditText edit_content = (EditText) popupView.findViewById(R.id.univercity_comment_editcontents);
						button_ok.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Empty or whitespace-only text is rejected before any request is
								// sent.
								if(edit_content.getText().toString().trim().equals("")) {
									Toast.makeText(RoadConditionBroadcast.this, "请输入评论内容",Toast.LENGTH_SHORT).show();
								}
								else {
									dialog = ProgressDialog.show(RoadConditionBroadcast.this, null, "正在提交评论,请稍侯...", true, true);
									Thread thread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											//参数
											Map<String, String> map = new HashMap<String, String>();
											map.put("typeID","10");
											map.put("cid",list.get(groupPosition).getId());
											// The reply is addressed to the clicked comment's
											// reply_user, unless that is blank or the literal text
											// "null", in which case it goes to the comment's user.
											if(list.get(groupPosition).getList().get(childPosition).getReply_user().trim().equals("")||list.get(groupPosition).getList().get(childPosition).getReply_user().trim().equals("null"))
												map.put("user", list.get(groupPosition).getList().get(childPosition).getUser());
											else
												map.put("user", list.get(groupPosition).getList().get(childPosition).getReply_user());
											map.put("reply_user", getUserName());
											map.put("reply", edit_content.getText().toString());
											commentResult =NetWorkTool.getContent2(map, comment_url);
											// The result is handed to mHandler because the dialog,
											// popup and Toast must be changed on the main thread.
											mHandler.sendEmptyMessage(0);
										}
									});
									thread.start();
								}
							}
						});
						button_cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								commentWindow.dismiss();
							}
						});
					}
					else
					{
						Intent intent = new Intent(RoadConditionBroadcast.this,LoginActivity.class);
						startActivity(intent);
					}
				}
				// Returning true marks the child click as handled.
				return true;
			}
			
		});
		
		//加载更多
		layout_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("typeID","10");
							// The current group count is the paging offset: with 20 groups shown,
							// sum=20 asks for the next page, whereas getListContents always sends
							// 0.
							map.put("sum",""+adapter.getGroupCount());
							map.put("tabID", tagID);
							String list_contents = NetWorkTool.getContent2(map, contents_url);
							if(list_contents.equals("error")) {
								handler.sendEmptyMessage(NETERROR);
							}
							else {
								// The page is parsed into m_list, not list, so the MORE branch can
								// append it to the groups already shown.
								m_list = ParseRoadCondition.parseYouthInfo(list_contents);
								handler.sendEmptyMessage(MORE);
							}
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
	
	/* 获取tag*/
	private void getTags() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("typeID","10");
					// The tag request sends only typeID, with no tabID or sum, and its response is
					// parsed as tag entries.
					String tag_contents = NetWorkTool.getContent2(map, contents_url);
					if(tag_contents.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					}
					else {
						listTag = ParseRoadCondition.parseTagInfo(tag_contents);
						handler.sendEmptyMessage(TAG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	/**
	 * type picks the handler branch that receives the result (INIT or REFRESH); both replace list
	 * with the first page.
	 */
	public void getListContents(final int type) {
		 // 用于刷新的函数
        listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("typeID","10");
					map.put("sum","0");
					map.put("tabID", tagID);
					String list_contents = NetWorkTool.getContent2(map, contents_url);
					if(list_contents.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					}
					else {
						// This creates a new list object, which is why the handler passes it back
						// to the adapter with setList.
						list = ParseRoadCondition.parseYouthInfo(list_contents);
						handler.sendEmptyMessage(type);
					}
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
	 * thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TAG) {
				getListContents(INIT);
			}
			else if (msg.what == INIT) {
		      listView.onRefreshComplete();
		      adapter.setList(list);
		      adapter.notifyDataSetChanged();
		      // A full page of 20 or more suggests there may be more, so the footer is added; for
		      // example, 12 groups leave no footer.
		      if(list.size() >= 20)
		    	  listView.addFooterView(footerView);
		      int count = adapter.getGroupCount();
		      // Every group is expanded so that its comments show without a tap.
		      for (int i = 0; i < count; i++) {
				listView.expandGroup(i);
			}
			} 
			
			else if (msg.what == REFRESH) {
			  listView.onRefreshComplete();
		      adapter.setList(list);
		      adapter.notifyDataSetChanged();
		      // The footer is removed before it is added again, so a refresh never leaves two
		      // footers.
		      listView.removeFooterView(footerView);
		      if(list.size() >= 20){
		    	  listView.addFooterView(footerView);
		      }
		      int count = adapter.getGroupCount();
		      for (int i = 0; i < count; i++) {
				listView.expandGroup(i);
			}
			} 
			
			else if (msg.what == MORE) {
				
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				
				// An empty page removes the footer; a short page (under 20) removes it too but is
				// still appended.
				if(m_list.size() == 0)
					listView.removeFooterView(footerView);
				else
				{
					if(m_list.size() < 20)
						listView.removeFooterView(footerView);
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}
			}
			
			else if (msg.what == NETERROR) {
				// The footer returns to its tappable state so a failed load-more can be retried.
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(RoadConditionBroadcast.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} 
			
		};
	};
	/**
	 * This handler ignores msg.what and serves both comment paths, closing the dialog and popup
	 * first.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(dialog!=null)
				dialog.dismiss();
			if(commentWindow!=null)
				commentWindow.dismiss();
			// A response of "0" means the comment was accepted, and a REFRESH reload then shows
			// it.
			if(commentResult.equals("0")){
				Toast.makeText(RoadConditionBroadcast.this, "评论提交成功", Toast.LENGTH_SHORT).show();
				getListContents(REFRESH);
			}
			else {
				Toast.makeText(RoadConditionBroadcast.this, "评论提交失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	//获取用户名，若没有该项，返回null
	private String getUserName() {
		// The logged-in user name is stored under the key "user" in the "userInfo" preferences.
		SharedPreferences preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
		String user = preferences.getString("user",null);
		return user;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, this returns false without calling super.onKeyDown, so this activity
        // does not finish itself.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return false;  //直接返回，不执行任何操作
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View view, View widget, final int position, int which) {
		switch(which)
		{
		case R.id.expandable_groupitem_btn_comment:
			if(getUserName()!=null)
			{
				View popupView = LayoutInflater.from(RoadConditionBroadcast.this).inflate(R.layout.univercity_comment_popupwindows,null);
				commentWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,false);
				commentWindow.setBackgroundDrawable(new BitmapDrawable());
				commentWindow.setOutsideTouchable(true);
				commentWindow.setFocusable(true);
				commentWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				ImageButton button_cancel = (ImageButton) popupView.findViewById(R.id.univercity_comment_cancel);
				ImageButton button_ok = (ImageButton) popupView.findViewById(R.id.univercity_comment_ok);
				final EditText edit_content = (EditText) popupView.findViewById(R.id.univercity_comment_editcontents);
				button_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(edit_content.getText().toString().trim().equals("")) {
							Toast.makeText(RoadConditionBroadcast.this, "请输入评论内容",Toast.LENGTH_SHORT).show();
						}
						else {
							dialog = ProgressDialog.show(RoadConditionBroadcast.this, null, "正在提交评论,请稍侯...", true, true);
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									//参数
									Map<String, String> map = new HashMap<String, String>();
									map.put("typeID","10");
									// A top-level comment sends the post id, the current user and
									// a "comment" field, unlike the child reply path, which sends
									// "reply" and "reply_user".
									map.put("cid",list.get(position).getId());
									map.put("user",getUserName());
									map.put("comment", edit_content.getText().toString());
									commentResult =NetWorkTool.getContent2(map, comment_url);
									mHandler.sendEmptyMessage(0);
								}
							});
							thread.start();
						}
					}
				});
				button_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						commentWindow.dismiss();
					}
				});
			}
			else
			{
				Intent intent = new Intent(RoadConditionBroadcast.this,LoginActivity.class);
				startActivity(intent);
			}
			break;	
		}
	}

	@Override
    protected void onResume() {

        super.onResume();
        // The null check covers the case where the parent layout had no publish button when
        // initViews ran.
        if(btn_publish!=null)
        	btn_publish.setVisibility(View.VISIBLE);
    }

}
