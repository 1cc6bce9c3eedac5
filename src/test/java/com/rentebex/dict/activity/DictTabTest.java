/*
 * Drives the dictionary tab inside MainActivity: search as you type, the history shown for an
 * empty box, and the options popup's reverse search, exam-list and language filters. It also
 * covers the long-press menu that adds a word, opens it or plays its sound. Each test starts the
 * app, takes the tab from the activity manager and hooks the media player so that playback can be
 * awaited. After each test, drain waits for AsyncTask's pool to go idle and runs the main looper,
 * so one test's replies are handled before the next begins. Several static helpers here are used
 * by other test classes.
 */
package com.rentebex.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.Md5Util;
import com.rentebex.vo.DictVo;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.db.WordCardDao;
import app.db.WordDao;
import app.dict.DictReader;
import app.res.IdRes;
import popup.DictMenuPopup;

/** The dictionary tab as MainActivity shows it: search, the history list, long-press menu, options popup. */
@RunWith(RobolectricTestRunner.class)
public class DictTabTest {
	private MainActivity main;
	private MainWordDictActivity tab;
	private EditText box;
	private ListView list;

	@Before
	public void startApp() {
		main = AppTestSupport.startApp();
		// The activity manager keys its screens by canonical class name, so the tab is looked up
		// that way.
		tab = (MainWordDictActivity) main.activityManager.getActivity(MainWordDictActivity.class.getCanonicalName());
		listenForSound();
		box = tab.findViewById(IdRes.EditTextSearch);
		list = tab.findViewById(IdRes.ListView1);
	}

	/** The last sound player that the app made. */
	static MediaPlayer player;

	/** Runs Welcome's copy and hooks and forgets the MainActivity it started, so that a test can start a screen itself. */
	static MyApplication bootApp() {
		MyApplication app = AppTestSupport.boot();
		// Pops every queued start intent, so later getNextStartedActivity calls see only what the
		// test itself starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		listenForSound();
		return app;
	}

	/** Lets Robolectric's player take any sound file, and keeps the player that the app makes. */
	static void listenForSound() {
		player = null;
		// Each new MediaPlayer overwrites player, so waitForSound watches the most recent one.
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		// Giving every source an empty MediaInfo lets the shadow player accept any data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static void waitForSound() throws InterruptedException {
		waitFor(() -> player != null && player.isPlaying());
	}

	/** Waits for the app's requests to end, so that no reply lands in the next test. */
	@After
	public void settle() throws InterruptedException {
		drain();
	}

	static void drain() throws InterruptedException {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both the active count and the queue are checked, since a task can wait in the queue
		// while no thread runs. Idling the main looper then delivers what the finished tasks
		// posted.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gets what run gives while the app finds no network. */
	static <T> T offline(Context context, Supplier<T> run) {
		// Saves the current network info and clears it, so connectivity checks find no network.
		// The finally block restores it even if run throws, so later steps are online again.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			return run.get();
		} finally {
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// AppTestSupport.waitFor reports a timeout as false. Asserting on it turns a timeout into
		// a failure with a message.
		assertTrue("timed out", AppTestSupport.waitFor(done));
	}

	private String row(int i) {
		// DictVo keeps the word as bytes, which are turned into a String with the platform's
		// default charset.
		return new String(((DictVo) list.getAdapter().getItem(i)).word);
	}

	private int rowOf(String word) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (word.equals(row(i)))
				return i;
		// Fails the test, naming the word, when no row matches.
		throw new AssertionError(word + " not listed");
	}

