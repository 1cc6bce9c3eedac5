/*
 * Shows one dictionary entry as a generated HTML page in a WebView and handles everything that
 * page and the title bar can trigger. showWord turns wordPos, read according to meaningType, into
 * a dictionary index, assembles the head, pronunciation, exam scope, note, root breakdown and
 * optional library sections into one string, and loads it. Links in the page use custom schemes
 * that the WebViewClient routes back to methods or other screens. When loading finishes, pictures
 * are read from cache or downloaded and pushed in through JavaScript, and setupWord fetches note
 * and book counts. The click handlers, onResume and callbacks all read wordIdOffset, currentWord
 * and meaningHtml, which showWord writes first.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.SentenceVO;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordMeanCountVo;
import com.rentebex.vo.WordNoteVo;
import com.rentebex.vo.WordVo;

import search.ByteSearcher;
import search.IndexDatabase;

import app.db.EtymaCardDao;
import app.db.NoteUserDao;
import app.db.SearchWordDao;
import app.db.WordCardDao;
import app.db.WordDao;
import app.db.WordMeanCountDao;

import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.ui.translate.TranslateDialog;

import response.NoteApi;
import parser.NoteQueryResponse;
import parser.SentenceParser;

import net.DownloadTask;
import http.HttpRequestTask;

import share.ShareHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Registered in onCreate as the click listener for every title-bar and toolbar button; onClick
 * dispatches on the view id.
 */
public class WordMeaning extends Activity implements View.OnClickListener {

	public MyApplication app;
	private DictReader wordRepo;
	private Context context;
	private LinearLayout background;
	private RelativeLayout titleBar;

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton soundButton;
	private ImageButton wordButton;
	private WebView webView;
	private Button noteButton;
	private Button bookButton;
	private Button prevButton;
	private Button nextButton;
	private Button fontPlusButton;
	private Button fontMinusButton;

	/**
	 * Cache path of the pronunciation last looked up, named by the MD5 of its download URL inside
	 * the sound directory; the web link branch also writes a URL here.
	 */
	private String audioPath;
	
	/**
	 * Created on first playback and reset before each later one, so one player instance serves
	 * every clip; onDestroy releases it.
	 */
	MediaPlayer mediaPlayer = null;
	
	/**
	 * Position from the wordId extra. showWord reads it as a rank, a list index or a direct index
	 * depending on meaningType, and the prev and next buttons move it by one.
	 */
	private int wordPos = -1;
	/**
	 * Dictionary index of the entry on screen, set by showWord and -1 while none is found. Many
	 * lookups key on it plus one, zero-padded to six digits.
	 */
	private int wordIdOffset = -1;
	/**
	 * Headword of the entry last shown; stays null until showWord finds one, and the sound, voice
	 * and add-word actions return early while it is null.
	 */
	private String currentWord;
	/**
	 * When true, the next onResume rebuilds the page and runs the auto-add step. onCreate sets it,
	 * and so does each close dialog before it opens the library download screen.
	 */
	boolean needsRefresh = false;

	/**
	 * Meaning text of the current entry. After showWord it holds the pronunciation prefixes
	 * followed by the body, with newlines already turned into <br>; the add-word paths cut it and
	 * convert <br> back.
	 */
	private String meaningHtml;
	
	/**
	 * Dictionary indices to page through in meaningType 6; read from the src_list extra only in
	 * that mode.
	 */
	private ArrayList srcList;

	/**
	 * Set from the insertIntoDao extra; the first showWord that finds an entry writes it to search
	 * history and clears this flag.
	 */
	private boolean pendingInsert;

	private ShareHelper shareHelper;

