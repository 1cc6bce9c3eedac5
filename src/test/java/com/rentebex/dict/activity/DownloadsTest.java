/*
 * Tests offline dictionary libraries and voice packs end to end. DownLibActivity lists the owned
 * libraries, and its last row opens NetLibActivity with the downloadable ones; a tap plus the
 * confirm button starts a download, and the test waits for the row's state to reach 4. Loading is
 * checked through the word page of "inspect", which shows a synonyms heading only while the
 * library is loaded. Long-press actions go to onContextItemSelected through menuItem. Voice packs
 * keep their state in preferences under downvoice_state_ followed by the row position plus one.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.SettingsTest.await;
import static com.rentebex.dict.activity.SettingsTest.positive;
import static com.rentebex.dict.activity.WordCardStudyTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ContextMenu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.DownVoiceVo;
import com.rentebex.vo.NetDictAddrVo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.NetDictDownDao;
import app.res.IdRes;

/** Offline dictionaries (download, unzip, load/unload, delete) and voice packs (download, unzip, clear). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Code of the library under test. It is matched against nd_code in both lists and also names
	 * its file under filesDirPath.
	 */
	private static final String SYNONYMS = "8EAAA88D-96E6-E0B2-78ED-FEC134270C42";
	private MyApplication app;

	@Before
	public void setUp() {
		app = AppTestSupport.boot();
	}

	/** A long-press menu item on a row, as the list's context menu hands it to the activity. */
	static RoboMenuItem menuItem(int id, int position) {
		// Each call to getMenuInfo builds a new info that carries only the position; its target
		// view is null.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private boolean wordPageShowsSynonyms() {
		// meaningType 5 with the exact index of "inspect" opens its page. The page is rebuilt on
		// every call, so it reflects the current load state.
		Intent word = new Intent(app, WordMeaning.class).putExtra("meaningType", 5)
				.putExtra("wordId", app.getDictReader().findExactWord("inspect".getBytes()));
		WordMeaning page = Robolectric.buildActivity(WordMeaning.class, word).setup().get();
		// True when the rendered HTML holds the synonyms section heading.
		return shadowOf((WebView) page.findViewById(IdRes.wordMeaning)).getLastLoadDataWithBaseURL().data.contains("同义词</h5>");
	}

	private static int row(ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (code.equals(((NetDictAddrVo) list.getAdapter().getItem(i)).nd_code))
				return i;
		throw new AssertionError(code + " not listed");
	}

	private static ListView loaded(Activity a) throws InterruptedException {
		ListView list = a.findViewById(IdRes.ListView1);
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private NetLibActivity netLib(DownLibActivity lib) {
		ListView list = lib.findViewById(IdRes.ListView1);
		// The last row of the library list is the one that opens the download list.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		return (NetLibActivity) next(lib);
	}

	@Test
	public void dictionaryIsDownloadedUnzippedLoadedAndDeleted() throws Exception {
		assertNull(app.getSynonymIndex());
		DownLibActivity lib = Robolectric.setupActivity(DownLibActivity.class);
		NetLibActivity net = netLib(lib);
		ListView list = loaded(net);
		int row = row(list, SYNONYMS);
		NetDictAddrVo vo = (NetDictAddrVo) list.getAdapter().getItem(row);
		list.performItemClick(null, row, row);
		positive();
		// The test waits for state 4, after which the library's file must exist under
		// filesDirPath.
		await(() -> vo.state == 4);
		assertEquals(4, vo.state);
		assertTrue(new File(RootApplication.filesDirPath, SYNONYMS).exists());
		// Downloaded, it starts unloaded; Settings' library list loads it (the side index was
		// reloaded, so the word page shows its section), and a second tap unloads it.
		assertFalse(wordPageShowsSynonyms());
		lib = Robolectric.setupActivity(DownLibActivity.class);
		ListView mine = lib.findViewById(IdRes.ListView1);
		int own = row(mine, SYNONYMS);
		for (boolean loaded : new boolean[] { true, false }) {
			// Each tap plus confirm toggles loading: the first shows the section on the word page,
			// and the second hides it again.
			mine.performItemClick(null, own, own);
			positive();
			assertEquals(loaded, wordPageShowsSynonyms());
		}

		// Deleting the files (long press in the download list), then the record (in the library list).
		net.onContextItemSelected(menuItem(2, row));
		assertEquals(5, vo.state);
		assertFalse(new File(RootApplication.filesDirPath, SYNONYMS).exists());
		// Item 1 in the library list removes the stored record, leaving the DAO empty and three
		// rows listed.
		lib.onContextItemSelected(menuItem(1, own));
		assertTrue(new NetDictDownDao(app).getDownloads().isEmpty());
		assertEquals(3, mine.getAdapter().getCount());
	}

	@Test
	public void aLibraryNamedByTheWordPageIsOfferedAtOnce() {
		// Not downloaded: the list of libraries to download opens.
		DownLibActivity lib = Robolectric.buildActivity(DownLibActivity.class,
				new Intent().putExtra("lib_name", SYNONYMS)).setup().get();
		// For a lib_name that no stored download has, the activity starts NetLibActivity as soon
		// as it is set up.
		assertEquals(NetLibActivity.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());

		// Downloaded: its load dialog opens.
		NetDictAddrVo vo = new NetDictAddrVo();
		vo.nd_id = 1;
		vo.nd_code = SYNONYMS;
		vo.nd_name = "同义词";
		vo.state = 4;
		// Stores a record with state 4 directly. The next start with the same name then finds it
		// and shows the load-confirmation dialog instead.
		new NetDictDownDao(app).addDownload(vo);
		Robolectric.buildActivity(DownLibActivity.class, new Intent().putExtra("lib_name", SYNONYMS)).setup();
		assertEquals("确定加载离线词库么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void voicePackIsDownloadedUnzippedAndCleared() throws Exception {
		DownVoiceActivity voices = Robolectric.setupActivity(DownVoiceActivity.class);
		ListView list = voices.findViewById(IdRes.ListView1);
		DownVoiceVo vo = (DownVoiceVo) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		positive();
		await(() -> vo.state == 4);
		// Row 0 keeps its state under downvoice_state_1, and its sounds are unzipped into
		// soundDir.
		assertEquals(4, RootApplication.preferences.getInt("downvoice_state_1", 0));
		String[] sounds = new File(RootApplication.soundDir).list();
		assertTrue(sounds.length > 0);

		// Item 2 clears the pack: its path is removed and the stored state becomes 5.
		voices.onContextItemSelected(menuItem(2, 0));
		assertFalse(new File(vo.path).exists());
		assertEquals(5, RootApplication.preferences.getInt("downvoice_state_1", 0));
	}

	@Test
	public void failedDownloadAndNoNetworkReturnTheRowToNotDownloaded() throws Exception {
		DownVoiceActivity voices = Robolectric.setupActivity(DownVoiceActivity.class);
		ListView list = voices.findViewById(IdRes.ListView1);
		DownVoiceVo vo = (DownVoiceVo) list.getAdapter().getItem(1);
		// A server on port 1 of the local host makes the download fail. The row's state returns to
		// 0, and the -1 default below proves the 0 was actually written.
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:1").commit();
		list.performItemClick(null, 1, 1);
		positive();
		await(() -> vo.state == 0);
		assertEquals(0, RootApplication.preferences.getInt("downvoice_state_2", -1));

		// With no active network, the second try stops before any request with the no-network
		// toast, and the state stays 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 1, 1);
		positive();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, vo.state);
	}
}
