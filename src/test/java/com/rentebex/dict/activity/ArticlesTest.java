/*
 * Tests the daily reading list and the article-account lists. The first test taps a reading-list
 * row, checks that NewsDao marks it read, and follows it into WebReader, whose page bridge must
 * raise a TranslateDialog for a tapped word. The second test lists the articles of all accounts,
 * picks an account on the account screen, and checks that its id is saved and that a new list is
 * shorter. Waiting and the hand-off between activities reuse await, idle and next from the other
 * test classes.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.SettingsTest.await;
import static com.rentebex.dict.activity.SettingsTest.idle;
import static com.rentebex.dict.activity.WordCardStudyTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.WxArticleAccountVO;
import com.rentebex.vo.WxArticleVO;
import com.rentebex.vo.NewsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.db.NewsDao;
import app.res.IdRes;
import app.ui.translate.TranslateDialog;

/** The daily reading list and its articles, and the WeChat-style article accounts and articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	@Before
	public void setUp() {
		AppTestSupport.boot();
	}

	/**
	 * Rows come from a background request, so the list is returned only once its adapter is
	 * non-empty.
	 */
	private static ListView loaded(Activity a) throws InterruptedException {
		ListView list = a.findViewById(IdRes.ListView1);
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void dailyReadingArticleTranslatesATappedWord() throws Exception {
		WebReadListActivity reading = Robolectric.setupActivity(WebReadListActivity.class);
		ListView list = loaded(reading);
		NewsVO vo = (NewsVO) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		// The tap itself must already set read_type to 1 on the first stored news item, before the
		// reader is checked.
		assertEquals(1, ((NewsVO) new NewsDao(reading).getAllNews().get(0)).read_type);
		WebReader reader = (WebReader) next(reading);
		assertEquals(vo.gn_url, reader.getIntent().getStringExtra("url"));
		// sections stays null until the reader has fetched and split the page, so the test waits
		// on it.
		await(() -> reader.sections != null);
		assertTrue(reader.sections.size() > 0);
		// The page's script (init.js) calls the bridge with the tapped word and its paragraph.
		WebView web = reader.findViewById(IdRes.WVContent);
		// The generated HTML must tag paragraphs with data-paragraph indexes, which the bridge
		// later receives as its second argument.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("data-paragraph=\"0\""));
		// The stylesheet that the page links ships with the app.
		reader.getAssets().open(page.replaceAll("(?s).*file:///android_asset/(\\w+\\.css).*", "$1")).close();
		assertSame(reader, shadowOf(web).getJavascriptInterface("rentebex_click"));
		// Calls the bridge method the way the page script would, with a word and paragraph "0".
		// idle then lets the posted dialog show, and its sectionIndex must come out as 0.
		reader.showTrunslateDialog("report", "0");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TranslateDialog && dialog.isShowing());
		assertEquals(0, ((TranslateDialog) dialog).sectionIndex);
	}

	@Test
	public void articlesOfAllAccountsThenOfTheChosenOne() throws Exception {
		// A saved account id of 0 makes the list show the articles of every account. Its row count
		// is kept for the comparison at the end.
		RootApplication.preferences.edit().putInt("GetWxArticleAccount_ac_id", 0).commit();
		WordByTalksActivity talks = Robolectric.setupActivity(WordByTalksActivity.class);
		ListView list = loaded(talks);
		int all = list.getAdapter().getCount();
		WxArticleVO first = (WxArticleVO) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(talks).getNextStartedActivity();
		assertEquals(Browser.class.getName(), article.getComponent().getClassName());
		assertEquals(first.a_url, article.getStringExtra("url"));

		// The title bar's right button opens the account list. Row 1 is picked there, so at least
		// two accounts are awaited first.
		talks.findViewById(IdRes.titlebar_right).performClick();
		Activity types = next(talks);
		ListView accounts = loaded(types);
		await(() -> accounts.getAdapter().getCount() > 1);
		WxArticleAccountVO account = (WxArticleAccountVO) accounts.getAdapter().getItem(1);
		accounts.performItemClick(null, 1, 1);
		assertTrue(types.isFinishing());
		// Picking an account finishes that screen and saves its ac_id.
		assertEquals(account.ac_id, RootApplication.preferences.getInt("GetWxArticleAccount_ac_id", 0));

		// A new activity rereads the saved id, so it lists only that account's articles. That list
		// must be shorter than the full one, and every row must carry a url.
		talks = Robolectric.setupActivity(WordByTalksActivity.class);
		ListView mine = loaded(talks);
		assertTrue(mine.getAdapter().getCount() < all);
		for (int i = 0; i < mine.getAdapter().getCount(); i++)
			assertNotNull(((WxArticleVO) mine.getAdapter().getItem(i)).a_url);
	}
}
