/*
 * Shows one road-condition broadcast post, received as the serializable "groupInfo" extra, with
 * its author, text, thumbnail and comment list, and lets a signed-in user reply to any comment or
 * share the post. onCreate wires views and shared objects in findByID, fills them in initData, and
 * attaches listeners in viewsClick, in that order, because each step uses fields set by the one
 * before. A reply is posted on a worker thread that stores its result and target user in fields
 * and then signals mHandler, which runs on the main thread and puts the new comment at the top of
 * the list. Sharing goes through a grid dialog whose chosen position picks the share target; a
 * share to the chat app may also request experience points, and the reply arrives in the second
 * handler.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnenix.infinite.ActionInfo;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.ParseActionInfo;
import com.elnenix.infinite.R;
import com.elnenix.infinite.Share2WeiboActivity;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.news.ShareGridViewAdapter;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 路况广播评论详情
 */
public class RoadConditionBroadcastCommentDetail extends Activity {

	ImageButton btn_return;
	ImageButton btn_share;
	ImageView img_avatar;
	TextView txt_nickname;
	TextView txt_datetime;
	TextView txt_title;
	ImageView img_pic;
	ListView listview;
	
	/**
	 * The post being shown; its comment list becomes the adapter's data in initData, and the reply
	 * thread reads the clicked comment from it by position.
	 */
	RoadConditionBroadcastInfo info;
	
	RoadConditionBroadcastCommentDetailAdapter adapter;
	
	private Dialog select_dialog;
	
	private ProgressDialog dialog;
	
	/**
	 * Written by the reply thread and read by mHandler afterwards; "0" means the server accepted
	 * the comment.
	 */
	private String commentResult;
	// 评论的用户
	private String comment_user;
	
	/**
	 * Created and registered in findByID, then passed to each chat-app share call.
	 */
	private IWXAPI api;
	
	// 评论地址
	private String comment_url = "http://server.example:8001/infiniteYZ/interface_2.0/comment.php";
	
	BitmapUtils bitmapUtils;
	
	// 评论的内容
	private String comments;
	/**
	 * Rebuilt on every comment click, and dismissed either by the cancel button or by mHandler
	 * once the post finishes.
	 */
	private PopupWindow commentWindow;
	
	List<RoadConditionBroadcastCommentInfo> listCommentInfos = new ArrayList<RoadConditionBroadcastCommentInfo>();
	