	private IndexDatabase dictIndex;
	/**
	 * Tags handed to the picture downloads and compared in setWordImage and setEtymonyImage before
	 * a picture is passed to the page.
	 */
	String wordImageKey;
	String etymonyImageKey;
	/**
	 * Last picture of each kind as a data URI, stored even when the key check stops it from
	 * reaching the page.
	 */
	String wordImageData;
	String etymonyImageData;
	/**
	 * Chooses how showWord maps wordPos to an entry, cases 1 to 8; it also hides root links in
	 * mode 2.
	 */
	private int meaningType;

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL is consumed without any action.
			if (url == null)
				return true;
			if (url.startsWith("closesentence")) {
				closeSentence();
			} else if (url.startsWith("closediglossia")) {
				closeDiglossia();
			} else if (url.startsWith("closeetymonline")) {
				closeEtymOnline();
			} else if (url.startsWith("closeensource")) {
				closeEnglishSource();
			} else if (url.startsWith("closechsource")) {
				closeChineseSource();
			} else if (url.startsWith("closesynonym")) {
				closeSynonym();
			} else if (url.startsWith("closege")) {
				closeGe(); 
			} else if (url.startsWith("closecet4")) {
				closeCet4();
			} else if (url.startsWith("closecet6")) {
				closeCet6();
			} else if (url.startsWith("chinese2english")) {
				// Redraws the page with the English lookup starting at line N of a Chinese entry's
				// list; showWord explains how N is used and highlighted.
				String indexInWord = url.substring("chinese2english".length() + 1);

				int wpos = Integer.valueOf(indexInWord);
				showWord(wpos);
			} else if (url.startsWith("deletenote")) {
				String nb_id = url.substring("deletenote".length() + 1);
				deleteNote(nb_id);
			} else if (url.startsWith("addnote")) {
				Intent intent = null;

                // Adding a note needs a signed-in user, gu_id above zero; otherwise only the login
                // screen opens. The note screen receives the one-based id, wordIdOffset plus one.
                if (MyApplication.currentUser.gu_id <= 0) {
                    intent = new Intent(WordMeaning.this.context, LoginActivity.class);
                    WordMeaning.this.startActivity(intent);
                    return true;
                } else {
                    intent = new Intent(WordMeaning.this.context, WordNoteAddActivity.class);
                    intent.putExtra("wordId", wordIdOffset + 1);
                    intent.putExtra("word", currentWord);
                }
                startActivity(intent);
			} else if (url.startsWith("etymatree")) {
				Intent intent = null;

				// The tree screen gets the zero-based wordIdOffset, unlike the note screens which
				// get it plus one, together with wordType 0.
				intent = new Intent(WordMeaning.this.context, EtymonyTreeActivity.class);
				intent.putExtra("wordId", wordIdOffset);
				intent.putExtra("wordType", 0);

				startActivity(intent);
			} else if (url.startsWith("piesource")) {
				// piesource and etysynonym open the same list screen; data_type 1 or 2 tells it
				// which kind of id pie_id carries, passed on as the raw text after the colon.
				String pieSource = url.substring("piesource".length() + 1);
				
				Intent	intent = new Intent(WordMeaning.this.context, PieWordsActivity.class);
				intent.putExtra("data_type", 1);
				intent.putExtra("pie_id", pieSource);
				
				startActivity(intent);
			} else if (url.startsWith("etysynonym")) {
				String pieSource = url.substring("etysynonym".length() + 1);
				
				Intent	intent = new Intent(WordMeaning.this.context, PieWordsActivity.class);
				intent.putExtra("data_type", 2);
				intent.putExtra("pie_id", pieSource); 
				
				startActivity(intent); 
			} else if (url.startsWith("gedetail")) {
				String word = url.substring("gedetail".length() + 1);
				
				try{
					// The three detail branches open an external browser at a page named by the
					// MD5 hex of the word followed by a fixed suffix. Any exception, including no
					// app accepting the view intent, is swallowed and nothing happens.
					Uri uri = Uri.parse("http://www.wordroot.example/html/exam/word/"+Md5Util.md5((word+"DETAIL_SALT").getBytes())+".html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception e){
				}
			}  else if (url.startsWith("cet4detail")) {
				String word = url.substring("cet4detail".length() + 1);
				
				try{
					Uri uri = Uri.parse("http://www.wordroot.example/html/exam/wordcet4/"+Md5Util.md5((word+"DETAIL_SALT").getBytes())+".html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception e){
				}
			}  else if (url.startsWith("cet6detail")) {
				String word = url.substring("cet6detail".length() + 1);
				
				try{
					Uri uri = Uri.parse("http://www.wordroot.example/html/exam/wordcet6/"+Md5Util.md5((word+"DETAIL_SALT").getBytes())+".html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch(Exception e){
				}
			} else if (url.startsWith("jdljmore")) {
				Intent intent = null;

				// The full sentence list is opened by word text, with word_id set to -1.
				intent = new Intent(WordMeaning.this.context, SentenceListActivity.class);
				intent.putExtra("word_id", -1);
				intent.putExtra("word", currentWord);

				startActivity(intent);
			} else if (url.startsWith("selectsynonym")) {
				Intent intent = new Intent(WordMeaning.this.context, SynonymListActivity.class);
				// The argument is the whole synonym record, a slash, then the headword, as built
				// in showWord's synonym section; e.g. "selectsynonym:big,large;huge/great" gives
				// synonyms "big,large;huge" and word "great".
				String[] params = url.substring("selectsynonym".length() + 1).split("/");
				intent.putExtra("synonyms", params[0]);
				intent.putExtra("word", params[1]);

				startActivity(intent);
			} else if (url.startsWith("upetyma")) {
				// upetyma and adetyma behave the same: both open the suggestion screen with type 1
				// and the current word.
				Intent intent = null;

				intent = new Intent(WordMeaning.this.context, UpSuggestionActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("word", currentWord);

				startActivity(intent);
			} else if (url.startsWith("shareetyma")) {
				// Shares a fixed download page for the app, not the current word.
				ShareHelper.getInstance(WordMeaning.this.context).share(
						"http://a.app.qq.com/o/simple.jsp?pkgname=com.rentebex.dict", "词根词缀记忆字典-查询单词记忆法的字典",
						null, "词根词缀记忆字典", true, null);
			}  else if (url.startsWith("adetyma")) {
				Intent intent = null;

				intent = new Intent(WordMeaning.this.context, UpSuggestionActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("word", currentWord);

				startActivity(intent);
			} else if (url.startsWith("etyma")) {
				String etymaId;
				Intent intent = null;
				// Ids below 10000 open the root word list with the id made zero-based. Larger ids
				// become a dictionary index by subtracting 12589, e.g. 12600 gives 11, and open
				// the derived list.
				etymaId = url.substring("etyma".length() + 1);
				
				int nEtymaId = Integer.valueOf(etymaId);
				if (nEtymaId < 10000) {
					intent = new Intent(WordMeaning.this.context, EtymaWordsActivity.class);
					intent.putExtra("etymaId", nEtymaId - 1);
				} else {
					nEtymaId -= 12589;

					intent = new Intent(WordMeaning.this.context, DerivedListActivity.class);
					intent.putExtra("wordid", nEtymaId);
				} 

				startActivity(intent);
			} else if (url.startsWith("author")) {
				// The links built in showWord carry author ids 1, 2 and 3; 1 and 2 pick the first
				// two notices and anything else the third. The dialog's only button just closes
				// it.
				String authorId = url.substring("author".length() + 1);
				String message = "";

				if ("1".endsWith(authorId)) {
					message = "栏目内容来自林老师电子书的《林哥说单词：牛津词源全解》。";
				} else if ("2".endsWith(authorId)) {
					message = "栏目内容来自周博士（周明）的《英语词源故事集锦》，周博士从事词源研究与写作多年，发布多本电子版词汇专著，想购买的请搜索关注公众号【青木词根】。";
				} else {
					message = "本栏目作者安德，先后出版《安德英语》系列、《英语单词圣经》、《SAT单词圣经》、《托福单词圣经》、《雅思单词圣经》等畅销书，更多内容请关注安德的微信订阅号Ander-English或访问安德的网站www.ander-english.example。";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(WordMeaning.this);                
		        builder.setIcon(MipmapRes.icon);   
		        builder.setTitle("说明");   
		        builder.setMessage(message);   
		        builder.setPositiveButton("确 定",
		        		new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialogInterface, int i) {

		                    }

		                });   
		        builder.show();   
			} else if (url.startsWith("etymonline")) {
				url.substring("etymonline".length() + 1);

				Toast.makeText(context, "更多内容，请扫描关注微信公众账号...", Toast.LENGTH_SHORT).show();
			} else if (url.startsWith("donor")) {
				Intent intent = null;

				intent = new Intent(WordMeaning.this.context, Browser.class);
				
				intent.putExtra("url", "file:///android_asset/aboutauthor.html");
				intent.putExtra("title", "来自作者的一封信");
				intent.putExtra("wx_share_title", "");
				
				startActivity(intent);
			} else if (url.startsWith("web")) {
				// Opens the project website in an external browser.
				audioPath = "http://www.wordroot.example/index.html";
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(audioPath));
				startActivity(intent);
			} else if (url.startsWith("voice")) {
				// Same lookup as the title-bar sound button: try the cached file for the mirror
				// URL, then the one for the second host, and download from the second host only
				// when neither file exists.
				if (currentWord == null) {
					return true;
				}
				
				// The lower-cased first letter picks the folder, e.g. "Apple" gives
				// .../a/Apple.mp3 while the file name keeps its case.
				String firstStr = currentWord.substring(0, 1).toLowerCase();
				url = "http://media.mirror.example:81/dictmp3/"+firstStr+"/" + currentWord + ".mp3";

				try {
					// The cache file name is the MD5 of the full URL, so each host's copy is
					// cached under its own name.
					audioPath = RootApplication.soundDir + "/" + Md5Util.md5(url.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					audioPath = "";
				}

				if (!StringUtils.isEmpty(audioPath)) {
					File file = new File(audioPath);

					boolean fileExits = file.exists();
					
					if (!fileExits){
						url = "http://www.wordroot.example/dictmp3/"+firstStr+"/" + currentWord + ".mp3";

						try {
							audioPath = RootApplication.soundDir + "/" + Md5Util.md5(url.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
							audioPath = "";
						}
						
						if (StringUtils.isEmpty(audioPath)) {
							Toast toast = Toast.makeText(getBaseContext(), "未知错误",
									Toast.LENGTH_SHORT);
							toast.show();
							return true;
						}
						file = new File(audioPath);

						fileExits = file.exists();
					}

					if (fileExits) {
						if (mediaPlayer == null)
							mediaPlayer = new MediaPlayer();
						else
							mediaPlayer.reset();

						try {
							// The stream is closed right after setDataSource; MediaPlayer allows
							// the caller to close the descriptor once that call returns.
							FileInputStream aFile = new FileInputStream(audioPath);
							try {
								mediaPlayer.setDataSource(aFile.getFD());
							} finally {
								aFile.close();
							}
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (NetworkUtils
								.isNetworkAvailable(WordMeaning.this.context)) {
							// The download runs in the background; only a result of 1 starts
							// playback, from the file written at savePath, and other results play
							// nothing.
							DownloadTask task = new DownloadTask(context, false) {
								@Override
								public void onResult(Integer result) {
									if (result == 1) {
										if (mediaPlayer == null)
											mediaPlayer = new MediaPlayer();
										else
											mediaPlayer.reset();

										try {
											FileInputStream aFile = new FileInputStream(savePath);
											try {
												mediaPlayer.setDataSource(aFile.getFD());
											} finally {
												aFile.close();
											}
											mediaPlayer.prepare();
											mediaPlayer.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							};
							task.showProgress = false;
							task.cancelable = false;
							task.showErrors = true; // 错误显示
							task.savePath = audioPath;
							task.url = url;
							task.start();

						} else {
							// Without a network and without a cached file the user only sees this
							// message.
							Toast toast = Toast
									.makeText(
											getBaseContext(),
											"无法连接到语音服务器.",
											Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				} else {
					Toast toast = Toast.makeText(getBaseContext(), "未知错误",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} else if (url.startsWith("beidanci")) {
				Intent intent = null;

				intent = new Intent(WordMeaning.this.context, Browser.class);
				
				intent.putExtra("url", "https://mp.weixin.qq.com/s/xW7yomOj3q9acfGHtleH0w");
				intent.putExtra("title", "小 窍 门");
				intent.putExtra("wx_share_title", "");
				
				startActivity(intent);
			} else if (url.startsWith("add")) {
				Toast.makeText(context, "代码被注释了！！！", Toast.LENGTH_SHORT).show();				
			}
			return true;
		}
	};

	/**
	 * Replaced near the end of onCreate by a client that also loads the pictures.
	 */
	private final WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		android.content.Intent intent = getIntent();
		android.os.Bundle bdReceive = intent.getExtras();

		// Launchers must pass extras. Absent int keys read as 0, and meaningType 0 matches no case
		// in showWord, so nothing is shown.
		wordPos = bdReceive.getInt("wordId");
		pendingInsert = bdReceive.getBoolean("insertIntoDao", false);
		meaningType = bdReceive.getInt("meaningType");
		if (meaningType == 6) {
			srcList = bdReceive.getIntegerArrayList("src_list");
		}

		app = (MyApplication) getApplicationContext();
		this.context = this;
		wordRepo = app.getDictReader();

		setContentView(LayoutRes.activity_wordmeaning);

		// The status bar is made translucent so the tint helper can draw the skin's title colour
		// behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this); 

		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintEnabled(true);
		
		MyApplication myApp = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(myApp.getSkin().titleBarRes);
		
		getWindow().setNavigationBarColor(Color.BLUE);
        // Overrides the colour set on the line above with the skin's navigation bar colour.
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, myApp.getSkin().navigationBarColor));
		
		background = (LinearLayout) findViewById(IdRes.background);
		background.setBackgroundResource(myApp.getSkin().getBackgroundRes());
		
		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(myApp.getSkin().titleBarRes);
 
		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setVisibility(View.VISIBLE);

		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		soundButton = (ImageButton) findViewById(IdRes.titlebar_sound);
		soundButton.setImageResource(MipmapRes.new_sound);
		soundButton.setVisibility(View.VISIBLE);
		soundButton.setOnClickListener(this);

		wordButton = (ImageButton) findViewById(IdRes.titlebar_word);
		wordButton.setVisibility(View.VISIBLE);
		wordButton.setOnClickListener(this);

		findViewById(IdRes.titlebar_right).setOnClickListener(this);

		fontPlusButton = (Button) findViewById(IdRes.btFontPlus);
		fontMinusButton = (Button) findViewById(IdRes.btFontMinus);
		fontPlusButton.setOnClickListener(this);
		fontMinusButton.setOnClickListener(this);
		
		fontPlusButton.setBackgroundResource(myApp.getSkin().buttonBackground);
		fontMinusButton.setBackgroundResource(myApp.getSkin().buttonBackground);

		// Picture index, looked up by headword bytes in loadWordImage and shareWord.
		dictIndex = myApp.getPictureIndex();

		webView = (WebView) findViewById(IdRes.wordMeaning);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// JavaScript is needed for the page's init and for the setimage, setNote and close
		// functions called through loadUrl.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// Page scripts reach this activity as "rentebex_click". Only @JavascriptInterface methods,
		// here showTrunslateDialog, can be called.
		webView.addJavascriptInterface(this, "rentebex_click");

		final android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
		// Above extra-high density, 320 dpi, the page text is one step smaller.
		if (dm.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		}

		noteButton = (Button) findViewById(IdRes.button1);
		bookButton = (Button) findViewById(IdRes.button2);
		noteButton.setOnClickListener(this);
		bookButton.setOnClickListener(this);

		prevButton = (Button) findViewById(IdRes.buttonp);
		prevButton.setOnClickListener(this);
		nextButton = (Button) findViewById(IdRes.buttonn);
		nextButton.setOnClickListener(this);

		titleBar.setBackgroundResource(myApp.getSkin().titleBarRes);
		noteButton.setBackgroundResource(myApp.getSkin().buttonBackground);
		bookButton.setBackgroundResource(myApp.getSkin().buttonBackground);
		prevButton.setBackgroundResource(myApp.getSkin().buttonBackground);
		nextButton.setBackgroundResource(myApp.getSkin().buttonBackground);

		// Only for users not signed in or whose gu_type is not 1: counts openings of this screen
		// and shows the sponsor dialog on the 100th and on every multiple of 800, judged by the
		// count before it is incremented; a stored 800 shows it and stores 801.
		if (MyApplication.currentUser.gu_id <= 0 || MyApplication.currentUser.gu_type != 1) {
			int times = RootApplication.preferences.getInt("come_in_times", 0);

			if (times > 0 && (times == 100 || (times % 800 == 0))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("提示");

				String message = "        您好，词根词缀记忆字典APP从开发到现在已经走过"
						+ "五个年头，目前收入寥寥无几，全靠我的情怀做支撑！如果您有能力希望能给一些赞助。";

				builder.setMessage(message);

				builder.setPositiveButton("现在就去",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = null;

								intent = new Intent(context, Browser.class);

								intent.putExtra("url", "file:///android_asset/aboutauthor.html");
								intent.putExtra("title", "来自作者的一封信");
								intent.putExtra("wx_share_title", "");
								startActivity(intent);
							}
						});
				builder.setNegativeButton("以后再说", null);

				builder.show();
			}

			RootApplication.preferences.edit().putInt("come_in_times", times + 1)
					.commit();
		}
		// Makes the first onResume build the page.
		needsRefresh = true;

		long dt = RootApplication.preferences.getLong("ETYMA_USED_DAYS_DATE", 0);

		if (dt <= 0) {
			// Written only while unset: now plus 2 to 6 whole days, since 2 + random*5 lies in [2,
			// 7) and the cast truncates.
			RootApplication.preferences.edit().putLong("ETYMA_USED_DAYS_DATE", new DateHelper().addDays((int)(2+Math.random()*5)).getMillis()).commit();
		}
		
		// Consumes the long press so the WebView's own long-press handling does not start.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				// Progress 100 means the page has loaded, so the image elements exist when
				// pictures arrive. The word picture loads only when AUTO_LOAD_PICTURE is 1, its
				// default; the tree picture always loads.
				if (newProgress >= 100) {
					if (RootApplication.preferences.getInt("AUTO_LOAD_PICTURE", 1) == 1) {
						loadWordImage(currentWord);
					}
					loadEtymonyImage(currentWord);
				}
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(IdRes.bkTool);
		layout.setBackgroundResource(myApp.getSkin().buttonBackground);
		
		// Night skins let the background show through the page and draw the WebView in software.
		if (myApp.getSkin().isNightMode()){
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * Finds the headword in the picture index, uses the first comma-separated field of its record
	 * as a path on the picture host, and serves the picture from the card cache when a file named
	 * by the MD5 of the full URL exists, otherwise downloads it to that file. Either way the bytes
	 * go to setWordImage. Nothing happens while no entry is shown or the word has no record.
	 */
	private void loadWordImage(String word) {
		String path = null;
		String url = null;

		if (wordIdOffset < 0)
			return;
		
		int idx = dictIndex.findIndex(word.getBytes());
		byte[] bb = null;
		String[] cc = null;
		
		if (idx < 0) {
			return;
		}

		try {
			bb = dictIndex.readAt(idx);
			// Only the first field is used; split returns at least one element, so cc[0] exists.
			cc = new String(bb, "utf-8").split(",");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		
		if (cc == null) {
			return;
		}
		
		url = "http://pic.wordroot.example" + cc[0];
 
		try {
			path = RootApplication.wordCardPicCacheDir + "/" + Md5Util.md5(url.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		}
		File file = new File(path);

		if (file.exists()) {
			byte[] image = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);

				image = DownloadTask.readBytes(fin);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fin != null)
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			// A failed read leaves image null, which setWordImage ignores.
			setWordImage(image, wordImageKey, word);
		} else {
			DownloadTask task = new DownloadTask(context, false) {
				@Override
				public void onResult(Integer result) {
					if (result == 1) {
						// On result 1 this.result holds the downloaded bytes; tag carries the key
						// set below so setWordImage can compare it.
						setWordImage((byte[]) this.result, tag, word);
					} else {
						setWordImage(null, tag, word);
					}
				}
			};
			task.showProgress = false;
			task.tag = wordImageKey;
			task.cancelable = false;
			task.showErrors = true; // 错误显示
			task.savePath = path;
			task.url = url;
			task.start();
		}
	}
	
	/**
	 * Builds the tree picture URL from the MD5 of a fixed prefix plus the word and starts a
	 * download saving into the card cache under the MD5 of that URL; unlike loadWordImage there is
	 * no cache check first. A failed hash at either step ends the method.
	 */
	private void loadEtymonyImage(final String word) {
		String path = null;
		String url = null;
		 
		try{
			url = "http://pic.wordroot.example/etymonytree/"+Md5Util.md5(("TREE_SALT"+word).getBytes())+".png";
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}
		
		if (url == null) {
			return;
		}
		
		try {
			path = RootApplication.wordCardPicCacheDir + "/" + Md5Util.md5(url.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}

		if (path == null) {
			return;
		}
		
		DownloadTask task = new DownloadTask(context, false) {
			@Override
			public void onResult(Integer result) {
				if (result == 1) {
					setEtymonyImage((byte[]) this.result, tag, word);
				} else {
					setEtymonyImage(null, tag, word);
				}
			}
		};
		task.showProgress = false;
		task.tag = etymonyImageKey;
		task.cancelable = false;
		task.showErrors = true; // 错误显示
		task.savePath = path;
		task.url = url;
		task.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();  
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (needsRefresh) {
			showWord(-1);

			// No entry was found, e.g. a Chinese entry with no matching English line: auto-add and
			// the icon update are skipped, and needsRefresh stays true, so the next resume tries
			// again.
			if (wordIdOffset < 0) {
				return;
			}

			// AUTO_ADD_WORD, default 1, adds each viewed word to the word book once; countBySource
			// on the entry's getOffset value keeps it from being added twice.
			if (RootApplication.preferences.getInt("AUTO_ADD_WORD", 1) == 1) {
				if (currentWord == null) {
					return;
				}

				WordDao dao = new WordDao(context);

				int wid = wordRepo.getOffset(wordIdOffset);
				if (dao.countBySource(wid) <= 0) {
					WordVo vo = new WordVo();

					vo.word = currentWord;
					vo.srcwid = wid;

					// The stored meaning is cut at the first <hr> and then at the first <<, each
					// only when found past position 0, and <br> becomes a newline; e.g. "n.
					// apple<br>a fruit<hr>more" gives "n. apple\na fruit".
					String mean = (meaningHtml != null) ? new String(meaningHtml) : "";
					int delimter = mean.indexOf("<hr>");

					if (delimter > 0) {
						mean = mean.substring(0, delimter);
					}

					delimter = mean.indexOf("<<");
					if (delimter > 0) {
						mean = mean.substring(0, delimter);
					}
					vo.meaning = mean.replaceAll("<br>", "\n");
					vo.inDate = new DateHelper().format2("yyyy-MM-dd");

					// In group mode 0 the word joins the selected group, with -1 stored as group
					// 0; any other mode stores group 0.
					if (app.getWordBook().groupMode == 0) {
						vo.group_id = app.getWordBook().groupId == -1 ? 0
								: app.getWordBook().groupId;
					} else {
						vo.group_id = 0;
					}

					dao.insert(vo);
					// The in-memory word book gets the same entry at index 0, and a word card plus
					// root statistics are recorded through addWordCard.
					app.getWordBook().words.add(0, vo);

					addWordCard(wordIdOffset, wid, currentWord, vo.meaning);
				}
			}

			if (currentWord != null) {
				WordDao dao = new WordDao(context);
				if (dao.countBySource(wordRepo.getOffset(wordIdOffset)) > 0) {
					wordButton.setImageResource(MipmapRes.new_add_word1);
				} else {
					wordButton.setImageResource(MipmapRes.new_add_word);
				}
			}

			needsRefresh = false;
		}

		// Counts come from the local cache keyed by the entry offset; setupWord refreshes this
		// cache from the server.
		WordMeanCountDao dao = new WordMeanCountDao(this.context);
		WordMeanCountVo countVo = dao.getByWordId(wordRepo.getOffset(wordIdOffset));

		if (countVo != null) {
			noteButton.setText("(");
			noteButton.append(String.valueOf(countVo.note_count));
			noteButton.append(")");

			bookButton.setText("(");
			bookButton.append(String.valueOf(countVo.book_count));
			bookButton.append(")");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.LinearLayout) {
			
		} else if (v.getId() == IdRes.buttonp) {
			// Prev and next only move wordPos. In the list modes showWord clamps it and returns
			// without redrawing: next on the last of 10 book words makes it 10, showWord sets it
			// back to 9 and the page stays.
			wordPos--;
			showWord(-1);
		} else if (v.getId() == IdRes.buttonn) {
			wordPos++;
			showWord(-1);
		} else if (v.getId() == IdRes.titlebar_right) {
			shareWord(1);
		} else if (v.getId() == IdRes.titlebar_sound) {
			String firstStr;
			
			if (currentWord == null) {
				return;
			}
			
			// Same two-host cache lookup and download as the voice link in the WebViewClient.
			firstStr = currentWord.substring(0, 1).toLowerCase();
			String url = "http://media.mirror.example:81/dictmp3/"+firstStr+"/" + currentWord+ ".mp3";

			try {
				audioPath = RootApplication.soundDir + "/" + Md5Util.md5(url.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				audioPath = "";
			}

			if (!StringUtils.isEmpty(audioPath)) {
				File file = new File(audioPath);

				boolean fileExits = file.exists();
				
				if (!fileExits){
					url = "http://www.wordroot.example/dictmp3/"+firstStr+"/" + currentWord + ".mp3";

					try {
						audioPath = RootApplication.soundDir + "/" + Md5Util.md5(url.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
						audioPath = "";
					}
					
					if (StringUtils.isEmpty(audioPath)) {
						Toast toast = Toast.makeText(getBaseContext(), "未知错误",
								Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
					file = new File(audioPath);

					fileExits = file.exists();
				}

				if (fileExits) {
					if (mediaPlayer == null)
						mediaPlayer = new MediaPlayer();
					else
						mediaPlayer.reset();

					try {
						FileInputStream f = new FileInputStream(audioPath);
						try {
							mediaPlayer.setDataSource(f.getFD());
						} finally {
							f.close();
						}
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (NetworkUtils
							.isNetworkAvailable(WordMeaning.this.context)) {
						DownloadTask task = new DownloadTask(context, false) {
							@Override
							public void onResult(Integer result) {
								if (result == 1) {
									if (mediaPlayer == null)
										mediaPlayer = new MediaPlayer();
									else
										mediaPlayer.reset();

									try {
										FileInputStream aFile = new FileInputStream(savePath);
										try {
											mediaPlayer.setDataSource(aFile.getFD());
										} finally {
											aFile.close();
										}
										mediaPlayer.prepare();
										mediaPlayer.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						task.showProgress = false;
						task.cancelable = false;
						task.showErrors = true; // 错误显示
						task.savePath = audioPath;
						task.url = url;
						task.start();
					} else {
						Toast toast = Toast
								.makeText(
										getBaseContext(),
										"无法连接到语音服务器.",
										Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			} else {
				Toast toast = Toast.makeText(getBaseContext(), "未知错误",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (v.getId() == IdRes.titlebar_word) {
			WordVo vo = null;

			if (currentWord == null) {
				return;
			}

			WordDao dao = new WordDao(context);
			int wid = wordRepo.getOffset(wordIdOffset);
			// The button toggles: add the word when no row has this source, otherwise remove it.
			if (dao.countBySource(wid) <= 0) {
				vo = new WordVo();

				vo.word = currentWord;
				vo.srcwid = wid;

				// Unlike the auto-add path in onResume, only the << cut is applied here, so any
				// <hr> part stays in the stored meaning.
				String mean = (meaningHtml != null) ? new String(meaningHtml) : "";
				int delimter = mean.indexOf("<<");

				if (delimter > 0) {
					mean = mean.substring(0, delimter);
				}
				vo.meaning = mean.replaceAll("<br>", "\n");
				vo.inDate = new DateHelper().format2("yyyy-MM-dd");

				if (app.getWordBook().groupMode == 0) {
					vo.group_id = app.getWordBook().groupId == -1 ? 0
							: app.getWordBook().groupId;
				} else {
					vo.group_id = 0;
				}

				dao.insert(vo);
				app.getWordBook().words.add(0, vo);

				addWordCard(wordIdOffset, wid, currentWord, vo.meaning);

				wordButton.setImageResource(MipmapRes.new_add_word1);
				Toast.makeText(context, "已加入生词本", Toast.LENGTH_SHORT).show();
			} else {
				int to_remove = wid ;

				dao.deleteBySource(to_remove);

				// Walks backwards so each removal does not shift the indices still to be checked;
				// every in-memory entry with this srcwid is dropped.
				for (int i = app.getWordBook().words.size() - 1; i >= 0; i--) {
					vo = (WordVo) app.getWordBook().words.get(i);
					if (vo.srcwid == to_remove) {
						app.getWordBook().words.remove(i);
					}
				}

				wordButton.setImageResource(MipmapRes.new_add_word);
				Toast.makeText(context, "已删除单词" + currentWord, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getId() == IdRes.titlebar_left) {
			finish();
		} else if (v.getId() == IdRes.button1) {
			Intent intent = null;

			intent = new Intent(this.context, WordNoteActivity.class);
			intent.putExtra("wordId", wordIdOffset + 1);
			intent.putExtra("word", currentWord);
			startActivity(intent);
		} else if (v.getId() == IdRes.button2) {
			Intent intent = null;

			intent = new Intent(this.context, WordInBookSectionActivity.class);
			intent.putExtra("wordId", wordIdOffset);
			intent.putExtra("word", currentWord);

			startActivity(intent);
		} else if (v.getId() == IdRes.btFontPlus) {
			// HTML_FONT_SIZE runs from 1 to 5 with default 3 and picks the stylesheet in showWord;
			// at a limit the button does nothing and no redraw happens.
			int size = RootApplication.preferences.getInt("HTML_FONT_SIZE", 3);
			if (size != 5) {
				size++;

				if (size > 5) {
					size = 5;
				}

				RootApplication.preferences.edit().putInt("HTML_FONT_SIZE", size).commit();
				showWord(-1);
			}
		} else if (v.getId() == IdRes.btFontMinus) {
			int size = RootApplication.preferences.getInt("HTML_FONT_SIZE", 3);
			if (size != 1) {
				size--;

				if (size < 1) {
					size = 1;
				}

				RootApplication.preferences.edit().putInt("HTML_FONT_SIZE", size).commit();
				showWord(-1);
			}
		}
	}

	/**
	 * Resolves wordPos to a dictionary index, fills the title and add-word icon, builds and loads
	 * the whole page, then writes history if asked and starts the count request. sentenceIdx is -1
	 * for a normal redraw; for a Chinese entry it is the first line of its English list to try.
	 */
	private void showWord(int sentenceIdx) {
		int wid = -1;
		// Mode 1 maps wordPos through getWordIndex; 2 indexes DictionaryIndex.sourceIds; 3 and 4
		// rank the srcwid of a word book or history entry; 5 and 8 use wordPos as is; 6 indexes
		// srcList; 7 ranks wordPos. Modes 5 and 7 hide prev and next. Any other value leaves wid
		// at -1 and nothing changes.
		switch (meaningType) {
		case 1:
			wid = wordRepo.getWordIndex(this.wordPos);
			break;
		case 2:
			// Out-of-range positions are clamped and the call returns with the page unchanged.
			if (wordPos < 0) {
				wordPos = 0;
				return;
			} else if (wordPos >= DictionaryIndex.sourceIds.size()) {
				wordPos = DictionaryIndex.sourceIds.size() - 1;
				return;
			}

			wid = (Integer) DictionaryIndex.sourceIds.get(this.wordPos);
			break;
		case 3:
			if (wordPos < 0) {
				wordPos = 0;
				return;
			} else if (wordPos >= app.getWordBook().words.size()) {
				wordPos = app.getWordBook().words.size() - 1;
				return;
			}

			wid = wordRepo.getRank(
					((WordVo) app.getWordBook().words
					.get(wordPos)).srcwid);
			break;
		case 4:
			if (wordPos < 0) {
				wordPos = 0;
				return;
			} else if (wordPos >= app.getWordBook().historyWords.size()) {
				wordPos = app.getWordBook().historyWords.size() - 1;
				return;
			}

			wid = wordRepo.getRank(
					((WordVo) app.getWordBook().historyWords
					.get(wordPos)).srcwid);
			break;
		case 5:
			wid = wordPos;

			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			break;
		case 6:
			if (wordPos < 0) {
				wordPos = 0;
				return;
			} else if (wordPos >= srcList.size()) {
				wordPos = srcList.size() - 1;
				return;
			}

			wid = (Integer) srcList.get(this.wordPos);
			break;
		case 7:
			wid = wordPos;

			wid = wordRepo.getRank(wid);

			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			break;
		case 8:
			wid = wordPos;
			break;
		default:
			break;
		}

		if (wid < 0) return;
		int type = wordRepo.getType(wid);
		
		String titleMean = null;
		// for type 4 the meaning lists the English words of a Chinese entry
		String meaningList = null;
		if (type == 4) {
			byte[] bb = null;

			bb = wordRepo.getWord(wid);
			titleMean = new String(bb);

			if (sentenceIdx < 0)
				sentenceIdx = 0;
			bb = wordRepo.getMeaning(wid);
			meaningList = new String(bb);
			String[] meanings = meaningList.split("\n");

			this.wordIdOffset = -1;
			for (; sentenceIdx < meanings.length; sentenceIdx++) {
				if (meanings[sentenceIdx] != null && meanings[sentenceIdx].length() > 0) {
					int pos = wordRepo.findExactWord(meanings[sentenceIdx].getBytes());
					if (pos >= 0) {
						this.wordIdOffset = pos;
						break;
					}
				}
			}
		} else {
			this.wordIdOffset = wid;
		}
		
		app.getSkin()
				.isNightMode();

		StringBuilder html = new StringBuilder();
		
		html.append("<!DOCTYPE html>");
		html.append("<html lang=\"zh\">");
		html.append("<head>");
		html.append("<meta charset=\"UTF-8\">");
		html.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\"> ");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
		html.append("<title></title>");
		html.append("<script type=\"text/javascript\" src=\"file:///android_asset/init.js\"></script>");
		html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/normalize.css\" />");
		html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/htmleaf-demo.css\">");
		html.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"file:///android_asset/css/pt.css\">");
		// Sizes 1, 2, 4 and 5 pick their own stylesheet and any other stored value falls back to
		// size 3, in both day and night variants.
		int font_size = RootApplication.preferences.getInt("HTML_FONT_SIZE", 3);
		if (app.getSkin().isNightMode()) {
			if (font_size == 1) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style1_night.css\">");
			} else if (font_size == 2) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style2_night.css\">");
			} else if (font_size == 4) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style4_night.css\">");
			} else if (font_size == 5) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style5_night.css\">");
			} else {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style3_night.css\">");
			}
		} else {
			if (font_size == 1) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style1.css\">");
			} else if (font_size == 2) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style2.css\">");
			} else if (font_size == 4) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style4.css\">");
			} else if (font_size == 5) {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style5.css\">");
			} else {
				html.append("<link rel=\"stylesheet\"\thref=\"file:///android_asset/css/style3.css\">");
			}
		}

		html.append("</head>");

		// No English line matched: only the list is loaded, as a bare body without the
		// stylesheets. sentenceIdx has run past the last line, so every line is a link and none is
		// highlighted.
		if (wordIdOffset < 0) {
			if (type == 4 && meaningList != null) {
				StringBuilder body = new StringBuilder();

				body.append("<body>");

				body.append("<li class=\"clearfix\">");

				body.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>汉 英</h5>");
				body.append("<div class=\"foldContent\">");
				body.append("<p class=\"content\">");
				String[] meanings = meaningList.split("\n");
				int count = 0;
				for (String s : meanings) {
					if (count == sentenceIdx) {
						body.append("<font style=\"color:#00804c\">");
						body.append(s);
						body.append("</font>");
					} else {
						body.append("<a href=\"chinese2english:");
						body.append(count);
						body.append("\">");
						body.append(s);
						body.append("</a>");
					}

					body.append("</br>");
					count++;
				}
				body.append("</p>");
				body.append("</div>");
				body.append("</li>");
				body.append("</body>");
				webView.loadDataWithBaseURL(null, body.toString(),
						"text/html", "utf-8", null);
			}
			return;
		}

		byte[] bb = wordRepo.getWord(wordIdOffset);
		if (bb == null)	{
			return;
		}
		String word = new String(bb);
		// currentWord changes only here, after the entry's word bytes were read.
		currentWord = word;
		if (type == 4) {
			titleView.setText(titleMean);
		} else {
			titleView.setText(word);
		}
		if (currentWord != null) {
			WordDao dao = new WordDao(this.context);
			// The icon here is chosen by countByWord, while onResume and onClick use countBySource
			// with the entry offset.
			if (dao.countByWord(currentWord) > 0) {
				wordButton.setImageResource(MipmapRes.new_add_word1);
			} else {
				wordButton.setImageResource(MipmapRes.new_add_word);
			}
		}

		byte[] meaningBytes = wordRepo.getMeaning(wordIdOffset);
		short scope = wordRepo.getFlags(wordIdOffset);
		byte wordType = wordRepo.getType(wordIdOffset);
		
		/*
		 * 摘要的单词类型
		 */
		int articleType = 1;
		// Word types 5, 6 and 7 become article types 2, 3 and 4 and everything else 1; only type 1
		// gets the exam scope, picture, examples and the library sections.
		switch(wordType) {
		case 5:
			articleType = 2;
			break;
		case 6:
			articleType = 3;
			break;
		case 7:
			articleType = 4;
			break;
		default:
			break;
		}

		meaningHtml = new String(meaningBytes);

		html.append("<body onLoad=\"init()\">");

		html.append("<div class=\"htmleaf-container\">");
		html.append("<div id=\"questions\">");

		html.append("<ul>");

		StringBuilder appends = new StringBuilder();

		if (articleType == 1) {
			// Each flag bit adds ", label"; scope 0x18 gives ", 四级, 六级", and substring(1) below
			// leaves " 四级, 六级". Labels come out in the order checked here, not in bit order.
			if ((scope & 0x10) != 0) {
				String scope1 = "四级";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x08) != 0) {
				String scope1 = "六级";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x04) != 0) {
				String scope1 = "专四";
				appends.append(", ");
				appends.append(scope1);
			}
			if ((scope & 0x02) != 0) {
				String scope1 = "专八";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x20) != 0) {
				String scope1 = "考研";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x80) != 0) {
				String scope1 = "托福";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x40) != 0) {
				String scope1 = "GRE";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x100) != 0) {
				String scope1 = "雅思";
				appends.append(", ");
				appends.append(scope1);
			}

			if ((scope & 0x200) != 0) {
				String scope1 = "高考";
				appends.append(", ");
				appends.append(scope1);
			}
		}

		// Newlines become <br> before the pronunciation is split off, so the page keeps the line
		// breaks.
		this.meaningHtml = this.meaningHtml.replaceAll("\n", "<br>");
		String ukDesc = "";
		String usDesc = "";

		// A leading 英[...] moves into ukDesc for types 1 and 2, type 2 dropping its first
		// character, and a following 美[...] into usDesc for type 1 only. "英[a]美[b]<br>n. x" gives
		// ukDesc "英[a]", usDesc "美[b]" and body "<br>n. x"; the end of this method puts both back
		// in front.
		if ((articleType == 1 || articleType == 2) &&
					this.meaningHtml.startsWith("英[")) {
			int endPos = this.meaningHtml.indexOf("]");

			if (endPos > 0) {
				endPos++;
				ukDesc = this.meaningHtml.substring(0, endPos);
				if (articleType == 2) {
					ukDesc = ukDesc.substring(1);
				}
				this.meaningHtml = this.meaningHtml.substring(endPos);
			}
		}

		if (articleType == 1 && this.meaningHtml.startsWith("美[")) {
			int endPos = this.meaningHtml.indexOf("]");

			if (endPos > 0) {
				usDesc = this.meaningHtml.substring(0, endPos + 1);
				this.meaningHtml = this.meaningHtml.substring(endPos + 1);
			}
		}

		// Only set for type 4 entries: the English list comes first, the chosen line in green and
		// every other line a chinese2english link.
		if (meaningList != null) {
			html.append("<li class=\"clearfix\">");

			html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>汉 英</h5>");
			html.append("<div class=\"foldContent\">");
			html.append("<p class=\"content\">");
			String[] meanings = meaningList.split("\n");
			int count = 0;
			for (String s : meanings) {
				if (count == sentenceIdx) {
					html.append("<font style=\"color:#00804c\">");
					html.append(s);
					html.append("</font>");
				} else {
					html.append("<a href=\"chinese2english:");
					html.append(count);
					html.append("\">");

					html.append(s);

					html.append("</a>");
				}

				html.append("</br>");
				count++;
			}
			html.append("</p>");
			html.append("</div>");
			html.append("</li>");
		}

		html.append("<li class=\"clearfix\">");
		html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>基本释义："+word+"</h5></div>");

		html.append("<div class=\"foldContent\">");
		html.append("<p class=\"content\">");
		
		if (!StringUtils.isEmpty(ukDesc)) {
			html.append(ukDesc);
		}
		if (!StringUtils.isEmpty(usDesc)) {
			html.append(usDesc);
		}

		if (!StringUtils.isEmpty(ukDesc) || !StringUtils.isEmpty(usDesc)) {
			html.append("<br>");
		}
		
		// The meaning is inserted as raw HTML.
		html.append(this.meaningHtml);

		if (appends.length() > 0) {
			if (app.getSkin().isNightMode()) {
				html.append(
				"<br><FONT style=\"font-style:italic;color:#a00303\">范围：");
			} else {
				html.append(
				"<br><FONT style=\"font-style:italic;color:#800505\">范围：");
			}
			html.append(appends.substring(1));
			html.append("</FONT>");
		}
		html.append("</p>");

		if (articleType == 1) {

			// Hidden empty image with id word_image, present only on type 1 pages; setWordImage
			// hands the picture to the page's setimage function.
			html.append("<p class=\"image\" align=\"center\">");
			html.append(
					"<img id=\"word_image\" src=\"\" style=\"display:none;max-width:80%;\" />");
			html.append("</p>");

		}

		html.append("</div>");
		html.append("</li>");

		ByteSearcher ss = null;
		// Examples are collected here but appended after every other section, just before the
		// closing list tag.
		StringBuffer example = new StringBuffer();

		// The example index is tried first; the sentence index is consulted only when the first
		// one added nothing. Both are looked up by the headword bytes.
		if (articleType == 1) {
			ss = app.getExampleIndex();
			if (ss != null) {
				int index = ss.findIndex(bb);
				if (index >= 0) {
					example.append("<li class=\"clearfix\">");

					example.append(
							"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>经典例句</h5></div>");
					example.append("<div class=\"foldContent\">");
					example.append("<p class=\"content\">");
					example.append("<div class=\"div-en\" data-paragraph=\"1\">");

					byte[] data = ss.readAt(index);

					// The do-while(false) lets break leave the block when the record cannot be
					// decoded.
					do {
						SentenceParser parser = null;
						String str = null;
						try {
							str = new String(data, "utf-8");

							str = str.replaceAll("\r", "</br>");
							parser = new SentenceParser();
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						try {
							parser.parse(str);

							if (parser.sentences != null
									&& parser.sentences.size() > 0) {
								// Each sentence prints vo.e split at vo.s and vo.s + vo.l with the
								// middle part green, then vo.c in gray split the same way at vo.sc
								// and vo.lc, or whole when vo.sc is negative; vo.s 4 and vo.l 5
								// colour characters 4 to 8.
								for (int i = 0; i < parser.sentences.size(); i++) {
									SentenceVO vo = (SentenceVO) parser.sentences
											.get(i);

									if (app.getSkin().isNightMode()) {
										example.append("<span style=\"color:#bbbbbb;\">");
									} else {
										example.append("<span style=\"color:#000000;\">");
									}
									example.append(vo.e.substring(
											0, vo.s));
									example.append("<span style=\"color:green;\">");
									example.append(vo.e.substring(
											vo.s, vo.s
													+ vo.l));
									example.append("</span>");
									example.append(vo.e.substring(vo.s
											+ vo.l));
									example.append("</span>");

									example.append("</br>");

									example.append("<span style=\"color:gray;\">");
									if (vo.sc >= 0) {
										example.append(vo.c
												.substring(0,
														vo.sc));
										example.append("<span style=\"color:green;\">");
										example.append(vo.c
												.substring(
														vo.sc,
														vo.sc
																+ vo.lc));
										example.append("</span>");
										example.append(vo.c
												.substring(vo.sc
														+ vo.lc));
									} else {
										example.append(
												vo.c);
									}
									example.append("</span>");
									example.append("</br></br>");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (false);

					// The More link passes the word to jdljmore, which opens the full sentence
					// list.
					example.append("<a href=\"jdljmore:");
					example.append(word);
					example.append("\">");
					example.append("更多...");
					example.append("</a>");
					example.append("</div>");
					example.append("</p>");
					example.append("</div>");
					example.append("</li>");
				}
			}
			if (example.length() <= 0) {

				ss = app.getSentenceIndex();
				if (ss != null) {
					int index = ss.findIndex(bb);
					if (index >= 0) {
						example.append("<li class=\"clearfix\">");

						example.append(
								"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>经典例句</h5></div>");
						example.append("<div class=\"foldContent\">");
						example.append("<p class=\"content\">");

						byte[] data = ss.readAt(index);

						do {
							SentenceParser parser = null;
							String str = null;
							try {
								str = new String(data, "utf-8");

								str = str.replaceAll("\r", "</br>");
								parser = new SentenceParser();
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}

							try {
								parser.parse(str);

								if (parser.sentences != null
										&& parser.sentences.size() > 0) {
									for (int i = 0; i < parser.sentences
											.size(); i++) {
										SentenceVO vo = (SentenceVO) parser.sentences
												.get(i);

										if (app.getSkin().isNightMode()) {
											example.append("<span style=\"color:#bbbbbb;\">");
										} else {
											example.append("<span style=\"color:#000000;\">");
										}
										example.append(vo.e
												.substring(0, vo.s));
										example.append("<span style=\"color:green;\">");
										example.append(vo.e.substring(
												vo.s, vo.s
														+ vo.l));
										example.append("</span>");
										example.append(vo.e.substring(
												vo.s + vo.l));
										example.append("</span>");

										example.append("</br>");

										example.append("<span style=\"color:gray;\">");
										if (vo.sc >= 0) {
											example.append(vo.c
													.substring(0,
															vo.sc));
											example.append("<span style=\"color:green;\">");
											example.append(vo.c
													.substring(
															vo.sc,
															vo.sc
																	+ vo.lc));
											example.append("</span>");
											example.append(vo.c
													.substring(
															vo.sc
																	+ vo.lc));
										} else {
											example.append(
													vo.c);
										}
										example.append("</span>");
										example.append("</br></br>");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} while (false);

						example.append("<a href=\"jdljmore:");
						example.append(word);
						example.append("\">");
						example.append("更多...");
						example.append("</a>");
						example.append("</p>");
						example.append("</div>");
						example.append("</li>");
					}
				}
			}
		}

		// Key is wordIdOffset + 1 as six zero-padded digits, e.g. index 41 gives "000042"; the
		// root and medical indexes and collectEtymas use the same key form.
		ss = app.getNoteIndex();

		String recommend = null;
		if (ss != null) do {
			int index = ss.findIndex(
					String.format("%06d", wordIdOffset + 1).getBytes());

			if (index < 0)
				break;

			byte[] data = ss.readAt(index);

			String str = null;
			try {
				str = new String(data, "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				str = "";
			}

			str = str.replaceAll("\r", "</br>");
			SentenceParser parser = new SentenceParser();
			try {
				parser.parse(str);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the recommend text of the parsed note record is used; it is shown when the user
			// has no note.
			recommend = parser.recommend;

		} while (false);

		html.append("<li class=\"clearfix\">");

		html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>单词笔记</h5>");

		html.append("<a class=\"h6\" href=\"addnote:\">添加</a></div>");
		html.append("<div class=\"foldContent\">");
		html.append("<p class=\"content\">");

		// A cached note with nb_id above zero wins over the recommendation. setupWord stores nb_id
		// -1 when the server reports no note, which lands in the first branch.
		WordNoteVo vo = new NoteUserDao(this.context).getNoteUser(word);

		if (vo == null || vo.nb_id <= 0) {
			if (recommend != null && recommend.length() > 0) {
				html.append("<div id=\"notediv\">推荐：");
				html.append(recommend);
				html.append("</div>");
			} else {
				html.append("<div id=\"notediv\">");
				html.append("</div>");
			}
		} else {
			html.append("<div id=\"notediv\">");

			// The title is HTML-encoded before insertion; the id goes into a deletenote link
			// handled by the WebViewClient.
			html.append(TextUtils.htmlEncode(String.valueOf(vo.nb_title)));
			html.append("&nbsp;");
			html.append("<a href=\"deletenote:");

			html.append(vo.nb_id);
			html.append("\">删除</a>");
			html.append("</div>");
		}
		html.append("</p>");

		html.append("</div>");
		html.append("</li>");

		html.append("<li class=\"clearfix\">");

		html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>词根分解</h5>");

		html.append("<a class=\"h6\" href=\"etymatree:\">词源树</a></div>");
		html.append("<div class=\"foldContent\">");
		html.append("<p class=\"content\">");

		// voList is the direct breakdown shown in etyma_word; output is the expansion, where each
		// derived-word part is replaced by that word's own parts when it has any, shown in the
		// hidden etyma_detail div.
		ArrayList<EtymaVo> output = new ArrayList<EtymaVo>();
		ArrayList<EtymaVo> voList = new ArrayList<EtymaVo>();
		html.append("<div id=\"etyma_word\">");

		ss = app.getByteSearcher();

		if (ss != null) do {
			int index = ss.findIndex(
					String.format("%06d", wordIdOffset + 1).getBytes());

			if (index == -1)
				break;

			String etyma = new String(ss.readAt(index));
			app.getDictionaryIndex().loadEtymas(wordIdOffset + 1);

			// Copied before the loop because collectEtymas, called inside it, runs load again and
			// reads DictionaryIndex.currentEtymas afresh.
			voList.addAll(DictionaryIndex.currentEtymas);

			for (int i = 0; i < voList.size(); i++) {
				EtymaVo item = voList.get(i);

				// Ids above 10000 name a dictionary word: subtracting 12589 gives its index, e.g.
				// 12600 gives 11. Its meaning drops a trailing <<...>> block and a leading 英[...]
				// and 美[...] before display.
				if (item.getEtymaId() > 10000) {
					int etyma_wid = item.getEtymaId() - 12589;
					item.setWord(wordRepo.getWord(etyma_wid));

					String m = new String(wordRepo.getMeaning(etyma_wid));
					if (m.endsWith(">>")) {
						int z = m.lastIndexOf("<<");

						if (z > 0) {
							m = m.substring(0, z);
						}
					}

					if (m.startsWith("英[")) {
						int z = m.indexOf("]");

						if (z > 0) {
							m = m.substring(z + 1);
						}
					}

					if (m.startsWith("美[")) {
						int z = m.indexOf("]");

						if (z > 0) {
							m = m.substring(z + 1);
						}
					}

					item.setMeaning(m.getBytes());

					// Plus one because the root index uses one-based keys. When that word has no
					// root record collectEtymas returns -1 and the word itself goes into the
					// expansion.
					etyma_wid++;
					if (collectEtymas(etyma_wid, output) == -1) {
						output.add(item);
					}
				} else {
					output.add(item);
				}

				html.append("&nbsp;");
				// Mode 2 prints the parts as plain text, without etyma links.
				if (meaningType != 2) {
					html.append("<a href=\"etyma:");
					html.append(item.getEtymaId());
					html.append("\">");
				}

				String text;
				if (item.getEtymaId() < 10000) {
					// The root record splits on dots and getSubpos() minus 11 picks the part:
					// record "re.act" with subpos 12 gives "act", printed "-act" for type 1 and
					// "act-" otherwise. An out-of-range position falls back to the item's stored
					// word.
					String[] etymas = etyma.split("\\.");
					int pos = item.getSubpos() - 11;
					if (pos >= 0 && pos < etymas.length) {
						if (item.getType() == 1) {
							html.append("-");
							text = etymas[pos];
						} else {
							html.append(etymas[pos]);
							text = "-";
						}
					} else {
						text = new String(item.getWord());
					}
				} else {
					text = new String(item.getWord());
				}
				html.append(text);

				if (meaningType != 2) {
					html.append("</a>");
				}
				html.append("<br>");
				html.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				html.append(new String(item.getMeaning()));
				html.append("<br>");
				if (item.getEtymaId() < 10000) {
					// The cognate link appears only when pie_source is above 1; synonym links are
					// numbered from 1, one per entry in synonyms.
					if (item.pie_source > 1) {
						html.append("<a href=\"piesource:");
						html.append(item.pie_source);
						html.append("\">更多同源词...</a>");
						html.append("<br>");
					}
					
					if (item.synonym_count > 0) {
						for (int j = 0; j < item.synonym_count; j++) {
							html.append("<a href=\"etysynonym:");
							html.append(item.synonyms[j]);
							html.append("\">");
							html.append("更多同义词");
							html.append(j + 1);
							html.append("...");
							html.append("</a>");
							html.append("<br>");
						}
					}
				}
			}
		} while (false);

		html.append("</div>");
		html.append("<div id=\"etyma_detail\" style=\"display:none;\">");

		for (int i = 0; i < output.size(); i++) {
			EtymaVo item = output.get(i);
			if (meaningType != 2) {
				html.append("<a href=\"etyma:");
				html.append(item.getEtymaId());
				html.append("\">");
			}
			html.append(new String(item.getWord()));

			if (meaningType != 2) {
				html.append("</a>");
			}
			html.append("<br>");
			html.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			html.append(new String(item.getMeaning()));
			html.append("<br>");
			
			if (item.pie_source > 1) {
				html.append("<a href=\"piesource:"+(int) item.pie_source+"\">更多同源词..</a>");
				html.append("<br>");
			}
		}
		html.append("</div>");

		// The toggle link appears only when expansion changed the number of parts.
		if (voList.size() != output.size()) {
			html.append(
					"<div class=\"am-panel-bd\"><a href=\"javascript:changeetymatype()\" >切换</a>词根显示方式</div>");
		}

		html.append("</p>");
		html.append("</div>");
		html.append("</li>");

		ss = app.getMedicalIndex();

		if (ss != null) do {
			int index = ss.findIndex(
					String.format("%06d", wordIdOffset + 1).getBytes());

			if (index < 0) {
				break;
			}

			String medical = new String(ss.readAt(index));
			
			// The text before "----" is kept with the second and, when present, third
			// <br>-separated line after it; "head----a<br>b<br>c<br>d" shows "head</br>b</br>c".
			// One line or none after the marker skips the section.
			String[] subs = medical.split("----");
			String[] ms = subs[1].split("<br>");
			
			if (ms.length <= 1)
				break;
			medical = (ms.length == 2) ? (subs[0] + "</br>"+ ms[1])
					:(subs[0] + "</br>"+ ms[1] + "</br>" + ms[2]);
			
			
			html.append("<li class=\"clearfix\">");
			html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>医学词汇</h5>");
			html.append("</div>");
			html.append("<div class=\"foldContent\">");
			html.append("<p class=\"content\">");
			html.append("<div class=\"div-en\" data-paragraph=\"1\">");
			html.append(medical);
			html.append("</div>");
			html.append("</p>");
			html.append("</div>");
			html.append("</li>");
		}while (false);

		// These library sections share one pattern: look up the headword bytes and, when a record
		// exists, append its UTF-8 text as raw HTML inside a foldable item; a missing index or
		// record adds nothing.
		if (articleType == 1) {
			ss = app.getEtymologyStoryIndex();
			if (ss != null) do {
				int index = ss.findIndex(bb);

				if (index < 0)
					break;

				html.append("<li class=\"clearfix\">");
				html.append(
						"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>词源故事</h5>");
				// The author link opens the notice dialog handled by the author branch of the
				// WebViewClient.
				html.append("<a class=\"h6\" href=\"author:2\">周明</a></div>");
				html.append("<div class=\"foldContent\">");
				html.append("<p class=\"content\">");
				html.append("<div class=\"div-en\" data-paragraph=\"1\">");

				try {
					byte[] data = ss.readAt(index);
					html.append(new String(data, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				html.append("</div>");
				html.append("</p>");
				html.append("</div>");
				html.append("</li>");
			} while (false);
		}

		if (articleType == 1) {
			ss = app.getChineseSourceIndex();
			if (ss != null) do {
				int index = ss.findIndex(bb);

				if (index < 0)
					break;

				html.append("<li class=\"clearfix\">");
				html.append(
						"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>词源说明</h5>");
				html.append("<a class=\"h6\" href=\"author:1\">林哥</a></div>");
				html.append("<div class=\"foldContent\">");
				html.append("<p class=\"content\">");
				html.append("<div class=\"div-en\" data-paragraph=\"1\">");

				try {
					byte[] data = ss.readAt(index);
					html.append(new String(data, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				html.append("</div>");
				html.append("</p>");
				html.append("</div>");
				html.append("</li>");
			} while (false);
		}

		if (articleType == 1) {
			ss = app.getEnglishNotesIndex();
			if (ss != null) do {
				int index = ss.findIndex(bb);

				if (index < 0)
					break;

				html.append("<li class=\"clearfix\">");
				html.append(
						"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>安德英语</h5>");
				html.append("<a class=\"h6\" href=\"author:3\">安德</a></div>");
				html.append("<div class=\"foldContent\">");
				html.append("<p class=\"content\">");
				html.append("<div class=\"div-en\" data-paragraph=\"1\">");

				try {
					byte[] data = ss.readAt(index);
					html.append(new String(data, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				html.append("</div>");
				html.append("</p>");
				html.append("</div>");
				html.append("</li>");
			} while (false);
		}

		if (articleType == 1) {
			ss = app.getEnglishSourceIndex();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index < 0)
						break;

					html.append("<li class=\"clearfix\">");
					html.append(
							"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>词源网</h5></div>");
					
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");
					html.append("<div class=\"div-en\" data-paragraph=\"1\">");

					try {
						byte[] data = ss.readAt(index);
						String strEtymonyCard = new String(data, "utf-8");
						String tmp = strEtymonyCard;
						int count = 0;
						int pos = 0;
						
						// colour the text between each pair of double quotes
						while (true){
							// Even-numbered quotes get an opening font tag after them and odd ones
							// a closing tag before them, so only quoted text turns green. pos
							// skips the 28-character opening tag or 7-character closing tag plus
							// one, so the search resumes behind the tag and the quotes inside it
							// are passed over: a "b" c becomes a "<FONT ...>b</FONT>" c.
							pos = tmp.indexOf("\"", pos);
								
							if (pos < 0) {
								break;
							}
							
							if (count % 2 == 0) {
								tmp = tmp.substring(0, pos + 1) + "<FONT style=\"color:#00804c\">" + tmp.substring(pos + 1);
								pos += 28;
							} else {
								tmp = tmp.substring(0, pos) + "</FONT>" + tmp.substring(pos);
								pos += 7;
							}
							
							count++;
							pos++;
						}
						
						html.append(tmp);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Hidden placeholder for the tree picture sent through setEtymonyImage.
					html.append("<img id=\"word_image_etymony\" src=\"\" style=\"display:none;max-width:100%;\" />");

					html.append("</div>");
					html.append("</p>");
					html.append("</div>");

					html.append("</li>");
				} while (false);
		}
		
		if (articleType == 1) {
			ss = app.getEnglishDefinitionIndex();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index < 0)
						break;

					html.append("<li class=\"clearfix\">");
					html.append(
							"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>英英释义</h5></div>");
					
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");
					html.append("<div class=\"div-en\" data-paragraph=\"1\">");

					try {
						byte[] data = ss.readAt(index);
						html.append(new String(data, "utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					html.append("</div>");
					html.append("</p>");
					html.append("</div>");
					html.append("</li>");
				} while (false);
		}

		if (articleType == 1) {
			ss = app.getDiglossiaIndex();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index < 0)
						break;

					html.append("<li class=\"clearfix\">");
					html.append(
							"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>双语解释</h5>");
					html.append("<a class=\"h6\" href=\"closediglossia:\">关闭</a></div>");
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");
					html.append("<div class=\"div-en\" data-paragraph=\"1\">");

					try {
						byte[] data = ss.readAt(index);
						// Record markers become markup: #1 is dropped, #4 and #3 open an italic or
						// coloured font, #94 and #93 close it, and #2 becomes an indented bullet.
						html.append(
								new String(data, "utf-8").replaceAll("#1", "")
										.replaceAll("#4",
												"<FONT style=\"font-style:italic;color:#050505\">")
										.replaceAll("#94", "</FONT>")
										.replaceAll("#2", "&nbsp;&nbsp;&nbsp;&nbsp;●")
										.replaceAll("#3",
												"&nbsp;&nbsp;&nbsp;&nbsp;<font color=#050580>")
										.replaceAll("#93", "</FONT>"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					html.append("</div>");
					html.append("</p>");
					html.append("</div>");
					html.append("</li>");
				} while (false);
		}

		if (articleType == 1) {
			ss = app.getSynonymIndex();

			if (ss != null) do {
				int index = ss.findIndex(bb);

				if (index < 0)
					break;

				html.append("<li class=\"clearfix\">");
				html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>同义词</h5>");
				html.append("<a class=\"h6\" href=\"closesynonym:\">关闭</a></div>");
				html.append("<div class=\"foldContent\">");
				html.append("<p class=\"content\">");

				try {
					byte[] data = ss.readAt(index);
					String m = new String(data, "utf-8");
					String[] ms = m.split(";");

					// Groups split on semicolons and words on commas; every word links to the
					// whole record plus "/" plus the headword, which the selectsynonym branch
					// splits again.
					for (int i = 0; i < ms.length; i++) {
						String[] ss_ = ms[i].split(",");
						for (int j = 0; j < ss_.length; j++) {
							html.append("<a href=\"selectsynonym:");
							html.append(m+"/"+ word);
							html.append("\">");
							html.append(ss_[j]);
							html.append("</a>");

							if (j < ss_.length - 1) {
								html.append(" , ");
							}
						}
						html.append("; <br>");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				html.append("</p>");
				html.append("</div>");
				html.append("</li>");
			} while (false);
		}

		if (articleType == 1) {
			ss = app.getEtymOnlineIndex();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index == -1)
						break;

					// walk forward over the matching records, then backward from the first one
					boolean forward = true;
					int idx = index;

					html.append("<li class=\"clearfix\">");
					html.append(
							"<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>不拘一格背单词</h5>");
					html.append(
							"<a class=\"h6\" href=\"closeetymonline:\">关闭</a></div>");
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");

					// Several records can share the headword: read forward from the found index
					// while matchesAt matches, then restart one below it and read backward.
					// Matches at 4, 5 and 6 found at 5 print 5, 6, 4.
					while (true) {
						byte[] data = ss.readAt(idx);

						try {
							html.append(new String(data, "utf-8")
									.replaceAll("\r", "</br>"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (forward) {
							idx++;
						} else {
							idx--;
						}

						if (!ss.matchesAt(idx, bb)) {
							if (forward) {
								idx = index - 1;
								if (ss.matchesAt(idx, bb)) {
									forward = false;
									continue;
								}
							}
							break;
						}
					}

					html.append(
							"<br><br><font color=#050580>更多内容请点击[单词笔记]查看。</font>");

					html.append(
							"<br>");
					html.append(
							"</p>");
					html.append(
							"</div>");
					html.append(
							"</li>");
				} while (false);
		}

		if (articleType == 1) {
			// The three frequency sections print their record with line breaks and add a detail
			// link with the word, opened externally by the matching detail branch.
			ss = app.getGeFrequencyIndex();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index == -1)
						break;
					html.append("<li class=\"clearfix\">");

					html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>考研词频</h5>");
					html.append("<a class=\"h6\" href=\"closege:\">关闭</a></div>");
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");

					byte[] data = ss.readAt(index);

					try {
						html.append(new String(data, "utf-8")
								.replaceAll("\r", "</br>"));
						
						html.append("<a href=\"gedetail:"+word);
						html.append("\">");
						html.append("详细...>");
						html.append("</a>");
					} catch (Exception e) {
						e.printStackTrace();
					}
					html.append("</p>");
					html.append("</div>");
					html.append("</li>");
				} while (false);
		}

		if (articleType == 1) {
			ss = app.getCet4Index();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index == -1)
						break;
					html.append("<li class=\"clearfix\">");

					html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>四级词频</h5>");
					html.append("<a class=\"h6\" href=\"closecet4:\">关闭</a></div>");
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");

					byte[] data = ss.readAt(index);

					try {
						html.append(new String(data, "utf-8")
								.replaceAll("\r", "</br>"));
						
						html.append("<a href=\"cet4detail:"+word);
						html.append("\">");
						html.append("详细...>");
						html.append("</a>");
					} catch (Exception e) {
						e.printStackTrace();
					}
					html.append("</p>");
					html.append("</div>");
					html.append("</li>");
				} while (false);
		}

		if (articleType == 1) {
			ss = app.getCet6Index();
			if (ss != null)
				do {
					int index = ss.findIndex(bb);

					if (index == -1)
						break;
					html.append("<li class=\"clearfix\">");

					html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>六级词频</h5>");
					html.append("<a class=\"h6\" href=\"closecet6:\">关闭</a></div>");
					html.append("<div class=\"foldContent\">");
					html.append("<p class=\"content\">");

					byte[] data = ss.readAt(index);
					try {
						html.append(new String(data, "utf-8")
								.replaceAll("\r", "</br>"));
						
						html.append("<a href=\"cet6detail:"+word);
						html.append("\">");
						html.append("详细...>");
						html.append("</a>");
					} catch (Exception e) {
						e.printStackTrace();
					}
					html.append("</p>");
					html.append("</div>");
					html.append("</li>");
				} while (false);
		}

		html.append(example);

        // rd is 0 to 4, so the notice section appears on about one page in five.
        int rd = (int) (Math.random() * 5);
		if (rd == 2) {
			 
			html.append("<li class=\"clearfix\">");
			html.append("<div class=\"foldContentHeader\"><h5><b class=\"UI-ask\"></b>说明</h5>");
			html.append("</div>");
			html.append("<div class=\"foldContent\">");
			html.append("<p class=\"content\">");
			
			html.append("欢迎搜索关注微信订阅号【青木词根】。");
			
			html.append("</p>");
			html.append("</div>");
			html.append("</li>");
		}   

		html.append("</ul>");
		html.append("</div>");

		html.append("<div class=\"related2\"><a href=\"donor:\">赞助</a>");
		html.append("  |  ");

		html.append("<a href=\"web:\">www.wordroot.example</a><br>");
		html.append("</div>");

		html.append("</div>");

		html.append("</body>");

		html.append("</html>");
		 
		webView.loadDataWithBaseURL(null, html.toString(),
				"text/html", "utf-8", null);

		// Search history gets the word once per launch: an older row for the same source is
		// deleted before the new one is added, and the in-memory history is reloaded from the
		// database.
		if (pendingInsert) {
			WordVo historyVo = new WordVo();

			historyVo.word = word;

			String meaning = new String(meaningBytes);
			int delimter = meaning.indexOf("<hr>");

			if (delimter > 0) {
				meaning = meaning.substring(0, delimter);
			}
			historyVo.meaning = meaning;
			historyVo.inDate = new DateHelper().format2("yyyy-MM-dd");

			wid = wordRepo.getOffset(
					wordIdOffset);
			historyVo.srcwid = wid;

			SearchWordDao dao = new SearchWordDao(
					context);
			if (dao.countBySrc(wid) > 0) {
				dao.deleteSearchWordBySrc(wid);
			}
			historyVo.id = dao.addSearchWord(historyVo);
			app.getWordBook().historyWords = dao.getSearchWords();

			pendingInsert = false;
		}

		// The count and note request starts after every page built for a found entry.
		setupWord();
		// Puts the pronunciation back in front so the add-word paths store the full meaning.
		this.meaningHtml = ukDesc + usDesc + this.meaningHtml;
	}

	/**
	 * Reached from page script through the rentebex_click bridge; the dialog gets the word and
	 * sectionIndex -1.
	 */
	@JavascriptInterface
	public void showTrunslateDialog(final String word, String s) {
		// The page calls in on its own thread; the dialog is made on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		TranslateDialog dialog = new TranslateDialog(WordMeaning.this);

		dialog.word = word;
		dialog.sectionIndex = -1;
		dialog.show();
			}
		});
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
	
	/**
	 * Mode 1 shares a web page for the current word with one of four titles picked at random, plus
	 * the word's picture as thumbnail when the picture index has one. Other modes share the app
	 * page with title choices. Exceptions are printed and nothing is shared.
	 */
	private void shareWord(int mode) {
		try{
			if (mode == 1) {
				String title = "";
				switch (new Random().nextInt(4)) {
				case 0:
					title = "单词["+currentWord+"]原来可以这样记";
					break;
				case 2:
					title = "刷朋友圈，背单词："+currentWord;
					break;
				case 1:
					title = "今日单词："+currentWord;
					break;
				default:
					title = "单词天天背："+currentWord;
				}
				
				shareHelper = ShareHelper.getInstance(context);
	
				String url, faviconUrl=null;
				// wordIdOffset 12344 gives one-based id 12345, page 1 and idx 12; code is the MD5
				// of a fixed prefix followed by the id.
				int page = (wordIdOffset+1)/10000;
				int idx = (wordIdOffset+1)/1000;
				String code = Md5Util.md5(("SHARE_SALT"+(wordIdOffset+1)).getBytes());
				
				url = "http://www.wordroot.example/index1.html?"+currentWord+"---"+page+"---"+idx+"---"+code;
	
				IndexDatabase dictIndex = app.getPictureIndex();
				int idx_ = dictIndex.findIndex(currentWord.getBytes());
				byte[] bb = null;
				String[] cc = null;
				
				if (idx_ >= 0) {
					try {
						bb = dictIndex.readAt(idx_);
						if (bb != null) {
							String meanings = new String(bb, "utf-8");
							if (meanings.length() > 0) {
								cc = meanings.split(",");
							}
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
				
				if (cc != null && cc.length > 0) {
					faviconUrl = "http://pic.wordroot.example"+cc[0];
				}
				
				Bitmap bmp = null;
				// The thumbnail is scaled to 100 by 100; if downloading or decoding fails the page
				// is shared with a null bitmap.
				if (faviconUrl != null) {
					// downloadBitmap blocks until the picture has arrived, so it runs on a worker
					// thread and the page is shared on the UI thread afterwards.
					final String picUrl = HttpRequestTask.serverUrl(context, faviconUrl);
					final String shareUrl = url;
					final String shareTitle = title;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap b = downloadBitmap(picUrl);
							if (b != null) {
								b = Bitmap.createScaledBitmap(b, 100, 100, true);
							}
							final Bitmap shareBmp = b;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										shareHelper.shareWebPage(context, shareUrl, shareTitle, shareBmp, "词根词缀记忆字典", null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}).start();
					return;
				}
				
				// Without a picture record the page is shared right away with a null bitmap.
				shareHelper.shareWebPage(context, url, title, bmp, "词根词缀记忆字典", null);
			} else {
				String[] titles = {"原来单词可以这样记！","词根词缀记忆字典-查询单词记忆法的字典" };
				String[] subtitles = {"词根词缀记忆字典－查询单词记忆法的字典","词根词缀记忆字典" };
				
				ShareHelper.getInstance(context).shareChoices(context, "http://a.app.qq.com/o/simple.jsp?pkgname=com.rentebex.dict",
						titles, null, subtitles, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole response into memory and decodes it; returns null on an IO error or when the
	 * bytes are not a decodable image. It blocks on the network, so it must run off the main
	 * thread.
	 */
	public static Bitmap downloadBitmap(String url) {
		  
	    try {
	      URL imageUrl = new URL(url);
	      BufferedInputStream bis = new BufferedInputStream(imageUrl.openStream(), 1024);
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      BufferedOutputStream bos2 = new BufferedOutputStream(bos, 1024);
	      
	      try {
			copyStream(bis, bos2);
			 
			bos2.flush();
			byte[] img = bos.toByteArray();

		    return BitmapFactory.decodeByteArray(img, 0, img.length);
		  } catch (IOException e) {
			e.printStackTrace();
		  } finally {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
	      
			return null;
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    
	    return null;
	}
	
	/**
	 * Posts the note id to the delete service; the callback hands the reply to NoteApi, then drops
	 * the cached note and clears the page's note area through setNote('').
	 */
	private void deleteNote(String nb_id) {
		HttpRequestTask request = new HttpRequestTask(
				WordMeaning.this.context, false) {

			@Override
			public void onResult(Integer result) {
				NoteApi api = new NoteApi();

				api.checkDelete(this.responseText);
				
				// the local note is removed whatever the server answered
				new NoteUserDao(
						WordMeaning.this.context).deleteNoteUser(currentWord);
				webView.loadUrl("javascript:setNote('')");
			}
		};

		request.addParam("nb_id", nb_id);
		request.url = "https://www.wordroot.example/dict/service/Dict/DeleteNote.svc";

		request.start();
	}

	/**
	 * Asks the server for the book and note counts and the user's note on the current word. On
	 * code 1 it caches the counts, updates both buttons, and either shows and caches the returned
	 * note or caches an nb_id -1 marker.
	 */
	private void setupWord() {
		final WordMeanCountDao dao = new WordMeanCountDao(
				this.context);

		HttpRequestTask request = new HttpRequestTask(
				WordMeaning.this.context, false) {

			@Override
			public void onResult(Integer result) {
				NoteQueryResponse response = new NoteQueryResponse();
				response.parse(this.responseText);

				// Any code other than 1 leaves buttons, page and caches unchanged.
				if (response.code != 1) {
					return;
				}

				WordMeanCountVo vo1 = new WordMeanCountVo();
				vo1.word = currentWord;
				// The count cache is keyed by the entry offset, the same key onResume reads with.
				vo1.word_id = wordRepo.getOffset(
						wordIdOffset);

				vo1.book_count = response.bookCount;
				vo1.note_count = response.noteCount;

				dao.replace(vo1);

				noteButton.setText("(");
				noteButton.append(String.valueOf(vo1.note_count));
				noteButton.append(")");

				bookButton.setText("(");
				bookButton.append(String.valueOf(vo1.book_count));
				bookButton.append(")");

				if (response.note != null) {
					// encode the title as HTML text and escape it so it stays inside the JavaScript string literal
					String noteTitle = TextUtils.htmlEncode(String.valueOf(response.note.nb_title))
							.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					webView.loadUrl("javascript:setNote('"
							+ noteTitle + "')");

					NoteUserDao nudd = new NoteUserDao(
							WordMeaning.this.context);

					WordNoteVo wordNoteVo = new WordNoteVo();

					wordNoteVo.word_id = wordIdOffset;
					wordNoteVo.word = currentWord;
					wordNoteVo.nb_id = response.note.nb_id;
					wordNoteVo.nb_title = response.note.nb_title;

					nudd.saveNoteUser(wordNoteVo);
				} else {
					NoteUserDao nudd = new NoteUserDao(
							WordMeaning.this.context);
					WordNoteVo wordNoteVo = new WordNoteVo();

					wordNoteVo.word_id = wordIdOffset;
					wordNoteVo.word = currentWord;
					wordNoteVo.nb_id = -1;
					wordNoteVo.nb_title = "";
					nudd.saveNoteUser(wordNoteVo);
				}
			}
		};

		request.addParam("wordId", String.valueOf(wordIdOffset));
		request.addParam("word", currentWord);
		// userId is sent only for a signed-in user; app_version falls back to "0.0.0" when the
		// version cannot be read.
		int userId = MyApplication.currentUser.gu_id;

		if (userId > 0) {
			request.addParam("userId", String.valueOf(userId));
		}
		request.addParam("platform", "3");
		try {
			request.addParam("app_version", NetworkUtils.getVersionName(this));
		} catch (Exception e) {
			request.addParam("app_version", "0.0.0");
		}

		request.url = "https://www.wordroot.example/dict/service/Dict/GetBooksCountByWord.svc";

		request.start();
	}

	
	/**
	 * Turns the bytes into a one-line base64 PNG data URI and passes it to the page's setimage
	 * function; null input does nothing. Base64 text has no quote or backslash, so it can sit
	 * inside the single-quoted JavaScript literal unchanged.
	 */
	public void setWordImage(byte[] wordImage, String key, String word) {
		if (wordImage == null)
			return;

		String imageBase64 = Base64.encodeToString(wordImage,
				Base64.NO_WRAP);
		StringBuffer sb = new StringBuffer(
				"data:image/png;base64,");
		sb.append(imageBase64);

		wordImageData = sb.toString();

		if (!StringUtils.isEqual(wordImageKey, key)) {
			return;
		}

		webView.loadUrl("javascript:setimage('" + wordImageData + "')");
	}
	
	/**
	 * Same as setWordImage, for the tree picture, using the setimageetymony page function and
	 * etymonyImageKey.
	 */
	public void setEtymonyImage(byte[] etymonyImage, String key, String word) {
		if (etymonyImage == null)
			return;

		String imageBase64 = Base64.encodeToString(etymonyImage,
				Base64.NO_WRAP);
		StringBuffer sb = new StringBuffer(
				"data:image/png;base64,");
		sb.append(imageBase64);

		etymonyImageData = sb.toString();

		if (!StringUtils.isEqual(etymonyImageKey, key)) {
			return;
		}

		webView.loadUrl("javascript:setimageetymony('" + etymonyImageData + "')");
	}
	
	/**
	 * Creates a review card for the word unless this user already has one for source_id, then
	 * records each of the word's root sources: new sources are added once and every one is marked
	 * wrong.
	 */
	void addWordCard(int etymaWordId, int source_id, String word, String meaning) {
		// Drops one trailing newline, so "n. apple\n" is stored as "n. apple".
		if (meaning.lastIndexOf("\n") 
				== meaning.length() - 1) {
			meaning = meaning.substring(0, meaning.length() - 1);
		}

		WordCardDao dao = new WordCardDao(
				this.context);

		EtymaCardDao sdao = new EtymaCardDao(
				this.context);

		if (dao.countByPos(MyApplication.currentUser.gu_id,
				source_id) <= 0) {
			// A new card starts with one try, one error and no correct answer, status 2, next_date
			// 0, and both dates set to now.
			WordCardVo vo = new WordCardVo();

			vo.user_id = MyApplication.currentUser.gu_id;
			vo.wc_word = word;
			vo.wc_meaning = meaning;
			vo.word_pos = source_id;

			vo.remember_times = 0;

			long dt = new DateHelper()
					.getMillis(); 
			vo.next_date = 0;
			vo.rem_date = dt;
			vo.err_date = dt;

			vo.wc_status = 2;

			vo.t_count = 1;
			vo.r_count = 0;
			vo.e_count = 1;

			dao.insert(vo);
		}

		Map<Integer, Integer> etymas = new HashMap<Integer, Integer>();

		ArrayList<Integer> sourceIds = new ArrayList<Integer>();

		DictionaryIndex dictIndex = app
				.getDictionaryIndex();
		// Fills etymas for the word; keys are one-based root ids, hence getEtyma(key - 1) below.
		dictIndex.collectEtyma(etymaWordId, etymaWordId, etymas);

		Set<Integer> sourceSet = sdao
				.getSourceIds();
		// Only sources not already in the root card table are added.
		for (Map.Entry<Integer, Integer> e : etymas.entrySet()) {
			EtymaVo vo_ = dictIndex.getEtyma(e.getKey() - 1);

			if (sourceSet.contains((int) vo_.getSrcId())) {
				continue;
			}

			sourceIds.add((int) vo_.getSrcId());
		}

		sdao.addSources(sourceIds);

		// 记录单词错误（计算单词词根的次数）
		if (etymas.size() > 0) {
			for (Map.Entry<Integer, Integer> e : etymas.entrySet()) {
				EtymaVo vo_ = dictIndex.getEtyma(e.getKey() - 1);

				sdao.markWrong(vo_.getSrcId());
			}
		}
	}

	/**
	 * Appends the fully expanded root list of the word whose one-based key is start to dst.
	 * Derived-word parts are replaced by their own expansion when they have a record and kept as
	 * themselves otherwise. Returns -1 when there is no root searcher or no record, else 1.
	 */
	int collectEtymas(int start, List<EtymaVo> dst) {
		byte[] bb = null;
		String etyma;
		ArrayList<EtymaVo> sources = new ArrayList<EtymaVo>();
		ByteSearcher ss = app.getByteSearcher();

		if (ss == null)
			return -1;

		int index = ss.findIndex(String.format("%06d", start).getBytes());

		if (index == -1)
			return -1;

		etyma = new String(ss.readAt(index));
		app.getDictionaryIndex()
		.loadEtymas(start);


		// Copied because the recursive call below reloads the shared
		// DictionaryIndex.currentEtymas.
		sources.addAll(DictionaryIndex.currentEtymas);

		
		for (int j = 0; j < sources.size(); j++) {
			EtymaVo item = sources.get(j);
			if (item.getEtymaId() > 10000) {
				int etyma_wid = item.getEtymaId() - 12589;
				item.setWord(wordRepo.getWord(etyma_wid));

				bb = wordRepo.getMeaning(etyma_wid);

				String m = new String(bb);
				// Here a trailing 【...】 block is cut from the meaning, followed by the same
				// pronunciation trimming as in showWord.
				if (m.endsWith("】")) {
					int z = m.lastIndexOf("【");

					if (z > 0) {
						m = m.substring(0, z);
					}
				}

				if (m.startsWith("英[")) {
					int z = m.indexOf("]");

					if (z > 0) {
						m = m.substring(z + 1);
					}
				}

				if (m.startsWith("美[")) {
					int z = m.indexOf("]");

					if (z > 0) {
						m = m.substring(z + 1);
					}
				}

				item.setMeaning(m.getBytes());

				etyma_wid++;
				// A part whose own record was expanded into dst is not added again itself.
				if (collectEtymas(etyma_wid, dst) >= 0) {
					continue;
				}
			} else if (item.getEtymaId() < 10000) do {
				String[] etymas = etyma.split("\\.");
				int pos = item.getSubpos() - 11;
				// Root parts take their text from the dotted record: type 1 gets "-" in front, any
				// other type "-" behind.
				if (pos < 0 || pos >= etymas.length) {
					break;
				}

				if (item.getType() == 1) {
					item.setWord(("-"+etymas[pos]).getBytes());
				} else {
					item.setWord((etymas[pos]+"-").getBytes());
				}
			} while (false);
			dst.add(item);
		}

		return 1;
	}
	
	/**
	 * When the library's index is not loaded, the positive button stores true under the key plus
	 * "_not_toast", and the neutral button opens the download screen with the key as lib_name and
	 * sets needsRefresh so the page rebuilds on return. When it is loaded, confirming stores false
	 * under the key itself. The same key string names both the preference and the library.
	 */
	private void closeGe() {
		AlertDialog.Builder builder = (app.getGeFrequencyIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭考研词频？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("A5B05C61-AF23-A263-B0C1-79B0A1D4B4D8_not_toast", true).commit();
							// The frequency and synonym dialogs redraw with showWord(-1); the
							// later dialogs call a page function instead.
							showWord(-1);
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;
							
							intent.putExtra("lib_name", "A5B05C61-AF23-A263-B0C1-79B0A1D4B4D8");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭考研词频？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("A5B05C61-AF23-A263-B0C1-79B0A1D4B4D8", false).commit();

							showWord(-1);
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Same shape as closeGe, for the 六级词频 section and its key.
	 */
	private void closeCet6() {
		AlertDialog.Builder builder = (app.getCet6Index() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭六级词频？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("BBFB1744-4A9D-8705-A3A0-0F1C95076588_not_toast", true).commit();
							showWord(-1);
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;
							
							intent.putExtra("lib_name", "BBFB1744-4A9D-8705-A3A0-0F1C95076588");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭六级词频？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("BBFB1744-4A9D-8705-A3A0-0F1C95076588", false).commit();

							showWord(-1);
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Same shape as closeGe, for the 四级词频 section and its key.
	 */
	private void closeCet4() {
		AlertDialog.Builder builder = (app.getCet4Index() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭四级词频？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("7AD8677D-4631-FCA3-35F1-84DCFFA1C504_not_toast", true).commit();
							showWord(-1);
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;
							
							intent.putExtra("lib_name", "7AD8677D-4631-FCA3-35F1-84DCFFA1C504");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭四级词频？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("7AD8677D-4631-FCA3-35F1-84DCFFA1C504", false).commit();

							showWord(-1);
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Same shape as closeGe, for the 同义词 section and its key.
	 */
	private void closeSynonym() {
		AlertDialog.Builder builder = (app.getSynonymIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭同义词？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("8EAAA88D-96E6-E0B2-78ED-FEC134270C42_not_toast", true).commit();
							showWord(-1);
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;
							
							intent.putExtra("lib_name", "8EAAA88D-96E6-E0B2-78ED-FEC134270C42");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭同义词？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("8EAAA88D-96E6-E0B2-78ED-FEC134270C42", false).commit();

							showWord(-1);
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Same shape as closeGe, but the page is not rebuilt: the page's closeensource function is
	 * called with 0 after "do not remind" and 1 after turning the section off.
	 */
	private void closeEnglishSource() {
		AlertDialog.Builder builder = (app.getEnglishSourceIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭词源网？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("3A5B2D17-E39A-20AC-E0A5-7DADA2575244_not_toast", true).commit();
							webView.loadUrl("javascript:closeensource(0)");
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;

							intent.putExtra("lib_name", "3A5B2D17-E39A-20AC-E0A5-7DADA2575244");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭词源网？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("3A5B2D17-E39A-20AC-E0A5-7DADA2575244", false).commit();

							app.getEnglishSourceIndex();

							webView.loadUrl("javascript:closeensource(1)");
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Same shape as closeEnglishSource, using the page's closechsource function with 0 or 1 by
	 * branch.
	 */
	private void closeChineseSource() {
		AlertDialog.Builder builder = (app.getChineseSourceIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭词源说明？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("3CC2C276-9346-CDBB-8387-AA355D7B1B3A_not_toast", true).commit();

							webView.loadUrl("javascript:closechsource(0)");
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;

							intent.putExtra("lib_name", "3CC2C276-9346-CDBB-8387-AA355D7B1B3A");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭词源说明？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("3CC2C276-9346-CDBB-8387-AA355D7B1B3A", false).commit();
							app.getChineseSourceIndex();

							webView.loadUrl("javascript:closechsource(1)");
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Same shape as closeEnglishSource, using the page's closediglossia function with 0 or 1 by
	 * branch.
	 */
	private void closeDiglossia() {
		AlertDialog.Builder builder = (app.getDiglossiaIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭双语解释？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("9796F9A3-364A-5EAF-41C3-39AB686E1342_not_toast", true).commit();

							webView.loadUrl("javascript:closediglossia(0)");
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;

							intent.putExtra("lib_name", "9796F9A3-364A-5EAF-41C3-39AB686E1342");
							startActivity(intent);
						}
					})
					
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭双语解释？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("9796F9A3-364A-5EAF-41C3-39AB686E1342", false).commit();
							app.getDiglossiaIndex();

							webView.loadUrl("javascript:closediglossia(1)");
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Same shape as closeEnglishSource, using the page's closeetymonline function with 0 or 1 by
	 * branch.
	 */
	private void closeEtymOnline() {
		AlertDialog.Builder builder = (app.getEtymOnlineIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭不拘一格背单词？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("D8822D57-9E34-B9E4-C35B-85D05284D810_not_toast", true).commit();

							webView.loadUrl("javascript:closeetymonline(0)");
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true; 
							
							intent.putExtra("lib_name", "D8822D57-9E34-B9E4-C35B-85D05284D810");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭不拘一格背单词？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("D8822D57-9E34-B9E4-C35B-85D05284D810", false).commit();

							app.getEtymOnlineIndex();

							webView.loadUrl("javascript:closeetymonline(1)");
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Same shape as closeEnglishSource, for the sentence library, using the page's closesentence
	 * function with 0 or 1 by branch.
	 */
	private void closeSentence() {
		AlertDialog.Builder builder = (app.getSentenceIndex() == null)
				? new AlertDialog.Builder(context)
					.setTitle("确定关闭经典例句库？")
					.setPositiveButton("不再提示", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("7C6A0641-8142-9626-B820-0C2A0CF0670E_not_toast", true).commit();

							webView.loadUrl("javascript:closesentence(0)");
						}
					})
					.setNeutralButton("加载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(context, DownLibActivity.class);
							
							needsRefresh = true;

							intent.putExtra("lib_name", "7C6A0641-8142-9626-B820-0C2A0CF0670E");
							startActivity(intent);
						}
					})
			 
				: new AlertDialog.Builder(context)
					.setTitle("确定关闭经典例句库？")
					.setMessage("关闭后可以在设置中重新打开！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RootApplication.preferences.edit().putBoolean("7C6A0641-8142-9626-B820-0C2A0CF0670E", false).commit();

							app.getSentenceIndex();

							webView.loadUrl("javascript:closesentence(1)");
						}
					});

		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
}
