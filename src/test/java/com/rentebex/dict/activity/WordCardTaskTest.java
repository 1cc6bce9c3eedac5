/*
 * Robolectric tests that drive the study tab and its review screens against a real WordCardDao.
 * setUp boots the app through WordCardStudyTest.boot and opens a DAO on it. Tests seed rows with
 * card(), then either reach the tab through MainActivity's tab bar with tab(), or open one screen
 * with start. They press buttons and assert on view texts, on started intents, on toasts and on
 * the rows the DAO reads back afterwards. started() clicks a button and returns the intent the tab
 * launched next, which is null when the click launched nothing.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.WordCardStudyTest.DONE;
import static com.rentebex.dict.activity.WordCardStudyTest.confirm;
import static com.rentebex.dict.activity.WordCardStudyTest.start;
import static com.rentebex.dict.activity.WordCardStudyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.WordCardVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import app.db.WordCardDao;
import app.dict.DictReader;
import app.res.IdRes;
import app.ui.translate.TranslateDialog;

/** The study tab's dashboard and daily task, the review cards and the review exercises. */
@RunWith(RobolectricTestRunner.class)
public class WordCardTaskTest {
	MyApplication app;
	/**
	 * Recreated for each test on the freshly booted application. Every row check in these tests
	 * passes user id 1, the user card() writes for.
	 */
	WordCardDao dao;

