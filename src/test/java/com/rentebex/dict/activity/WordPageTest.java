/*
 * Robolectric tests that open the word page WordMeaning for a dictionary entry and check what it
 * does with it: the HTML it loads into its WebView, the rows it writes to the history, word-book
 * and card tables, the intents its links and buttons start, and the translate dialog a tapped word
 * opens. Each test boots the app through DictTabTest.bootApp, and open finds the entry id with
 * DictReader.findExactWord. Links are followed by calling the page's WebViewClient directly and
 * reading the next started activity from its shadow. Server counts, sounds, pictures and
 * translations arrive in the background, so the tests wait for them with DictTabTest.waitFor or
 * waitForSound, and @After drains pending work before the next test boots. Tests that change
 * shared state, such as RootApplication.preferences or the static MyApplication.currentUser, set
 * it up themselves.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.wxapi.ShareWeChatTest;
import com.rentebex.utils.Md5Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.db.SearchWordDao;
import app.db.WordCardDao;
import app.db.WordDao;
import app.db.WordMeanCountDao;
import app.dict.DictReader;
import app.res.IdRes;
import app.ui.translate.TranslateDialog;

/** The word page (WordMeaning) and the translate dialog that a tapped word opens. */
@RunWith(RobolectricTestRunner.class)
public class WordPageTest {
	/**
	 * Set again by boot before each test, so every test starts from a freshly booted app and its
	 * reader.
	 */
	private MyApplication app;
	private DictReader reader;

	@Before
	public void boot() {
		app = DictTabTest.bootApp();
		reader = app.getDictReader();
	}

	/** Opens the entry as TranslateDialog and the root screens do (meaningType 5: an entry id). */
	private WordMeaning open(String word) {
		Intent intent = new Intent(app, WordMeaning.class);
		// The entry id comes from an exact lookup of the word's bytes. srcwid turns this same id
		// into the offset that the DAO counts are keyed by.
		intent.putExtra("wordId", reader.findExactWord(word.getBytes()));
		// The first test expects one history row, one word-book row and one card for the opened
		// word, so every page opened here asks for that insertion.
		intent.putExtra("insertIntoDao", true);
		intent.putExtra("meaningType", 5);
		// setup() runs create, start and resume, so the page has already loaded its HTML when the
		// helper returns.
		return Robolectric.buildActivity(WordMeaning.class, intent).setup().get();
	}

	@After
	public void settle() throws InterruptedException {
		// Waits until background work started by the test has finished, so it cannot write into
		// the next test's freshly booted app.
		DictTabTest.drain();
	}

	private static ShadowWebView web(WordMeaning page) {
		return shadowOf((WebView) page.findViewById(IdRes.wordMeaning));
	}

	private static String html(WordMeaning page) {
		// This is the data of the latest loadDataWithBaseURL call, so a re-render, such as the one
		// after a font change, replaces what earlier reads saw.
		return web(page).getLastLoadDataWithBaseURL().data;
	}

