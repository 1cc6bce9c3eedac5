/*
 * Tests the settings tab as MainActivity's pager shows it; setUp stores FIRST_LOAD 1 so no privacy
 * dialog covers the tab. tab() must run before main is read, since it starts a new MainActivity,
 * assigns main and selects the fifth bar button, and starts made by the tab are recorded on main.
 * logIn, idle, await, text, confirm and positive are shared with FeedbackTest.
 */
package com.rentebex.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.VoPrefs;
import com.rentebex.vo.WordVo;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.SearchWordDao;
import app.db.WordDao;
import app.res.ColorRes;
import app.res.IdRes;

/** The settings tab: account, avatar, clearing, switches, statistics, help pages and skin. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MyApplication app;
	private MainActivity main;

	@Before
	public void setUp() {
		app = AppTestSupport.boot();
		RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
	}

	/** The settings tab, as the app shows it in MainActivity's pager. */
	MainSettingActivity tab() {
		// Each call starts a fresh MainActivity and replaces main, so a test that calls tab()
		// twice reads starts from the second one.
		main = AppTestSupport.startApp();
		((RadioGroup) main.findViewById(IdRes.RGTabBar)).getChildAt(4).performClick();
		idle();
		// The tab is taken from main's activityManager under the same class name the pager titles
		// carry.
		return (MainSettingActivity) main.activityManager.getActivity(MainSettingActivity.class.getCanonicalName());
	}

	/** A registered user, logged in as LoginActivity leaves it. */
	static void logIn(String name) throws Exception {
		// After WordNoteTest.logIn, the real name is set and the three fields are saved through
		// VoPrefs, leaving the user as LoginActivity would.
		WordNoteTest.logIn(name);
		MyApplication.currentUser.gu_real_name = name;
		VoPrefs.saveFields(MyApplication.currentUser, "gu_id,gu_login_name,gu_real_name");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		AppTestSupport.waitFor(done);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a view that asks first, and confirms. */
	static void confirm(Activity a, int id) {
		a.findViewById(id).performClick();
		positive();
	}

	static void positive() {
		// Clicks the latest dialog's positive button, then idles so the confirmed action runs
		// before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void logOutThenDeleteAccount() throws Exception {
		logIn("settings-out");
		MainSettingActivity tab = tab();
		// Logged in, relativeLayout1 shows and button1 is hidden; logging out resets gu_id to 0
		// and swaps them.
		assertEquals(View.VISIBLE, tab.findViewById(IdRes.relativeLayout1).getVisibility());
		assertEquals(View.GONE, tab.findViewById(IdRes.button1).getVisibility());
		tab.findViewById(IdRes.textViewLogout).performClick();
		assertEquals(0, MyApplication.currentUser.gu_id);
		assertEquals(View.VISIBLE, tab.findViewById(IdRes.button1).getVisibility());
		assertEquals(View.GONE, tab.findViewById(IdRes.relativeLayout1).getVisibility());

		logIn("settings-delete");
		tab = tab();
		// Reset so the wait below sees only the toast from deleting the account.
		ShadowToast.reset();
		confirm(tab, IdRes.textViewsignup);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已注销!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.currentUser.gu_id);
		assertEquals(View.VISIBLE, tab.findViewById(IdRes.button1).getVisibility());
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndSet() throws Exception {
		logIn("settings-avatar");
		MainSettingActivity tab = tab();
		tab.findViewById(IdRes.imageView1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the picker starts ACTION_PICK; a result for request 1 then starts the crop,
		// and a result for request 3 with a bitmap in data uploads it.
		shadowOf(picker).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		ShadowToast.reset();
		tab.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The uploaded avatar's URL is set on currentUser and stored under gu_avatar in the
		// preferences.
		assertTrue(MyApplication.currentUser.gu_avatar.startsWith("http"));
		assertEquals(MyApplication.currentUser.gu_avatar, RootApplication.preferences.getString("gu_avatar", null));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		logIn("settings-entries");
		MainSettingActivity tab = tab();
		// ids and screens pair by index: each click must start the screen at the same position.
		int[] ids = { IdRes.TextViewgrammer, IdRes.TextViewtz, IdRes.TextViewwordcard, IdRes.TextViewmynote, IdRes.textViewRepass,
				IdRes.TextViewmytyc, IdRes.yjjy, IdRes.button1 };
		Class<?>[] screens = { GrammerActivity.class, NoticesActivity.class, MainWordNoteActivity.class, WordNotePersonActivity.class,
				UpdatePassWordActivity.class, DownLibActivity.class, SuggestionListActivity.class, LoginActivity.class };
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void feedbackAndMyNotesNeedALogIn() {
		// Logged out, feedback and my notes each show a toast and start nothing.
		MyApplication.currentUser.gu_id = 0;
		MainSettingActivity tab = tab();
		for (int id : new int[] { IdRes.yjjy, IdRes.TextViewmynote }) {
			tab.findViewById(id).performClick();
			assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void clearHistoryAndWordBook() {
		// One word goes into the search history and the word book before the tab opens; confirming
		// each clear button empties its table.
		WordVo vo = new WordVo();
		vo.word = "apple";
		vo.srcwid = 1;
		vo.meaning = "n. apple";
		vo.inDate = "2026-01-01";
		new SearchWordDao(app).addSearchWord(vo);
		new WordDao(app).insert(vo);
		MainSettingActivity tab = tab();
		confirm(tab, IdRes.BtClearHis);
		assertEquals(0, new SearchWordDao(app).countSearchWords());
		assertTrue(app.getWordBook().historyWords.isEmpty());
		confirm(tab, IdRes.BtClearBook);
		assertEquals(0, new WordDao(app).countAll());
	}

	@Test
	public void clearVoicePackDeletesTheUnzippedFiles() throws Exception {
		// A file in soundDir is created first; the clear runs asynchronously, so await polls until
		// the file is gone.
		File sound = new File(RootApplication.soundDir, "d41d8cd98f00b204e9800998ecf8427e");
		sound.getParentFile().mkdirs();
		assertTrue(sound.createNewFile());
		confirm(tab(), IdRes.BtnDownloadclear);
		await(() -> !sound.exists());
		assertFalse(sound.exists());
	}

	@Test
	public void switchesToggleTheirSetting() {
		MainSettingActivity tab = tab();
		int[] ids = { IdRes.BtnDAutoRead, IdRes.BtnLoadPicture, IdRes.BtnAutoAddWord, IdRes.BtnWordCardTranslate, IdRes.BtnEtymaRemember };
		String[] keys = { "AUTO_WORD_SOUND", "AUTO_LOAD_PICTURE", "AUTO_ADD_WORD", "WORD_CARD_TRANSLATE", "ETYMA_REMEMBER" };
		for (int i = 0; i < ids.length; i++) {
			// Settings store 1 for on and 2 for off, and default to 1 except ETYMA_REMEMBER at
			// index 4, which defaults to 2; a click flips the value to 3 - before, so 1 becomes 2
			// and 2 becomes 1.
			int before = RootApplication.preferences.getInt(keys[i], i == 4 ? 2 : 1);
			assertTrue(text(tab, ids[i]).endsWith(before == 1 ? "(已打开)" : "(已关闭)"));
			tab.findViewById(ids[i]).performClick();
			assertEquals(3 - before, RootApplication.preferences.getInt(keys[i], 0));
			assertTrue(text(tab, ids[i]).endsWith(before == 1 ? "(已关闭)" : "(已打开)"));
		}
	}

	@Test
	public void statisticsAndVersion() throws Exception {
		String readme = text(tab(), IdRes.Readme);
		// The statistics text starts with the dictionary's totalCount and ends with the package's
		// versionName.
		assertTrue(readme.startsWith("系统词汇:" + app.getDictReader().totalCount + "条"));
		assertTrue(readme.endsWith("version:" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
	}

	@Test
	public void faqAndAboutOpenTheirAssetPages() throws Exception {
		MainSettingActivity tab = tab();
		for (int id : new int[] { IdRes.faq, IdRes.aboutauthor }) {
			tab.findViewById(id).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
			// The asset prefix is stripped so the page can be opened through AssetManager, which
			// throws if it is not there.
			String page = intent.getStringExtra("url").substring("file:///android_asset/".length());
			assertNotNull(app.getAssets().open(page));
		}
	}

	@Test
	public void skinAndEyeCareChoice() {
		MainSettingActivity tab = tab();
		RadioGroup skins = tab.findViewById(IdRes.RadioGroup01);
		((RadioButton) skins.getChildAt(skins.getChildCount() - 1)).setChecked(true);
		assertTrue(app.getSkin().isNightMode());
		assertEquals(RootApplication.preferences.getInt("SKIN", 0), skins.getChildCount());
		int night = ContextCompat.getColor(tab, ColorRes.nightbackground);
		assertEquals(night, ((ColorDrawable) main.findViewById(IdRes.RGTabBar).getBackground()).getColor());
		assertEquals(night, ((ColorDrawable) tab.findViewById(IdRes.background).getBackground()).getColor());
		// On the night skin the feedback entry's text turns light gray.
		assertEquals(Color.LTGRAY, ((TextView) tab.findViewById(IdRes.yjjy)).getCurrentTextColor());
		// The offline-libraries row keeps the layout's colour, which must read on the night background too.
		assertTrue(ColorUtils.calculateContrast(((TextView) tab.findViewById(IdRes.TextViewmytyc)).getCurrentTextColor(), night) >= 3);

		// The menu key's menu: MainActivity hands it to the settings tab.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals("护眼模式", menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		assertEquals(ContextCompat.getColor(tab, ColorRes.gray), ((ColorDrawable) tab.findViewById(IdRes.background).getBackground()).getColor());
		main.onPrepareOptionsMenu(menu);
		assertEquals("普通模式", menu.getItem(0).getTitle().toString());
	}
}
