/*
 * Robolectric tests for the screens the word page opens: example sentences, synonym groups, books
 * containing a word, the grammar tree with its browser page, and the picture viewer. Before each
 * test the app is booted through DictTabTest.bootApp, and after it DictTabTest.drain runs. start
 * sets the screen class on the given intent, keeping its extras, and runs the activity through
 * setup. Most screens fill their lists from requests, so tests waitFor the adapter to have rows
 * before reading items, clicking rows and checking the intent that starts next.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.ServerSupport;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.Sentence1VO;
import com.rentebex.vo.WordMeanCountVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.db.WordMeanCountDao;
import app.res.IdRes;
import http.HttpRequestTask;

/** The screens that the word page opens: sentences, synonyms, books by word, grammar, pictures, the browser. */
@RunWith(RobolectricTestRunner.class)
public class WordLinksTest {
	private MyApplication app;

	@Before
	public void boot() {
		app = DictTabTest.bootApp();
	}

	@After
	public void settle() throws InterruptedException {
		DictTabTest.drain();
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass keeps whatever extras the caller put on the intent. setup brings the screen up
		// to resumed and visible.
		return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
	}

	@Test
	public void exampleSentencesOfAWord() throws Exception {
		// A word_id of -1 with the word text means the sentences are looked up by word.
		SentenceListActivity screen = start(SentenceListActivity.class,
				new Intent().putExtra("word_id", -1).putExtra("word", "apple"));
		final ListView list = screen.findViewById(IdRes.ListView1);
		waitFor(() -> list.getAdapter().getCount() > 0);
		Sentence1VO first = (Sentence1VO) list.getAdapter().getItem(0);
		// e_index and e_length mark the word inside e_english. For example, index 4 and length 5
		// in "The apple..." give "apple".
		assertEquals("apple", first.e_english.substring(first.e_index, first.e_index + first.e_length).toLowerCase());
	}

	@Test
	public void sentencesErrorReplyIsShownAndTheScreenCloses() throws Exception {
		// An empty word gives an error reply. The screen shows it as a toast and closes itself.
		final SentenceListActivity screen = start(SentenceListActivity.class, new Intent().putExtra("word", ""));
		waitFor(screen::isFinishing);
		assertEquals("没有单词", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void synonymGroupsAndOpeningOne() {
		SynonymListActivity screen = start(SynonymListActivity.class,
				new Intent().putExtra("synonyms", "inspect,study;big,examine,happy").putExtra("word", "inspect"));
		ListView list = screen.findViewById(IdRes.ListView1);
		// examine is not in the dictionary: no row.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("2", list.getAdapter().getItem(3));
		assertEquals("study", new String(((DictVo) list.getAdapter().getItem(2)).word));

		shadowOf(list).performItemClick(2);
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The row opens WordMeaning in type 6. wordId is study's position within its group list,
		// and src_list carries the group's entry ids.
		assertEquals(6, open.getIntExtra("meaningType", 0));
		assertEquals(1, open.getIntExtra("wordId", -1));
		ArrayList<Integer> group = open.getIntegerArrayListExtra("src_list");
		WordMeaning page = start(WordMeaning.class, open);
		assertEquals("study", ((TextView) page.findViewById(IdRes.titlebar_center)).getText().toString());
		// buttonp steps back through src_list, from study to inspect.
		page.findViewById(IdRes.buttonp).performClick();
		assertEquals("inspect", ((TextView) page.findViewById(IdRes.titlebar_center)).getText().toString());
		assertEquals(app.getDictReader().findExactWord("inspect".getBytes()), (int) group.get(0));
	}

	@Test
	public void booksThatUseAWordAndItsPositions() throws Exception {
		WordMeanCountVo count = new WordMeanCountVo();
		count.word = "inspect";
		// Stores a count row for inspect first. After the screen loads, that row's book_count
		// reads 1.
		new WordMeanCountDao(app).replace(count);
		WordInBookSectionActivity screen = start(WordInBookSectionActivity.class,
				new Intent().putExtra("wordId", app.getDictReader().findExactWord("inspect".getBytes())).putExtra("word", "inspect"));
		final ExpandableListView list = screen.findViewById(IdRes.ExpandableListView1);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(1, new WordMeanCountDao(app).getByWordId(0).book_count);

		// Clicking the group loads its children. waitFor holds until they arrive, and only then is
		// the group expanded.
		shadowOf(list).performItemClick(0);
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
		list.expandGroup(0);
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertTrue(((TextView) child.findViewById(IdRes.TextView1)).getText().toString().startsWith("出现在第"));
		// Calls the child-click handler directly with the built child view. The row's paragraph
		// opens in a page whose URL contains /book_paragraph/.
		screen.onChildClick(list, child, 0, 0, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertTrue(page.getStringExtra("url").contains("/book_paragraph/"));
	}

	@Test
	public void grammarTreeOpensAPage() throws Exception {
		GrammerActivity screen = start(GrammerActivity.class, new Intent());
		final ExpandableListView list = screen.findViewById(IdRes.ExpandableListView1);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		list.expandGroup(0);
		assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);
		// The child view is passed as null, since the handler is only checked for the intent it
		// starts.
		screen.onChildClick(list, null, 0, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertTrue(intent.getStringExtra("url").endsWith(".html"));
		assertTrue(intent.getStringExtra("wx_share_title").startsWith("语法-"));

		Browser browser = start(Browser.class, intent);
		WebView web = browser.findViewById(IdRes.WVContent);
		// Browser loads the URL that HttpRequestTask.serverUrl resolves, so a relative page lands
		// under the running server's base.
		assertEquals(HttpRequestTask.serverUrl(browser, intent.getStringExtra("url")), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerSupport.start()));
		assertEquals(View.VISIBLE, browser.findViewById(IdRes.titlebar_right).getVisibility());
	}

	@Test
	public void pictureIsShownAndAMissingOneClosesTheScreen() throws Exception {
		File picture = new File(app.getFilesDir(), "apple.png");
		// Copies a picture from the test data into the app's files, so the viewer opens a local
		// path.
		Files.copy(new File("stubs/data/www/pic/apple.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ImageShowActivity shown = start(ImageShowActivity.class, new Intent().putExtra("IMGPATH", picture.getPath()));
		final ImageView image = shown.findViewById(IdRes.imageView1);
		waitFor(() -> image.getDrawable() != null);

		final ImageShowActivity missing = start(ImageShowActivity.class,
				new Intent().putExtra("IMGPATH", ServerSupport.start() + "/pic/none-1.jpg"));
		waitFor(missing::isFinishing);
	}
}
