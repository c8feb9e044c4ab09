/*
 * Shows a web page whose address arrives in the "html" intent extra, with a progress bar and a
 * percentage while it loads. The return button and the back key both load a blank page and close
 * the activity. The share button opens a dialog whose grid items send the same address to
 * Share2WeiboActivity or to WeChat friends or timeline. The two WeChat targets work only when the
 * WeChat client is installed.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnenix.infinite.R;
import com.elnenix.infinite.Share2WeiboActivity;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.news.ShareGridViewAdapter;

public class TreeWateringDes extends Activity {
	private WebView webView;// 说明页面
	private ProgressBar bar;// 进度条
	private TextView loadRateView;// 进度百分比
	private ImageButton btn_return, btn_comment;
	private Dialog select_dialog;
	private String htmlUrl;//原文地址
	private ImageButton btn_fontsize;
	private ImageButton btn_share;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		initWidgets();
		setListeners();
		webView.loadUrl(htmlUrl);
	}
	private void initWidgets() {

		// The API object is created once here and reused by both WeChat share items.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		Intent intent = getIntent();
		// The caller must supply the "html" extra; TreeWatering passes the server address joined
		// with the tree's page path.
		htmlUrl = intent.getExtras().getString("html");
		btn_return = (ImageButton) findViewById(R.id.webview_return);
		bar = (ProgressBar) findViewById(R.id.buffer_probar);
		loadRateView = (TextView) findViewById(R.id.buffer_loadrate);
		btn_fontsize = (ImageButton) findViewById(R.id.webview_fontsize);
		btn_share = (ImageButton) findViewById(R.id.webview_share);
		btn_comment = (ImageButton) findViewById(R.id.webview_comment);
		// 隐藏字体大小按钮和评论按钮
		btn_comment.setVisibility(View.GONE);
		btn_fontsize.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.webview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// 不显示内置缩放控件
		webView.getSettings().setBuiltInZoomControls(false);
	}
	private void setListeners() {

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (webView != null) {
					webView.loadUrl("about:blank");
				}
				finish();
			}
		});
		// 加载链接
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of going to another app; returning true
				// tells the WebView the load was handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar and percentage appear for every page load, including links followed
				// inside the view, and onPageFinished hides them again.
				bar.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});
		// 加载页面百分比
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress arrives as a value from 0 to 100 and is shown as text such as "45%".
				loadRateView.setText(newProgress + "%");
				super.onProgressChanged(view, newProgress);
			}

		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSelectDialog();
			}
		});

	}
	protected void initSelectDialog() {
		// A new dialog is built on every share tap rather than reused.
		select_dialog = new Dialog(this, R.style.ThemeShare);
		select_dialog.setContentView(R.layout.web_select_dialog_layout);
		select_dialog.setTitle("分享到");
		// 获得当前窗体对象
		Window dialogWindow = select_dialog.getWindow();
		// 获得当前窗体参数
		WindowManager.LayoutParams lay = dialogWindow.getAttributes();
		// Stretches the dialog to the full screen width before it is shown.
		setParams(lay);
		GridView gridView = (GridView) select_dialog
				.findViewById(R.id.gridView);
		// 设置adapter
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(this);
		gridView.setAdapter(adapter);
		select_dialog.show();

		// gridview表项监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions map to targets in the adapter's order: 0 opens
				// Share2WeiboActivity, 1 shares to a WeChat friend, 2 shares to the WeChat
				// timeline; other positions do nothing.
				if (position == 0) {
					// 分享到微博
					select_dialog.dismiss();
					Intent intent = new Intent(TreeWateringDes.this,
							Share2WeiboActivity.class);
					intent.putExtra("title", "爱心树说明");
					intent.putExtra("url", htmlUrl);
					// The typeID and actionID extras are passed to the share screen as they are,
					// along with the title and the URL.
					intent.putExtra("typeID", "8");
					intent.putExtra("actionID", "3");
					startActivity(intent);
				} else if (position == 1) {
					// 分享到微信好友
					select_dialog.dismiss();
					// 判断手机是否安装微信客户端
					if (Contants.checkApkExist(TreeWateringDes.this,
							"com.tencent.mm")) {
						// The last argument selects the target: false here for a friend chat, true
						// in the next branch for the timeline.
						Contants.shareToWeiXin(TreeWateringDes.this, htmlUrl,
								"爱心树说明", "爱心树说明", "", api, false);
					} else {
						Toast.makeText(TreeWateringDes.this,
								"抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (position == 2) {
					// 分享到微信朋友圈
					select_dialog.dismiss();
					// 判断手机是否安装微信客户端
					if (Contants.checkApkExist(TreeWateringDes.this,
							"com.tencent.mm")) {
						Contants.shareToWeiXin(TreeWateringDes.this, htmlUrl,
								"爱心树说明", "爱心树说明", "", api, true);
					} else {
						Toast.makeText(TreeWateringDes.this,
								"抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Only the width is changed, set to the default display's width in pixels.
		lay.width = dm.widthPixels;
	}
	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean boo=false;
		// Back is consumed by returning true after closing the page; other keys go to the default
		// handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				webView.loadUrl("about:blank");
			}
			finish();
			boo=true;
		}else {
			boo=super.onKeyDown(keyCode, event);
		}
		return boo;
	}
}
