/*
 * Robolectric tests cover the word-card study screens: choosing a word library, importing custom
 * words, matching-line and sentence-spelling reviews, textbook lessons and memory aids. boot
 * copies a library file into files/ before the app starts, then marks it present in preferences
 * and logs in as user 1. card inserts a card that the review screens pick up, and words() reads
 * back the stored cards' words. start, next, confirm and text are static, so the other test
 * classes reuse them.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.ServerSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.wxapi.ShareWeChatTest;
import com.rentebex.utils.Md5Util;
import com.rentebex.vo.BookLessonVo;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordVo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.db.BookLessonDao;
import app.db.WordCardDao;
import app.db.WordDao;
import app.dict.DictReader;
import app.res.IdRes;

/** Word libraries, custom import, review exercises, textbooks and memory aids. */
@RunWith(RobolectricTestRunner.class)
public class WordCardStudyTest {
	/**
	 * The toast each review screen shows when it finishes its cards; matchLinesWrongThenRight and
	 * spellASentenceWithHints expect it last.
	 */
	static final String DONE = "恭喜您，完成今天的目标了！";
	MyApplication app;
	WordCardDao dao;

	@Before
	public void setUp() throws Exception {
		app = boot();
		dao = new WordCardDao(app);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Builds the class the previous activity started, with that same intent, so its extras reach
	 * the new screen; an unknown class fails the test.
	 */
	static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the app logged in as user 1, with the example-sentence library (a download: the
	 * stand-in server's dicts/) in files/ and loaded, as after one.
	 */
	static MyApplication boot() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The copy is made before boot, so the file is already in place when the app starts.
		Files.copy(Paths.get("stubs/data/dicts/7C6A0641-8142-9626-B820-0C2A0CF0670E"),
				new File(files, "7C6A0641-8142-9626-B820-0C2A0CF0670E").toPath());
		MyApplication app = AppTestSupport.boot();
		// The preference key is the file's own name.
		RootApplication.preferences.edit().putBoolean("7C6A0641-8142-9626-B820-0C2A0CF0670E", true).commit();
		// User 1 matches the user_id that card() writes.
		MyApplication.currentUser.gu_id = 1;
		return app;
	}

	static void confirm(String title) {
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the confirmation posted before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	List<String> words() {
		List<String> words = new ArrayList<String>();
		for (Object o : dao.getCardsByType(1, 10))
			words.add(((WordCardVo) o).wc_word);
		return words;
	}

	/** A card that the review screens list (tried once, not yet reviewed). */
	void card(String word) {
		DictReader reader = app.getDictReader();
		WordCardVo vo = new WordCardVo();
		vo.user_id = 1;
		vo.word_pos = reader.getOffset(reader.findExactWord(word.getBytes()));
		vo.wc_word = word;
		vo.t_count = 1;
		dao.insert(vo);
	}

	@Test
	public void chooseAnExamLibraryThenClearTheRecords() throws Exception {
		WordCardLibChooseActivity lib = start(WordCardLibChooseActivity.class, new Intent());
		ListView list = lib.findViewById(IdRes.ListView1);
		// The rows the tests use: 0 is the first library, 12 the word book, 13 custom import and
		// 14 clearing the records.
		assertEquals(15, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		confirm("确定添加词库么?");
		waitFor(lib::isFinishing);
		DictReader reader = app.getDictReader();
		// Choosing a library adds one card per dictionary entry that flag16Count counts.
		assertEquals(reader.flag16Count, dao.countAll(1));
		assertTrue(words().contains("apple"));
		for (Object o : dao.getCardsByType(1, 10)) {
			WordCardVo vo = (WordCardVo) o;
			// Each card's word must be the dictionary word at its word_pos.
			assertEquals(new String(reader.getWord(reader.getRank(vo.word_pos))), vo.wc_word);
		}
		assertEquals("大学英语四级", RootApplication.preferences.getString("WordCardLibChoose_Name", ""));
		assertEquals(0, RootApplication.preferences.getInt("last_choose", -1));

		lib = start(WordCardLibChooseActivity.class, new Intent());
		shadowOf((ListView) lib.findViewById(IdRes.ListView1)).performItemClick(14);
		confirm("确定清除全部背单词和词根记录么?");
		assertEquals(0, dao.countAll(1));
		// Clearing the records also resets last_choose from 0 to -1.
		assertEquals(-1, RootApplication.preferences.getInt("last_choose", 0));
	}

	@Test
	public void chooseTheWordBook() throws Exception {
		DictReader reader = app.getDictReader();
		for (String word : new String[] { "inspect", "zebra" }) {
			WordVo vo = new WordVo();
			vo.word = word;
			vo.srcwid = reader.getOffset(reader.findExactWord(word.getBytes()));
			new WordDao(app).insert(vo);
		}
		app.reloadWordBook();
		WordCardLibChooseActivity lib = start(WordCardLibChooseActivity.class, new Intent());
		shadowOf((ListView) lib.findViewById(IdRes.ListView1)).performItemClick(12);
		confirm("确定将生词本添加到词库么?");
		waitFor(lib::isFinishing);
		List<String> words = words();
		assertTrue(words.contains("inspect"));
		assertTrue(words.contains("zebra"));
		// Only the word book's words become cards, both of them and nothing else.
		assertEquals(2, words.size());
		assertEquals("生词本(全部)", RootApplication.preferences.getString("WordCardLibChoose_Name", ""));
	}

	@Test
	public void importCustomWordsIncludingTheFirstEntry() throws Exception {
		WordCardLibChooseActivity lib = start(WordCardLibChooseActivity.class, new Intent());
		shadowOf((ListView) lib.findViewById(IdRes.ListView1)).performItemClick(13);
		WordCardImportActivity in = next(lib);
		((TextView) in.findViewById(IdRes.editText1)).setText("apple, zebra and qwertyx");
		in.findViewById(IdRes.button1).performClick();
		// The made-up word is dropped, while apple, the first entry of the text, is kept.
		waitFor(in::isFinishing);
		List<String> words = words();
		assertTrue(words.contains("apple"));
		assertTrue(words.contains("zebra"));
		assertEquals(2, words.size());
		assertEquals("自定义", RootApplication.preferences.getString("WordCardLibChoose_Name", ""));
	}

	@Test
	public void matchLinesWrongThenRight() {
		card("apple");
		card("zebra");
		WordCardLineActivity line = start(WordCardLineActivity.class, new Intent().putExtra("type_fanwei", 0));
		ViewGroup left = line.findViewById(IdRes.LinearLayout1), right = line.findViewById(IdRes.LinearLayout2);
		assertEquals("英汉连线-2/2", text(line, IdRes.titlebar_center));
		DictReader reader = app.getDictReader();
		for (int i = 0; i < 2; i++) {
			TextView question = (TextView) left.getChildAt(i);
			// The question's dictionary meaning decides the answer: a right-hand item whose text
			// is contained in it is the correct one, and the other is wrong.
			String meaning = new String(reader.getMeaning(reader.findExactWord(question.getText().toString().getBytes())));
			TextView good = null, bad = null;
			for (int j = 0; j < 2; j++) {
				TextView answer = (TextView) right.getChildAt(j);
				if (meaning.contains(answer.getText()))
					good = answer;
				else
					bad = answer;
			}
			question.performClick();
			if (i == 0) {
				// A wrong pick counts one error and moves next_date more than 11 hours ahead.
				bad.performClick();
				WordCardVo vo = (WordCardVo) question.getTag();
				assertEquals(1, vo.e_count);
				assertTrue(vo.next_date > System.currentTimeMillis() + 11 * 3600 * 1000L);
			}
			good.performClick();
		}
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
		assertTrue(line.isFinishing());
		// Once both cards are matched, none is left unreviewed.
		assertEquals(0, dao.countUnreviewed(1));
	}

	@Test
	public void spellASentenceWithHints() {
		card("apple");
		WordCardSpellSentenceActivity spell = start(WordCardSpellSentenceActivity.class, new Intent());
		assertTrue(text(spell, IdRes.TextView2).contains("苹果"));
		assertTrue(text(spell, IdRes.titlebar_center).startsWith("apple-1/1"));
		// Button1 gives a hint; the loop presses it until the "请记住哦！" toast appears, at most 20
		// times.
		for (int i = 0; i < 20 && !"请记住哦！".equals(ShadowToast.getTextOfLatestToast()); i++)
			spell.findViewById(IdRes.Button1).performClick();
		assertTrue(text(spell, IdRes.TextView1).contains("apple"));
		spell.findViewById(IdRes.Button3).performClick();
		assertEquals(DONE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textbookLessonDownloadAndQuizPage() throws Exception {
		WordCardJiaoCaiActivity books = start(WordCardJiaoCaiActivity.class, new Intent());
		ListView list = books.findViewById(IdRes.ListView1);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		WordCardJiaoCaiDownLoadActivity down = next(books);
		ExpandableListView lessons = down.findViewById(IdRes.ExpandableListView1);
		waitFor(() -> lessons.getExpandableListAdapter().getGroupCount() == 2);
		// Lesson index 2 is saved as now_lesson 2, and the share title later calls it lesson 3.
		down.onChildClick(lessons, null, 0, 2, 0);
		BookLessonVo saved = (BookLessonVo) new BookLessonDao(app).getAll().get(0);
		assertEquals(1, saved.wwb_id);
		assertEquals(2, saved.now_lesson);

		books = start(WordCardJiaoCaiActivity.class, new Intent());
		list = books.findViewById(IdRes.ListView1);
		// The saved lesson adds a second row to the textbook list.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		WordCardWebActivity page = next(books);
		// The page name is the MD5 of this fixed string followed by "en.html".
		String md5 = Md5Util.md5("3dict20160202".getBytes());
		// The page comes from the stand-in server that the "server" setting names.
		assertEquals(ServerSupport.start() + "/textword/1/" + md5 + "en.html",
				shadowOf((WebView) page.findViewById(IdRes.WVContent)).getLastLoadedUrl());

		SendMessageToWX.Req sent = ShareWeChatTest.sentBy(() -> page.findViewById(IdRes.titlebar_right).performClick());
		assertEquals(saved.wwb_name + "第3课的生词", sent.message.title);
	}

	@Test
	public void memoryAidsAndTheirLinkThenServerError() throws Exception {
		// The memory-aid screen takes wordId 22 and an empty etymaIds.
		Intent intent = new Intent().putExtra("wordId", 22).putExtra("etymaIds", "");
		WordRememberActivity aids = start(WordRememberActivity.class, intent);
		ListView list = aids.findViewById(IdRes.ListView1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		Intent link = shadowOf(aids).getNextStartedActivity();
		assertEquals(Browser.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("url").endsWith("/pages/spect.html"));

		// With an unreachable server the same screen shows a network toast and leaves its list
		// empty.
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:1").commit();
		aids = start(WordRememberActivity.class, intent);
		waitFor(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((ListView) aids.findViewById(IdRes.ListView1)).getAdapter().getCount() > 0);
	}
}
