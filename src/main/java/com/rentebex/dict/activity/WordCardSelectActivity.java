/*
 * Runs a four-choice review over the user's word cards. For each card it shows the word and its
 * phonetics, lists four meanings of which only one belongs to the card, and plays the word's
 * sound. onCreate loads and orders the cards, binds the views, then calls showCard(0). Each option
 * tap either marks the card reviewed and moves on, or records an error and shows the same card
 * again. showCard fills the screen through getWordParts and then calls playSound, which plays a
 * cached file or downloads it first; currentIndex, currentCard and currentWord hold the card on
 * screen for the click handlers.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.rentebex.vo.WordCardVo;

import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import net.DownloadTask;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordCardSelectActivity extends Activity implements
		OnClickListener {

	/**
	 * Cache file path for the current sound, soundDir plus "/" plus the MD5 of the audio URL;
	 * playSound rebuilds it on every call.
	 */
	private String audioPath;
	public MyApplication app;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;

	private TextView wordView;
	private TextView meaningView;
	private ImageButton soundButton, meaningButton, noteButton;
	private ProgressBar progressBar;
	private TextView counterView;

	// 记忆卡片类别
	private int scope;
	// 排列方式
	private int sortType;
	private boolean typeFlag;
	private Context context;
	/**
	 * Raw list of WordCardVo in the order chosen by sortType; onCreate only continues when it
	 * holds at least four cards.
	 */
	private List cards;
	private DictReader dictReader;
	private DictionaryIndex dictIndex;
	private WordCardDao cardDao;

	/**
	 * Position in cards of the card on screen; only showCard sets it.
	 */
	private int currentIndex;
	private WordCardVo currentCard;

	private Random random = new Random();

	/**
	 * Each option view's tag is a Boolean that is true only when its text is the current card's
	 * meaning; optionClickListener reads it.
	 */
	private TextView[] optionViews = new TextView[4];

	/**
	 * A correct tap marks the card reviewed and shows the next index. A wrong tap raises three
	 * counters, stamps both dates with now, resets remember_times and saves, then shows the same
	 * index again with newly shuffled options.
	 */
	OnClickListener optionClickListener = new OnClickListener() {

		public void onClick(View view) {
			int index;
			boolean flag = (Boolean) view.getTag();
			if (flag) {
				// 选择正确，进入下一张卡片
				cardDao.markReviewed(currentCard.wc_id);
				index = currentIndex + 1;
			} else {
				// 选择错误，记录错误并重复当前卡片
				currentCard.today_ecount++;
				currentCard.e_count++;
				currentCard.t_count++;
				DateHelper dh = new DateHelper();
				long today = dh.getMillis();
				currentCard.rem_date = today;
				currentCard.err_date = today;
				currentCard.remember_times = 0;
				// Schedules the next review 12 hours ahead: 12 * 3600 * 1000 = 43,200,000 ms.
				currentCard.next_date = (long) (today + 12 * 3600 * 1000.0);
				cardDao.updateProgress(currentCard);
				index = currentIndex;
			}
			showCard(index);
		}

	};

	/**
	 * Created on first playback, reused through reset() after that, and released in onDestroy.
	 */
	MediaPlayer mediaPlayer = null;

	private String currentWord;

	/**
	 * Returns {word, phonetics, meaning} for dictionary entry idx, with bytes decoded in the
	 * platform default charset. It strips a leading 英[..] and then a leading 美[..]; only this
	 * order removes both. It also drops a trailing 【..】 block and one final newline. Example:
	 * "英[a]美[b]x【y】" gives phonetics "英[a]美[b]" and meaning "x".
	 */
	private String[] getWordParts(int idx) {
		byte[] word = dictReader.getWord(idx);
		String theWord = new String(word);
		byte[] meaning = dictReader.getMeaning(idx);
		String theMeaning = new String(meaning);
		String ukPhonetic = "";
		String usPhonetic = "";
		if (theMeaning.startsWith("英[")) {
			int index = theMeaning.indexOf("]") + 1;
			// With no "]" present, indexOf gives -1, the index becomes 0, and the text is left as
			// it is.
			if (index > 0) {
				ukPhonetic = theMeaning.substring(0, index);
				theMeaning = theMeaning.substring(index);
			}
		}
		if (theMeaning.startsWith("美[")) {
			int index = theMeaning.indexOf("]") + 1;
			if (index > 0) {
				usPhonetic = theMeaning.substring(0, index);
				theMeaning = theMeaning.substring(index);
			}
		}
		if (theMeaning.endsWith("】")) {
			int index = theMeaning.lastIndexOf("【");
			// A 【 at position 0 gives index 0, so the meaning is kept whole in that case.
			if (index > 0) {
				theMeaning = theMeaning.substring(0, index);
			}
		}
		if (theMeaning.endsWith("\n")) {
			theMeaning = theMeaning.substring(0, theMeaning.length() - 1);
		}
		return new String[] { theWord, ukPhonetic + usPhonetic, theMeaning };
	}

	private void showCard(int index) {
		if (index >= cards.size()) {
			// 单词以列完
			Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT)
					.show();
			this.finish();
			return;
		}
		this.currentIndex = index;
		currentCard = (WordCardVo) cards.get(index);
		// 单词在词典中的位置
		int num = app.getDictReader().findExactWord(
				currentCard.wc_word.getBytes());
		currentCard.word_pos = num;
		String[] parts = getWordParts(num);
		this.currentWord = parts[0];
		wordView.setText(parts[0]);
		// The second view shows the phonetics; the meaning appears only among the options.
		meaningView.setText(parts[1]);

		// 生成备选项[0,3]
		int pos = currentIndex;
		List list = new ArrayList(4);
		A: while (true) {
			list.add(pos);
			while (list.size() < 4) {
				pos = random.nextInt(this.cards.size());
				if (!list.contains(pos)) {
					continue A;
				}
			}
			break;
		}
		// 洗牌
		for (int i = 0; i < optionViews.length; i++) {
			int rnd = random.nextInt(list.size());
			int index2 = (Integer) list.get(rnd);
			list.remove(rnd);
			WordCardVo wc = (WordCardVo) cards.get(index2);
			parts = getWordParts(dictReader.findExactWord(wc.wc_word.getBytes()));
			// getWordParts strips only one trailing newline, so this removes a second one if
			// present.
			if (parts[2].endsWith("\n")) {
				parts[2] = parts[2].substring(0, parts[2].length() - 1);
			}
			optionViews[i].setText(parts[2]);
			optionViews[i].setTag(index2 == this.currentIndex);
		}
		counterView.setText((index + 1) + "/" + cards.size());
		// The maximum is size - 1, so the bar is full on the last card. Example: with 10 cards,
		// index 9 is 9/9.
		progressBar.setProgress(index);
		playSound(currentWord);
	}

	/**
	 * Builds the URL from the word's lowercased first letter and the word itself. It looks for a
	 * cached file for the first host, then for a second host. If neither exists and the network is
	 * up, it downloads from the second host into that host's cache path and plays it. Without
	 * network it shows a toast.
	 */
	private synchronized void playSound(String word) {
		if (word != null) {
			String firstC = word.substring(0, 1).toLowerCase();
			String url = "http://audio.example:81/dictmp3/"
					+ firstC + "/"
					+ word + ".mp3";
			try {
				audioPath = RootApplication.soundDir
						+ "/"
						+ Md5Util
								.md5(url.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				audioPath = "";
			}
			if (StringUtils.isEmpty(audioPath)) {
				Toast.makeText(getBaseContext(), "未知错误",
						Toast.LENGTH_SHORT).show();
				return;
			}

			boolean existsAudio = new File(audioPath).exists();
			// url and audioPath are both replaced here, so a download below always uses the second
			// host and its cache path.
			if (!existsAudio) {
				// 如果音频文件不存在，则尝试一次dicts网站下载。
				url = "http://www.dicts.cn/dictmp3/" + firstC + "/"
						+ word + ".mp3";
				try {
					audioPath = RootApplication.soundDir
							+ "/"
							+ Md5Util
									.md5(url.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					audioPath = "";
				}
				if (StringUtils.isEmpty(audioPath)) {
					Toast.makeText(getBaseContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
					return;
				}

				existsAudio = new File(audioPath).exists();
			}

			if (!existsAudio) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					DownloadTask task = new DownloadTask(
							context, false) {
						@Override
						public void onResult(
								Integer retCode) {
							// Only code 1 leads to playback; any other result plays nothing and
							// shows no message.
							if (retCode == 1) {
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								} else {
									mediaPlayer.reset();
								}
								try {
									// savePath is the task's own field, set to audioPath just
									// before start().
									FileInputStream fis = new FileInputStream(
											savePath);
									try {
										// MediaPlayer reads from the descriptor during
										// setDataSource, so closing the stream in finally right
										// after it is allowed.
										mediaPlayer
												.setDataSource(fis
														.getFD());
									} finally {
										fis.close();
									}
									mediaPlayer
											.prepare();
									mediaPlayer.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					task.showProgress = false;
					task.cancelable = false;
					task.savePath = audioPath;
					task.url = url;
					task.start();
				} else {
					Toast.makeText(getBaseContext(),
							"无法连接到语音服务器.", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				} else {
					mediaPlayer.reset();
				}
				try {
					FileInputStream fis = new FileInputStream(
							audioPath);
					try {
						mediaPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The left title button finishes the activity. The hidden right button and unknown ids do
	 * nothing. button1 replays the sound. button2 opens WordMeaning with word_pos. button3 opens
	 * WordNoteActivity with word_pos + 1 and the word text.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.titlebar_left) {
			this.finish();
			return;
		} else if (v.getId() == IdRes.titlebar_right) {
			return;
		} else {
			if (v.getId() == IdRes.button1) {
				// 读音按钮
				playSound(currentWord);
				return;
			} else if (v.getId() == IdRes.button2) {
				// 意思按钮
				Intent intent = new Intent(context,
						WordMeaning.class);
				intent.putExtra("wordId", currentCard.word_pos);
				intent.putExtra("insertIntoDao", false);
				intent.putExtra("meaningType", 5);
				startActivity(intent);
			} else if (v.getId() == IdRes.button3) {
				// 笔记按钮
				Intent intent = new Intent(context, WordNoteActivity.class);
				intent.putExtra("wordId", currentCard.word_pos + 1);
				intent.putExtra("word", currentWord);
				startActivity(intent);
			} else {
				return;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user id above zero the screen closes at once, since cards are loaded per user.
		if (MyApplication.currentUser.gu_id <= 0) {
			finish();
			return;
		}
		Intent intent = getIntent();
		scope = intent.getIntExtra("type_fanwei", 0);
		sortType = intent.getIntExtra("type_paixu", 0);
		typeFlag = intent.getBooleanExtra("type", false);
		app = (MyApplication) this.getApplication();
		context = this;
		cardDao = new WordCardDao(context);
		cards = cardDao.getCardsByCategory(
				MyApplication.currentUser.gu_id, scope);
		// Fewer than four cards would keep showCard's option loop from ever finding four distinct
		// indices.
		if (cards.size() < 4) {
			Toast.makeText(context, "少于四道题无法使用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 卡片排序方法
		if (sortType == 1) {
			// 从后往前
			List list = new ArrayList();
			for (int i = cards.size() - 1; i >= 0; i--) {
				list.add(cards.get(i));
			}
			cards = list;
		} else if (sortType == 2) {
			// 随机选择
			List list = new ArrayList();
			Random rnd = new Random();
			// Drains the original list by removing each random pick, so every card is moved
			// exactly once.
			while (cards.size() > 0) {
				int idx = rnd.nextInt(cards.size());
				list.add(cards.get(idx));
				cards.remove(idx);
			}
			cards = list;
		}
		this.dictReader = app.getDictReader();
		this.dictIndex = app.getDictionaryIndex();
		setContentView(LayoutRes.activity_wordcardselect);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sbh = new StatusBarHelper(this);
		sbh.setLightMode(true);
		sbh.setTranslucent(false);
		MyApplication globalVariable = (MyApplication) getApplicationContext();

		sbh.setStatusBarTintResource(globalVariable.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(
				ContextCompat.getColor(context,
						globalVariable.getSkin().navigationBarColor));
		background = (LinearLayout) findViewById(IdRes.background);
		background.setBackgroundResource(globalVariable.getSkin()
				.getBackgroundRes());

		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(globalVariable.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("汉译单选");
		titleView.setVisibility(View.VISIBLE);

		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton
				.setBackgroundResource(globalVariable.getSkin().buttonBackground);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		wordView = (TextView) findViewById(IdRes.textView1);
		meaningView = (TextView) findViewById(IdRes.textView2);
		soundButton = (ImageButton) findViewById(IdRes.button1);
		soundButton.setOnClickListener(this);
		meaningButton = (ImageButton) findViewById(IdRes.button2);
		meaningButton.setOnClickListener(this);
		noteButton = (ImageButton) findViewById(IdRes.button3);
		noteButton.setOnClickListener(this);

		optionViews[0] = (TextView) findViewById(IdRes.TextViewa);
		optionViews[1] = (TextView) findViewById(IdRes.TextViewb);
		optionViews[2] = (TextView) findViewById(IdRes.TextViewc);
		optionViews[3] = (TextView) findViewById(IdRes.TextViewd);
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setOnClickListener(optionClickListener);
		}
		progressBar = (ProgressBar) findViewById(IdRes.progressBar1);
		counterView = (TextView) findViewById(IdRes.TextView3);
		// The maximum must be set before showCard(0), which sets the progress.
		progressBar.setMax(cards.size() - 1);
		showCard(0);

		// Night-mode colours are applied after the first card is already shown.
		if (globalVariable.getSkin().isNightMode()) {
			for (int i = 0; i < optionViews.length; i++) {
				wordView.setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
				optionViews[i].setBackgroundResource(ColorRes.selectedbackground);
				optionViews[i].setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; clearing the field stops it from being used again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
