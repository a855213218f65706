/*
 * Full-screen activity whose WebView loads one fixed page with JavaScript, plugins and file access
 * enabled, and keeps every link inside the same view; clicks fall to an empty default branch.
 */
package org.jalnelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Web extends Activity implements OnClickListener{

	private WebView my_web;
	private String url = "http://m.iqiyi.com/dongman/20120119/ecbc323acc7eb8dd.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_main);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		my_web = (WebView) findViewById(R.id.my_web);
		my_web.getSettings().setJavaScriptEnabled(true);
		my_web.getSettings().setPluginState(WebSettings.PluginState.ON);
		my_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		my_web.getSettings().setAllowFileAccess(true); 
		my_web.getSettings().setDefaultTextEncodingName("UTF-8");
		my_web.getSettings().setLoadWithOverviewMode(true); // 内容缩放至屏幕宽度
		my_web.getSettings().setUseWideViewPort(true);//扩大比例的缩放
		// The client is set before loadUrl so links and redirects from the first page already go
		// through it.
		my_web.setWebViewClient(new HelloWebViewClient());
		my_web.setVisibility(View.VISIBLE);
		my_web.loadUrl(url);
		
		
	}
	
	public class HelloWebViewClient extends WebViewClient {
        /**
         * Loading the url here and returning true keeps navigation inside this WebView instead of
         * handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
 
			default:
				break;
		}
		
	}
}
