/*
 * Pops up a half-screen panel for a word or sentence picked in the reader. It looks the text up in
 * the app's dictionary in the background, can speak it with TextToSpeech, and can save it as a new
 * word for the current book. For books whose isTranslate is 1, it can also show the chapter text
 * with the matching section highlighted. Callers set the sentence, page position and Handler
 * before showing the dialog, because onCreate starts the lookup with word and uses pagePosition to
 * find the section. onCreate fills offset, contentBytes and section, which the second radio button
 * later reads.
 */
package reader.dialog;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.ecreader.activity.ReadAvtivity;
import com.rentebex.vo.BookWordVo;
import com.rentebex.vo.SectionVo;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import app.db.BookDao;
import app.db.BookWordDao;

import app.reader.page.PageRenderer;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StyleRes;

import settings.ReadSettings;

public class TranslateDialog extends Dialog implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private FrameLayout frame;
	private RadioButton radioOriginal;
	private RadioButton radioTranslation;

	private LinearLayout translationLayout;
	private ScrollView scrollView;
	private TextView wordView;
	private TextView translationView;
	private TextView sectionView;

	private ImageButton addButton;
	private ImageButton closeButton;
	private ImageButton voiceButton;

	private String word;
	private String sentence;
	
	private Handler handler;
	private TextToSpeech tts;

	private SectionVo section;
	private int pagePosition;
	private int dictPosition = -1;
	private byte[] contentBytes;
	private ReadAvtivity reader;
	private PageRenderer session;
	
	/**
	 * Set in onCreate and cleared in onStop, so other code can tell whether a panel is open.
	 */
	public static boolean showing = false;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPagePosition(int position) {
		this.pagePosition = position;
	}

	public void setSentence(String sentence) {
		// word starts as the trimmed sentence and is replaced by the dictionary headword once
		// LookupTask finishes. sentence keeps the trimmed selection for the byte length used in
		// onClick.
		this.word = this.sentence = sentence.trim();// 去除首尾空白符
	}

	public TranslateDialog(ReadAvtivity context) {
		super(context, StyleRes.trunslatedialog);
		this.reader = context;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == IdRes.radioButton1) {
			if (isChecked) {
				scrollView.setVisibility(View.GONE);
				translationLayout.setVisibility(View.VISIBLE);
			}
		} else if (buttonView.getId() == IdRes.radioButton2) {
			if (isChecked) {
				scrollView.setVisibility(View.VISIBLE);
				translationLayout.setVisibility(View.GONE);

				// 添加章节内容
				sectionView.setText(sectionView.getText().subSequence(0, offset));
				// The line count is taken before appending, so lastLine is the last line of the
				// text before the section and the scroll below brings the section start into view.
				final int lastLine = sectionView.getLineCount() - 1;
				String topText = new String(contentBytes, section.cStart,
						section.cEnd - section.cStart);
				String bottomText = new String(contentBytes, section.cEnd,
						contentBytes.length - section.cEnd);
				// The bytes from cStart to cEnd get the color span, and everything after cEnd is
				// appended uncolored.
				int color = Color.rgb(160, 0, 0);
				if (reader.app.getSkin().isNightMode()) {
					// At night the section is colored black instead of dark red.
					color = Color.rgb(0, 0, 0);
				}
				SpannableStringBuilder span = new SpannableStringBuilder(topText);
				span.setSpan(new ForegroundColorSpan(color), 0, topText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sectionView.append(span);
				sectionView.append(bottomText);
				// Posted so the scroll runs after the appended text has been laid out.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, sectionView.getLineHeight()
								* lastLine);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.imageButtonEsc) {
			dismiss();
		} else if (v.getId() == IdRes.imageButtonVoice) {
			if (tts != null) {
				tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
			}
		} else if (v.getId() == IdRes.imageButtonAdd) {
			if ("".equals(wordView.getText().toString())) {
				return;
			}
			// dictPosition stays -1 when the lookup returned nothing, so there is nothing to save.
			if (dictPosition == -1)
				return;
			int dictPos = reader.app.getDictReader()
					.getOffset(dictPosition);

			BookWordDao book2Dao = new BookWordDao(reader);
			// A word whose dictionary offset is already saved is refused with a toast.
			if (book2Dao.countByPos(dictPos) > 0) {
				Toast.makeText(reader, "无法进行重复添加", Toast.LENGTH_SHORT).show();
				book2Dao.close();
				return;
			}

			BookWordVo book2Vo = new BookWordVo();
			book2Vo.book_code = session.book.netBookId;
			book2Vo.readedChapter = session.book.readedChapter;
			// The stored reading position is 80 bytes before the selection, clamped to 0. For
			// example, pagePosition 200 gives 120 and pagePosition 50 gives 0.
			book2Vo.readedPosition = pagePosition - 80;
			if (book2Vo.readedPosition < 0) {
				book2Vo.readedPosition = 0;
			}
			book2Vo.word = this.word;
			book2Vo.start = this.pagePosition;
			try {
				// end is start plus the UTF-8 byte length of the trimmed sentence. For example,
				// "hello world" at pagePosition 300 gives end 311. If the encoding is refused, the
				// span falls back to one byte.
				book2Vo.end = pagePosition
						+ sentence.getBytes("utf-8").length;
			} catch (UnsupportedEncodingException e) {
				book2Vo.end = pagePosition + 1;
			}
			book2Vo.dict_pos = dictPos;

			book2Dao.insert(book2Vo);// 增加生词
			book2Dao.close();
			BookDao bookdao = new BookDao(reader);
			// The book's word count rises by one, and the entry is also added to the renderer's
			// in-memory word list; the Handler then gets empty message 3.
			bookdao.addWordCount(1, session.book.id);// 增加当前书籍的生词
			bookdao.close();

			session.words// 将生词加入细存
					.add(book2Vo);

			handler.sendEmptyMessage(3);

			Toast.makeText(reader, "已经添加到生词本", Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = true;

		session = PageRenderer.getInstance();
		setCancelable(true);

		setContentView(LayoutRes.dialog_translate);
		// 根据屏幕大小调整
		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Full screen width and half the screen height.
		lp.height = RootApplication.displayMetrics.heightPixels / 2;
		win.setAttributes(lp);

		frame = (FrameLayout) findViewById(IdRes.FrameLayout);
		radioOriginal = (RadioButton) findViewById(IdRes.radioButton1);
		radioTranslation = (RadioButton) findViewById(IdRes.radioButton2);
		translationLayout = (LinearLayout) findViewById(IdRes.LinearLayouttranword);
		scrollView = (ScrollView) findViewById(IdRes.ScrollView);
		wordView = (TextView) findViewById(IdRes.TextViewword);
		translationView = (TextView) findViewById(IdRes.TextViewwordTran);
		sectionView = (TextView) findViewById(IdRes.TextView);

		addButton = (ImageButton) findViewById(IdRes.imageButtonAdd);
		addButton.setVisibility(View.VISIBLE);
		voiceButton = (ImageButton) findViewById(IdRes.imageButtonVoice);
		closeButton = (ImageButton) findViewById(IdRes.imageButtonEsc);

		addButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		radioOriginal.setOnCheckedChangeListener(this);
		radioTranslation.setOnCheckedChangeListener(this);

		// UI调整
		wordView.setTextSize(20);
		translationView.setTextSize(20);
		sectionView.setTextSize(20);

		if (!reader.app.getSkin().isNightMode()) {
			wordView.setTextColor(ReadSettings.dayTextColor);
			translationView.setTextColor(ReadSettings.dayTextColor);
			sectionView.setTextColor(ReadSettings.dayTextColor);

			frame.setBackgroundResource(DrawableRes.td_l_back);
			radioOriginal.setBackgroundResource(DrawableRes.td_light_left_selector);
			radioTranslation.setBackgroundResource(DrawableRes.td_light_middle_selector);

			ColorStateList colorList = reader.getResources()
					.getColorStateList(DrawableRes.td_light_textselector);
			radioOriginal.setTextColor(colorList);
			radioTranslation.setTextColor(colorList);

			addButton.setBackgroundResource(DrawableRes.td_light_middle_selector);
			voiceButton.setBackgroundResource(DrawableRes.td_light_middle_selector);
			closeButton.setBackgroundResource(DrawableRes.td_light_right_selector);
		} else {
			wordView.setTextColor(ReadSettings.nightTextColor);
			translationView.setTextColor(ReadSettings.nightTextColor);
			sectionView.setTextColor(ReadSettings.nightTextColor);

			frame.setBackgroundResource(DrawableRes.td_n_back);
			radioOriginal.setBackgroundResource(DrawableRes.td_night_left_selector);
			radioTranslation.setBackgroundResource(DrawableRes.td_night_middle_selector);

			ColorStateList colorList = reader.getResources().getColorStateList(
					android.R.color.white);
			radioOriginal.setTextColor(colorList);
			radioTranslation.setTextColor(colorList);

			addButton.setBackgroundResource(DrawableRes.td_night_middle_selector);
			voiceButton.setBackgroundResource(DrawableRes.td_night_middle_selector);
			closeButton.setBackgroundResource(DrawableRes.td_night_right_selector);
		}

		// 开始查词
		translationView.setText("");

		TextView sorTextView = null;
		String sorStr = "";

		// 查询逻辑部分
		if (session.book.isTranslate != 1) {
			radioTranslation.setClickable(false);
			sorTextView = radioTranslation;
		} else {
			radioTranslation.setClickable(true);
			sorTextView = sectionView;

			// 获取原始pagePosition;
			int newLinePosition = 0;
			try {
				contentBytes = session.readChapterBytes();
				// Counts the chapter's trailing line break: 2 for "\r\n", 1 for a lone "\n", 0
				// otherwise. The count is added to pagePosition before the section lookup. Any
				// exception while reading leaves it at 0.
				String lastTwo = new String(contentBytes,
						contentBytes.length - 2, 2);
				if (!lastTwo.equals("\r\n")) {
					String lastOne = new String(contentBytes,
							contentBytes.length - 1, 1);
					if (lastOne.equals("\n")) {
						newLinePosition = 1;
					}
				} else {
					newLinePosition = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			int index = pagePosition + newLinePosition;
			// 获取原文部分
			section = session.findSection(index);
			String topText = new String(contentBytes, 0, section.cStart);
			// offset is a character count of the decoded prefix, used later to trim sectionView
			// back to exactly this text.
			offset = topText.length();
			sorStr = topText;
		}

		sorTextView.setText(sorStr);

		// The dictionary tab starts selected, and the chapter view stays hidden until the second
		// radio button is checked.
		radioOriginal.setChecked(true);
		translationLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.INVISIBLE);

		// Add stays disabled until LookupTask completes, and voice stays disabled until
		// TextToSpeech reports it is ready.
		addButton.setClickable(false);
		new LookupTask().execute(1);

		voiceButton.setClickable(false);
		tts = new TextToSpeech(reader, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// If English is unsupported or its data is missing, the voice button is hidden and
				// tts is cleared, so onClick and onStop skip it.
				if (status == TextToSpeech.SUCCESS && tts != null) {
					int result = tts.setLanguage(Locale.ENGLISH);
					if (result != TextToSpeech.LANG_MISSING_DATA
							&& result != TextToSpeech.LANG_NOT_SUPPORTED) {
						voiceButton.setClickable(true);
					} else {
						voiceButton.setVisibility(View.GONE);
						tts = null;
					}
				}
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		showing = false;
		// Stops and releases the speech engine each time the dialog stops.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}

	/**
	 * touchY holds the last raw Y of the drag, so each move shifts the window by the difference.
	 */
	private int touchY = 0;
	int offset = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int ry = (int) event.getRawY();
		// A touch at or below the window's bottom edge, lp.y plus lp.height, closes the dialog.
		if (ry >= (lp.y + lp.height)) {
			dismiss();
		}
		float ry1 = event.getY();
		// On ACTION_DOWN the difference is zero, so only later moves shift the window. For
		// example, a drag from raw Y 400 to 430 adds 30 to lp.y.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchY = (int) event.getRawY();
		}
		ry = (int) event.getRawY();
		lp.y += ry - touchY;
		getWindow().setAttributes(lp);
		touchY = ry;
		return super.onTouchEvent(event);
	}

	class LookupTask extends AsyncTask<Integer, Object, String[]> {
		@Override
		protected String[] doInBackground(Integer... arg0) {
			String[] wordArr = reader.app.getDictReader().lookup(word);
			return wordArr;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					// result[0] is the headword shown and spoken, result[1] the translation placed
					// before translationView's current text, and result[2] the dictionary position
					// parsed for saving. A null result leaves the trimmed sentence shown and
					// dictPosition at -1. Any exception is printed, and add is still re-enabled.
					word = result[0];
					wordView.setText(word);
					String newString = result[1]
							+ translationView.getText().toString();
					translationView.setText(newString);
					dictPosition = Integer.parseInt(result[2]);
				} else {
					wordView.setText(word);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			addButton.setClickable(true);
		}
	}
}
