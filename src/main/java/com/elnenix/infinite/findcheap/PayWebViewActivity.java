/*
 * Shows a payment page in a WebView. initWidgets reads the url, json, flag, phone and mail extras,
 * joins them with the stored nickname into a form body and POSTs it to the server host plus the
 * given path. setListeners then attaches clients that show a progress bar and percentage while
 * each page loads, and keeps link clicks inside the same WebView. initWidgets must run first
 * because the listeners use mWebView, mBar and mRaTe.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;

import org.apache.http.util.EncodingUtils;

/**
 * 支付页面的webview
 * 
 */
public class PayWebViewActivity extends Activity {

	// 传递的参数
	private String str_json, str_url, str_flag, str_phoneNum, str_mailAddress;

	private WebView mWebView;// 加载webview
	private ProgressBar mBar;// 加载进度 捆绑
	private TextView mRaTe;// 加载百分率 捆绑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paywebview_layout);
		initWidgets();
		setListeners();
	}

	/**
	 * 捆绑控件
	 */
	private void initWidgets() {
		// The activity must be started with extras, and "flag" must be present, because
		// str_flag.equals is called below and a null would throw.
		str_url = getIntent().getExtras().getString("url");
		str_json = getIntent().getExtras().getString("json");
		str_flag = getIntent().getExtras().getString("flag");
		str_phoneNum = getIntent().getExtras().getString("phoneNum");
		str_mailAddress = getIntent().getExtras().getString("mailAddress");

		mWebView = (WebView) findViewById(R.id.pay_webview_wv);
		// JavaScript is enabled for the payment pages; local file access is turned off.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		CookieManager.getInstance().setAcceptCookie(true);

		// Flag "2" marks a raffle and adds type=raffle. Any other flag sends the same fields
		// without a type. Values are joined as given, e.g.
		// nickname=a&json=...&phoneNum=...&mailAddress=...&payFlag=1.
		String postData = "";

		// 判断是否抽奖
		if (str_flag.equals("2")) {
			// 抽奖
			postData = "nickname=" + AccountKeeper.readUser(this) + "&json="
					+ str_json + "&type=raffle" + "&phoneNum=" + str_phoneNum
					+ "&mailAddress=" + str_mailAddress + "&payFlag=1";
		} else {
			postData = "nickname=" + AccountKeeper.readUser(this) + "&json="
					+ str_json + "&phoneNum=" + str_phoneNum + "&mailAddress="
					+ str_mailAddress + "&payFlag=1";
		}

		mWebView.postUrl(
				"http://api.infinite.example:8001" + str_url,
				EncodingUtils.getBytes(postData, "base64"));// 加载webview

		mBar = (ProgressBar) findViewById(R.id.pay_webview_buffer_probar);// 获得进度条
		mRaTe = (TextView) findViewById(R.id.pay_webview_buffer_loadrate);// 获得进度率
	}

	/**
	 * 监听webview加载状态
	 */
	private void setListeners() {

		mWebView.setWebViewClient(new WebViewClient() {

			// 重新打开页面
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is loaded in this same WebView, and returning true tells the WebView the
				// load was handled here, so no outside browser opens.
				isContainUrl(url);
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar and percentage are shown when each page starts and hidden in
				// onPageFinished, so they reappear for every navigation.
				mBar.setVisibility(View.VISIBLE);
				mRaTe.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mBar.setVisibility(View.GONE);
				mRaTe.setVisibility(View.GONE);

				super.onPageFinished(view, url);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and is shown as text, e.g. 45 becomes "45%".
				mRaTe.setText(newProgress + "%");
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	/**
	 * 判断有无该url
	 */
	private boolean isContainUrl(String urlString) {
		// True only when the URL contains both the callback path and "result=success" anywhere,
		// e.g. ...callback_url.php?result=success&id=1.
		if (urlString
				.contains("http://api.infinite.example:8001/infiniteYZ/interface_3.0/pay/callback_url.php")
				&& urlString.contains("result=success")) {
			return true;
		}
		return false;
	}

}
