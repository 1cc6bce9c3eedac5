/*
 * Runs a dictation drill over a user's word cards. onCreate loads the cards for the chosen range,
 * reorders them, wires the views and calls showWord(0). showWord looks each card up in the
 * dictionary, shows its phonetics, keeps its meaning in the hint view's tag, fills the letter grid
 * and plays the pronunciation. AnswerClickListener checks typed letters against currentWord and,
 * once they are correct, advances through showWord via a delayed handler; the next button records
 * the card as missed and advances at once. currentIndex, currentCard and currentWord are the state
 * those paths share.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordcardSpellWordViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WordCardVo;

import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.StatusBarHelper;
import net.DownloadTask;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.IdRes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 听写单词
 */
public class WordCardSpellWordActivity extends Activity implements
		View.OnClickListener {

	Context context;
	private LayoutInflater inflater;

	/**
	 * Position of the shown card in words; showWord sets it, and both advance paths pass
	 * currentIndex + 1.
	 */
	int currentIndex;
	WordCardVo currentCard;
	/**
	 * Lower-cased, trimmed headword of currentCard; AnswerClickListener compares typed input
	 * against it.
	 */
	String currentWord;

	/*
	 * auto layout
	 */
	private RelativeLayout titleBar;
	private LinearLayout backgroundLayout;
	// 第一行标题栏
	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;

	/* UI Components */
	private TextView phoneticText;
	TextView answerText;
	TextView hintText;
	Button deleteButton;
	Button clearButton;
	private Button nextButton;
	private GridView letterGrid;
	private ListAdapter letterAdapter;
	private ImageButton speakButton;
	private ImageButton meaningButton;
	private ImageButton noteButton;

	/**
	 * Cards in display order after onCreate's sorting; showWord indexes into it.
	 */
	private List words;
	/* Engine var */
	private DictReader dictionary;
	private int rangeType;// 题库范围类别
	private int sortType;
	private boolean reviewMode;
	public MyApplication app;
	/**
	 * Card count taken before sorting, used as the denominator in the title.
	 */
	private int wordCount = 0;

	// db
	WordCardDao wordCardDao;

	/**
	 * The delete and clear buttons share this one instance, and its lock state lives inside it.
	 */
	public final View.OnClickListener keyClickListener = new AnswerClickListener(
			this);

	/**
	 * Reads the word and meaning entries at wordId and returns the lower-cased word, the UK plus
	 * US phonetic prefixes, and the remaining meaning, in that order.
	 */
	private String[] loadWordInfo(int wordId) {
		// 加载单词信息
		byte[] entrybytes = dictionary.getWord(wordId);
		String word = new String(entrybytes);

		String currentWord = word.toLowerCase();
		currentWord = currentWord.trim();
		// 词义
		entrybytes = dictionary.getMeaning(wordId);
		String meaning = new String(entrybytes);

		// 音标过滤
		String phonetic = "";
		String ukPhonetic = "";
		String usPhonetic = "";

		// Strips a leading UK phonetic: for a meaning starting 英[x]..., the text up to and
		// including the first ] moves to ukPhonetic, and the rest stays as the meaning.
		if (meaning.startsWith("英[")) {
			int phoneticEnd = meaning.indexOf("]");
			if (phoneticEnd > 0) {
				ukPhonetic = meaning.substring(0, phoneticEnd + 1);
				meaning = meaning.substring(phoneticEnd + 1);
			} else {
				ukPhonetic = "";
			}
		} else
			ukPhonetic = "";

		// Checked on the meaning left after the UK strip, so a US phonetic is found only at the
		// very start or directly after the UK one.
		if (meaning.startsWith("美[")) {
			int phoneticEnd = meaning.indexOf("]");
			if (phoneticEnd > 0) {
				usPhonetic = meaning.substring(0, phoneticEnd + 1);
				meaning = meaning.substring(phoneticEnd + 1);
			} else {
				usPhonetic = "";
			}
		} else {
			usPhonetic = "";
		}

		phonetic = ukPhonetic + usPhonetic;

		// Drops one trailing newline; an empty meaning gives last = -1 and is left alone.
		int last = meaning.length() - 1;
		if (last >= 0 && meaning.lastIndexOf("\n") == last) {
			meaning = meaning.substring(0, last);
		}

		String phoneticStr = phonetic;
		String meaningStr = meaning;

		String[] WordInfo = new String[3];

		WordInfo[0] = currentWord;
		WordInfo[1] = phoneticStr;
		WordInfo[2] = meaningStr;

		return WordInfo;

	}

	/**
	 * 显示一个单词
	 * 
	 * @param wordNo
	 *            单词在列表中的序号
	 */
	final void showWord(int wordNo) {
		int wordNum = words.size();

		// Past the last card the drill ends: a toast shows and the activity finishes, which is how
		// both advance paths stop.
		if (wordNo >= wordNum) {
			Toast.makeText(context, "恭喜您，完成今天的目标了！",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		answerText.setText("");
		this.currentIndex = wordNo;
		currentCard = (WordCardVo) words.get(wordNo);
		// Resolves the card's dictionary position from its stored word text each time it is shown,
		// overwriting word_pos, which the meaning and note buttons later read.
		currentCard.word_pos = app.getDictReader().findExactWord(
				currentCard.wc_word.getBytes());
		String[] strs = loadWordInfo(currentCard.word_pos);

		currentWord = strs[0];

		// 重显标题
		this.titleText.setText("听写单词-");
		// The title reads like 听写单词-3/20, a one-based position over wordCount.
		this.titleText.append(String.valueOf(currentIndex + 1));
		this.titleText.append("/");
		this.titleText.append(String.valueOf(wordCount));

		// 显示音标+释义
		phoneticText.setText(strs[1]);
		hintText.setText("点击获取翻译");
		// The meaning waits in the tag until the hint is tapped or the word is spelled correctly.
		hintText.setTag(strs[2]);

		// 显示字母
		letterAdapter.clearItems();

		// Keys are the five vowels plus each distinct character of the word; for book that gives
		// a, e, i, o, u, b, k. The HashSet drops repeats, and its iteration order, not the word's
		// order, sets the grid order.
		Set<String> letterSet = new HashSet<String>();
		letterSet.add("a");
		letterSet.add("e");
		letterSet.add("i");
		letterSet.add("o");
		letterSet.add("u");

		for (int i = 0; i < currentWord.length(); ++i)
			letterSet.add(String.valueOf(currentWord.charAt(i)));

		Iterator<String> itr = letterSet.iterator();

		while (itr.hasNext()) {
			letterAdapter.addItem(itr.next());
		}

		letterAdapter.notifyDataSetChanged();

		// 播放发音
		playSound(currentWord);
	}

	private String audioFilePath;

	/**
	 * Reused across words and released in onDestroy.
	 */
	MediaPlayer mediaPlayer = null;

	/**
	 * Looks in RootApplication.soundDir for a cached file named by the MD5 of the first URL, then
	 * by the MD5 of the second URL. It plays the file if found; otherwise it downloads the second
	 * URL to that second path and plays it on success.
	 */
	private synchronized void playSound(String word) {
		String speecherUrl2 = null;

		if (word == null)
			return;
		String firstChar = word.substring(0, 1).toLowerCase();
		String speecherUrl = "http://audio.wordsite.example:81/dictmp3/"
				+ firstChar + "/" + word + ".mp3";

		try {
			audioFilePath = RootApplication.soundDir + "/"
					+ Md5Util.md5(speecherUrl.getBytes());
		} catch (Exception e2) {
			e2.printStackTrace();
			audioFilePath = "";
		}
		if (StringUtils.isEmpty(audioFilePath)) {

			Toast.makeText(getBaseContext(), "未知错误", Toast.LENGTH_SHORT).show();
			return;
		}

		boolean result;
		File file = new File(audioFilePath);
		if (file.exists()) {
			result = true;
		} else {
			result = false;
		}

		// Reached only when the first cache file is missing; audioFilePath now points at the
		// second URL's file, which is also the download target.
		if (!result) {

			speecherUrl2 = "http://www.wordsite.example/dictmp3/" + firstChar + "/"
					+ word + ".mp3";

			try {
				audioFilePath = RootApplication.soundDir + "/"
						+ Md5Util.md5(speecherUrl2.getBytes());
			} catch (Exception e2) {
				e2.printStackTrace();
				audioFilePath = "";
			}
			if (StringUtils.isEmpty(audioFilePath)) {

				Toast.makeText(getBaseContext(), "未知错误", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			File file2 = new File(audioFilePath);
			if (file2.exists()) {
				result = true;
			} else {
				result = false;
			}
		}

		if (!result) {
			if (NetworkUtils.isNetworkAvailable(context)) {

				DownloadTask task = new DownloadTask(context, false) {
					@Override
					public void onResult(Integer result) {
						// Plays only when the task reports 1; any other result leaves the player
						// untouched.
						if (result != 1)
							return;
						// One player serves every word; reset returns it to idle so a new data
						// source can be set.
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						} else {
							mediaPlayer.reset();// 把各项参数恢复到初始状态
						}
						try {
							FileInputStream pfs = new FileInputStream(
									savePath);
							// The finally closes the stream whether or not setDataSource throws;
							// any failure in this block is only printed.
							try {
								mediaPlayer.setDataSource(pfs.getFD());
							} finally {
								pfs.close();
							}
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The download runs with no progress view, no cancel option and no error dialogs.
				task.showProgress = false;
				task.cancelable = false;
				task.showErrors = false;
				task.savePath = audioFilePath;
				task.url = speecherUrl2;

				task.start();
			} else {
				Toast.makeText(getBaseContext(), "无法连接到语音服务器.", Toast.LENGTH_SHORT)
						.show();
			}

		} else {

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();// 把各项参数恢复到初始状态
			}
			try {
				FileInputStream pfs = new FileInputStream(audioFilePath);
				try {
					mediaPlayer.setDataSource(pfs.getFD());
				} finally {
					pfs.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/*
	 * EVENT HANDLERS
	 */

	@Override
	public void onClick(View v) {

		if (v.getId() == IdRes.titlebar_left) {
			finish();

		} else if (v.getId() == IdRes.titlebar_right) {
			// 无操作
		}

		else if (v.getId() == IdRes.ImageButton1) {
			playSound(currentWord);
		} else if (v.getId() == IdRes.ImageButton2) {

			Intent intent = new Intent(this, WordMeaning.class);
			intent.putExtra("wordId", currentCard.word_pos);
			intent.putExtra("insertIntoDao", false);
			intent.putExtra("meaningType", 4 + 1);
			startActivity(intent);

		} else if (v.getId() == IdRes.ImageButton3) {

			Intent intent = new Intent(this, WordNoteActivity.class);
			intent.putExtra("wordId", currentCard.word_pos + 1);
			intent.putExtra("word", currentWord);
			startActivity(intent);

		} else if (v.getId() == IdRes.Button3) {

			// Next counts as a miss. The error, today's error and total counters rise,
			// remember_times returns to 0, and both dates become now. The card is then due again
			// 4.32E07 ms later, it is saved, and the next word shows.
			currentCard.e_count++;
			currentCard.today_ecount++;
			currentCard.t_count++;

			long current = new DateHelper().getMillis();
			currentCard.rem_date = current;
			currentCard.err_date = current;

			currentCard.remember_times = 0;

			current = (long) (current + 4.32E07);// 12 hours
			currentCard.next_date = current;
			wordCardDao.updateProgress(currentCard);
			showWord(currentIndex + 1);

		} else if (v.getId() == IdRes.TextView3) {

			// Reveals the meaning that showWord stored in the tag.
			TextView hintLink = (TextView) v;
			hintLink.setText((String) hintLink.getTag());

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A user id of 0 or less closes the activity before any layout is set.
		if (MyApplication.currentUser.gu_id <= 0) {
			finish();
			return;
		}

		// get parameters from bundle
		Intent startIntent = getIntent();
		this.rangeType = startIntent.getIntExtra("type_fanwei", 0);
		this.sortType = startIntent.getIntExtra("type_paixu", 0);
		this.reviewMode = startIntent.getBooleanExtra("type", false);

		// load dict
		this.app = (MyApplication) this.getApplication();
		context = this;
		inflater = LayoutInflater.from(this);
		dictionary = app.getDictReader();

		// load words
		wordCardDao = new WordCardDao(context);
		this.words = wordCardDao.getCardsByCategory(MyApplication.currentUser.gu_id,
				rangeType);

		wordCount = words.size();

		// Returning before setContentView matters, because showWord(0) would otherwise index an
		// empty list.
		if (wordCount < 1) {
			Toast.makeText(context, "少于一道题无法使用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// sortType 1 reverses the DAO order, 2 shuffles it, and any other value keeps it.
		if (sortType == 1) {
			List list2 = new ArrayList();
			for (int j = words.size() - 1; j >= 0; j--) {
				list2.add(words.get(j));
			}
			this.words = list2;

		} else if (sortType == 2) {
			List list2 = new ArrayList();
			Random random = new Random();
			// Each pass removes a random card from words and appends it, so the DAO list ends up
			// empty. With cards A, B, C and draws of 2, 0, 0, the order becomes C, A, B.
			while (words.size() > 0) {
				int r = random.nextInt(words.size());
				list2.add(words.get(r));
				words.remove(r);
			}
			this.words = list2;
		}

		setContentView(LayoutRes.activity_wordcardspellword);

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
		titleText.setText("听写单词");
		titleText.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(appContext.getSkin().buttonBackground);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		/* UI Components */
		phoneticText = (TextView) findViewById(IdRes.TextView1);
		answerText = (TextView) findViewById(IdRes.TextView2);
		hintText = (TextView) findViewById(IdRes.TextView3);
		hintText.setOnClickListener(this);
		deleteButton = (Button) findViewById(IdRes.Button1);
		deleteButton.setBackgroundResource(appContext.getSkin().buttonBackground);
		// Delete and clear go to the answer listener, which ignores them while the answer is
		// locked.
		deleteButton.setOnClickListener(keyClickListener);
		clearButton = (Button) findViewById(IdRes.Button2);
		clearButton.setBackgroundResource(appContext.getSkin().buttonBackground);
		clearButton.setOnClickListener(keyClickListener);

		nextButton = (Button) findViewById(IdRes.Button3);
		nextButton.setBackgroundResource(appContext.getSkin().buttonBackground);
		// Next goes to this activity's onClick, so the answer lock does not block it.
		nextButton.setOnClickListener(this);

		speakButton = (ImageButton) findViewById(IdRes.ImageButton1);
		speakButton.setOnClickListener(this);
		meaningButton = (ImageButton) findViewById(IdRes.ImageButton2);
		meaningButton.setOnClickListener(this);
		noteButton = (ImageButton) findViewById(IdRes.ImageButton3);
		noteButton.setOnClickListener(this);

		letterGrid = (GridView) findViewById(IdRes.gridView1);
		letterAdapter = new ListAdapter(this, letterGrid,
				WordcardSpellWordViewHolder.class);

		// The adapter must be attached before showWord(0), which fills it.
		letterGrid.setAdapter(letterAdapter);

		// Initalize ..
		showWord(0);

		// color settings
		if (appContext.getSkin().isNightMode()) {
			answerText.setTextColor(getResources().getColor(
					ColorRes.listtextcolor));
			phoneticText.setTextColor(getResources().getColor(
					ColorRes.listtextcolor));
			hintText.setBackgroundResource(ColorRes.selectedbackground);
			hintText.setTextColor(getResources().getColor(
					ColorRes.listtextcolor));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the shared player when the screen is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
