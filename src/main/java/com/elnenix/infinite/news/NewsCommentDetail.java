/*
 * Shows the comments for an item named by the intent extras cid, typeID and optional father_id,
 * and lets a logged-in user post one. Worker threads fetch or post, then send a code to handler,
 * which runs on the main thread and updates the list, footer, dialog and toasts. A full load
 * replaces list and builds a new adapter, while the footer's more button fetches the next page
 * from the current count and appends it. A successful post triggers a fresh INIT load. A separate
 * experience request reports to mHandler, which may show the points gained.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.ActionInfo;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.ParseActionInfo;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.CommentPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCommentDetail extends Activity {
	private MyListView myListView;
	private NewsCommentAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * The intent must carry extras, or getExtras returns null and onCreate fails on the first
	 * read.
	 */
	private Bundle bundle;
	private String news_id;
	private String typeID;
	/**
	 * May be null; every request then omits father_id.
	 */
	private String fatherID;
	private ProgressDialog dialog;
	/**
	 * Both sit in the footer: layout_more is shown while idle, layout_bar while a next page loads,
	 * and each handler branch swaps them back.
	 */
	private LinearLayout layout_bar,layout_more;

	View footerView;

	private ImageButton btn_return;
	private LinearLayout layout_bottom_bar;

	/**
	 * Handler codes for load results. Codes 1 and 2, sent by postComment, share the same handler,
	 * so new codes must avoid them.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 200;
	private static final int LOADMORE = 400;
	private static final int NETERROR = 300;
	private static final int EMPTY = 500;
	private static final int NOMORE = 600;
	private CommentPopupWindow commentWindow;

	/**
	 * Used for both the first page and later pages; the "sum" parameter tells the server where to
	 * start.
	 */
	private String validateUrl = "http://comments.example:8001/infiniteYZ/interface_2.0/getComment.php";
	private String validatePost = "http://comments.example:8001/infiniteYZ/interface_2.0/comment.php";
	/**
	 * list is what the adapter shows: full loads replace it on a worker thread and LOADMORE
	 * appends to it. m_list holds only the last extra page fetched.
	 */
	private List<CommentsInfo> list = new ArrayList<CommentsInfo>();
	private List<CommentsInfo> m_list = new ArrayList<CommentsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_detail);
		
		bundle = this.getIntent().getExtras();
		news_id = bundle.getString("cid");
		typeID = bundle.getString("typeID");
		fatherID = bundle.getString("father_id");
		initViews();
		viewsClick();
		// Runs after the views and listeners exist, because the handler's INIT branch uses
		// myListView and footerView.
		getAllComments(INIT);
	}

	private void initViews(){
		MyApplication xUtilsApplication = (MyApplication) this.getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		myListView = (MyListView) findViewById(R.id.comment_listview);
		btn_return = (ImageButton) findViewById(R.id.comment_detail_return);
		layout_bottom_bar = (LinearLayout) findViewById(R.id.comment_detail_bottom_bar);
		// Inflated once and reused; it is attached only when a page looks full.
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview,null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
	}
	
	private void viewsClick(){
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout_bottom_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null user means nobody is logged in, so the tap opens LoginActivity instead of
				// the popup.
				final String user = AccountKeeper.readUser(NewsCommentDetail.this);
				if(user != null){
					View commentView = LayoutInflater.from(NewsCommentDetail.this).
							inflate(R.layout.news_comment_dialog, null);

					commentWindow  = new CommentPopupWindow(NewsCommentDetail.this, commentView);
					commentWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
					ImageButton button_cancel = (ImageButton) commentView.findViewById(R.id.news_comment_btn_cancel);
					final ImageButton button_ok = (ImageButton) commentView.findViewById(R.id.news_comment_btn_ok);
					// Send stays disabled until the field holds text; the TextWatcher below
					// toggles it on each change.
					button_ok.setEnabled(false);
					final EditText edit_content = (EditText) commentView.findViewById(R.id.news_comment_editcontents);
					// Makes the bottom bar visible again whenever the popup closes, by cancel, by
					// a result or otherwise.
					commentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {				
							layout_bottom_bar.setVisibility(View.VISIBLE);
						}
					});

					button_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commentWindow.dismiss();
						}
					});

					button_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each tap starts both requests independently: the post result arrives
							// on handler as 1 or 2, and the experience result on mHandler.
							postComment(edit_content.getText().toString().trim());

							NetWorkTool.AddExperience(AccountKeeper.readUser(NewsCommentDetail.this), 
									typeID, "comment", news_id, mHandler);
						}
					});

					edit_content.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						}
						@Override
						public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
							if(edit_content.getText().toString().equals("")){
								button_ok.setEnabled(false);
							}else{
								button_ok.setEnabled(true);
							}
						}
						@Override
						public void afterTextChanged(Editable editable) {
						}
					});
				}
				else{
					Intent intent = new Intent(NewsCommentDetail.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int topSize = myListView.getHeaderViewsCount();
				// Positions at or past the comment count belong to the footer and copy nothing;
				// headers are subtracted first.
				if(position - topSize >= list.size()){
					return;		// the footer row, below the last comment
				}
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(list.get(position - topSize).getCommentInfo().getComment());
				Toast.makeText(NewsCommentDetail.this, "文本已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});

		myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from offset 0 under REFRESH, so the handler also ends
				// the refresh animation.
				getAllComments(REFRESH);
			}
		});

		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							Map<String, String> map = new HashMap<String, String>();
							map.put("typeID", typeID);
							map.put("cid", news_id);
							// The number of rows already shown is the offset, so with 20 comments
							// listed sum is "20" and the server returns the batch after them.
							map.put("sum", adapter.getCount() + "");
							if(fatherID != null){
								map.put("father_id", fatherID);
							}
							String result = Contants.postInfo(map, validateUrl);
							// "-1" from the server means nothing past this offset; any exception,
							// including a null result, reports NETERROR.
							if(result.equals("-1")){
								handler.sendEmptyMessage(NOMORE);
							}else{
								// Assigned on the worker thread and read by the handler only after
								// the LOADMORE message arrives.
								m_list = ParseNewsComment.PareseCommentInfo(result);
								handler.sendEmptyMessage(LOADMORE);
							}
						}
						catch (Exception e){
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
	 * Created on the main thread with the activity, so every branch below runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Nothing came back for offset 0: list and adapter stay as they were and only the
			// dialog and refresh state are cleared.
			if(msg.what == EMPTY){	
				dialog.dismiss();
				myListView.onRefreshComplete();
				Toast.makeText(NewsCommentDetail.this,"暂无评论,赶快写一个吧!", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == NETERROR){
				dialog.dismiss();	
				myListView.onRefreshComplete();
				// This error can come from a load-more request, so the more button is restored as
				// well as the dialog cleared.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(NewsCommentDetail.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == INIT){
				dialog.dismiss();
				adapter = new NewsCommentAdapter(NewsCommentDetail.this, list, bitmapUtils);
				// Pages appear to hold 20 items, so a full first page gets the footer: 20 comments
				// show it, 15 do not. Removing first avoids adding it twice.
				if(list.size()>=20){
					myListView.removeFooterView(footerView);	// INIT runs again after a comment is sent
					myListView.addFooterView(footerView);
				}
				myListView.setAdapter(adapter);
			}
			else if(msg.what == REFRESH){
				dialog.dismiss();
				adapter = new NewsCommentAdapter(NewsCommentDetail.this, list, bitmapUtils);
				if(list.size()>=20){
					myListView.removeFooterView(footerView);
					myListView.addFooterView(footerView);
				}
				myListView.onRefreshComplete();
				myListView.setAdapter(adapter);
			}
			else if(msg.what == LOADMORE){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// An empty page or a short one marks the end, so the footer goes: 7 new rows are
				// appended and the footer removed, while 20 keep it.
				if(m_list.size() == 0){
					myListView.removeFooterView(footerView);
				}else{
					if(m_list.size()<20){
						myListView.removeFooterView(footerView);
					}
					list.addAll(m_list);
					// The adapter was built over list, and addAll changes that same list, so a
					// notify is enough here.
					adapter.notifyDataSetChanged();
				}
			}
			else if(msg.what == NOMORE){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				myListView.removeFooterView(footerView);
				Toast.makeText(NewsCommentDetail.this, "没有更多的评论", Toast.LENGTH_SHORT).show();
			}

			else if(msg.what == 1){
				dialog.dismiss();
				if(commentWindow != null){
					commentWindow.dismiss();
				}
				Toast.makeText(NewsCommentDetail.this,R.string.comment_succeed, Toast.LENGTH_SHORT).show();
				layout_bottom_bar.setVisibility(View.VISIBLE);
				getAllComments(INIT);
			}
			else if(msg.what == 2){
				dialog.dismiss();
				if(commentWindow != null){
					commentWindow.dismiss();
				}
				Toast.makeText(NewsCommentDetail.this,R.string.comment_fail, Toast.LENGTH_SHORT).show();
				layout_bottom_bar.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Shows a cancelable progress dialog, then fetches the first page with sum "0" on a worker
	 * thread. msgcode, INIT or REFRESH, is passed through unchanged so the handler knows whether
	 * to end a pull-to-refresh.
	 */
	private void getAllComments(final int msgcode) {
		// Each call replaces the dialog field, so the handler always dismisses the most recent
		// dialog.
		dialog = ProgressDialog.show(NewsCommentDetail.this, null,"获取评论列表,请稍侯..." , true, true);
		Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            	try{
            		Map<String, String> map = new HashMap<String, String>();
					map.put("typeID", typeID);
					map.put("cid", news_id);
					map.put("sum", "0");	
					if(fatherID != null){
						map.put("father_id", fatherID);
					}

					String result = NetWorkTool.getContent2(map, validateUrl);
					if(result.equals("-1")){
						handler.sendEmptyMessage(EMPTY);
					}
            	    else{
            	    	// Replaces the list on the worker thread; the handler then builds a new
            	    	// adapter over it instead of notifying the old one.
            	    	list = ParseNewsComment.PareseCommentInfo(result);
            	    	handler.sendEmptyMessage(msgcode);	
            		}
            	}
            	catch(Exception e){
            		e.printStackTrace();
            		handler.sendEmptyMessage(NETERROR);
            	}
            }
		});
		thread.start();
	}


	/**
	 * Sends the trimmed text with the item ids and the stored user name; the server's "0" maps to
	 * code 1, and any other reply or exception maps to 2.
	 */
	private void postComment(final String comment) {
		dialog = ProgressDialog.show(this, null, "评论中",true, true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("typeID", typeID);
					map.put("cid", news_id);
					if(fatherID != null){
						map.put("father_id", fatherID);
					}
					map.put("comment", comment);
					map.put("user", AccountKeeper.readUser(NewsCommentDetail.this));
					String result = Contants.postInfo(map, validatePost);
					if (result.equals("0")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		});
		thread.start();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The result string arrives in the message bundle; "error" means the request failed
			// and is skipped.
			String action = msg.getData().getString("result");
			System.out.println("action--->" + action);
			if (!action.equals("error")) {
				ActionInfo actionInfo = ParseActionInfo.parseInfo(action);
				// Only an action of "true" shows the toast with the experience and score from the
				// parsed reply.
				if (actionInfo.getAction().equals("true")) {
					Contants.showToastView(NewsCommentDetail.this, actionInfo.getExperience(), actionInfo.getScore());
				}
			}
		}
	};
}