	/** Long-presses the row and picks the menu item with this id; returns the menu that was offered. */
	private ContextMenu longPress(int position, int itemId) {
		// The same info object feeds onCreateContextMenu and is returned by the chosen item's
		// getMenuInfo, so both see one row. A negative itemId only builds the menu.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, position);
		ContextMenu menu = new ContextMenuBuilder(tab);
		tab.onCreateContextMenu(menu, list, info);
		if (itemId >= 0)
			tab.onContextItemSelected(new RoboMenuItem(itemId) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return info;
				}
			});
		return menu;
	}

	@Test
	public void prefixSearchAsYouTypeAndOpenTheWord() {
		box.setText("insp");
		assertEquals("inspect", row(0));
		assertEquals("inspection", row(1));
		// The tab keeps the typed text as its keyword.
		assertEquals("insp", tab.keyword);

		// The first tap selects the row, the second opens the word page (meaningType 1).
		shadowOf(list).performItemClick(1);
		// No activity may start after the first tap.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("meaningType", 0));
		// The wordId extra must map back through getWordIndex to the word of the tapped row.
		assertEquals("inspection", new String(tab.app.getDictReader().getWord(
				tab.app.getDictReader().getWordIndex(open.getIntExtra("wordId", -1)))));
	}

	@Test
	public void reverseSearchFromTheOptionsPopup() {
		tab.findViewById(IdRes.ButtonSearch).performClick();
		assertTrue(tab.popupMenu.isShowing());
		// Checking nxjsBox turns isShowDesc on. After that, "port" lists words ending in it, and
		// the first three rows are checked.
		tab.popupMenu.nxjsBox.setChecked(true);
		assertTrue(tab.app.getDictReader().isShowDesc());
		box.setText("port");
		for (int i = 0; i < 3; i++)
			assertTrue(row(i), row(i).endsWith("port"));
	}

	@Test
	public void emptyBoxListsTheHistoryOfOpenedWords() {
		box.setText("inspect");
		// The first row is selected already, so one tap opens it.
		shadowOf(list).performItemClick(0);
		Robolectric.buildActivity(WordMeaning.class, shadowOf(main).getNextStartedActivity()).setup();
		box.setText("");
		// An empty box switches searchMode to 1, which lists the words opened before.
		assertEquals(1, tab.searchMode);
		assertEquals("inspect", row(0));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// A history row opens with meaningType 4, and the first row with wordId 0.
		assertEquals(4, open.getIntExtra("meaningType", 0));
		assertEquals(0, open.getIntExtra("wordId", -1));
	}

	@Test
	public void examListFiltersKeepTheOtherBits() {
		tab.findViewById(IdRes.ButtonSearch).performClick();
		DictReader reader = tab.app.getDictReader();
		tab.popupMenu.gkBox.setChecked(true);
		tab.popupMenu.ysBox.setChecked(true);
		tab.popupMenu.sjBox.setChecked(true);
		// Each box sets or clears only its own bits in showStar. Unchecking sjBox drops the masked
		// value from 0x310 to 0x300, so it owns 0x10, while the other two boxes keep theirs.
		assertEquals(0x310, reader.showStar & 0x310);
		tab.popupMenu.sjBox.setChecked(false);
		assertEquals(0x300, reader.showStar & 0x310);
		tab.popupMenu.tfBox.setChecked(false);
		tab.popupMenu.greBox.setChecked(false);
		// After unchecking tfBox and greBox, the masked value is 0x300, so the 0xc0 bits are clear
		// while the 0x300 bits stay set.
		assertEquals(0x300, reader.showStar & 0x3c0);

		// Exam words only: every row is in one of the checked lists.
		tab.popupMenu.zxskschBox.setChecked(true);
		box.setText("c");
		assertTrue(list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertTrue(row(i), (((DictVo) list.getAdapter().getItem(i)).level & reader.showStar) != 0);
		// with no list checked, no word is shown
		DictMenuPopup menu = tab.popupMenu;
		// With all nine star boxes off and zxskschBox still on, no level can match, so the list
		// must be empty.
		for (CheckBox star : new CheckBox[] { menu.gkBox, menu.sjBox, menu.ljBox, menu.zsBox, menu.zbBox, menu.kyBox, menu.ysBox, menu.tfBox, menu.greBox })
			star.setChecked(false);
		box.setText("ca");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void languageChoiceSearchesThatDictionary() {
		tab.findViewById(IdRes.ButtonSearch).performClick();
		tab.popupMenu.frenchBox.setChecked(true);
		// Choosing French sets the static showLanguage to 2 and disables gkBox. Choosing English
		// sets it back to 1.
		assertEquals(2, DictReader.showLanguage);
		assertFalse(tab.popupMenu.gkBox.isEnabled());
		box.setText("mer");
		assertEquals("merci", row(0));
		tab.popupMenu.englishBox.setChecked(true);
		assertEquals(1, DictReader.showLanguage);
	}

	@Test
	public void longPressAddsToTheWordBookAndItsCard() {
		box.setText("apple");
		int pos = rowOf("apple");
		ContextMenu menu = longPress(pos, 0);
		assertEquals("加入生词本", menu.getItem(0).getTitle().toString());
		assertEquals("生词本已添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new WordDao(tab).countByWord("apple"));
		// srcwid is the dictionary offset of the exact match, which the word book and the card
		// both use as the source key.
		int srcwid = tab.app.getDictReader().getOffset(tab.app.getDictReader().findExactWord("apple".getBytes()));
		assertEquals(1, new WordDao(tab).countBySource(srcwid));
		// Adding must write one WordDao row for the word, one for that source, and one card for
		// the current user.
		assertEquals(1, new WordCardDao(tab).countByPos(MyApplication.currentUser.gu_id, srcwid));

		// A second add of the same row is refused with the already-exists toast.
		longPress(pos, 0);
		assertEquals("单词已经存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressViewOpensTheWord() {
		box.setText("apple");
		// Menu item 4 starts WordMeaning for the pressed row.
		longPress(rowOf("apple"), 4);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), open.getComponent().getClassName());
	}

	private File soundFile(String word) throws Exception {
		// The cache file name is the MD5 of the word's sound address, which is built from its
		// first letter and the word.
		return new File(RootApplication.soundDir + "/"
				+ Md5Util.md5(("http://dict.example:81/dictmp3/" + word.charAt(0) + "/" + word + ".mp3").getBytes()));
	}

	@Test
	public void pronounceDownloadsTheSoundAndCachesIt() throws Exception {
		box.setText("apple");
		final File mp3 = soundFile("apple");
		mp3.delete();
		// Menu item 1 plays the word, downloading its sound first because the cache file was
		// deleted.
		longPress(rowOf("apple"), 1);
		waitForSound();
		assertTrue(mp3.length() > 0);
		// Cached: played from the file, no request is needed.
		long time = mp3.lastModified();
		longPress(rowOf("apple"), 1);
		// An unchanged modification time shows the second play read the cached file instead of
		// writing it again.
		assertEquals(time, mp3.lastModified());
	}

	@Test
	public void pronounceWithoutNetworkSaysSo() throws Exception {
		box.setText("apple");
		longPress(rowOf("apple"), 1);
		box.setText("book");
		soundFile("book").delete();
		// Pronouncing with no network must show the no-connection toast and create no file for
		// "book".
		offline(tab, () -> longPress(rowOf("book"), 1));
		assertEquals("无法连接到语音服务器.", ShadowToast.getTextOfLatestToast());
		assertFalse(soundFile("book").exists());
		// apple's sound, asked for before, still plays when it arrives
		waitForSound();
	}
}
