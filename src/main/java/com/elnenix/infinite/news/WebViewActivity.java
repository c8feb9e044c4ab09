/*
 * Shows one news article in a WebView and offers back, font-size, comment and share buttons around
 * it. onCreate runs initViews, which reads the intent extras and stored preferences, sets up the
 * buttons and WebView settings and requests the page. It then runs viewsClick, which attaches the
 * page clients and the button listeners. Each finished page load reports a hit, and a JavaScript
 * alert message is treated as a video address to play. Replies to experience requests come back
 * through mHandler. The font choice is stored in the "Font_Size" preferences as a TextSize name
 * and applied again on the next creation.
 */
package com.elnenix.infinite.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnenix.infinite.ActionInfo;
import com.elnenix.infinite.ParseActionInfo;
import com.elnenix.infinite.R;
import com.elnenix.infinite.Share2WeiboActivity;
import com.elnenix.infinite.VideoViewActivity;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;

import io.vov.vitamio.VitamioVideoActivity;

public class WebViewActivity extends Activity {

	private ImageButton btn_return, btn_fontsize, btn_share, btn_comment;
	private WebView webView;
	private Dialog select_dialog;
	private String htmlUrl, title, typeid;
	/**
	 * The "0" default is overwritten in initViews by the "news_id" extra, which is null when that
	 * extra is absent.
	 */
	private String news_id = "0";
	private ProgressBar bar;
	private TextView loadRateView;
	private Bundle bundle;
	private SharedPreferences preferences;
	SharedPreferences weiboPreferences;
	private IWXAPI api;
	/**
	 * Holds the label last tapped in the font dialog; as a field it survives from one dialog
	 * opening to the next and is null until a label is tapped.
	 */
	CharSequence fontSize;
	/**
	 * textSize is read once in initViews; FontSizeDialog receives it but reads the preference
	 * again itself.
	 */
	String content, textSize;
	String responseCount = "";
	/**
	 * Bundle.getBoolean yields false when the extra is absent, so sharing is shown by default.
	 */
	private boolean isNoShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// initViews must run first, because viewsClick attaches listeners to the views it looks
		// up.
		initViews();
		viewsClick();

	}

	private void initViews() {
		bundle = getIntent().getExtras();
		typeid = bundle.getString("typeID");
		news_id = bundle.getString("news_id");
		title = bundle.getString("title");
		isNoShare = bundle.getBoolean("isNoShare");
		htmlUrl = "http://news.example:8001" + bundle.getString("url");
		responseCount = bundle.getString("responseCount");
		btn_return = (ImageButton) findViewById(R.id.webview_return);
		bar = (ProgressBar) findViewById(R.id.buffer_probar);
		loadRateView = (TextView) findViewById(R.id.buffer_loadrate);
		btn_fontsize = (ImageButton) findViewById(R.id.webview_fontsize);
		btn_share = (ImageButton) findViewById(R.id.webview_share);
		webView = (WebView) findViewById(R.id.webview_wv);
		btn_comment = (ImageButton) findViewById(R.id.webview_comment);
		// The same id string is used to create and to register the API object, which only the two
		// WeChat share branches use.
		api = WXAPIFactory.createWXAPI(WebViewActivity.this,
				"YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		preferences = getSharedPreferences("Font_Size", MODE_PRIVATE);
		textSize = preferences.getString("textSize", null);
		// The comment button ends up visible only when typeid is not "0" and responseCount holds a
		// real value; the block below changes only its icon otherwise.
		if (typeid.equals("0")) {
			btn_comment.setVisibility(View.GONE);
		} else
			btn_comment.setVisibility(View.VISIBLE);
		if (isNoShare) {
			btn_share.setVisibility(View.GONE);
		} else {
			btn_share.setVisibility(View.VISIBLE);
		}
		if (responseCount != null && !responseCount.equals("null")) {
			// An empty or "0" count picks the no-comments icon; any other count, such as "5",
			// picks the second icon.
			if (responseCount.equals("") || responseCount.equals("0")) {
				btn_comment.setBackgroundResource(R.drawable.newsdetail_comment1);
			} else {
				btn_comment.setBackgroundResource(R.drawable.newsdetail_comment2);
			}
		} else {
			btn_comment.setVisibility(View.GONE);
		}
		// The load is requested before the text size and other settings below are applied, and
		// before viewsClick attaches the clients.
		webView.loadUrl(htmlUrl);
		if (textSize != null) {
			// valueOf needs an enum name such as "LARGER", which is the form FontSizeDialog saves.
			webView.getSettings().setTextSize(TextSize.valueOf(textSize));
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(PluginState.ON);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// 获取用户设置程序加载图片设置的值
		SharedPreferences settings = getSharedPreferences("loadingImage",
				MODE_PRIVATE);
		// 默认为下载图片
		boolean isLoading = settings.getBoolean("isLoading", true);
		// When "isLoading" has never been stored it defaults to true, so network images load
		// unless the user turned them off.
		if (isLoading) {
			webView.getSettings().setBlockNetworkImage(false);
		} else
			webView.getSettings().setBlockNetworkImage(true);

	}

	private void viewsClick() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every followed link opens in this same view, so each new page also reaches
				// onPageFinished.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bar.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {

				bar.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
				// A non-empty stored user gets a "hit" experience request whose reply goes to
				// mHandler; otherwise an anonymous hit is sent and no reply is handled.
				if (AccountKeeper.readUser(WebViewActivity.this) != null
						&& !AccountKeeper.readUser(WebViewActivity.this)
								.equals("")) {
					NetWorkTool.AddExperience(AccountKeeper
							.readUser(WebViewActivity.this), typeid, "hit",
							news_id, mHandler);
				} else
					NetWorkTool.AddHits(typeid, news_id);
				super.onPageFinished(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100 and shows as text such as "45%".
				loadRateView.setText(newProgress + "%");
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert is confirmed at once so the page script continues; returning true
				// below stops the WebView from showing its own alert dialog.
				result.confirm();
				String play_url = message.trim();
				if (!play_url.equals("") && !play_url.equals("null")) {
					// Network state 0 first asks for confirmation, 1 plays right away, and any
					// other value only shows the network error toast.
					if (Contants.getNetworkState(WebViewActivity.this) == 0) {
						ToastDialog(play_url);
					} else if (Contants.getNetworkState(WebViewActivity.this) == 1) {
						playVideo(play_url);
					} else
						Toast.makeText(WebViewActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (webView != null) {
					// Replaces the article with a blank page before the activity closes; the back
					// key does the same.
					webView.loadUrl("about:blank");
				}
				finish();
			}
		});

		btn_fontsize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog reads the saved size itself, so the value passed here does not decide
				// the preselected item.
				FontSizeDialog(textSize);
			}
		});

		btn_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewActivity.this,
						NewsCommentDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("typeID", typeid);
				// The comment screen receives the news id under the key "cid".
				bundle.putString("cid", news_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSelectDialog();
			}
		});

	}

	/**
	 * 分享选择框
	 */
	protected void initSelectDialog() {
		// A new dialog is built on every share tap. Grid position 0 opens the Weibo share screen,
		// positions 1 and 2 share to WeChat with the last argument false and true, and any other
		// position does nothing.
		select_dialog = new Dialog(WebViewActivity.this, R.style.ThemeShare);
		select_dialog.setContentView(R.layout.web_select_dialog_layout);
		select_dialog.setTitle("分享到");
		final Window window = select_dialog.getWindow();
		android.view.WindowManager.LayoutParams lay = window.getAttributes();
		setParams(lay);
		GridView gridView = (GridView) select_dialog
				.findViewById(R.id.gridView);
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(
				WebViewActivity.this);
		gridView.setAdapter(adapter);
		select_dialog.show();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					// 隐藏分享窗口
					select_dialog.dismiss();
					Intent intent = new Intent(WebViewActivity.this,
							Share2WeiboActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", htmlUrl);
					intent.putExtra("typeID", typeid);
					intent.putExtra("actionID", news_id);
					startActivity(intent);
				} else if (arg2 == 1) {

					select_dialog.dismiss();
					if (Contants.checkApkExist(WebViewActivity.this,
							"com.tencent.mm")) {
						// Example: ".../news/12.html" is shared as ".../news/12/share/1", with the
						// title as both heading and description.
						Contants.shareToWeiXin(
								WebViewActivity.this,
								htmlUrl.replace(".html", "") + "/share/1",
								title, title, "", api, false);
						// Share experience is requested only when the stored user is non-null, not
						// "0" and not empty, as for a page load.
						if (AccountKeeper.readUser(WebViewActivity.this) != null
								&& !AccountKeeper.readUser(WebViewActivity.this)
										.equals("0")
								&& !AccountKeeper.readUser(WebViewActivity.this)
										.equals("")) {
							NetWorkTool.AddExperience(AccountKeeper
									.readUser(WebViewActivity.this), typeid,
									"share", news_id, mHandler);
						}
					} else
						Toast.makeText(WebViewActivity.this,
								"抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT)
								.show();
				} else if (arg2 == 2) {
					select_dialog.dismiss();
					if (Contants.checkApkExist(WebViewActivity.this,
							"com.tencent.mm")) {
						// Same as position 1 except that the final argument is true.
						Contants.shareToWeiXin(
								WebViewActivity.this,
								htmlUrl.replace(".html", "") + "/share/1",
								title, title, "", api, true);
						if (AccountKeeper.readUser(WebViewActivity.this) != null
								&& !AccountKeeper.readUser(WebViewActivity.this)
										.equals("0")
								&& !AccountKeeper.readUser(WebViewActivity.this)
										.equals("")) {
							NetWorkTool.AddExperience(AccountKeeper
									.readUser(WebViewActivity.this), typeid,
									"share", news_id, mHandler);
						}
					} else
						Toast.makeText(WebViewActivity.this,
								"抱歉，您未安装微信客户端，无法进行分享", Toast.LENGTH_SHORT)
								.show();
				}

			}
		});

	}

	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Only the width is set, to the full pixel width of the display, for example 1080.
		lay.width = dm.widthPixels;// 设置宽度
	}

	/**
	 * 设置字体大小Dialog
	 */
	private void FontSizeDialog(String textsize) {
		// The positions follow the order of the labels in fontSizeNames: 0 LARGEST, 1 LARGER,
		// 2 NORMAL, 3 SMALLER. A missing or unknown stored value leaves NORMAL selected.
		int position = 2;
		// The preference is read again so the preselected item reflects the last saved choice
		// rather than the value read at creation.
		preferences = getSharedPreferences("Font_Size", MODE_PRIVATE);
		String txtSize = preferences.getString("textSize", null);
		if (txtSize != null) {
			if (txtSize.equals("LARGEST"))
				position = 0;
			else if (txtSize.equals("LARGER"))
				position = 1;
			else if (txtSize.equals("NORMAL"))
				position = 2;
			else if (txtSize.equals("SMALLER"))
				position = 3;
		} else {
			position = 2;
		}
		final CharSequence[] fontSizeNames = { "超大号字体", "大号字体", "中号字体", "小号字体" };
		AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
		builder.setTitle("文章字体");
		builder.setSingleChoiceItems(fontSizeNames, position,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// Tapping a label only records it; nothing is applied until the positive
						// button is pressed.
						fontSize = fontSizeNames[item];
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// When no label has been tapped, the current size is kept and saved again
				// unchanged.
				if (fontSize != null) {
					if (fontSize.equals("超大号字体")) {
						webView.getSettings().setTextSize(TextSize.LARGEST);
					} else if (fontSize.equals("大号字体")) {
						webView.getSettings().setTextSize(TextSize.LARGER);
					} else if (fontSize.equals("中号字体")) {
						webView.getSettings().setTextSize(TextSize.NORMAL);
					} else if (fontSize.equals("小号字体")) {
						webView.getSettings().setTextSize(TextSize.SMALLER);
					}
				}
				preferences = getSharedPreferences("Font_Size", MODE_PRIVATE);
				Editor editor = preferences.edit();
				// The saved value is the enum name, such as "SMALLER", which is what initViews and
				// the comparisons above expect.
				editor.putString("textSize",
						webView.getSettings().getTextSize().toString()).commit();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through pages opened inside the
		// WebView.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				webView.loadUrl("about:blank");
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ToastDialog(final String url) {
		new AlertDialog.Builder(WebViewActivity.this)
				.setTitle("视频播放")
				.setMessage("您确定要播放视频么?(观看视频需要较多流量,建议在Wifi环境下播放)")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playVideo(url);
							}
						}).setNegativeButton("取消", null).show();
	}

	private void playVideo(String message) {
		// 调用本地播放器
		if (message.contains("://")) {
			Intent intent = new Intent(WebViewActivity.this,
					VitamioVideoActivity.class);
			intent.putExtra("url", message);// 视频的url地址
			startActivity(intent);
		} else {
			Intent intent = new Intent(WebViewActivity.this,
					VideoViewActivity.class);
			intent.putExtra("url", "http://news.example:8001" + message);// 视频的url地址
			startActivity(intent);
		}
	}

	/**
	 * Created without a Looper argument, this handler runs on the thread that builds the activity.
	 * It reads the reply under "result", ignores "error", and shows the experience and score toast
	 * only when the parsed action is "true".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (!result.equals("error")) {
				ActionInfo actionInfo = ParseActionInfo.parseInfo(result);
				if (actionInfo.getAction().equals("true")) {
					// 显示Toast提示层
					Contants.showToastView(WebViewActivity.this,
							actionInfo.getExperience(),actionInfo.getScore());
				}
			}
		};
	};

}