	/**
	 * Created as a field of the Activity, so it is bound to the main thread and may touch views.
	 * On success it builds the comment locally rather than reloading: text from comments,
	 * reply_user set to the current user, and user set to comment_user (the person replied to).
	 * Inserting it at index 0 makes it appear first.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null){
				dialog.dismiss();
			}
			if(commentWindow!=null){
				commentWindow.dismiss();
			}
			// Any reply other than "0", including an error string from the network helper, is
			// reported as a failure.
			if(commentResult.equals("0")){
				Toast.makeText(RoadConditionBroadcastCommentDetail.this,"评论提交成功",Toast.LENGTH_SHORT).show();
				RoadConditionBroadcastCommentInfo commentInfo = new RoadConditionBroadcastCommentInfo();
				commentInfo.setComment(comments);
				commentInfo.setReply_user(getUserName());
				commentInfo.setUser(comment_user);
				listCommentInfos.add(0, commentInfo);
				// 更新评论内容
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(RoadConditionBroadcastCommentDetail.this,"评论提交失败",Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.road_condition_broadcast_commentdetail);
		findByID();
		initData();
		viewsClick();
	}

	private void findByID(){

		//初始化IWXAPI
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		
		// The activity has to be started with extras holding a serializable "groupInfo"; initData
		// reads info right away.
		info = (RoadConditionBroadcastInfo) getIntent().getExtras().getSerializable("groupInfo");
		
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		// Uses the application's shared image loader instead of making a new one for each screen.
		bitmapUtils = xUtilsApplication.bitmapUtils;
		
		btn_return = (ImageButton) findViewById(R.id.road_broadcast_commentdetail_return);
		btn_share = (ImageButton) findViewById(R.id.road_broadcast_commentdetail_share);
		img_avatar = (ImageView) findViewById(R.id.road_broadcast_commentdetail_avatar);
		txt_nickname = (TextView) findViewById(R.id.road_broadcast_commentdetail_nickname);
		txt_datetime = (TextView) findViewById(R.id.road_broadcast_commentdetail_datetime);
		txt_title = (TextView) findViewById(R.id.road_broadcast_commentdetail_title);
		img_pic = (ImageView) findViewById(R.id.road_broadcast_commentdetail_pic);
		listview = (ListView) findViewById(R.id.road_broadcast_commentdetail_listview);
	}
	
	private void initData(){

		listCommentInfos = info.getList();
		adapter = new RoadConditionBroadcastCommentDetailAdapter(this, listCommentInfos);
		listview.setAdapter(adapter);
		// A blank or literal "null" string counts as missing. The cover then falls back to a
		// bundled drawable; otherwise the server path is relative and gets the host prefix.
		if(info.getCover().trim().equals("")||info.getCover().trim().equals("null")){
			img_avatar.setImageResource(R.drawable.wxyz_boy);
		}else{
			bitmapUtils.display(img_avatar, "http://server.example:8001"  +info.getCover());
		}
		// The title is hidden when the post has no text, so no empty gap is left in the layout.
		if(info.getContent().trim().equals("")||info.getContent().trim().equals("null")){
			txt_title.setVisibility(View.GONE);
		}else{
			txt_title.setVisibility(View.VISIBLE);
			txt_title.setText(info.getContent());
		}
		
		txt_nickname.setText(info.getEditor());
		txt_datetime.setText(info.getDatetime());
		// The thumbnail follows the same missing-value rule as the cover and the title.
		if(info.getThumbnail().trim().equals("")||info.getThumbnail().trim().equals("null")){
			img_pic.setVisibility(View.GONE);
		}else{
			img_pic.setVisibility(View.VISIBLE);
			bitmapUtils.display(img_pic, "http://server.example:8001"  +info.getThumbnail());
		}
	}
	
	private void viewsClick(){
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSelectDialog();
			}
		});
		
		txt_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 复制文本到剪切板
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(info.getContent());
				Toast.makeText(RoadConditionBroadcastCommentDetail.this, "文本已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// A stored user name is the only check for being signed in; without one the user
				// is sent to the login screen instead of the popup.
				if(getUserName()!=null){
					final View popupView = LayoutInflater.from(RoadConditionBroadcastCommentDetail.this).inflate(R.layout.univercity_comment_popupwindows, null);
					// Full-screen and focusable, so the EditText can take the keyboard. The
					// BitmapDrawable background lets a touch outside the popup dismiss it.
					commentWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,false);
					commentWindow.setBackgroundDrawable(new BitmapDrawable());
					commentWindow.setOutsideTouchable(true);
					commentWindow.setFocusable(true);
					commentWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					
					ImageButton button_cancel = (ImageButton) popupView.findViewById(R.id.univercity_comment_cancel);
					ImageButton button_ok = (ImageButton) popupView.findViewById(R.id.univercity_comment_ok);
					final EditText edit_content = (EditText) popupView.findViewById(R.id.univercity_comment_editcontents);
					
					button_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// Whitespace-only input is rejected, but the untrimmed text is the one
							// stored and sent.
							if(edit_content.getText().toString().trim().equals("")){
								Toast.makeText(RoadConditionBroadcastCommentDetail.this, "请输入评论内容", Toast.LENGTH_SHORT).show();

							}else{
								comments = edit_content.getText().toString();
								// The last argument makes the progress dialog cancelable; the
								// request keeps running if it is cancelled.
								dialog = ProgressDialog.show(RoadConditionBroadcastCommentDetail.this, null, "正在提交评论,请稍侯...", true, true); 
								Thread thread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										// Request fields: typeID "10" for this content type, cid
										// the post id, user the person replied to, reply_user the
										// current user, reply the text.
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("typeID", "10");
										map.put("cid", info.getId());
										// The reply goes to whoever wrote the clicked comment. For
										// a plain comment that is user; for a reply, reply_user.
										// Example: a row shown as "Li(回复Wang):" has reply_user Li,
										// so the new reply targets Li.
										if(info.getList().get(position).getReply_user().trim().equals("")||info.getList().get(position).getReply_user().trim().equals("null")){
											comment_user = info.getList().get(position).getUser();
											map.put("user", info.getList().get(position).getUser());
										}else{
											comment_user = info.getList().get(position).getReply_user();
											map.put("user", info.getList().get(position).getReply_user());
										}
										map.put("reply_user", getUserName());
										map.put("reply", edit_content.getText().toString());
										// This network call blocks, which is why it runs on the
										// worker thread; the result is kept in a field for
										// mHandler.
										commentResult = NetWorkTool.getContent2(map, comment_url);
										// The message code is not read; mHandler takes everything
										// it needs from commentResult, comments and comment_user.
										mHandler.sendEmptyMessage(0);
									}
								});
								thread.start();
							}
						}
					});
					button_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							commentWindow.dismiss();
						}
					});
				}else{
					//跳转到登录页面
					Intent intent = new Intent(RoadConditionBroadcastCommentDetail.this, LoginActivity.class);
					startActivity(intent);
				}
			
			}
		});
	}
	
	// 取出本地存值
	private String getUserName(){
		// Returns null when no "user" key was saved, and callers treat that as signed out.
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String user = sharedPreferences.getString("user", null);
		return user;
	}
	// 显示分享对话框
	protected void initSelectDialog() {
		// A new dialog is built on each tap of the share button, so its grid listener always
		// refers to the current dialog.
		select_dialog = new Dialog(this, R.style.ThemeShare);
		select_dialog.setContentView(R.layout.web_select_dialog_layout);
		select_dialog.setTitle("分享到");
		WindowManager.LayoutParams lay = select_dialog.getWindow().getAttributes();
		setParams(lay);
		
		GridView gridView = (GridView) select_dialog.findViewById(R.id.gridView);
		gridView.setAdapter(new ShareGridViewAdapter(this));
		
		select_dialog.show();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the separate share activity with the post text and typeID "10".
				// Positions 1 and 2 share to the chat app; the two branches differ only in the
				// boolean passed to shareToWeiXin2.
				if(position==0){
					select_dialog.dismiss();
					Intent intent = new Intent(RoadConditionBroadcastCommentDetail.this, Share2WeiboActivity.class);
					intent.putExtra("title", info.getContent());
					intent.putExtra("url", "");
					intent.putExtra("typeID", "10");
					intent.putExtra("actionID", "0");
					startActivity(intent);
				}else{
					if(position == 1){
						select_dialog.dismiss();
						// Shares only if the chat app's package is installed; otherwise a toast
						// explains why nothing happened.
						boolean isInstallWeixin = Contants.checkApkExist(RoadConditionBroadcastCommentDetail.this, "com.tencent.mm"); 
						if(isInstallWeixin){
						 // 分享信息到微信朋友
						 Contants.shareToWeiXin2(RoadConditionBroadcastCommentDetail.this, info.getContent(), api, false);
						 
						 // Experience points are requested only for a saved account, and the reply
						 // is handled by handler below.
						 if(AccountKeeper.readUser(RoadConditionBroadcastCommentDetail.this)!=null){
							 // 提交分享的积分
							 NetWorkTool.AddExperience(AccountKeeper.readUser(RoadConditionBroadcastCommentDetail.this), "10", "share", "0", handler);
						 }
						}else{
							Toast.makeText(RoadConditionBroadcastCommentDetail.this, "抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(position==2){
							select_dialog.dismiss();
							boolean isInstallWeixin = Contants.checkApkExist(RoadConditionBroadcastCommentDetail.this, "com.tencent.mm"); 
							if(isInstallWeixin){
							 Contants.shareToWeiXin2(RoadConditionBroadcastCommentDetail.this, info.getContent(), api, true);
								if(AccountKeeper.readUser(RoadConditionBroadcastCommentDetail.this)!=null){
									 // 提交分享的积分
									 NetWorkTool.AddExperience(AccountKeeper.readUser(RoadConditionBroadcastCommentDetail.this), "10", "share", "0", handler);
								 }
							}else{
								Toast.makeText(RoadConditionBroadcastCommentDetail.this, "抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Makes the share dialog as wide as the display by writing widthPixels into the attributes
	 * object taken from the dialog's window.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();

		view.getWindowVisibleDisplayFrame(rect);

		lay.width = dm.widthPixels;
	}
	
	// 处理分享积分接口返回的数据
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				if(result.equals("error")){
					
				}else{
				ActionInfo actionInfo = ParseActionInfo.parseInfo(result);
				if(actionInfo.getAction().equals("true")){
					Contants.showToastView(RoadConditionBroadcastCommentDetail.this, actionInfo.getExperience(), actionInfo.getScore());
				}
				}
			}
		};
		
		/**
		 * Renders each comment as one colored line. getItem and getItemId return placeholders, so
		 * click handling works from the position alone.
		 */
		private class RoadConditionBroadcastCommentDetailAdapter extends BaseAdapter{
			private Context mContext;
			private List<RoadConditionBroadcastCommentInfo> list;
			
