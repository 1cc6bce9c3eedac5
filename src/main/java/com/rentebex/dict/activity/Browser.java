/*
 * Shows one web page in a WebView under the skinned title bar and can share it. onCreate reads
 * url, title and wx_share_title from the intent extras and sets up the views and a WebChromeClient
 * that hides the progress bar. onResume clears the page, shows the bar and loads url after
 * resolving it through HttpRequestTask.serverUrl. The share button passes the same url and share
 * title to ShareHelper.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.StringUtils;

import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import share.ShareHelper;

import http.HttpRequestTask;

public class Browser extends Activity implements View.OnClickListener {
	public MyApplication app;

	private Context context;
	
	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private WebView webView;
	private ProgressBar progressBar;
	
	
	private ShareHelper shareHelper;
	/**
	 * url and shareTitle are set in onCreate and read later by onClick and onResume.
	 */
	public String url;
	public String shareTitle;
	
	
	@Override
	public void onClick(View v) {
		// Only the share button has the titlebar_right id; any other click, such as the back
		// button, closes the browser.
		if (v.getId() == IdRes.titlebar_right) {
			shareHelper = ShareHelper.getInstance(context);
			shareHelper.shareWebPage(context, url, shareTitle, null, "词根词缀记忆字典", null);
		} else {
			this.finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		String title = bundle.getString("title");
		shareTitle = bundle.getString("wx_share_title");
		app = (MyApplication)getApplicationContext();
		context = this;
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_webview_progressbar);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper androidSB = new StatusBarHelper(this);
		androidSB.setStatusBarTintEnabled(true);
		androidSB.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication)getApplicationContext();
		androidSB.setStatusBarTintResource(app.getSkin().titleBarRes);
		

		// 背景皮肤
		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		// 标题栏
		titlebarLayout = findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		titleText = findViewById(IdRes.titlebar_center);
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);

		leftButton = findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		// the share button is only shown when a share title was passed in
		rightButton = findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.bt_wx);
		if (StringUtils.isEmpty(shareTitle)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}
		
		
		progressBar = findViewById(IdRes.pgWebLoad);
		webView = findViewById(IdRes.WVContent);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is on and zoom controls are built in, so scripted pages run and can be
		// pinch-zoomed.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides once loading reaches 80 percent, before the page finishes:
				// progress 79 leaves it shown and 80 hides it. Only onResume shows it again.
				if (newProgress >= 80)
					progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading an empty HTML document blanks the previous page before the new load starts,
		// because the page is reloaded on every resume.
		webView.loadData("", "text/html", "utf-8");
		// When url is empty, nothing is loaded and the bar stays visible over a blank page.
		progressBar.setVisibility(View.VISIBLE);
		// The app's pages come from the server that the "server" setting names (README: Server).
		if (!StringUtils.isEmpty(url))
			webView.loadUrl(HttpRequestTask.serverUrl(this, url));
	}
	
}
