/*
 * Shows one broadcast post, passed in the launching intent as a serializable "groupInfo", with its
 * comments, and lets a logged-in user reply to any comment. onCreate binds views, fills them from
 * the post, then wires the click handlers. A reply is posted to the server on a background thread,
 * which stores the raw response in commentResult and signals mHandler. mHandler then runs on the
 * UI thread and, on success, puts the new comment at the top of the same list the adapter shows. A
 * share dialog offers Weibo and two WeChat targets, and a WeChat share can award experience
 * through handler.
 */
package com.elnenix.infinite.gossip;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastCommentInfo;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GossipShowDetail extends Activity {
	ImageButton btn_return, btn_share;
    ImageView img_avatar,img_pic;
    TextView txt_nickname, txt_datetime,txt_title;
    ListView listview;
    BitmapUtils bitmapUtils;
    RoadConditionBroadcastInfo info;
    RoadConditionBroadcastCommentDetailAdapter adapter;
    private IWXAPI api;//微信分享
    private Dialog select_dialog;
    private String comment_url = "http://news-server.example:8001/infiniteYZ/interface_2.0/comment.php";
    /**
     * Starts empty but is replaced in initData by the post's own list, so the adapter, the reply
     * thread and mHandler all read and change that one list object.
     */
    List<RoadConditionBroadcastCommentInfo> listCommentInfos = new ArrayList<RoadConditionBroadcastCommentInfo>();
    private PopupWindow commentWindow;
    /**
     * Written by the reply thread and read by mHandler; only the exact string "0" counts as
     * success.
     */
    private String commentResult;
    /**
     * Captured on the UI thread at submit time and used only for the row added on success. The
     * request itself re-reads the edit box inside the thread.
     */
    private String comments;
    /**
     * The user being replied to, chosen inside the reply thread and reused by mHandler for the new
     * row.
     */
    private String comment_user;
    private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.road_condition_broadcast_commentdetail);
		// Order matters: initData reads the post and the views that findByID sets, and the click
		// handlers use both.
		findByID();
		initData();
		viewsClick();
	}
	private void findByID() {
		// 微信分享
		api = WXAPIFactory.createWXAPI(GossipShowDetail.this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Throws if the intent has no extras, and the cast fails if "groupInfo" holds another
		// type.
		info = (RoadConditionBroadcastInfo) getIntent().getExtras().getSerializable("groupInfo");
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		btn_return = (ImageButton) findViewById(R.id.road_broadcast_commentdetail_return);
		btn_share = (ImageButton) findViewById(R.id.road_broadcast_commentdetail_share);
		btn_share.setVisibility(View.GONE);
		img_avatar = (ImageView) findViewById(R.id.road_broadcast_commentdetail_avatar);
		txt_nickname = (TextView) findViewById(R.id.road_broadcast_commentdetail_nickname);
		txt_datetime = (TextView) findViewById(R.id.road_broadcast_commentdetail_datetime);
		txt_title = (TextView) findViewById(R.id.road_broadcast_commentdetail_title);
		img_pic = (ImageView) findViewById(R.id.road_broadcast_commentdetail_pic);
		listview = (ListView) findViewById(R.id.road_broadcast_commentdetail_listview);
	}
	private void initData() {
		listCommentInfos = info.getList();
		adapter = new RoadConditionBroadcastCommentDetailAdapter(this, listCommentInfos);
		listview.setAdapter(adapter);
		// The cover is shown only when its trimmed value is neither empty nor the literal text
		// "null". The stored path is appended to the server base address.
		if(!info.getCover().trim().equals("")&&!info.getCover().trim().equals("null")){
			img_avatar.setVisibility(View.VISIBLE);
			bitmapUtils.display(img_avatar, "http://news-server.example:8001" + info.getCover());
		}else{
			img_avatar.setVisibility(View.GONE);
		}
		if(!info.getContent().trim().equals("")&&!info.getContent().trim().equals("null")){
			txt_title.setVisibility(View.VISIBLE);
			txt_title.setText(info.getContent());
		}else{
			txt_title.setVisibility(View.GONE);
		}
		txt_nickname.setText(info.getEditor());
		txt_datetime.setText(info.getDatetime());
		// Uses the same empty or "null" test as the cover; a blank thumbnail hides the picture
		// view.
		if(!info.getThumbnail().trim().equals("")&&!info.getThumbnail().trim().equals("null")){
			img_pic.setVisibility(View.VISIBLE);
			bitmapUtils.display(img_pic,"http://news-server.example:8001" +  info.getThumbnail());
		}else{
			img_pic.setVisibility(View.GONE);
		}
		
	}
	private void viewsClick() {
		btn_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				initSelectDialog();
			}
		});
		txt_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager clip = (ClipboardManager) GossipShowDetail.this.getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(info.getContent());  
				Toast.makeText(GossipShowDetail.this, "文本已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A null stored user name means nobody is logged in, so the tap opens
				// LoginActivity instead of the reply popup.
				if (getUserName() != null) {// 已经登录
					View popupView = LayoutInflater.from(GossipShowDetail.this).inflate(R.layout.univercity_comment_popupwindows, null);
					commentWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, false);
					// The background drawable, together with outside-touchable and focusable, lets
					// a touch outside the popup or the back key close it and lets the edit box
					// take input.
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
							// Text that is only whitespace is rejected before any request is made.
							if (edit_content.getText().toString().trim().equals("")) {
								Toast.makeText(GossipShowDetail.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
							} else {
								comments = edit_content.getText().toString();
								// The dialog is cancelable, so the user can close it while the
								// thread is still running; mHandler dismisses it only if it is
								// still set.
								dialog = ProgressDialog.show(GossipShowDetail.this, null, "正在提交评论,请稍侯...", true, true);
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("typeID", "34");// 板块id
										map.put("cid", info.getId());// 主贴id
										// Picks whom the reply targets. Say a row has user "A" and
										// reply_user "B": the reply goes to "B". If reply_user is
										// empty or "null", it goes to "A".
										if (info.getList().get(position).getReply_user().trim().equals("") || info.getList().get(position).getReply_user().trim().equals("null")) {
											comment_user = info.getList().get(position).getUser();
											map.put("user", info.getList().get(position).getUser());// 要评论的用户
										} else {
											comment_user = info.getList().get(position).getReply_user();
											map.put("user", info.getList().get(position).getReply_user());
										}
										// getUserName is read again on the worker thread, so it
										// reflects the login state at send time.
										map.put("reply_user", getUserName());// 发表评论者
										map.put("reply", edit_content.getText().toString());// 要评论的内容
										// This blocks on the network, which is why the request
										// runs off the main thread.
										commentResult = NetWorkTool.getContent2(map, comment_url);
										// The message carries no data; mHandler reads the result
										// from the fields set above.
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
				} else {
					Intent intent = new Intent(GossipShowDetail.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Returns null when no "user" entry is stored in the "userInfo" preferences.
	 */
	private String getUserName(){
		SharedPreferences sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String user = sp.getString("user", null);
		return user;
	}
	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			if(null != dialog){
				dialog.dismiss();
			}
			if (commentWindow != null) {
				commentWindow.dismiss();
			}
			// A null response from getContent2 would throw here, because equals is called on
			// commentResult.
			if (commentResult.equals("0")) {
				Toast.makeText(GossipShowDetail.this, "评论提交成功", Toast.LENGTH_SHORT).show();
				RoadConditionBroadcastCommentInfo commentInfo = new RoadConditionBroadcastCommentInfo();
				commentInfo.setComment(comments);
				commentInfo.setReply_user(getUserName());
				commentInfo.setUser(comment_user);
				// Inserting at index 0 puts the new reply at the top. It also shifts every later
				// row's position in the list the reply thread indexes.
				listCommentInfos.add(0, commentInfo);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(GossipShowDetail.this, "评论提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	 /**
	  * Stores the list reference it is given, so changes made in mHandler show up after
	  * notifyDataSetChanged.
	  */
	 private class RoadConditionBroadcastCommentDetailAdapter extends BaseAdapter {
			private Context mContext;
			private List<RoadConditionBroadcastCommentInfo> list;
			public RoadConditionBroadcastCommentDetailAdapter(Context mContext, List<RoadConditionBroadcastCommentInfo> list) {
				this.mContext = mContext;
				this.list = list;
			}		
			
			@Override
			public int getCount() {
				return this.list.size();
			}

			@Override
			public Object getItem(int position) {
				// No item objects or ids are exposed; getView reads rows straight from the list.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Recycled rows reuse the TextView cached in the ViewHolder tag, so findViewById
				// runs only when a row is first inflated.
				if(null==convertView){
					convertView=LayoutInflater.from(mContext).inflate(R.layout.expandable_child_item, parent,false);
					holder=new ViewHolder();
					holder.child_nickname=(TextView) convertView.findViewById(R.id.road_broadcast_childitem_commentComent);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				String mUser,mComment;
				// Builds the label. With reply_user "B" and user "A" it gives "B(回复A):"; with an
				// empty or "null" reply_user it gives "A:".
				if(!list.get(position).getReply_user().trim().equals("")&&!list.get(position).getReply_user().trim().equals("null")){
					mUser=list.get(position).getReply_user()+"(回复"+list.get(position).getUser()+"):";
				}else{
					mUser=list.get(position).getUser()+ ":";;
				}
				mComment=list.get(position).getComment();
				// The name and the comment are wrapped in two font colors and rendered through
				// Html.fromHtml.
				holder.child_nickname.setText(Html.fromHtml("<font color=#01c0ff>"+mUser+"</font><font color=#343434>"+mComment+"</font>"));
				return convertView;
			}
		   private class ViewHolder{
		    	TextView child_nickname;
		    }
		} 
	 /**
	  * Receives the result of the experience award sent after a WeChat share, read from the
	  * "result" entry of the message bundle.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				// "error" is skipped with no message. Otherwise a toast with experience and score
				// appears only when the parsed action is "true".
				if( !result.equals("error") ){
					ActionInfo actionInfo = ParseActionInfo.parseInfo(result);// 解析result
					if (actionInfo.getAction().equals("true")) {// 发表成功
						Contants.showToastView(GossipShowDetail.this, actionInfo.getExperience(),actionInfo.getScore());
					}
				}
			}
	};
	//分享
		protected void initSelectDialog() {
			// Builds and shows the share picker, stretched to the screen width, with targets
			// listed by ShareGridViewAdapter.
			select_dialog = new Dialog(this, R.style.ThemeShare);
			select_dialog.setContentView(R.layout.web_select_dialog_layout);
			select_dialog.setTitle("分享到");
			WindowManager.LayoutParams lay = select_dialog.getWindow().getAttributes();
			setParams(lay);
			GridView gridView = (GridView) select_dialog.findViewById(R.id.gridView);
			gridView.setAdapter(new ShareGridViewAdapter(GossipShowDetail.this));
			select_dialog.show();
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Grid positions map to targets: 0 is Weibo, 1 is a WeChat chat, 2 is WeChat
					// moments. Any other position does nothing.
					if (position == 0) {// 新浪微博
						select_dialog.dismiss();
						Intent intent = new Intent(GossipShowDetail.this, Share2WeiboActivity.class);
						intent.putExtra("title",info.getContent());
						// The Weibo share passes the post text as the title and an empty url, with
						// section id "34" as in the reply request.
						intent.putExtra("url", "");
						intent.putExtra("typeID", "34");
						intent.putExtra("actionID", "0");
						startActivity(intent);
					} else if (position == 1) {// 微信好友
						select_dialog.dismiss();
						// A share goes ahead only if the WeChat package is installed; otherwise a
						// toast explains why nothing happens.
						if (Contants.checkApkExist(GossipShowDetail.this, "com.tencent.mm")) {
							// The final flag is false here and true for moments; that flag alone
							// separates the two WeChat targets.
							Contants.shareToWeiXin2(GossipShowDetail.this,info.getContent(), api,false);
							// Experience is requested only when a stored account exists, and the
							// reply comes back through handler.
							if (AccountKeeper.readUser(GossipShowDetail.this) != null) {
								NetWorkTool.AddExperience(AccountKeeper.readUser(GossipShowDetail.this),"34", "share","0", handler);
							}
						} else {
							Toast.makeText(GossipShowDetail.this, "抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT).show();
						}
					} else if (position == 2) {// 微信朋友圈
						select_dialog.dismiss();
						if (Contants.checkApkExist(GossipShowDetail.this, "com.tencent.mm")) {
							Contants.shareToWeiXin2(GossipShowDetail.this,info.getContent(), api,true);
							if (AccountKeeper.readUser(GossipShowDetail.this) != null) {
								NetWorkTool.AddExperience(AccountKeeper.readUser(GossipShowDetail.this),"34", "share","0", handler);
							}
						} else {
							Toast.makeText(GossipShowDetail.this, "抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		/**
		 * Sets the dialog width to the screen's full pixel width by changing the attributes object
		 * taken from the dialog's window.
		 */
		private void setParams(WindowManager.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 获取窗口可见区域
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.width = dm.widthPixels;
		}
	 
}
