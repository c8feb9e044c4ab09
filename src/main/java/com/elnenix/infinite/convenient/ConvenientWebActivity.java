/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on and built-in zoom
 * controls off. A progress bar and a percent label are visible while a page loads and hidden when
 * it finishes. JavaScript alerts are confirmed at once, so no dialog appears.
 */
package com.elnenix.infinite.convenient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.infinite.R;

public class ConvenientWebActivity extends Activity {
	private WebView webView;
	private ProgressBar bar;
	private TextView loadRateView;
	private String contents;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenient_web_page);
		// getExtras() must not be null; the adapter always puts "url" before starting this
		// activity.
		contents = getIntent().getExtras().getString("url");
		bar = (ProgressBar) findViewById(R.id.buffer_probar);
		loadRateView = (TextView) findViewById(R.id.buffer_loadrate);
		
		webView = (WebView)findViewById(R.id.webview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl(contents);		
		webView.setWebViewClient(new WebViewClient(){
   		 
			 // Each link followed in the page is loaded again in this same WebView.
			 public boolean shouldOverrideUrlLoading(WebView view, String url){
				  view.loadUrl(url);
				   return false;
			 }
			 @Override   
		 	 public void onPageStarted(WebView view,String url,Bitmap favicon) {   
				 bar.setVisibility(View.VISIBLE);
				 loadRateView.setVisibility(View.VISIBLE);
				 super.onPageStarted(view, url, favicon);   
		 	 }   
		 
		 	 @Override   
		 	 public void onPageFinished(WebView view,String url) {   
				 bar.setVisibility(View.GONE);
				 loadRateView.setVisibility(View.GONE);   
			     super.onPageFinished(view, url);   
		 	 }   
		
		});
		
		webView.setWebChromeClient(new WebChromeClient(){   
		            
			public void onProgressChanged(WebView view, int newProgress) {   
					// The label shows the raw progress value, so 42 displays as "42%".
					loadRateView.setText(newProgress+"%");   
			   super.onProgressChanged(view, newProgress);   
			}   
	
			// Returning true after confirming suppresses the default alert dialog, and the page
			// script carries on.
			public boolean onJsAlert(WebView view, String url, String message, JsResult result){
			  result.confirm();
			  return true;  
			}
		}); 
	}
}
