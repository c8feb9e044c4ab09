/*
 * Shows a remote page in a WebView placed inside a sliding side-menu layout, plus a button that
 * either opens a separately installed app or offers to download it. onCreate builds the views,
 * then a worker thread fetches a JSON config from validateURL. If that fails, it parses the copy
 * last saved in the "news" preferences instead. The parsed SecurityInfo goes into info, and
 * message 0 on the handler brings control back to the main thread, where it caches the raw text,
 * wires the button and loads the page. JavaScript alerts from the page carry video addresses to
 * play, and the back key either asks to exit or calls the menu button handler.
 */
package com.elnenix.infinite.yunzhianju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.VideoViewActivity;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.DownAndInstallApk;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;

import io.vov.vitamio.VitamioVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning triggered by setJavaScriptEnabled(true) in initViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SecurityHomePage extends Activity {
	private SharedPreferences preferences;
	private View contentView;
	private WebView mWebView;
	private View layoutView;
	private ProgressBar bar;
	private TextView loadRateView;
	private MenuHorizontalScrollView rightScrollView;
	private MenuLeftView menuLeftView;
	private ImageButton btn_login;
	private String validateURL="http://api.example:8001/infiniteYZ/interface_2.0/briefsLinkJson_2.0.php";
	/**
	 * Raw JSON text: written by the worker thread, then read by the handler, which saves it as the
	 * offline copy.
	 */
	private String content;
	/**
	 * Starts empty, so its getters return null until the worker replaces it; viewsOnClick runs
	 * only after that replacement, so the button reads parsed values.
	 */
	private SecurityInfo info = new SecurityInfo();
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; message 0 is sent only after info has been parsed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (content != "") {
					preferences=getSharedPreferences("news", MODE_PRIVATE);
					SharedPreferences.Editor ed=preferences.edit();
					ed.putString("security_hoem_page", content).commit();
				}
				// This is the only caller of viewsOnClick, so if neither the network nor the cache
				// yields content, the button and the WebView are never wired.
				viewsOnClick();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.ItemPosition = 8;
		// The outer side-menu layout becomes the window content; the page layout is inflated
		// separately in initViews and handed to the scroll view.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.leftview_page, null);
		setContentView(contentView);
		initViews();
		// Runs after initViews so the views exist by the time the handler reacts to the fetch.
		getSecurityHomePageContent();

	}

	private void initViews() {
		layoutView = LayoutInflater.from(this).inflate(
				R.layout.security_main_page, null);
		btn_login = (ImageButton) layoutView
				.findViewById(R.id.security_home_page_btn_login);
		mWebView = (WebView) layoutView.findViewById(R.id.security_home_page_webview);
		bar = (ProgressBar) layoutView.findViewById(R.id.security_home_page_probar);
		loadRateView = (TextView) layoutView.findViewById(R.id.security_home_page_loadrate);
		// JavaScript must be on for the page's alert() calls to reach onJsAlert, which drives
		// video playback.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// Looked up on the activity because contentView is already set; layoutView is not attached
		// yet, so its children are found through layoutView itself.
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView();

		LinearLayout menuLayout = (LinearLayout) layoutView
				.findViewById(R.id.menuLayout);
		// The menu area is one third of the window width and as tall as the decoded ico_ad bitmap,
		// e.g. a 1080 px wide window gives 360 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Contants.getWindowWidth(this) / 3,
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad)
						.getHeight());
		menuLayout.setLayoutParams(lp);
		ImageButton menuButton = (ImageButton) layoutView
				.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		// A transparent placeholder goes first and the page layout second; both are passed in that
		// order to rightScrollView.initViews with the menu list.
		View lyView = new View(this);
		lyView.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] { lyView, layoutView };
		rightScrollView.initViews(children, new SizeCallBackForMenu(menuLayout),
				leftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}

	private void viewsOnClick() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the package is installed it is launched directly. Otherwise androidFlag "0"
				// shows only the tips and "1" shows the tips with a download choice; any other
				// value, including "" for a missing key, does nothing.
				if (isExistznaf()) {
					openYZAJ();
				} else {
					if(info.getAndroidFlag().equals("0")){
						showUndoneDialog(info.getAndroidTips());
					}else if(info.getAndroidFlag().equals("1")){
						showDoneDialog(info.getAndroidTips(),info.getAndroidUrl());
					}
					
				}
			}
		});
		// The html field is used as the URL to load.
		mWebView.loadUrl(info.getHtml());
		// 覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
						view.loadUrl(url);
						// Loading the link in the same view and returning true keeps every
						// navigation inside this WebView.
						return true;
					}
					// 在webview加载页面期间回调，开始加载网页时
					@Override
					public void onPageStarted(WebView view, String url,
							android.graphics.Bitmap favicon) {
						// The bar and percentage text are shown for each page load and hidden
						// again in onPageFinished.
						bar.setVisibility(View.VISIBLE);
						loadRateView.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);
					};
					
					//加载完成
					@Override
					public void onPageFinished(WebView view, String url) {
						bar.setVisibility(View.GONE);
						loadRateView.setVisibility(View.GONE);
						super.onPageFinished(view, url);
					}
				});
				
				mWebView.setWebChromeClient(new WebChromeClient() {
					//进度更新
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// For example, progress 45 shows "45%".
						loadRateView.setText(newProgress + "%");
						super.onProgressChanged(view, newProgress);
					}

					//视频播放
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, final JsResult result) {
						// Confirming at once means no native alert box appears; returning true
						// tells the WebView the alert was handled.
						result.confirm();
					      if(!message.equals("")){
							  int networkstate = Contants.getNetworkState(SecurityHomePage.this);
								// getNetworkState 0 asks for confirmation first, 1 plays at once,
								// and any other value only shows the net_error toast.
								if (networkstate == 0) {
									ToastDialog(message);
								} else if (networkstate == 1) {
									playVideo(message);
								} else {
									Toast.makeText(SecurityHomePage.this, R.string.net_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						return true;
					}
				});
	}
	/**
	 * 获取安居网的主页
	 */
	private void getSecurityHomePageContent(){
		 // Runs off the main thread because it does network I/O. Any exception from fetching or
		 // parsing falls back to the cached copy, and nothing is sent when that cache is empty.
		 Thread thread =new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					content=NetWorkTool.getNetContents(validateURL);
					info=pareseJson(content);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					preferences=getSharedPreferences("news", MODE_PRIVATE);
					// Reads the key the handler writes, so the fallback is the last successfully
					// received response.
					content=preferences.getString("security_hoem_page", "");
					if(!content.equals("")){
						info=pareseJson(content);
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		thread.start();
	}
	/**
	 * 解析服务端返回的Json
	 */
	protected SecurityInfo pareseJson(String strResult) {
		// Builds one SecurityInfo per array element, with any missing key set to "" instead of
		// null, and returns only the first. For example, [{"androidFlag":"1","html":"u"}] gives
		// flag "1", tips "", url "" and html "u".
		List<SecurityInfo> list=new ArrayList<SecurityInfo>();
		try {
			JSONArray jsonArray=new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				SecurityInfo securityInfo=new SecurityInfo();
				// Each array element is expected to be a JSON object.
				JSONObject jsonObject=(JSONObject) jsonArray.opt(i);
				if(jsonObject.has("androidFlag")){
					securityInfo.setAndroidFlag(jsonObject.getString("androidFlag"));
				}else{
					securityInfo.setAndroidFlag("");
				}
				if(jsonObject.has("androidTips")){
					securityInfo.setAndroidTips(jsonObject.getString("androidTips"));
				}else{
					securityInfo.setAndroidTips("");
				}
				if(jsonObject.has("androidUrl")){
					securityInfo.setAndroidUrl(jsonObject.getString("androidUrl"));
				}else{
					securityInfo.setAndroidUrl("");
				}
				if(jsonObject.has("html")){
					securityInfo.setHtml(jsonObject.getString("html"));
				}else{
					securityInfo.setHtml("");
				}
				list.add(securityInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list.get(0);
	}
	/**
	 * 判断是否安装云看安居这个APP
	 */
	private boolean isExistznaf() {
		boolean result = false;
		PackageInfo info = null;
		try {
			// getPackageInfo throws when the package is absent; the catch leaves info null, so the
			// result is false.
			info = getPackageManager().getPackageInfo("com.elnenix.security", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = (info != null ? true : false);
		return result;
	}

	/**
	 * 直接打开云看安居
	 */
	private void openYZAJ() {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent();
		// Builds the launcher intent for the other app from its package name.
		intent = packageManager.getLaunchIntentForPackage("com.elnenix.security"); // 通过包名获取要跳转的app，创建intent对象
		startActivity(intent);

	}
	/**
	 *  *还未开通云看安居APP，弹出提示框
	 *  
	 */
	private void showUndoneDialog(String tips) {

		// 创建builder对象，dialog的建造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 设置对话框信息内容
		builder.setMessage(tips);

		// This dialog has a single button, which only closes it.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 创建对话框并且显示
		builder.create().show();
	}
	/**
	 *  *APP已上线，只是用户手机上没有安装，会弹出提示框
	 *  
	 */
	private void showDoneDialog(String tips ,String downloadUrl) {

		// 创建builder对象，dialog的建造器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tips);
		builder.setPositiveButton("稍候再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The negative button is the download choice: it closes this dialog and passes the URL to
		// DownAndInstallApk, which shows its own dialog.
		builder.setNegativeButton("马上下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DownAndInstallApk downAndInstallApk=new DownAndInstallApk(SecurityHomePage.this, downloadUrl);
				downAndInstallApk.showDownloadDialog();
			}
		});

		// 创建对话框并且显示
		builder.create().show();
	}


	/**
	 * 提示用户是否播放视频
	 * 
	 * @param url
	 */
	private void ToastDialog(final String url) {

		// Asks before playing; the cancel button has a null listener, so it only closes the
		// dialog.
		new AlertDialog.Builder(this)
				// 设置Dialog的标题
				.setTitle("视频播放")
				// 设置Dialog的内容
				.setMessage("您确定要播放视频么?(观看视频需要较多流量,建议在Wifi环境下播放)")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						playVideo(url);
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * 播放视频
	 * 
	 * @param message
	 */
	private void playVideo(String message) {
		// A message containing "://" is treated as a full URL for VitamioVideoActivity. Anything
		// else is treated as a path and prefixed with the server base for VideoViewActivity, e.g.
		// "/v/a.mp4" becomes the base plus "/v/a.mp4".
		if (message.contains("://")) {
			Intent intent = new Intent(this,VitamioVideoActivity.class);
			intent.putExtra("url", message);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,
					VideoViewActivity.class);
			intent.putExtra("url", "http://api.example:8001" + message);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the static menuOut flag is true, an exit confirmation is shown; otherwise
			// clickMenuBtn is called. In both cases the key is consumed, so back never finishes
			// the activity directly.
			if (MenuHorizontalScrollView.menuOut) {

				// 创建builder对象，dialog的建造器
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage("确认退出吗？");

				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 创建对话框并且显示
				builder.create().show();
			} else {
				rightScrollView.clickMenuBtn();
			}
			result = true;
		} else {
			// Keys other than back keep their default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
