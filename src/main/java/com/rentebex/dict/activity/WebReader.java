/*
 * Shows one article as English paragraphs in a WebView and lets the page's script open a
 * translation dialog for a word. onCreate takes the "url" extra and first tries a cached copy
 * under readEverydayDir, named by the MD5 of that URL. If no usable cache is found, it falls back
 * to loadOnline. Both paths go through showContent, which parses the text into a title and
 * sections, builds an HTML page around them and loads it. Only the online path saves the text to
 * the cache, and only when it parsed into at least one section. The page loads init.js, tags each
 * paragraph with its index, and reaches this activity through the "rentebex_click" interface.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.EcSectionVo;

import app.ui.translate.TranslateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import parser.SectionParser;

import http.HttpRequestTask;

import org.codehaus.jettison.json.JSONException;

public class WebReader extends Activity implements View.OnClickListener {
	public MyApplication app;
	private Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private WebView webView;

	public String url; 
	public String title;
	/**
	 * Parsed EcSectionVo paragraphs of the shown article in page order, set by showContent.
	 */
	public List sections;
	
	/** Called by the page's script (init.js) with the tapped word and its paragraph. */
	@JavascriptInterface
	public void showTrunslateDialog(final String word, final String s) {
		// JavaScript interface calls arrive on a WebView thread, so the dialog is built and shown
		// on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TranslateDialog dialog = new TranslateDialog(WebReader.this);
				dialog.word = word;
				// s must be a decimal integer string, or parseInt throws; the page built here
				// numbers its paragraphs from 0 to sections.size()-1.
				dialog.sectionIndex = Integer.parseInt(s);
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) { 
		finish(); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// The activity must be started with a "url" extra, as WebReadListActivity does; the same
		// URL is both the fetch address and the cache key.
		url = bundle.getString("url");

		app = (MyApplication) getApplication();
		context = this;

		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_webview_progressbar);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText(" ");
		titleView.setVisibility(View.VISIBLE);

		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.bt_next_1);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		webView = (WebView) findViewById(IdRes.WVContent);
		webView.getSettings().setDefaultTextEncodingName("utf-8") ;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// Exposes showTrunslateDialog to page script under the name "rentebex_click"; only methods
		// marked with JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(this, "rentebex_click");

		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		
		if(app.getSkin().isNightMode()){
			// In night mode the WebView is made fully transparent and drawn in software, so the
			// activity background shows through.
			webView.setBackgroundColor(0x00000000);  
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		String content = null;
		try {
			// The cache path is readEverydayDir plus the MD5 of the URL bytes; showContent writes
			// to the same path, so both expressions must stay identical.
			content = readFile(RootApplication.readEverydayDir + "/" + Md5Util.md5(url.getBytes()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!StringUtils.isEmpty(content)) {
			try {
				// Cached text that parses but yields no sections returns normally and so stops
				// here without loading online; a parse exception falls through to loadOnline.
				showContent(content, false);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		loadOnline();
		
	}
	
	//预存
	public void saveFile(String path, String txt){
		// An existing file is never overwritten, so the first saved copy stays.
		File file = new File(path);
		if(file.exists())
			return;
		
		FileOutputStream os = null;
		try{
			os = new FileOutputStream(file);
			os.write(txt.getBytes());
			os.flush();
			os.close();
			os = null;
		}catch(Exception e){
			e.printStackTrace();
			if (os != null) {
				try {
					os.close();
				} catch (Exception ignore) {}
			}
			// After a failed write the partly written file is removed, so readFile cannot later
			// return truncated text.
			file.delete();
		}
	}
	
	public void showContent(String content, boolean save) throws JSONException{
		SectionParser parser = new SectionParser();
		// Parse errors propagate to the caller; onCreate and loadOnline both catch them.
		parser.parse(content);
		List list = parser.sections;
		// Empty or missing sections leave the current page untouched and skip caching, so
		// unparseable responses are not stored.
		if(list ==null || list.size()<=0)
			return;
		
		if(save){
			try {
				// Caching happens before the page is built, and only for text fetched online.
				saveFile(RootApplication.readEverydayDir + "/" + Md5Util.md5(url.getBytes()), content);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		this.title = parser.title; 
		this.sections = parser.sections; 
		
		String html = buildHtml(this.title, this.sections);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	
	private void loadOnline() {
		final HttpRequestTask task = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer result) { 
				try {
					// Any response body is handed to showContent; the section check there decides
					// whether anything is shown or cached.
					showContent(responseText, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.usePost = false;
		task.url = url;
		task.start();
	}

	private String buildHtml(String title, List sections) {
		// Panel background colour for the two skins; the stylesheet choice below follows the same
		// night-mode test.
		String bgcolor = "#f0f0f0"; 
		if(app.getSkin().isNightMode()){
			bgcolor = "#333333";
		} 
		
		StringBuffer sb = new StringBuffer();
		sb.append("<!doctype html>");
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta charset=\"utf-8\">");
		
		// init.js is loaded in the head, and its init() runs on body load.
		sb.append("<script type=\"text/javascript\" src=\"file:///android_asset/init.js\"> ");
		sb.append("</script>");
		
 		if(app.getSkin().isNightMode()){
			sb.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/webreader_night.css\">");
		}else{
			sb.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/webreader.css\">");
		}  
		sb.append("</head>");
		
		sb.append("<body onLoad=\"init()\"> ");

		sb.append("<div style=\"height: 20px;\"></div>");
		sb.append("<div class=\"am-container\" style=\"text-align: center;height: 60px;\">");
		sb.append("<h3 valign=\"top\">");
		// Title and paragraph text are HTML-escaped so that markup characters in the article show
		// as text.
		sb.append(title == null ? "" : TextUtils.htmlEncode(title));
		sb.append("</h3>");
		sb.append("<div style=\"width:100%;height:0px;border:none;border-bottom:1px solid #dfe0e3;\"></div>");
		sb.append("</div>");
		
		sb.append("<div class=\"am-container\">");
		sb.append("<div class=\"am-panel\"\tstyle=\"width: 99%; background-color: "+bgcolor+";\">");
		sb.append("<div class=\"am-panel-bd\">");
		int size = sections.size();
		for (int i = 0; i < size; i++) {
			// data-paragraph holds i, the position of this section in the sections list.
			sb.append("<div class=\"div-en\" data-paragraph=\"" + i + "\">"); 
			String section = ((EcSectionVo)sections.get(i)).english_section;
			sb.append("<p>"+(section == null ? "" : TextUtils.htmlEncode(section))+"</div>");
		}
		sb.append("</div>");
		sb.append("</div>");
		sb.append("</div>");
 
		sb.append("<hr>");
		sb.append("<div class=\"am-container\" style=\"text-align: center;\">");
		sb.append("词根词缀记忆字典 <br>");
		sb.append("</div>");

		sb.append("<br>");

		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	//读取指定文件的内容
	public String readFile (String pathname){
		File file = new File(pathname);
		// A missing file returns null, which onCreate treats as no cache.
		if(!file.exists()){
			return null;
		}
		
		FileInputStream inputStream = null;
        try {
        	String result;
        	inputStream = new FileInputStream(file);
        	// Sizes the buffer from available() and reads once; the bytes are decoded with the
        	// platform default charset.
        	byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			result = new String(bytes);
			return result;
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to read is deleted and null is returned, so the next open fetches
            // online.
            file.delete();
        } finally {
            if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignore) {}
            }
        }
		return null;
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
		}
	};

	private final WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};
}
