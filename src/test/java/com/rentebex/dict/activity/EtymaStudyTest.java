/*
 * Tests the root study screens with a logged-in user: setUp boots the app and sets the static
 * currentUser's gu_id to 1, and logOut puts it back to 0 so later tests start logged out. Quiz
 * history and cards are written through EtymaTimesDao and EtymaCardDao before a screen starts,
 * since start runs the whole setup at once. answer taps an option found by its Boolean tag and
 * advances the main looper by one second so the next question is shown before the test asserts.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.vo.WordTimesVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.db.EtymaCardDao;
import app.db.EtymaTimesDao;
import app.res.IdRes;

/** Roots by frequency and by exam list, the root quiz, and root cards. */
@RunWith(RobolectricTestRunner.class)
public class EtymaStudyTest {
	/**
	 * Toast at the end of a quiz or card session, checked by two tests.
	 */
	static final String DONE = "恭喜您，完成今天的目标了！";
	MyApplication app;

	@Before
	public void setUp() {
		app = AppTestSupport.boot();
		MyApplication.currentUser.gu_id = 1;
	}

	@After
	public void logOut() {
		MyApplication.currentUser.gu_id = 0;
	}

	/** Starts a screen as its caller would; the starts that the app made before are dropped. */
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setClassName gives the intent an explicit component as a real caller's would; setup runs
		// create, start and resume in one call.
		T activity = Robolectric.buildActivity(c, intent.setClassName("com.rentebex.dict", c.getName())).setup().get();
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		return activity;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(IdRes.titlebar_center)).getText().toString();
	}

	/** Taps the option that holds the right (or a wrong) meaning and waits out the one-second delay. */
	static void answer(Activity quiz, boolean right, int... ids) {
		for (int id : ids) {
			View option = quiz.findViewById(id);
			// Options carry a Boolean tag; equals matches only a Boolean equal to right, so
			// untagged views and opposite answers are skipped.
			if (Boolean.valueOf(right).equals(option.getTag())) {
				option.performClick();
				// Advancing one second runs the delayed move to the next question before the next
				// assertion.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return;
			}
		}
		// Reached when none of the given ids carries the wanted tag.
		throw new AssertionError("no such option");
	}

	static final int[] OPTIONS = {IdRes.TextViewa, IdRes.TextViewb, IdRes.TextViewc, IdRes.TextViewd};

	@Test
	public void frequencyListAndQuizList() throws Exception {
		EtymaFreqActivity freq = start(EtymaFreqActivity.class, new Intent().putExtra("words_type", 1));
		ListView list = freq.findViewById(IdRes.ListView1);
		// The list fills asynchronously, so waitFor polls until at least four rows are in.
		waitFor(() -> list.getAdapter().getCount() >= 4);
		assertEquals("高频词根", title(freq));
		freq.findViewById(IdRes.titlebar_right).performClick();
		Intent quiz = shadowOf(freq).getNextStartedActivity();
		int[] ids = quiz.getIntArrayExtra("etymas_array");
		// The quiz receives one root id per row of the list.
		assertEquals(list.getAdapter().getCount(), ids.length);
		// the quiz reads the words of each root from etymaWords
		assertEquals(freq.rootMap.get(ids[0] + 1), app.getDictionaryIndex().etymaWords.get(ids[0] + 1));
		assertTrue(app.getDictionaryIndex().etymaWords.containsKey(freq.prefixMap.keySet().iterator().next()));
	}

	@Test
	public void medicalAndChemicalRoots() throws Exception {
		EtymaFreqActivity medical = start(EtymaFreqActivity.class, new Intent().putExtra("words_type", 20));
		ListView list = medical.findViewById(IdRes.ListView1);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("cardi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(IdRes.TextView1)).getText().toString());
		// cbRoot1 picks the first group, and the title shows the list name followed by -1-1.
		medical.findViewById(IdRes.cbRoot1).performClick();
		assertEquals("医学词根-1-1", title(medical));
		list.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(medical).getNextStartedActivity().getIntExtra("etymaId", -1));

		EtymaFreqActivity chemical = start(EtymaFreqActivity.class, new Intent().putExtra("words_type", 21));
		ListView list2 = chemical.findViewById(IdRes.ListView1);
		waitFor(() -> list2.getAdapter().getCount() > 0);
		// Chemical adapter items are plain Integer ids; the first is 16, port in the quiz below.
		assertEquals(16, list2.getAdapter().getItem(0));
		chemical.findViewById(IdRes.cbRoot1).performClick();
		assertEquals("化学词根-1-1", title(chemical));
	}

	@Test
	public void examListRoots() throws Exception {
		EtymaListActivity cet4 = start(EtymaListActivity.class, new Intent().putExtra("words_type", 2));
		ExpandableListView list = cet4.findViewById(IdRes.ExpandableListView1);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("四级词根", title(cet4));
		list.expandGroup(0);
		// After expanding group 0, flat position 1 is its child 0, since position 0 is the group
		// header.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(cet4).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), page.getComponent().getClassName());
		assertEquals(list.getExpandableListAdapter().getChild(0, 0), page.getIntExtra("wordId", -1));
	}

	@Test
	public void rootQuizCounterToEnd() {
		// One WordTimesVo is reused with src_id changed between calls, recording earlier tries for
		// sources 563 and 548.
		EtymaTimesDao times = new EtymaTimesDao(app);
		WordTimesVo earlier = new WordTimesVo();
		earlier.src_id = 563;
		times.addTimes(earlier);
		earlier.src_id = 548;
		times.addTimes(earlier);
		// spect, chant, port, cardi
		EtymaRememberActivity quiz = start(EtymaRememberActivity.class,
				new Intent().putExtra("etymas_array", new int[] {21, 3, 16, 2}));
		Button count = quiz.findViewById(IdRes.btn_count);
		TextView progress = quiz.findViewById(IdRes.TextView3);
		// The counter shows 1 for the first root; a right answer on an untried root hides it.
		assertEquals("1", count.getText().toString());
		answer(quiz, true, OPTIONS);
		assertEquals(View.GONE, count.getVisibility());
		answer(quiz, true, OPTIONS);
		// port was tried before: the counter shows again
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3/4", progress.getText().toString());
		// A wrong answer keeps progress at 3/4 and raises the counter to 2; the same root must
		// then be answered right.
		answer(quiz, false, OPTIONS);
		assertEquals("3/4", progress.getText().toString());
		assertEquals("2", count.getText().toString());
		answer(quiz, true, OPTIONS);
		// the example comes from the first record of the morpheme index
		assertEquals("cardi.ology中的-cardi-表示：", ((TextView) quiz.findViewById(IdRes.textView1)).getText().toString());
		answer(quiz, true, OPTIONS);
		// The fifth answer, the right one on cardi, ends the quiz: the toast shows and the
		// activity finishes.
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void studyDueRootCards() {
		EtymaCardDao dao = new EtymaCardDao(app);
		// Each source is added and marked wrong so all four cards are due when the screen starts.
		for (int src : new int[] {506, 563, 548, 521}) {
			dao.addSource(src);
			dao.markWrong(src);
		}
		EtymaCardRememberActivity study = start(EtymaCardRememberActivity.class, new Intent());
		TextView hint = study.findViewById(IdRes.textView1);
		// The first due card is cardi, written with a space before the Chinese text, unlike the
		// quiz's prompt; tapping it opens etymaId 2.
		assertEquals("cardi.ology 中的-cardi-表示：", hint.getText().toString());
		hint.performClick();
		assertEquals(2, shadowOf(study).getNextStartedActivity().getIntExtra("etymaId", -1));

		// TextViewe alone is searched for a false tag, giving one wrong answer.
		answer(study, false, IdRes.TextViewe);
		// right after a wrong answer: the card comes back later and the next one shows
		answer(study, true, OPTIONS);
		answer(study, true, OPTIONS);
		// After one wrong and two right answers progress is 2/4 and one card has status 1.
		assertEquals("2/4", ((TextView) study.findViewById(IdRes.TextView3)).getText().toString());
		assertEquals(1, dao.getCardsByStatus(1).size());
		answer(study, true, OPTIONS);
		answer(study, true, OPTIONS);
		answer(study, true, OPTIONS);
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		// Once all cards are answered none is due at the current time.
		assertEquals(0, dao.countDue(System.currentTimeMillis()));
	}

	@Test
	public void aSingleDueRootCardTakesItsWrongAnswersFromTheRoots() {
		EtymaCardDao dao = new EtymaCardDao(app);
		dao.addSource(506);
		dao.markWrong(506);
		EtymaCardRememberActivity study = start(EtymaCardRememberActivity.class, new Intent());
		// With a single due card the four options still all have text.
		assertEquals("1/1", ((TextView) study.findViewById(IdRes.TextView3)).getText().toString());
		for (int id : OPTIONS)
			assertTrue(((TextView) study.findViewById(id)).getText().length() > 0);
	}

	@Test
	public void rootCardList() {
		EtymaCardDao dao = new EtymaCardDao(app);
		dao.addSource(563);
		dao.addSource(548);
		EtymaCardListActivity cards = start(EtymaCardListActivity.class, new Intent());
		// The title counts 0 until cbWordAll widens the list to both added sources; row 1 is spect
		// and opens etymaId 21.
		assertEquals("词根进度:0", title(cards));
		cards.findViewById(IdRes.cbWordAll).performClick();
		assertEquals("词根进度:2", title(cards));
		ListView list = cards.findViewById(IdRes.ListView1);
		assertEquals("spect", ((TextView) list.getAdapter().getView(1, null, list).findViewById(IdRes.TextView1)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertEquals(21, shadowOf(cards).getNextStartedActivity().getIntExtra("etymaId", -1));
	}
}