	@Before
	public void setUp() throws Exception {
		app = WordCardStudyTest.boot();
		dao = new WordCardDao(app);
		// Hands an empty MediaInfo to every data source, so that any source a review screen sets
		// on a MediaPlayer is known to the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** A card of the word, in today's task (status 2) or tried once and due for review (status 1). */
	WordCardVo card(String word, int status) {
		DictReader reader = app.getDictReader();
		WordCardVo vo = new WordCardVo();
		// User 1 is the id that every DAO query in these tests passes, so only these rows are
		// counted.
		vo.user_id = 1;
		// Stores the entry's offset rather than its index. The sequential-order test maps it back
		// to an index with getRank.
		vo.word_pos = reader.getOffset(reader.findExactWord(word.getBytes()));
		vo.wc_word = word;
		vo.wc_meaning = "";
		vo.wc_status = status;
		// Marks the card as tried once, matching status 1 in the javadoc.
		vo.t_count = 1;
		dao.insert(vo);
		return vo;
	}

	/** The study tab, as the app shows it in MainActivity's pager. */
	MainWordCardActivity tab() {
		// Starts the whole app, so the tab is created the same way a user reaches it.
		MainActivity main = AppTestSupport.startApp();
		((RadioGroup) main.findViewById(IdRes.RGTabBar)).getChildAt(3).performClick();
		// Runs what the tab click queued on the main looper, so the study page exists before it is
		// looked up by class name.
		shadowOf(Looper.getMainLooper()).idle();
		return (MainWordCardActivity) main.activityManager.getActivity(MainWordCardActivity.class.getCanonicalName());
	}

	/**
	 * Returns null when the click started no activity. The dashboard test relies on this when the
	 * start button only adds cards.
	 */
	Intent started(MainWordCardActivity tab, int button) {
		tab.findViewById(button).performClick();
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void dashboardWithoutLibraryThenCountLibraryAndTask() throws Exception {
		MainWordCardActivity tab = tab();
		// With no library chosen, the dashboard says so and the start button is not clickable.
		assertEquals("词库:未选择", text(tab, IdRes.textView1));
		assertFalse(tab.findViewById(IdRes.button3).isClickable());

		tab.findViewById(IdRes.button2).performClick();
		// The first item of the daily-count dialog stores 10 under word_count_choose_now, and the
		// button shows it per day.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(10, RootApplication.preferences.getInt("word_count_choose_now", 0));
		assertEquals("10个/天", text(tab, IdRes.button2));

		// the tab's other jobs: review, textbooks, exams and the word list of the task
		assertEquals(WordCardMoreActivity.class.getName(), started(tab, IdRes.button6).getComponent().getClassName());
		assertEquals(WordCardJiaoCaiActivity.class.getName(), started(tab, IdRes.button8).getComponent().getClassName());
		assertEquals(WordCardExamLibActivity.class.getName(), started(tab, IdRes.button9).getComponent().getClassName());
		// The word-list button asks first. Its second item is the one that opens
		// WordCardWordListActivity.
		tab.findViewById(IdRes.btWordList).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(WordCardWordListActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		Intent howTo = started(tab, IdRes.button7);
		assertEquals("file:///android_asset/howtolearn.html", howTo.getStringExtra("url"));
		// open throws if the asset is absent, so this proves the how-to URL points at a file the
		// app ships.
		app.getAssets().open("howtolearn.html").close();

		Intent lib = started(tab, IdRes.button1);
		assertEquals(WordCardLibChooseActivity.class.getName(), lib.getComponent().getClassName());
		// Starts the chooser with the very intent the tab sent. The first row plus the confirm
		// adds that library, and waitFor holds until the chooser finishes itself.
		WordCardLibChooseActivity choose = start(WordCardLibChooseActivity.class, lib);
		shadowOf((ListView) choose.findViewById(IdRes.ListView1)).performItemClick(0);
		confirm("确定添加词库么?");
		DictTabTest.waitFor(choose::isFinishing);

		// today's task was settled while there were no cards: the start button adds ten more
		tab.refreshView();
		// flag16Count is the library's word total that the vocabulary line shows after the slash.
		int total = app.getDictReader().flag16Count;
		assertEquals("词库:大学英语四级", text(tab, IdRes.textView1));
		assertEquals("单词量:0/" + total + "个", text(tab, IdRes.textView2));
		assertEquals("今日需新学单词:0个", text(tab, IdRes.textView3));
		assertEquals("今日需复习单词:0个", text(tab, IdRes.textView4));
		assertEquals("加10个单词", text(tab, IdRes.button3));
		// The first press only adds ten cards (countFinished goes from 0 to 10) and starts
		// nothing. The second press, below, opens the review screen.
		assertEquals(null, started(tab, IdRes.button3));
		assertEquals(10, dao.countFinished(1));
		assertEquals("今日需新学单词:10个", text(tab, IdRes.textView3));
		assertEquals("开始背单词(10)", text(tab, IdRes.button3));
		assertEquals(WordCardRememberActivity.class.getName(), started(tab, IdRes.button3).getComponent().getClassName());

		// With gu_id 0 the same button opens LoginActivity instead of the review.
		MyApplication.currentUser.gu_id = 0;
		assertEquals(LoginActivity.class.getName(), started(tab, IdRes.button3).getComponent().getClassName());
	}

	@Test
	public void sequentialAndRootOrderRebuildTheTask() throws Exception {
		DictReader reader = app.getDictReader();
		// Gives every library word a card in status 0 for user 1, so rebuilding the task has the
		// whole library to pick from.
		for (int id : reader.listFlag16Ids())
			card(new String(reader.getWord(id)), 0);
		RootApplication.preferences.edit().putInt("word_count_choose_now", 5).commit();
		MainWordCardActivity tab = tab();
		// Opening the tab already built a task of five cards from the daily count set just before.
		assertEquals(5, dao.countFinished(1));

		// Ticking the order box and confirming stores order 2 and rebuilds today's task.
		tab.findViewById(IdRes.cbOrder).performClick();
		confirm("重新生成今日任务么?");
		assertEquals(2, RootApplication.preferences.getInt("word_card_order", 1));
		assertTrue(((android.widget.CheckBox) tab.findViewById(IdRes.cbOrder)).isChecked());
		// lastInTask is the largest position of a task card (status 2), and firstLeft is the
		// smallest position of any other card. For example, task positions 10 to 50 with the rest
		// from 60 up pass, while a task card at 70 would fail.
		int lastInTask = 0, firstLeft = Integer.MAX_VALUE;
		for (Object o : dao.getCardsByType(1, 10)) {
			WordCardVo vo = (WordCardVo) o;
			if (vo.wc_status == 2)
				lastInTask = Math.max(lastInTask, vo.word_pos);
			else
				firstLeft = Math.min(firstLeft, vo.word_pos);
		}
		assertEquals(5, dao.countFinished(1));
		assertTrue(lastInTask < firstLeft);
		// the cards' text comes from their own dictionary entries
		for (Object o : dao.getCardsByType(1, 10)) {
			WordCardVo vo = (WordCardVo) o;
			// Maps the stored offset back to an index with getRank and compares the lowercased,
			// trimmed entry text with wc_word.
			assertEquals(new String(reader.getWord(reader.getRank(vo.word_pos))).toLowerCase().trim(), vo.wc_word);
		}

		tab.findViewById(IdRes.cbRoot).performClick();
		confirm("重新生成今日任务么?");
		// The root box stores order 3, and the rebuilt task is again non-empty.
		assertEquals(3, RootApplication.preferences.getInt("word_card_order", 1));
		assertTrue(dao.countFinished(1) > 0);
	}

	@Test
	public void reviewCardsPronounceRememberForgetTranslateAndFinish() throws Exception {
		// Both cards are in today's task, so the screen counts 1/2. Which word comes first is not
		// fixed, hence first is read from the screen.
		card("apple", 2);
		card("zebra", 2);
		WordCardRememberActivity review = start(WordCardRememberActivity.class, new Intent());
		assertEquals("1/2", text(review, IdRes.TextView3));
		String first = text(review, IdRes.tvWord);
		// the word is read out: its mp3 comes from the server and plays
		DictTabTest.waitFor(() -> review.mediaPlayer != null && review.mediaPlayer.isPlaying());
		View meaning = review.findViewById(IdRes.textView4);
		assertEquals(View.INVISIBLE, meaning.getVisibility());
		// The first press of button4 only reveals the meaning. The second press, below, records
		// the card as remembered.
		review.findViewById(IdRes.button4).performClick();
		assertEquals(View.VISIBLE, meaning.getVisibility());
		// The sentence and translation check runs only when apple is on screen, since the order of
		// the two cards varies.
		if (first.equals("apple")) {
			TextView sentences = review.findViewById(IdRes.textView6);
			assertTrue(sentences.getText().toString().contains("apple"));
			ClickableSpan[] words = ((Spannable) sentences.getText()).getSpans(0, sentences.length(), ClickableSpan.class);
			// Selects the first span's range before calling its onClick, as a tap on that word
			// would.
			Selection.setSelection((Spannable) sentences.getText(), ((Spannable) sentences.getText()).getSpanStart(words[0]),
					((Spannable) sentences.getText()).getSpanEnd(words[0]));
			words[0].onClick(sentences);
			assertTrue(ShadowDialog.getLatestDialog() instanceof TranslateDialog);
		}
		review.findViewById(IdRes.button4).performClick();
		WordCardVo done = null;
		// Finds the remembered card by its word among user 1's rows.
		for (Object o : dao.getCardsByType(1, 10))
			if (((WordCardVo) o).wc_word.equals(first))
				done = (WordCardVo) o;
		assertEquals(1, done.wc_status);
		assertEquals(1, done.remember_times);
		assertEquals(1, done.today_count);
		// A card remembered once today gets next_date more than 23 hours ahead, plus one
		// remembered time and one count for today.
		assertTrue(done.next_date > System.currentTimeMillis() + 23 * 3600 * 1000L);

		assertEquals("2/2", text(review, IdRes.TextView3));
		// Two presses of button6 on the second card mark it forgotten.
		review.findViewById(IdRes.button6).performClick();
		review.findViewById(IdRes.button6).performClick();
		// forgotten: the card comes back until it is remembered more often than forgotten today
		for (int i = 0; i < 3; i++) {
			assertFalse(review.isFinishing());
			review.findViewById(IdRes.button4).performClick();
			review.findViewById(IdRes.button4).performClick();
		}
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	@Test
	public void pronounceFallsBackToSpeechAfterLeavingAndComingBack() throws Exception {
		// Makes English available to the shadow TextToSpeech, which is the voice the fallback
		// uses.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		// No server listens on port 1, so the word's sound cannot be fetched. Automatic sound is
		// off, so only the button below asks for it.
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:1").putInt("AUTO_WORD_SOUND", 0).commit();
		card("zebra", 2);
		ActivityController<WordCardRememberActivity> c = Robolectric.buildActivity(WordCardRememberActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaves the screen and comes back before pronouncing, the path this test covers.
		c.pause().stop().restart().start().resume();
		c.get().findViewById(IdRes.button1).performClick();
		DictTabTest.waitFor(() -> "zebra".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
	}

	@Test
	public void chooseTheMeaningWrongThenRight() throws Exception {
		// Four cards due for review give four options per word. Five rounds pass, because the
		// first round answers wrong and the word is asked again.
		card("apple", 1);
		card("book", 1);
		card("city", 1);
		card("zebra", 1);
		WordCardSelectActivity select = start(WordCardSelectActivity.class, new Intent());
		DictReader reader = app.getDictReader();
		for (int i = 0; i < 5; i++) {
			String word = text(select, IdRes.textView1);
			// Reads the meaning straight from the dictionary, so the check below does not depend
			// on the screen's own lookup.
			String meaning = new String(reader.getMeaning(reader.findExactWord(word.getBytes())));
			View right = null, wrong = null;
			for (int id : new int[] { IdRes.TextViewa, IdRes.TextViewb, IdRes.TextViewc, IdRes.TextViewd }) {
				TextView option = select.findViewById(id);
				assertTrue(option.length() > 0);
				// The correct option is the one tagged Boolean.TRUE. Any other option counts as
				// wrong.
				if (Boolean.TRUE.equals(option.getTag()))
					right = option;
				else
					wrong = option;
				// every option shows the meaning of one of the four cards
				assertEquals(Boolean.TRUE.equals(option.getTag()), meaning.contains(option.getText()));
			}
			// A wrong answer keeps the same word and the counter at 1/4. The four later rounds
			// click the right option.
			if (i == 0) {
				wrong.performClick();
				assertEquals(word, text(select, IdRes.textView1));
				assertEquals("1/4", text(select, IdRes.TextView3));
			} else
				right.performClick();
		}
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		// After all four right answers, no card of user 1 is left unreviewed.
		assertEquals(0, dao.countUnreviewed(1));
	}

	@Test
	public void spellAWordWithAWrongLetter() throws Exception {
		card("apple", 1);
		WordCardSpellWordActivity spell = start(WordCardSpellWordActivity.class, new Intent());
		ViewGroup keys = spell.findViewById(IdRes.gridView1);
		TextView answer = spell.findViewById(IdRes.TextView2);
		key(keys, "i").performClick();
		assertEquals("i", answer.getText().toString());
		// Button1 removes the wrong letter i, since the five letters typed next are judged a right
		// answer.
		spell.findViewById(IdRes.Button1).performClick();
		for (char c : "apple".toCharArray())
			key(keys, String.valueOf(c)).performClick();
		assertEquals("答对啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao.countUnreviewed(1));
		// The done toast follows the right-answer toast only after a delay, so three seconds of
		// the main looper are run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSoundThatArrivesAfterTheNextWordIsShownPlays() throws Exception {
		card("apple", 1);
		card("book", 1);
		card("city", 1);
		card("zebra", 1);
		// listenForSound before each screen pairs with waitForSound after it. Starting and
		// advancing happen inside DictTabTest.offline.
		DictTabTest.listenForSound();
		WordCardSpellWordActivity spell = DictTabTest.offline(app, () -> start(WordCardSpellWordActivity.class, new Intent()));
		// ImageButton1 asks for the word's sound. Button3 then moves on, and the sound must still
		// play.
		spell.findViewById(IdRes.ImageButton1).performClick();
		DictTabTest.offline(app, () -> spell.findViewById(IdRes.Button3).performClick());
		DictTabTest.waitForSound();

		DictTabTest.listenForSound();
		WordCardSelectActivity select = DictTabTest.offline(app, () -> start(WordCardSelectActivity.class, new Intent()));
		// On the select screen, button1 asks for the sound and the right option moves to the next
		// word.
		select.findViewById(IdRes.button1).performClick();
		for (int id : new int[] { IdRes.TextViewa, IdRes.TextViewb, IdRes.TextViewc, IdRes.TextViewd })
			if (Boolean.TRUE.equals(select.findViewById(id).getTag()))
				DictTabTest.offline(app, select.findViewById(id)::performClick);
		DictTabTest.waitForSound();
	}

	/**
	 * Looks for button1 inside each grid cell and returns the first whose text is the letter. If
	 * none matches, it fails with the letter as the message.
	 */
	static View key(ViewGroup keys, String letter) {
		for (int i = 0; i < keys.getChildCount(); i++) {
			View key = keys.getChildAt(i).findViewById(IdRes.button1);
			if (letter.equals(((TextView) key).getText().toString()))
				return key;
		}
		throw new AssertionError(letter);
	}

	@Test
	public void moreStartsTheChosenReviewAndTheWordList() throws Exception {
		card("apple", 1);
		WordCardMoreActivity more = start(WordCardMoreActivity.class, new Intent());
		// CheckBox8 with radio1 selects the spelling review. It is sent with type_paixu 1 and
		// stores choice 3 under type_fangshi_check_id.
		more.findViewById(IdRes.CheckBox8).performClick();
		more.findViewById(IdRes.radio1).performClick();
		more.findViewById(IdRes.button1).performClick();
		Intent spell = shadowOf(more).getNextStartedActivity();
		assertEquals(WordCardSpellWordActivity.class.getName(), spell.getComponent().getClassName());
		assertEquals(1, spell.getIntExtra("type_paixu", 0));
		assertEquals(3, RootApplication.preferences.getInt("type_fangshi_check_id", 0));

		// another user's card on the phone is not listed
		WordCardVo other = new WordCardVo();
		// Only user_id and the word are set. The list below still counts 1 card, so user 2's row
		// is left out.
		other.user_id = 2;
		other.wc_word = "zebra";
		dao.insert(other);
		WordCardWordListActivity list = start(WordCardWordListActivity.class, new Intent());
		list.findViewById(IdRes.cbWordAll).performClick();
		assertEquals("单词进度:1", text(list, IdRes.titlebar_center));
		shadowOf((ListView) list.findViewById(IdRes.ListView1)).performItemClick(0);
		Intent word = shadowOf(list).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), word.getComponent().getClassName());
		// Opening a listed word uses meaning type 7.
		assertEquals(7, word.getIntExtra("meaningType", 0));
	}
}
