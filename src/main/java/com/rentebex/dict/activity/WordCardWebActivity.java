/*
 * Shows the word-list page for one lesson of a book in a WebView and lets the user share it.
 * onCreate reads the book, book name, lesson and url_type extras, then salts and MD5-hashes the
 * lesson number to build a page URL and a share variant. It then styles the window, wires the
 * title-bar buttons and loads the page. The right title button sends wxUrl with the book name and
 * lesson through ShareHelper; any other click finishes the activity.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.Md5Util;

import app.dict.DictReader;
import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.LayoutRes;
import app.res.IdRes;

import search.IndexDatabase;

import share.ShareHelper;

import http.HttpRequestTask;

/**
 * 显示课文生词网页
 */
public class WordCardWebActivity extends Activity implements View.OnClickListener {

	private Context context;

	/*
	 * auto layout
	 */
	private RelativeLayout titleBar;
	private LinearLayout backgroundLayout;
	// 第一行标题栏
	private ProgressBar progressBar;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton rightButton;
	private WebView webView;

	/* Engine var */
	private DictReader dictionary;

	public MyApplication app;
	private IndexDatabase indexDatabase;

	private String urlType;
	private String webUrl;
	private String wxUrl;

	/**
	 * Defaults apply only when the extras are absent; bookName is replaced by its extra even when
	 * that extra is null.
	 */
	private int book = 1;
	private int lesson = 1;
	private String bookName = "xxx";

	MediaPlayer mediaPlayer = null;

	/*
	 * EVENT HANDLERS
	 */

	public void shareLesson(String fileName, String lessonNO) {
		// The share carries wxUrl and a title such as <bookName>第3课的生词.
		ShareHelper shareHelper = ShareHelper.getInstance(context);
		StringBuffer sb = new StringBuffer();
		sb.append(this.bookName).append("第").append(lessonNO).append("课的生词");

		shareHelper.share(wxUrl, sb.toString(), null,
				"词根词缀记忆字典", true, null);
	}

	@Override
	public void onClick(View v) {
		// Only the right title button shares; the back button or any other view wired here closes
		// the page.
		if (v.getId() == IdRes.titlebar_right) {

			shareLesson("", String.valueOf(this.lesson));
		} else {
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get parameters from bundle
		Intent startIntent = getIntent();
		this.urlType = startIntent.getStringExtra("url_type");
		this.book = startIntent.getIntExtra("book", 1);
		this.bookName = startIntent.getStringExtra("bookName");
		// The extra is raised by one, so an extra of 0 gives lesson 1; this one-based number feeds
		// both the hash and the share title.
		this.lesson = startIntent.getIntExtra("lesson", 1) + 1;

		String md5 = null;
		// If hashing throws, md5 stays null, and both URLs contain the text null in its place.
		try {
			// 课号加盐后取 MD5
			md5 = Md5Util.md5((lesson + "dict20160202").getBytes());
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		// The page path is the book number, then the hash followed directly by urlType and .html;
		// wxUrl is the same with wx inserted before .html. For book 2 that is
		// textword/2/<hash><urlType>.html.
		this.webUrl = "https://www.wordsite.example/textword/" + book + "/" + md5
				+ this.urlType + ".html";
		this.wxUrl = "https://www.wordsite.example/textword/" + book + "/" + md5
				+ this.urlType + "wx" + ".html";

		// load dict
		this.app = (MyApplication) this.getApplication();
		context = this;
		dictionary = app.getDictReader();

		indexDatabase = app.getPictureIndex();

		// The layout must be set before the findViewById calls below.
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_webview_progressbar);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// custom style
		StatusBarHelper sysbar = new StatusBarHelper(this);
		sysbar.setStatusBarTintEnabled(true);
		sysbar.setNavigationBarTintEnabled(false);
		MyApplication appContext = (MyApplication) getApplicationContext();
		sysbar.setStatusBarTintResource(appContext.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(
				ContextCompat.getColor(context, appContext.getSkin()
						.navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(appContext.getSkin().getBackgroundRes());

		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(appContext.getSkin().titleBarRes);

		titleText = (TextView) findViewById(IdRes.titlebar_center);
		titleText.setText(this.bookName);
		titleText.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.bt_wx);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(IdRes.pgWebLoad);
		webView = (WebView) findViewById(IdRes.WVContent);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// 加载进度
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress >= 80) {
					progressBar.setVisibility(View.GONE);
				}
			}

		});

		// The app's pages come from the server that the "server" setting names (README: Server).
		webView.loadUrl(HttpRequestTask.serverUrl(this, webUrl));
	}

}