	private static Intent follow(WordMeaning page, String link) {
		WebView view = page.findViewById(IdRes.wordMeaning);
		// The client must report the link as handled (true). The result is the activity that
		// handling started, or null if it started none.
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, link));
		return shadowOf(page).getNextStartedActivity();
	}

	private int srcwid(String word) {
		// Rows in the history, word-book and card tables are counted by this offset, not by the
		// entry id that open passes.
		return reader.getOffset(reader.findExactWord(word.getBytes()));
	}

	@Test
	public void showsTheMeaningExamListsRootsAndSections() {
		WordMeaning page = open("inspect");
		assertEquals("inspect", ((TextView) page.findViewById(IdRes.titlebar_center)).getText().toString());
		String html = html(page);
		assertTrue(html.contains("基本释义：inspect"));
		assertTrue(html.contains("英[ɪnˈspekt]美[ɪnˈspekt]"));
		assertTrue(html.contains("范围： 四级, 六级, 专四, 考研, 托福"));
		assertTrue(html.contains("词根分解"));
		assertTrue(html.contains("spect"));
		assertTrue(html.contains("词源说明"));
		assertTrue(html.contains("经典例句"));
		// The default HTML_FONT_SIZE is 3, so the page links style3.css.
		// fontButtonsRenderWithTheNextStyle expects style4.css after one increase.
		assertTrue(html.contains("file:///android_asset/css/style3.css"));
		// The history row, and the word book (AUTO_ADD_WORD is on by default) with its card.
		assertEquals(1, new SearchWordDao(page).countBySrc(srcwid("inspect")));
		assertEquals(1, new WordDao(page).countBySource(srcwid("inspect")));
		assertEquals(1, new WordCardDao(page).countByPos(MyApplication.currentUser.gu_id, srcwid("inspect")));
	}

	@Test
	public void derivedWordLinksToItsWordAndTheFirstMedicalRecordShows() {
		WordMeaning page = open("inspection");
		// The link carries inspect's entry id plus a fixed 12589 under the etyma: scheme.
		// Following it opens DerivedListActivity with wordid 21.
		String link = "etyma:" + (reader.findExactWord("inspect".getBytes()) + 12589);
		assertTrue(html(page).contains("<a href=\"" + link + "\">inspect</a>"));
		Intent derived = follow(page, link);
		assertEquals(DerivedListActivity.class.getName(), derived.getComponent().getClassName());
		// The list of inspect's derived words, as EtymaDictTest.derivedWords opens it.
		assertEquals(21, derived.getIntExtra("wordid", -1));
		// A second page is opened in the same test to check that the medical vocabulary section
		// shows for cardiology.
		assertTrue(html(open("cardiology")).contains("医学词汇"));
	}

	@Test
	public void aDownloadedLibraryShowsItsSection() throws Exception {
		// The library's file name, which is also its preferences key at 129.
		String synonyms = "8EAAA88D-96E6-E0B2-78ED-FEC134270C42";
		// REPLACE_EXISTING keeps the copy from failing when the file is already in the files
		// directory.
		Files.copy(new File("stubs/data/dicts/" + synonyms).toPath(), new File(app.getFilesDir(), synonyms).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The searcher is reloaded so that it sees the newly copied file before the page is
		// opened.
		app.getSearcherOne().reload();
		RootApplication.preferences.edit().putBoolean(synonyms, true).commit(); // loaded in Settings
		WordMeaning page = open("inspect");
		// A synonym link has the form selectsynonym:<list>/<word>. Following it passes only the
		// list before the slash as the synonyms extra, here "examine,check;survey,review".
		assertTrue(html(page).contains("<a href=\"selectsynonym:examine,check;survey,review/inspect\">examine</a>"));
		assertEquals("examine,check;survey,review",
				follow(page, "selectsynonym:examine,check;survey,review/inspect").getStringExtra("synonyms"));
	}

	@Test
	public void notesAndBookCountsComeFromTheServer() throws Exception {
		final WordMeaning page = open("inspect");
		final Button books = page.findViewById(IdRes.button2);
		// The button's text starts with "(" once the server's count has arrived. The count is
		// shown as "(1)" and cached in WordMeanCountDao under the entry's offset.
		waitFor(() -> books.getText().toString().startsWith("("));
		assertEquals("(1)", books.getText().toString());
		assertEquals(1, new WordMeanCountDao(page).getByWordId(srcwid("inspect")).book_count);
	}

	@Test
	public void wordButtonRemovesAndAddsTheWord() {
		WordMeaning page = open("respect");
		// Opening the page already added respect to the word book. The first click therefore
		// removes it, with a "deleted" toast and a count of 0, and the second click adds it back,
		// with a count of 1.
		page.findViewById(IdRes.titlebar_word).performClick();
		assertEquals("已删除单词respect", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new WordDao(page).countBySource(srcwid("respect")));
		page.findViewById(IdRes.titlebar_word).performClick();
		assertEquals("已加入生词本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new WordDao(page).countBySource(srcwid("respect")));
	}

	@Test
	public void soundButtonDownloadsThePronunciation() throws Exception {
		WordMeaning page = open("inspect");
		final File mp3 = new File(RootApplication.soundDir + "/"
				+ Md5Util.md5("http://www.wordroot.example/dictmp3/i/inspect.mp3".getBytes()));
		mp3.delete();
		page.findViewById(IdRes.titlebar_sound).performClick();
		// the next word's sound is asked for offline before inspect's arrives
		DictTabTest.offline(page, () -> {
			page.findViewById(IdRes.buttonn).performClick();
			return page.findViewById(IdRes.titlebar_sound).performClick();
		});
		DictTabTest.waitForSound();
		assertTrue(mp3.length() > 0);
	}

	@Test
	public void picturesArePushedIntoThePage() throws Exception {
		// apple has a picture in the bundled index; the server has an etymology tree of inspect.
		final WordMeaning apple = open("apple");
		// Reporting 100% progress tells the page that its HTML has finished loading, which is when
		// it pushes the pictures in.
		web(apple).getWebChromeClient().onProgressChanged((WebView) apple.findViewById(IdRes.wordMeaning), 100);
		// The etymology fetch for apple may end in a toast instead of an image, so either one ends
		// the wait.
		waitFor(() -> apple.wordImageData != null && (apple.etymonyImageData != null || ShadowToast.shownToastCount() > 0));
		// A picture reaches the page as a javascript: URL that calls setimage, or setimageetymony
		// at 185, with a base64 PNG data URL.
		assertTrue(web(apple).getLastLoadedUrl().startsWith("javascript:setimage('data:image/png;base64,"));
		assertTrue(new File(RootApplication.wordCardPicCacheDir + "/"
				+ Md5Util.md5("http://pic.wordroot.example/pic/apple.png".getBytes())).length() > 0);

		final WordMeaning inspect = open("inspect");
		web(inspect).getWebChromeClient().onProgressChanged((WebView) inspect.findViewById(IdRes.wordMeaning), 100);
		waitFor(() -> inspect.etymonyImageData != null);
		assertTrue(web(inspect).getLastLoadedUrl().startsWith("javascript:setimageetymony('data:image/png;base64,"));
	}

	@Test
	public void linksOpenTheirScreens() {
		WordMeaning page = open("inspect");
		Intent sentences = follow(page, "jdljmore:inspect");
		assertEquals(SentenceListActivity.class.getName(), sentences.getComponent().getClassName());
		assertEquals("inspect", sentences.getStringExtra("word"));
		// The list before the slash, "inspect,study", becomes the synonyms extra. The word after
		// it is dropped.
		Intent synonyms = follow(page, "selectsynonym:inspect,study/inspect");
		assertEquals(SynonymListActivity.class.getName(), synonyms.getComponent().getClassName());
		assertEquals("inspect,study", synonyms.getStringExtra("synonyms"));
		Intent donor = follow(page, "donor:");
		assertEquals("file:///android_asset/aboutauthor.html", donor.getStringExtra("url"));
		// The default user has gu_id 0, and for that user an addnote: link leads to LoginActivity
		// instead of a note editor.
		assertEquals(LoginActivity.class.getName(), follow(page, "addnote:").getComponent().getClassName());

		// button2 holds the book count from the server. Clicking it lists the books that contain
		// the word.
		page.findViewById(IdRes.button2).performClick();
		Intent books = shadowOf(page).getNextStartedActivity();
		assertEquals(WordInBookSectionActivity.class.getName(), books.getComponent().getClassName());
		assertEquals("inspect", books.getStringExtra("word"));
	}

	@Test
	public void shareButtonSharesTheWordWithItsPicture() {
		WordMeaning page = open("apple");
		// sentBy swaps in a recording SDK only while the lambda runs, so the lambda must wait for
		// the share to finish. The share sends only after the picture has been fetched off the UI
		// thread.
		SendMessageToWX.Req req = ShareWeChatTest.sentBy(() -> {
			page.findViewById(IdRes.titlebar_right).performClick();
			// the picture is fetched off the UI thread, and the page is shared once it has come
			try {
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			} catch (InterruptedException e) {
				// Runnable cannot throw checked exceptions, so an interrupted wait is rethrown as
				// an AssertionError.
				throw new AssertionError(e);
			}
		});
		assertTrue(req.message.title.contains("apple"));
		// The picture of the bundled picture index, fetched from the server setting.
		assertNotNull(req.message.thumbData);
		// The SDK answers as it does without WeChat installed, so the page shows its "share
		// failed, install WeChat first" toast.
		assertEquals("分享失败，请先安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontButtonsRenderWithTheNextStyle() {
		WordMeaning page = open("inspect");
		page.findViewById(IdRes.btFontPlus).performClick();
		// The plus button raises HTML_FONT_SIZE from its default of 3 to 4 and renders again with
		// style4.css.
		assertEquals(4, RootApplication.preferences.getInt("HTML_FONT_SIZE", 3));
		assertTrue(html(page).contains("css/style4.css"));
	}

	@Test
	public void donationPromptAtTheHundredthVisit() {
		// At 100 visits the page shows the donation prompt. Opening it counts this visit, leaving
		// 101.
		RootApplication.preferences.edit().putInt("come_in_times", 100).commit();
		WordMeaning page = open("apple");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the button click posted to the main looper, so the Browser start can
		// be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Browser.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(101, RootApplication.preferences.getInt("come_in_times", 0));
	}

	@Test
	public void noDonationPromptForAVipUser() {
		RootApplication.preferences.edit().putInt("come_in_times", 100).commit();
		// A user with gu_id 7 and gu_type 1 gets no prompt. currentUser is static, so the finally
		// block restores the default values 0 and 0 for later tests.
		MyApplication.currentUser.gu_id = 7;
		MyApplication.currentUser.gu_type = 1;
		try {
			open("apple");
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			MyApplication.currentUser.gu_id = 0;
			MyApplication.currentUser.gu_type = 0;
		}
	}

	private TranslateDialog translate(WordMeaning page, String word) throws Exception {
		// The dialog fills in its title in the background, so the helper waits for a non-empty
		// title before returning it.
		page.showTrunslateDialog(word, null);
		final TranslateDialog dialog = (TranslateDialog) ShadowDialog.getLatestDialog();
		final TextView title = dialog.findViewById(IdRes.TextViewword);
		waitFor(() -> title.getText().length() > 0);
		return dialog;
	}

	@Test
	public void tappedWordIsLookedUpWithoutItsSuffixAndAdded() throws Exception {
		WordMeaning page = open("apple");
		TranslateDialog dialog = translate(page, "predicted");
		// The tapped form "predicted" is looked up as "predict", the entry found without its
		// suffix.
		assertEquals("predict", dialog.word);
		assertTrue(((TextView) dialog.findViewById(IdRes.TextViewwordTran)).getText().toString().contains("预言"));
		dialog.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("已经添加到生词本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new WordDao(page).countBySource(srcwid("predict")));
		assertEquals(1, new WordCardDao(page).countByPos(MyApplication.currentUser.gu_id, srcwid("predict")));
		// A second add of the same word gives the "cannot add again" toast instead of another row.
		dialog.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("无法进行重复添加", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedWordIsPronounced() throws Exception {
		WordMeaning page = open("apple");
		TranslateDialog dialog = translate(page, "inspected");
		final File mp3 = new File(RootApplication.soundDir
				+ Md5Util.md5("http://www.dicts.cn/dictmp3/i/inspect.mp3".getBytes()));
		mp3.delete();
		dialog.findViewById(IdRes.imageButtonVoice).performClick();
		DictTabTest.waitForSound();
		assertTrue(mp3.length() > 0);
	}

	@Test
	public void wordNotInTheDictionaryShowsItself() throws Exception {
		WordMeaning page = open("apple");
		TranslateDialog dialog = translate(page, "qwertyx");
		// With no entry to look up, the dialog shows the tapped text as typed, and the add button
		// writes nothing to the word book.
		assertEquals("qwertyx", ((TextView) dialog.findViewById(IdRes.TextViewword)).getText().toString());
		dialog.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals(0, new WordDao(page).countByWord("qwertyx"));
	}
}
