/*
 * Shows the comment list for one item named by the "cid" and "user" intent extras. Pages of
 * comments are fetched by form POST on background threads, and the results are applied on the UI
 * thread through a Handler. The first load and pull-to-refresh both ask for offset 0 and replace
 * the whole list, while the footer's "more" button asks from the adapter's current count and
 * appends. Worker threads only store parsed data in fields and post a message code; the handler
 * then dismisses the dialog, switches the footer between button and progress bar, and rebuilds or
 * notifies the adapter.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.MyListView.OnRefreshListener;
import com.elnenix.infinite.news.CommentsInfo;
import com.elnenix.infinite.news.NewsCommentAdapter;
import com.elnenix.infinite.news.ParseNewsComment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RightCommentDetailActivity extends Activity {
	/**
	 * Message codes posted by worker threads; the handler branches on them, so they only need to
	 * differ from each other.
	 */
	private final static int INIT = 100;
	private final static int REFRESH = 200;
	private final static int NETERROR = 300;
	private final static int LOADMORE = 400 , EMPTY = 500 , NOMORE = 600;
	private String validateUrl  = "http://comments.example:8001/api/interface_2.0/getComment.php" ;
	private MyListView myListView;
	private NewsCommentAdapter adapter;
	/**
	 * list backs the adapter on screen; m_list holds only the latest "more" page until the
	 * LOADMORE branch merges it.
	 */
	private List<CommentsInfo> list = new ArrayList<CommentsInfo>();
	private List<CommentsInfo> m_list = new ArrayList<CommentsInfo>();
	private LinearLayout layout_more,layout_bar;
	private ProgressDialog dialog;
	private ImageButton btn_return;
	private BitmapUtils bitmapUtils;
	private String cid , cUser;
	View footerView;
	private PopupWindow popupWindow;
	private Bundle bundle ;
	public String comment_id = "";
	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread, where
	 * views and the adapter can be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// EMPTY follows an offset-0 request that returned "[]"; the current list and adapter
			// stay as they were.
			if(msg.what == EMPTY){
				dialog.dismiss();
				myListView.onRefreshComplete();
				Toast.makeText(RightCommentDetailActivity.this, "暂无评论,赶快写一个吧!", Toast.LENGTH_SHORT).show();
			}else if (msg.what == NETERROR) {
				dialog.dismiss();
				myListView.onRefreshComplete();
				// A failed "more" also turns the footer back from the spinner to the button.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(RightCommentDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}else if(msg.what == INIT){
				dialog.dismiss();
				adapter = new NewsCommentAdapter(RightCommentDetailActivity.this, list, bitmapUtils);
				// Twenty rows count as a full page: with 20 or more the footer is attached so more
				// can be requested, and with fewer the first page already held everything.
				if(list.size() >= 20){
					myListView.addFooterView(footerView);
				}
				myListView.setAdapter(adapter);
			}else if(msg.what == REFRESH){
				dialog.dismiss();
				adapter = new NewsCommentAdapter(RightCommentDetailActivity.this, list, bitmapUtils);
				if(list.size() >= 20){
					// Removing before adding keeps a refresh from attaching the footer twice; a
					// refresh with fewer than 20 rows leaves the footer as it was.
					myListView.removeFooterView(footerView);
					myListView.addFooterView(footerView);
				}
				myListView.onRefreshComplete();
				myListView.setAdapter(adapter);
			}else if(msg.what == LOADMORE){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// With 40 rows shown, a page of 7 is appended and the footer dropped because 7 <
				// 20, while a page of 20 is appended and the footer kept; an empty page drops the
				// footer and leaves the list unchanged.
				if(m_list.size() == 0){
					myListView.removeFooterView(footerView);
				}else if(m_list.size() < 20){
					myListView.removeFooterView(footerView);
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}else{
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}
			}else if(msg.what == NOMORE){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				myListView.removeFooterView(footerView);
				Toast.makeText(RightCommentDetailActivity.this, "没有更多的评论", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView for the title bar to be removed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.right_comment_detail);
		// The launching intent must carry extras; cid and user are sent with every request.
		bundle = getIntent().getExtras();
		cid  = bundle.getString("cid");
		cUser = bundle.getString("user");
		initViews();
		viewsClick();
		// The first load starts at once; INIT creates the adapter that "more" clicks later read
		// through getCount.
		getAllComments(INIT);
		
	}
	private void initViews() {
		MyApplication xUtilsApplication = (MyApplication) this.getApplication();
		// The application's shared bitmap loader is handed to each new adapter.
		bitmapUtils = xUtilsApplication.bitmapUtils;
		myListView = (MyListView) findViewById(R.id.right_comment_listview);
		btn_return = (ImageButton) findViewById(R.id.right_comment_detail_return);
		// The footer is inflated once and then attached or removed by the handler depending on
		// page size.
		footerView = LayoutInflater.from(this).inflate(R.layout.mylistview_footerview, null);
		layout_more = (LinearLayout) footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout) footerView.findViewById(R.id.layout_footer_bar);
	}