			public RoadConditionBroadcastCommentDetailAdapter(Context mContext,
					List<RoadConditionBroadcastCommentInfo> list) {
				super();
				this.mContext = mContext;
				this.list = list;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Inflates a row only when no recycled view is given; otherwise it reuses the
				// ViewHolder stored in the tag.
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_child_item, parent, false);
					holder = new ViewHolder();
					holder.child_nickname = (TextView) convertView.findViewById(R.id.road_broadcast_childitem_commentComent);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Label rule: without a reply_user the label is "user:"; with one it is
				// "reply_user(回复user):". Example: reply_user "Li" and user "Wang" give
				// "Li(回复Wang):".
				String mUser = "";
				if(list.get(position).getReply_user().trim().equals("")||list.get(position).getReply_user().trim().equals("null")){
					mUser = list.get(position).getUser() + ":";
				}else{
					mUser = list.get(position).getReply_user() + "(回复"+list.get(position).getUser()+"):";
				}
				String mComment = list.get(position).getComment();
				// Both parts are HTML-escaped before being wrapped in font tags, so names or text
				// containing markup show as literal characters. String.valueOf turns a null
				// comment into the text "null".
				holder.child_nickname.setText( Html.fromHtml("<font color=#01c0ff>" + TextUtils.htmlEncode(String.valueOf(mUser)) + "</font>" + "<font color=#343434>" + TextUtils.htmlEncode(String.valueOf(mComment))  + "</font>" ));
				return convertView;
			}
			
			private class ViewHolder{
				TextView child_nickname;
			}
		}
}
