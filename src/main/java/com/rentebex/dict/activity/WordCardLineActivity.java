/*
 * Runs a matching drill that deals word cards in rounds into two columns of rows. The left column
 * shows questions, which are the word or, when the Chinese-to-English flag is set, its meaning;
 * the right column shows the shuffled answers. onCreate loads and orders the user's cards and
 * registers two one-shot layout listeners. Once both the column height and the first row height
 * are known, layoutItems builds as many row pairs as fit and calls nextRound. The two click
 * listeners share selectedView and answerMap: a left tap selects a question, a right tap checks it
 * and records progress through the DAO, and when the card list runs empty the activity finishes.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.WordCardVo;

import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.StatusBarHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WordCardLineActivity extends Activity implements View.OnClickListener {
	public MyApplication app;

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;

	private LinearLayout leftColumn, rightColumn;
	/**
	 * pairCount is the number of row pairs that fit on one screen and caps each round; listHeight
	 * and textViewHeight stay 0 until their layout listeners report, which holds back layoutItems.
	 */
	private int pairCount = 0, listHeight, textViewHeight;
	/**
	 * Parallel arrays indexed by row; row 0 reuses the views declared in the layout, and later
	 * rows are inflated.
	 */
	private TextView leftViews[], rightViews[];
	/**
	 * Maps each visible left TextView to the answer text expected for it in the current round;
	 * cleared at the start of every round.
	 */
	private Map answerMap = new HashMap();

	/**
	 * Cards still to be dealt; nextRound takes them from the head, so the size is the number left.
	 */
	private List wordCards;
	private int rangeType, sortType;
	/**
	 * true puts the meaning on the left and the word on the right; false does the reverse.
	 */
	private boolean chineseToEnglish;

	private DictReader dictionary;
	private WordCardDao cardDao;

	/**
	 * totalCount is the card count at load; doneCount is the running total of cards dealt,
	 * including the current round, shown in the title as done/total.
	 */
	private int totalCount = 0, doneCount;
	/**
	 * Unmatched pairs left in the current round; it starts at the round size and reaches 0 when
	 * the next round is due.
	 */
	int remainingCount;

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.titlebar_left) {
			finish();
		}
	}

	/**
	 * 根据左列高度和单个条目高度计算一屏可放下的题目数，生成左右两列条目并设置间距。
	 */
	private synchronized void layoutItems() {
		// Only the second of the two layout-listener calls gets past this check, because each
		// listener stores just one of the two heights.
		if (listHeight == 0 || textViewHeight == 0)
			return;
		// Example: a 1000 px column and 90 px rows give freeHeight 10 and 11 rows, reduced to 10
		// to leave one row's height spare; noise is (10 + 90) / 10 / 2 = 5, so each row gets 5 px
		// above and below and the 10 rows spread the spare 100 px down the column.
		int freeHeight = listHeight % textViewHeight;
		pairCount = listHeight / textViewHeight;
		pairCount--;
		int noise = (freeHeight + textViewHeight) / pairCount / 2;
		leftViews = new TextView[pairCount];
		rightViews = new TextView[pairCount];
		LinearLayout.LayoutParams params;
		// Row 0 is the pair already in the layout; it gets the same colors and margins as the
		// inflated rows below.
		leftViews[0] = (TextView) findViewById(IdRes.TextView1);
		leftViews[0].setOnClickListener(leftClickListener);
		rightViews[0] = (TextView) findViewById(IdRes.TextView2);
		rightViews[0].setOnClickListener(rightClickListener);
		if (app.getSkin().isNightMode()) {
			leftViews[0].setTextColor(getResources().getColor(
					ColorRes.listtextcolor));
			leftViews[0].setBackgroundResource(ColorRes.selectedbackground);
			rightViews[0].setTextColor(getResources().getColor(
					ColorRes.listtextcolor));
			rightViews[0].setBackgroundResource(ColorRes.selectedbackground);
		} else {
			leftViews[0].setBackgroundResource(ColorRes.gray);
			rightViews[0].setBackgroundResource(ColorRes.gray);
		}
		params = (LinearLayout.LayoutParams) leftViews[0].getLayoutParams();
		params.setMargins(5, noise, 10, noise);
		params = (LinearLayout.LayoutParams) rightViews[0].getLayoutParams();
		params.setMargins(10, noise, 5, noise);

		for (int i = 1; i < pairCount; i++) {
			leftViews[i] = (TextView) inflater.inflate(
					LayoutRes.layout_wordcardlinetv, null);
			leftViews[i].setOnClickListener(leftClickListener);
			leftColumn.addView(leftViews[i]);
			if (app.getSkin().isNightMode()) {
				leftViews[i].setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
				leftViews[i].setBackgroundResource(ColorRes.selectedbackground);
			} else {
				leftViews[i].setBackgroundResource(ColorRes.gray);
			}
			rightViews[i] = (TextView) inflater.inflate(
					LayoutRes.layout_wordcardlinetv, null);
			rightViews[i].setOnClickListener(rightClickListener);
			rightColumn.addView(rightViews[i]);
			if (app.getSkin().isNightMode()) {
				rightViews[i].setTextColor(getResources().getColor(
						ColorRes.listtextcolor));
				rightViews[i]
						.setBackgroundResource(ColorRes.selectedbackground);
			} else {
				rightViews[i].setBackgroundResource(ColorRes.gray);
			}
			// The params are read after addView, which supplies them for a view inflated without a
			// parent, so the cast to LinearLayout.LayoutParams holds.
			params = (LinearLayout.LayoutParams) leftViews[i].getLayoutParams();
			params.setMargins(5, noise, 10, noise);
			params = (LinearLayout.LayoutParams) rightViews[i]
					.getLayoutParams();
			params.setMargins(10, noise, 5, noise);
		}
		// Deals the first round once the rows exist.
		nextRound();
	}

	/**
	 * Splits a dictionary entry into {lowercased word, phonetics, meaning}. Example: the word
	 * "Apple" with the entry "英[a]美[b]n. 苹果\n" gives {"apple", "英[a]美[b]", "n. 苹果"}; a trailing
	 * <<...>> block would also be dropped from the meaning.
	 */
	private String[] splitEntry(int wordId) {
		byte[] wordb = dictionary.getWord(wordId);
		// The bytes are decoded with the platform default charset.
		String word = new String(wordb).toLowerCase().trim();
		byte[] meaningb = dictionary.getMeaning(wordId);
		String e = new String(meaningb);
		// The cut happens only when "<hr>" appears after index 0.
		if (e.indexOf("<hr>") > 0)
			e = e.substring(0, e.indexOf("<hr>"));
		String firstPart = "";
		String secondPart = "";
		int ind = 0;
		if (e.startsWith("英[")) {
			// If no ] follows, indexOf gives -1 and ind becomes 0, so the text stays as it is.
			ind = e.indexOf("]") + 1;
			if (ind > 0) {
				firstPart = e.substring(0, ind);
				e = e.substring(ind);
			}
		}
		if (e.startsWith("美[")) {
			ind = e.indexOf("]") + 1;
			if (ind > 0) {
				secondPart = e.substring(0, ind);
				e = e.substring(ind);
			}
		}
		if (e.endsWith(">>")) {
			ind = e.lastIndexOf("<<");
			if (ind > 0)
				e = e.substring(0, ind);
		}
		ind = e.length() - 1;

		// Only one final newline is removed; an empty meaning leaves ind at -1 and skips this
		// step.
		if (ind >= 0 && e.lastIndexOf("\n") == ind)
			e = e.substring(0, ind);

		return new String[] { word, firstPart + secondPart, e };
	}

	/**
	 * Clears and hides every row, then fills the first min(pairCount, cards left) rows. With 10
	 * rows and 3 cards left, only rows 0 to 2 show, and their answers form a random permutation
	 * over right rows 0 to 2.
	 */
	private void nextRound() {
		remainingCount = wordCards.size();
		if (remainingCount <= 0) {
			Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A selection or answer entry from the previous round would point at rows that are being
		// reused.
		selectedView = null;
		answerMap.clear();
		if (pairCount < remainingCount)
			remainingCount = pairCount;
		doneCount += remainingCount;
		if (chineseToEnglish)
			titleView.setText("汉英连线-");
		else
			titleView.setText("英汉连线-");
		titleView.append(String.valueOf(doneCount));
		titleView.append("/");
		titleView.append(String.valueOf(totalCount));
		// Free right-row indexes for this round; each answer takes one at random and removes it,
		// so no two answers share a row.
		List<Integer> integers = new ArrayList<Integer>(remainingCount);
		for (int i = 0; i < pairCount; i++) {
			leftViews[i].setText("");
			leftViews[i].setVisibility(View.GONE);
			leftViews[i].setClickable(false);
			if (app.getSkin().isNightMode())
				leftViews[i].setBackgroundResource(ColorRes.selectedbackground);
			else
				leftViews[i].setBackgroundResource(ColorRes.gray);
			rightViews[i].setText("");
			rightViews[i].setVisibility(View.GONE);
			rightViews[i].setClickable(false);
			if (app.getSkin().isNightMode())
				rightViews[i].setBackgroundResource(ColorRes.selectedbackground);
			else
				rightViews[i].setBackgroundResource(ColorRes.gray);
			if (i < remainingCount)
				integers.add(i);
		}

		for (int i = 0; i < remainingCount; i++) {
			leftViews[i].setVisibility(View.VISIBLE);
			leftViews[i].setClickable(true);
			rightViews[i].setVisibility(View.VISIBLE);
			rightViews[i].setClickable(true);
			WordCardVo card = (WordCardVo) wordCards.get(0);
			wordCards.remove(0);
			// The id passed to splitEntry comes from the card's word_pos through getRank.
			String[] mes = splitEntry(app.getDictReader().getRank(card.word_pos));
			String question = chineseToEnglish ? mes[2] : mes[0];
			String answer = chineseToEnglish ? mes[0] : mes[2];
			int pos = random.nextInt(integers.size());
			int realPos = integers.get(pos);
			integers.remove(pos);
			// The card rides on the left view so the right-click listener can update it.
			leftViews[i].setTag(card);
			leftViews[i].setText(question);
			rightViews[realPos].setText(answer);
			// Keyed by the left view, so each row has its own entry even when question texts match.
			answerMap.put(leftViews[i], answer);
		}
	}

	/**
	 * The left row currently chosen, or null; both click listeners share it and nextRound resets
	 * it.
	 */
	private TextView selectedView = null;
	View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The previous selection is reset to plain white, not to the skin color that
			// layoutItems set.
			if (selectedView != null)
				selectedView.setBackgroundColor(Color.WHITE);
			selectedView = (TextView) view;
			selectedView.setBackgroundResource(app.getSkin().highlightBackground);
		}
	};
	View.OnClickListener rightClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// An answer tap counts only after a question has been chosen.
			if (selectedView == null)
				return;
			view.setBackgroundResource(app.getSkin().highlightBackground);
			String answer = ((TextView) view).getText().toString();
			// Matching compares answer text, so two rows whose answers read the same both count as
			// correct for either question.
			String ta = (String) answerMap.get(selectedView);
			WordCardVo card = (WordCardVo) selectedView.getTag();
			// On a mismatch the error and try counters rise, the review and error times become
			// now, the remember streak drops to 0, and the card is due again 12 hours later (12 *
			// 60 * 60 * 1000 = 43,200,000 ms). The selection stays, so the user can try another
			// answer.
			if (!StringUtils.isEqual(answer, ta)) {// 失败，重刷
				view.setBackgroundColor(Color.WHITE);
				card.today_ecount++;
				card.e_count++;
				card.t_count++;
				DateHelper dateHelper = new DateHelper();
				long time = dateHelper.getMillis();
				card.rem_date = time;
				card.err_date = time;
				card.remember_times = 0;
				card.next_date = (long) (time + 12l * 60l * 60l * 1000.0d);
				cardDao.updateProgress(card);
				return;
			}
			// On a match the card is marked reviewed and both views are hidden with INVISIBLE,
			// which keeps their space so the other rows do not shift.
			cardDao.markReviewed(card.wc_id);
			view.setBackgroundResource(app.getSkin().highlightBackground);
			selectedView.setVisibility(View.INVISIBLE);
			selectedView.setClickable(false);
			selectedView = null;
			view.setVisibility(View.INVISIBLE);
			view.setClickable(false);
			remainingCount--;
			// Matching the last pair of the round triggers the next deal.
			if (remainingCount <= 0)
				nextRound();
		}
	};

	private Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user id the screen closes at once.
		if (MyApplication.currentUser.gu_id <= 0) {
			finish();
			return;
		}
		Intent intent = this.getIntent();
		// These extras are set by WordCardMoreActivity: range category, sort order and direction.
		rangeType = intent.getIntExtra("type_fanwei", 0);
		sortType = intent.getIntExtra("type_paixu", 0);
		chineseToEnglish = intent.getBooleanExtra("type", false);

		app = (MyApplication) this.getApplication();
		context = this;
		inflater = LayoutInflater.from(this);

		dictionary = app.getDictReader();
		cardDao = new WordCardDao(context);
		wordCards = cardDao.getCardsByCategory(MyApplication.currentUser.gu_id, rangeType);
		List<WordCardVo> tls;
		totalCount = wordCards.size();
		// A round needs at least two cards to form a pairing, so with fewer the activity closes.
		if (totalCount < 2) {
			Toast.makeText(context, "少于两道题无法使用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 0 keeps the DAO order and 1 reverses it. 2 shuffles by repeatedly removing a random
		// element, which empties the loaded list before it is replaced.
		switch (sortType) {
		case 1:// 反序
			tls = new ArrayList<WordCardVo>();
			for (int i = wordCards.size() - 1; i >= 0; i--)
				tls.add((WordCardVo) wordCards.get(i));
			wordCards = tls;
			break;
		case 2:// 乱序
			tls = new ArrayList<WordCardVo>();
			Random random = new Random();
			int pos;
			while (wordCards.size() > 0) {
				pos = random.nextInt(wordCards.size());
				tls.add((WordCardVo) wordCards.get(pos));
				wordCards.remove(pos);
			}
			wordCards = tls;
			break;
		}

		setContentView(LayoutRes.activity_wordcardline);
		// Translucent status bar
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("");
		titleView.setVisibility(View.VISIBLE);
		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().highlightBackground);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		leftColumn = (LinearLayout) findViewById(IdRes.LinearLayout1);
		rightColumn = (LinearLayout) findViewById(IdRes.LinearLayout2);
		// The meaning column always gets weight 1 and the word column weight 2, so the weights
		// swap with the direction.
		if (chineseToEnglish) {
			titleView.setText("汉英连线");
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) leftColumn
					.getLayoutParams();
			p.weight = 1;
			p = (LinearLayout.LayoutParams) rightColumn.getLayoutParams();
			p.weight = 2;
		} else {
			titleView.setText("英汉连线");
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) leftColumn
					.getLayoutParams();
			p.weight = 2;
			p = (LinearLayout.LayoutParams) rightColumn.getLayoutParams();
			p.weight = 1;
		}
		// The heights are known only after layout; each listener removes itself so it fires once,
		// and layoutItems goes ahead when the second one has stored its height.
		leftColumn.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						leftColumn.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						listHeight = leftColumn.getHeight();
						layoutItems();
					}
				});
		final TextView firstView = (TextView) findViewById(IdRes.TextView1);
		firstView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						firstView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						textViewHeight = firstView.getHeight();
						layoutItems();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