private void viewsClick() {
		btn_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RightCommentDetailActivity.this.finish();
			}
		});
		// Item clicks are accepted but do nothing.
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
			}

		});
		// Pull-to-refresh fetches from offset 0 again, and the REFRESH branch replaces the
		// adapter.
		myListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getAllComments(REFRESH);
			}
		});

		//加载更多数据的监听
		layout_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is swapped for the progress bar until the handler receives LOADMORE,
				// NOMORE or NETERROR.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The offset is the adapter's row count, so with 20 rows shown this
							// sends "20".
							String content = validateCommentsDetail(cUser, cid, validateUrl, adapter.getCount() + "");
								if(content.equals("[]")){
									handler.sendEmptyMessage(NOMORE);
								}else{
									// The parsed page goes into a field for the handler; the
									// displayed list is not touched from this thread.
									m_list = ParseNewsComment.PareseCommentInfo(content);
									handler.sendEmptyMessage(LOADMORE);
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
	private void getAllComments(final int type) {
		// Indeterminate, cancelable dialog that the handler dismisses on EMPTY, NETERROR, INIT or
		// REFRESH.
		dialog = ProgressDialog.show(RightCommentDetailActivity.this, null,
				"获取评论列表,请稍侯...", true, true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = validateCommentsDetail(cUser, cid, validateUrl, "0");
						if(result.equals("[]")){
							handler.sendEmptyMessage(EMPTY);
						}else{
							// Replaces the list field with a new parsed list, which the handler
							// then wraps in a new adapter.
							list = ParseNewsComment.PareseCommentInfo(result);
							// Forwarding type lets one loader serve both INIT and REFRESH.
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
	protected void showPop(View view ,final int position) {
		// 创建一个PopuWidow对象
		if (popupWindow == null) {
			// 获取inflater
			LayoutInflater inflater = LayoutInflater.from(this);
			// 加载布局
			View contentView = inflater.inflate(R.layout.comment_pop_layout,
					null);
			// Built once and reused on later calls, so later content layout changes need
			// popupWindow reset to null.
			popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
			// 设置背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
		}
		// 显示PopupWidow
		popupWindow.showAtLocation(view, Gravity.CENTER,this.getWindowManager().getDefaultDisplay().getWidth()/4,getStateBar() + view.getHeight()*(1 + position)); 
	}
	private int getStateBar() {
		Rect frame = new Rect();
		// The top of the window's visible display frame is taken as the status bar height.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}
	private String validateCommentsDetail(String user, String news_id, String validateUrl, String sum) {
		// The method returns "" when the status is not 200 or anything throws, because exceptions
		// are caught and only printed here.
		String strResult = "";
		HttpPost httpRequest = new HttpPost(validateUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("cid", news_id));
		// "sum" is the offset: the number of comments already shown, so "more" gets the next page.
		params.add(new BasicNameValuePair("sum", sum));
		params.add(new BasicNameValuePair("handshake", "HANDSHAKE_PLACEHOLDER"));
		try {
			HttpClient defaultHttpClient = new DefaultHttpClient();
			// This is an 8000 ms limit on connecting only; no read timeout is set.
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			// Parameters are sent as a UTF-8 URL-encoded form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
