/*
 * Lets the user edit a prefilled post about a page and publish it to Weibo with a bundled image.
 * Tapping share checks the stored token. With no token, or one expiring within a second, it starts
 * SSO authorization, and the user must tap again once it succeeds. With a valid token it uploads
 * on a background thread. It also asks the experience service for a reward, without waiting for
 * the upload. Two Handlers bring results back to the UI thread: one for authorization and upload
 * completion, one for the reward reply.
 */
package com.elnenix.infinite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.entity.WeiboKeeper;
import com.elnenix.infinite.tool.Upload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Share2WeiboActivity extends Activity {
	private Button btn_return, btn_share;
	private EditText edit_content;
	private TextView text_count, text_title;
	/**
	 * resultStr is written by the upload thread and read by handler once message 0 arrives; it
	 * starts empty, which counts as failure.
	 */
	private String title, htmlUrl, typeID, actionID, resultStr = ""; 
	private Weibo mWeibo;
	private SsoHandler mSsoHandler;
	private ProgressDialog progressDialog;
	/**
	 * SUCCESS must differ from 0, which handler treats as upload completion.
	 */
	static final int SUCCESS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout_shareweibo);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		title = getIntent().getExtras().getString("title");
		htmlUrl = getIntent().getExtras().getString("url");
		typeID = getIntent().getExtras().getString("typeID");
		actionID = getIntent().getExtras().getString("actionID");
		
		initViews();
		viewClick();
		// Every ".html" in the URL is removed before "/share/1" is appended, so "news/12.html"
		// becomes "news/12/share/1".
		edit_content.setText("分享无限扬州内容:"+title+
				htmlUrl.replace(".html", "")+"/share/1 @无限扬州 (扫描二维码下载)");
	}

	private void initViews(){
		btn_return = (Button)findViewById(R.id.shareweibo_back);
		btn_share = (Button)findViewById(R.id.shareweibo_send);
		text_title = (TextView)findViewById(R.id.shareweibo_username);
		edit_content = (EditText)findViewById(R.id.shareweibo_editcontent);
		text_count = (TextView)findViewById(R.id.shareweibo_textcount);
		
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", 
				"http://localhost/Weibo/callback.php", "follow_app_official_microblog");
		String nickName = WeiboKeeper.readWeiboNickName(this);
		// An empty nickname keeps the layout's title.
		if(!nickName.equals("")){
			text_title.setText(nickName);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Sent after a token is saved; the title shows the new nickname, but nothing is posted
			// until share is tapped again.
			if(msg.what == SUCCESS){
				String nickName = WeiboKeeper.readWeiboNickName(Share2WeiboActivity.this);
				if(!nickName.equals("")){
					text_title.setText(nickName);
				}
				Toast.makeText(Share2WeiboActivity.this, "新浪微博认证成功", Toast.LENGTH_SHORT).show();
						
			}else if(msg.what == 0){
				progressDialog.dismiss();
				// Success is judged only from the response text: empty or containing "error_code"
				// means failure. Either way the activity finishes.
				if(resultStr.contains("error_code") || resultStr.equals("")){
					Toast.makeText(Share2WeiboActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Share2WeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		};
	};

	private void viewClick(){
		btn_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Oauth2AccessToken weiboToken = WeiboKeeper.readWeibo(Share2WeiboActivity.this);
				// No stored token starts authorization here.
				if(weiboToken.getToken().equals("")){
					mSsoHandler = new SsoHandler(Share2WeiboActivity.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener(), null);
				}else{
					long time = weiboToken.getExpiresTime();
					long currentTime = System.currentTimeMillis();
					
					// The check passes only when at least one whole second remains: 1500 ms left
					// gives 1 and sends, while 900 ms or an already-expired token gives 0 and
					// reauthorizes.
					if((time - currentTime)/1000 > 0){
						send2Weibo(weiboToken.getToken());
						
						// A null user or user id "0" skips the experience request.
						if(AccountKeeper.readUser(Share2WeiboActivity.this) != null && 
								!AccountKeeper.readUser(Share2WeiboActivity.this).equals("0")){
							NetWorkTool.AddExperience(AccountKeeper.readUser(Share2WeiboActivity.this), 
									Share2WeiboActivity.this.typeID, "share", Share2WeiboActivity.this.actionID, mHandler);
						}
					}else{
						mSsoHandler = new SsoHandler(Share2WeiboActivity.this, mWeibo);
						mSsoHandler.authorize(new AuthDialogListener(), null);
					}
				}
			}
		});

		edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts down from 140 and goes negative past the limit, so 150 characters shows
				// -10.
				text_count.setText("还可输入"+
						(140-edit_content.getText().toString().length())+"字");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Only the direct token result is handled; a bundle carrying "code" is ignored without
			// feedback.
			String code = values.getString("code");
			if(code == null){
				String uid = values.getString("uid");
				String screen_name = values.getString("userName");
				String expires_in = values.getString("expires_in");
				String token = values.getString("access_token");
				Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
				// An invalid session saves nothing and shows no message.
				if (accessToken.isSessionValid()) {
					WeiboKeeper.keepWeibo(Share2WeiboActivity.this, accessToken); 
					WeiboKeeper.keepWeiboUid(Share2WeiboActivity.this, uid);
					WeiboKeeper.keepWeiboNickName(Share2WeiboActivity.this, screen_name);
					handler.sendEmptyMessage(SUCCESS);
				}
			}
		}
		
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "授权失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "授权异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void send2Weibo(final String token) {
		// The dialog is cancelable, but cancelling it does not stop the thread, which still
		// finishes the activity when it is done.
		progressDialog = ProgressDialog.show(this, null, "正在发送微博,请稍候...", true, true);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> mTxt = new HashMap<String, String>();
				
				mTxt.put("access_token", token);
				mTxt.put("status", edit_content.getText().toString());
				
				Map<String, Bitmap> mBitmap = new HashMap<String, Bitmap>();
				// The bundled drawable is sent as the "pic" part; mFiles stays empty, so no file
				// is attached.
				mBitmap.put("pic", Upload.drawableToBitmap(getResources().getDrawable(R.drawable.wxyz_code)));
				Map<String, File> mFiles = new HashMap<String, File>(); 
				try{
					// If this throws, resultStr keeps its earlier value, initially empty, which
					// the handler reports as failure.
					resultStr = Upload.uploadFiles("https://upload.api.weibo.com/2/statuses/upload.json", mTxt, mFiles, mBitmap);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Sent whether or not the upload worked, so the dialog is always dismissed.
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler exists only after authorization has been started; the SSO flow's activity
		// result is passed to it to finish the login.
		if(mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Receives the experience service's reply under the "result" key; "error" marks a failed
	 * request, and a toast shows the gained experience and score only when action is "true".
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if(!result.equals("error")){
				ActionInfo actionInfo = ParseActionInfo.parseInfo(result);
				if(actionInfo.getAction().equals("true")){
					Contants.showToastView(Share2WeiboActivity.this, 
							actionInfo.getExperience(), actionInfo.getScore());
				}
			}
		}
	};
}
