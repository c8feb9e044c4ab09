/*
 * Shows a pull-to-refresh expandable list of posts, where each group is a post and its child rows
 * come from that post's own list of entries, and lets a logged-in user comment on a post or reply
 * to an entry. Every network call runs on a new thread that stores its result in a field
 * (listYouth, m_listYouth or commentResult) and then sends a message, and handler or mHandler
 * applies that result on the main thread. getListContents always fetches the first page and
 * replaces listYouth, while the footer's more button requests the page that starts at the current
 * group count and appends it. A user counts as logged in when a user name is saved in the userInfo
 * preferences; without one, comment actions open LoginActivity.
 */
package com.elnenix.infinite.gossip;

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
import com.elnenix.infinite.roadcondition.ParseRoadCondition;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.MyExpandListView;
import com.elnenix.infinite.ui.MyExpandListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ListItemClickHelp so the adapter can report clicks on widgets inside group rows back
 * to onClick below.
 */
public class GossipShow extends Activity implements ListItemClickHelp {
	public BitmapUtils bitmapUtils;
	public MyExpandListView listView;
	public GossipShowAdapter adapter;
	public View footerView;
	public LinearLayout layout_more;
	public LinearLayout layout_bar;
	// 网络错误
	static final int NETERROR = 1021;
	// 普通列表
	static final int INIT = 1010;
	/**
	 * INIT and REFRESH double as the type passed to getListContents and echoed back as
	 * Message.what, so every value here must stay distinct.
	 */
	static final int REFRESH = 1030;
	static final int MORE = 1040;
	/**
	 * Serves both the first page and later pages; the sum parameter carries how many groups are
	 * already loaded.
	 */
	public String contents_url = "http://yzinfo.example:8001"
			+ "/infiniteYZ/interface_2.0/news_2.0.php";
	// 回复
	private PopupWindow commentWindow;
	private String comment_url = "http://yzinfo.example:8001"
			+ "/infiniteYZ/interface_2.0/comment.php";
	/**
	 * Written by the comment thread and read by mHandler after its message arrives.
	 */
	private String commentResult;
	private ProgressDialog dialog;
	private ListItemClickHelp callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// callback must be set before initViews, which passes it to the adapter; initViews must
		// also run before viewsOnClick, which attaches listeners to the views it finds.
		callback = this;
		setContentView(R.layout.interact_gossip_show);
		initViews();
		viewsOnClick();
		getListContents(INIT);
	}

	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		listView = (MyExpandListView) findViewById(R.id.gossip_show_listview);
		adapter = new GossipShowAdapter(this, this, bitmapUtils, callback);
		// listYouth is still the empty list from its field initializer here; the first page
		// arrives later through the INIT message.
		adapter.setList(listYouth);
		listView.setAdapter(adapter);

		// The footer is inflated but not attached; handler adds it only when a page holds at least
		// 20 posts.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView
				.findViewById(R.id.layout_footer_bar);
	}

	private void viewsOnClick() {
		// 刷新
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getListContents(REFRESH);
			}
		});
		// 子项点击：前五项回复评论，其余查看详情
		listView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {
				// Child positions 0 to 4 start a reply to that entry; any position from 5 on opens
				// the detail screen with the whole group passed as a serializable extra.
				if (childPosition >= 5) {
					Intent intent = new Intent(GossipShow.this,
							GossipShowDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupInfo",
							listYouth.get(groupPosition));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					if (getUserName() != null) {
						View popupView = LayoutInflater.from(GossipShow.this)
								.inflate(
										R.layout.univercity_comment_popupwindows,
										null);
						commentWindow = new PopupWindow(popupView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, false);
						// A background drawable is set so that outside touches can close the
						// window, and focus lets the EditText take input.
						commentWindow.setBackgroundDrawable(new BitmapDrawable());
						commentWindow.setOutsideTouchable(true);
						commentWindow.setFocusable(true);
						commentWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						ImageButton button_cancel = (ImageButton) popupView
								.findViewById(R.id.univercity_comment_cancel);
						ImageButton button_ok = (ImageButton) popupView
								.findViewById(R.id.univercity_comment_ok);
						final EditText edit_content = (EditText) popupView
								.findViewById(R.id.univercity_comment_editcontents);
						button_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (edit_content.getText().toString().trim()
										.equals("")) {
									Toast.makeText(GossipShow.this, "请输入评论内容",
											Toast.LENGTH_SHORT).show();
								} else {
									// The progress dialog is cancelable and is closed by mHandler
									// once the thread posts its result.
									dialog = ProgressDialog.show(
											GossipShow.this, null,
											"正在提交评论,请稍侯...", true, true);
									Thread thread = new Thread(new Runnable() {
										public void run() {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("typeID", "34");
											map.put("cid",
													listYouth
															.get(groupPosition)
															.getId());
											// The reply goes to the entry's reply_user when it
											// names one, and otherwise to the entry's user; for
											// example, an entry with user A and reply_user null
											// sends user=A, while reply_user B sends user=B.
											String replyUser = listYouth
													.get(groupPosition)
													.getList()
													.get(childPosition)
													.getReply_user().trim();
											if (replyUser.equals("") || replyUser.equals("null")) {
												map.put("user",listYouth.get(groupPosition).getList().get(childPosition).getUser());
											} else {
												map.put("user",listYouth.get(groupPosition).getList().get(childPosition).getReply_user());
											}
											// The logged-in user goes out as reply_user and the
											// typed text as reply.
											map.put("reply_user", getUserName());
											map.put("reply", edit_content
													.getText().toString());
											commentResult = NetWorkTool
													.getContent2(map,
															comment_url);
											// The value 0 carries nothing, because mHandler
											// ignores what and reads commentResult instead.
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
						Intent intent = new Intent(GossipShow.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
				return true;
			}
		});
		// 加载更多
		layout_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the more button for the progress bar until handler restores them on MORE
				// or NETERROR.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("typeID", "34");
							// sum is the number of groups already loaded, for example 20 after one
							// full first page.
							map.put("sum", adapter.getGroupCount() + "");
							String list_contents = NetWorkTool.getContent2(map,
									contents_url);
							// A failed request returns the text error; a thrown exception is
							// routed to the same NETERROR message.
							if (list_contents.equals("error")) {
								handler.sendEmptyMessage(NETERROR);
							} else {
								// The new page goes into m_listYouth rather than listYouth, so the
								// shown list changes only when handler appends it on the main
								// thread.
								m_listYouth = ParseRoadCondition
										.parseYouthInfo(list_contents);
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

	public List<RoadConditionBroadcastInfo> listYouth = new ArrayList<RoadConditionBroadcastInfo>();
	public List<RoadConditionBroadcastInfo> m_listYouth = new ArrayList<RoadConditionBroadcastInfo>();

	public void getListContents(final int type) {
		// Shows the list's refreshing state for both INIT and REFRESH; handler ends it with
		// onRefreshComplete.
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("typeID", "34");
					// Always requests the first page, and listYouth is replaced rather than
					// appended, so a refresh drops any pages loaded through the more button.
					map.put("sum", "0");
					String list_contents = NetWorkTool.getContent2(map,
							contents_url);
					if (list_contents.equals("error")) {
					handler.sendEmptyMessage( NETERROR);
					} else {
						listYouth = ParseRoadCondition
								.parseYouthInfo(list_contents);
						handler.sendEmptyMessage(type);
					}
				} catch (Exception e) {
					e.printStackTrace();
				handler.sendEmptyMessage( NETERROR);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created during field initialization on the main thread, so its messages are handled there
	 * and all list and view changes happen on that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INIT) {
				listView.onRefreshComplete();
				// Twenty posts counts as a full page, so the more button appears only when another
				// page may exist.
				if (listYouth.size() >= 20) {
					listView.addFooterView(footerView);
				}
				adapter.setList(listYouth);
				adapter.notifyDataSetChanged();
				int groupCount = adapter.getGroupCount();
				// Expands every group so child rows show without tapping the group.
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
			} else if (msg.what == REFRESH) {
				listView.onRefreshComplete();
				// Removing the footer before the conditional add keeps a refresh from stacking a
				// second footer.
				listView.removeFooterView(footerView);
				if (listYouth.size() >= 20) {
					listView.addFooterView(footerView);
				}
				adapter.setList(listYouth);
				adapter.notifyDataSetChanged();
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
			} else if (msg.what == MORE) {
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// An empty page, or one with fewer than 20 posts, removes the footer; for example,
				// a second page of 7 is appended and the more button goes away.
				if (m_listYouth.size() == 0) {
					listView.removeFooterView(footerView);
				} else {
					if (m_listYouth.size() < 20) {
						listView.removeFooterView(footerView);
					}
					listYouth.addAll(m_listYouth);
					adapter.notifyDataSetChanged();
				}
			}else if (msg.what == NETERROR) {
				// Resets both the refresh header and the footer, because the error can come from
				// either kind of load.
				listView.onRefreshComplete();
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(GossipShow.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 评论
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each of these is checked for null before it is dismissed.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (commentWindow != null) {
				commentWindow.dismiss();
			}
			// Only the text 0 counts as success, and a success reloads the first page so the new
			// comment shows.
			if (commentResult.equals("0")) {
				Toast.makeText(GossipShow.this, "评论提交成功", Toast.LENGTH_SHORT)
						.show();
				getListContents(REFRESH);
			} else {
				Toast.makeText(GossipShow.this, "评论提交失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private String getUserName() {
		// A null result means no user name is stored, and callers then send the user to
		// LoginActivity.
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		String user = preferences.getString("user", null);
		return user;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the superclass handling and is reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View view, View widget,final int position, int which) {
		switch (which) {
		case R.id.expandable_groupitem_btn_comment:
			if (getUserName() != null) {
				View popupView = LayoutInflater.from(GossipShow.this).inflate(
						R.layout.univercity_comment_popupwindows, null);
				commentWindow = new PopupWindow(popupView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						false);
				commentWindow.setBackgroundDrawable(new BitmapDrawable());
				commentWindow
						.setOutsideTouchable(true);
				commentWindow.setFocusable(true);
				commentWindow.showAtLocation(view, Gravity.BOTTOM, 0,
						0);
				ImageButton button_cancel = (ImageButton) popupView
						.findViewById(R.id.univercity_comment_cancel);
				ImageButton button_ok = (ImageButton) popupView
						.findViewById(R.id.univercity_comment_ok);
				final EditText edit_content = (EditText) popupView
						.findViewById(R.id.univercity_comment_editcontents);
				button_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (edit_content.getText().toString().trim()
								.equals("")) {
							Toast.makeText(GossipShow.this, "请输入评论内容",
									Toast.LENGTH_SHORT).show();
						} else {
							dialog = ProgressDialog.show(
									GossipShow.this, null, "正在提交评论,请稍侯...",
									true, true);
							Thread thread = new Thread(new Runnable() {
								public void run() {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("typeID", "34");
									// A top-level comment sends the logged-in user as user and the
									// text as comment, while a reply names the entry's author as
									// user and uses the reply field.
									map.put("cid", listYouth.get(position).getId());
									map.put("user", getUserName());
									map.put("comment",edit_content.getText().toString());
									commentResult = NetWorkTool
											.getContent2(
													map,
													comment_url);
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
				Intent intent = new Intent(
						GossipShow.this,
						LoginActivity.class);
				startActivity(intent);

			}
			break;
		default:
			break;
		}
	}
}
