/*
 * Runs a flashcard review of the application's current word book. onCreate builds wordList once
 * from words that are new or due. navigate moves a cursor through that list from currentWord's
 * position and redraws the card. The remember and forget buttons change the shown word's level and
 * date, save it through WordDao and advance. The meaning's visibility follows translationShown
 * whenever the card changes.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.DateUtil;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.dao.WordDao;
import com.rentebex.dict.helper.StatusBarHelper;
import com.rentebex.dict.model.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class RememberActivity extends Activity implements View.OnClickListener {

	public MyApplication app;

	private Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleCenter;
	private ImageButton titleLeft;
	private Button titleRight;
	private TextView wordText;
	private TextView meaningText;
	private Button toggleButton;
	private Button previousButton;
	private Button nextButton;
	private TextView progressText;
	private ProgressBar progressBar;
	private Button rememberButton;
	private Button forgetButton;

	/**
	 * Sticky setting from the right title button. navigate reapplies it to each new card, while
	 * button1 flips only the current card.
	 */
	private boolean translationShown = false;

	private List wordList = new ArrayList();

	/**
	 * Null until the first navigate. indexOf(null) is then -1, so the first forward step lands on
	 * index 0.
	 */
	private WordEntry currentWord = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		context = this;
		setContentView(R.layout.activity_remember);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.setStatusBarTintEnabled(true);
		sb.setNavigationBarTintEnabled(false);
		MyApplication application = (MyApplication) getApplicationContext();
		sb.setStatusBarTintResource(application.getSkin().titleBarBackground);

		background = (LinearLayout) findViewById(R.id.background);
		background.setBackgroundResource(application.getSkin().getBackground());

		titleBar = (RelativeLayout) findViewById(R.id.titlebar_bg);
		titleBar.setBackgroundResource(application.getSkin().titleBarBackground);

		titleCenter = (TextView) findViewById(R.id.titlebar_center);
		titleCenter.setText(" ");
		titleCenter.setVisibility(View.VISIBLE);

		titleLeft = (ImageButton) findViewById(R.id.titlebar_left);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);

		titleRight = (Button) findViewById(R.id.titlebar_right);
		titleRight.setBackgroundResource(application.getSkin().buttonBackground);
		titleRight.setText("显示翻译");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);

		wordText = (TextView) findViewById(R.id.textView1);
		meaningText = (TextView) findViewById(R.id.textView2);
		toggleButton = (Button) findViewById(R.id.button1);
		toggleButton.setOnClickListener(this);
		previousButton = (Button) findViewById(R.id.button2);
		previousButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.button3);
		nextButton.setOnClickListener(this);
		progressText = (TextView) findViewById(R.id.textView3);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		rememberButton = (Button) findViewById(R.id.button4);
		rememberButton.setOnClickListener(this);
		forgetButton = (Button) findViewById(R.id.button5);
		forgetButton.setOnClickListener(this);

		toggleButton.setBackgroundResource(application.getSkin().buttonBackground);
		previousButton.setBackgroundResource(application.getSkin().buttonBackground);
		nextButton.setBackgroundResource(application.getSkin().buttonBackground);
		rememberButton.setBackgroundResource(application.getSkin().buttonBackground);
		forgetButton.setBackgroundResource(application.getSkin().buttonBackground);

		// Cutoff from DateUtil, moved one day ahead with its time zeroed. The same value is
		// computed again in remember and in navigate.
		long currentDate = new DateUtil().addDays(1).setTime(0, 0, 0).getTimeInMillis();

		// prepare the list
		for (int i = 0, len = application.getWordBook().words.size(); i < len; i++) {
			WordEntry em = (WordEntry) application.getWordBook().words.get(i);
			// A level or date of zero or below counts as never reviewed, so the word is always
			// listed. A reviewed word needs a level of 1000 or less and a date strictly before the
			// cutoff. Example: remember_date equal to the cutoff minus 1 is listed, but
			// remember_date equal to the cutoff is not.
			if (em.remember_level <= 0 || em.remember_date <= 0) {
				wordList.add(em);
			} else {
				if (em.remember_level <= 1000
						&& em.remember_date < currentDate) {
					wordList.add(em);
				}
			}
		}

		// set progress bar
		progressBar.setMax(wordList.size() - 1);

		// show 1st word
		navigate(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left: {
			this.finish();
			break;
		}
		case R.id.titlebar_right: {
			translationShown = !translationShown;
			if (translationShown) {
				titleRight.setText("隐藏翻译");
				meaningText.setVisibility(View.VISIBLE);
				toggleButton.setText("隐藏翻译");
			} else {
				titleRight.setText("显示翻译");
				meaningText.setVisibility(View.INVISIBLE);
				toggleButton.setText("显示翻译");
			}
			break;
		}
		case R.id.button1: {
			switch (meaningText.getVisibility()) {
			case View.VISIBLE:
				toggleButton.setText("显示翻译");
				meaningText.setVisibility(View.INVISIBLE);
				break;
			case View.INVISIBLE:
				toggleButton.setText("隐藏翻译");
				meaningText.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
		case R.id.button2: {
			// previous
			navigate(false);
			break;
		}
		case R.id.button3: {
			// next
			navigate(true);
			break;
		}
		case R.id.button4: {
			// remember
			long currentDate = new DateUtil().addDays(1).setTime(0, 0, 0).getTimeInMillis();
			// A null currentWord, as with an empty list, does nothing. A word dated past the
			// cutoff has already been postponed and is left as it is.
			if (currentWord != null && currentWord.remember_date <= currentDate) {
				// The interval comes from the level before the increment: up to 2 gives 1 day, 3
				// to 5 give 2, 6 gives 5, 7 gives 7, and 8 or more give 10. Example: a level 6
				// word becomes level 7 and is dated now plus 5 * 86,400,000 ms. The largest
				// product, 10 days, is 864,000,000, which fits in an int.
				int daysPostponed = 1;
				if (currentWord.remember_level <= 1) {
					daysPostponed = 1;
				} else if (currentWord.remember_level == 2) {
					daysPostponed = 1;
				} else if (currentWord.remember_level == 3) {
					daysPostponed = 2;
				} else if (currentWord.remember_level == 4) {
					daysPostponed = 2;
				} else if (currentWord.remember_level == 5) {
					daysPostponed = 2;
				} else if (currentWord.remember_level == 6) {
					daysPostponed = 5;
				} else if (currentWord.remember_level == 7) {
					daysPostponed = 7;
				} else {
					daysPostponed = 10;
				}

				// increase remember level
				currentWord.remember_level += 1;

				// record current date and daysPostponed days after
				currentWord.remember_date = new DateUtil().getTimeInMillis()
						+ (daysPostponed * 24 * 60 * 60 * 1000);

				// Saves the raised level and new date. The entry stays in wordList, so stepping
				// back shows it again.
				WordDao wd = new WordDao(context);
				wd.update(currentWord);

				// next
				navigate(true);
			}
			break;
		}
		case R.id.button5: {
			// forget

			if (currentWord != null && currentWord.remember_level != 1) {
				// reset remember level
				currentWord.remember_level = 1;

				// Reached only for a word not already at level 1. remember_date is left unchanged.
				WordDao wd = new WordDao(context);
				wd.update(currentWord);

				// next
				navigate(true);
			}
			break;
		}
		}
	}

	/**
	 * Steps one place from currentWord's index and redraws the word, meaning, counter and bar.
	 * Past either end it shows a toast and changes nothing. Example: with 3 words and the second
	 * shown, forward gives index 2, and another forward computes 3 and stops.
	 */
	private void navigate(boolean forward) {
		int index = 0;
		if (forward) {
			index = wordList.indexOf(currentWord) + 1;
			// With an empty list, the first call from onCreate stops here and leaves currentWord
			// null.
			if (index >= wordList.size()) {
				Toast.makeText(context, "已经是最后一条了", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			index = wordList.indexOf(currentWord) - 1;
			if (index < 0) {
				Toast.makeText(context, "已经是第一条了", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		currentWord = (WordEntry) wordList.get(index);

		wordText.setText(currentWord.word);
		meaningText.setText(currentWord.meaning);
		// The counter is 1-based, and onCreate set the bar's maximum to size minus 1. So with 5
		// words the last card shows 5/5 and a full bar at progress 4.
		progressText.setText((index + 1) + "/" + wordList.size());
		progressBar.setProgress(index);

		if (translationShown) {
			titleRight.setText("隐藏翻译");
			meaningText.setVisibility(View.VISIBLE);
			toggleButton.setText("隐藏翻译");
		} else {
			titleRight.setText("显示翻译");
			meaningText.setVisibility(View.INVISIBLE);
			toggleButton.setText("显示翻译");
		}

		long currentDate = new DateUtil().addDays(1).setTime(0, 0, 0).getTimeInMillis();
		if (currentWord.remember_date > currentDate) {
			rememberButton.setClickable(true);
		}

		// Forget is made inert for a level-1 word, matching the check in onClick.
		forgetButton.setClickable(currentWord.remember_level != 1);
	}

}
