/*
 * Tests MainActivity as AppTestSupport.startApp opens it: five tabs in a MyViewPager kept in step
 * with the RadioGroup bar, the dialogs on first start, the exit question and the skin. The
 * FIRST_LOAD preference decides whether the privacy dialog appears, so tests that do not check it
 * set it to 1 first. idle runs posted main-looper work so a dialog click takes effect before the
 * next assertion.
 */
package com.rentebex.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.dict.ThemeState;
import app.res.ColorRes;
import app.res.IdRes;

/** MainActivity: five tabs by the bottom bar and by swiping, privacy dialog, exit confirmation, skin. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void fiveTabsByBottomBarAndSwipe() {
		Activity main = AppTestSupport.startApp();
		MyViewPager pager = main.findViewById(IdRes.viewpage);
		RadioGroup bar = main.findViewById(IdRes.RGTabBar);
		String[] tabs = {"MainWordDictActivity", "MainEtymaDictActivity", "MainWordBookActivity", "MainWordCardActivity", "MainSettingActivity"};
		// The pager holds one item per tab, each titled with the tab's full class name, in bar
		// order.
		assertEquals(tabs.length, pager.adapter.getCount());
		for (int i = 0; i < tabs.length; i++)
			assertEquals("com.rentebex.dict.activity." + tabs[i], ((MyViewPager.PagerItem) pager.adapter.items.get(i)).title);
		// The bar's checked id equals the tab index here: 0 at start, 1 after one swipe.
		assertEquals(0, bar.getCheckedRadioButtonId());

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, bar.getCheckedRadioButtonId());

		// Tapping the fifth bar button moves the pager to item 4 once the looper runs.
		bar.getChildAt(4).performClick();
		idle();
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void upgradeAndPrivacyDialogsOnFirstStartAccept() {
		Activity main = AppTestSupport.startApp();
		boolean upgrade = false;
		// The upgrade dialog may lie under the privacy dialog, so every shown dialog is scanned;
		// the privacy one is the latest.
		for (Dialog d : ShadowDialog.getShownDialogs())
			upgrade |= d.isShowing() && message((AlertDialog) d).startsWith("请升级后使用");
		assertTrue(upgrade);
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(privacy).startsWith("关于【词根词缀字典】与隐私的声明"));
		privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting stores FIRST_LOAD 1, which keeps the dialog away on later starts.
		assertEquals(1, RootApplication.preferences.getInt("FIRST_LOAD", 0));
		assertFalse(main.isFinishing());
	}

	@Test
	public void privacyDeclineClosesAndAcceptedPrivacyIsNotAskedAgain() {
		Activity main = AppTestSupport.startApp();
		// Declining finishes MainActivity and leaves FIRST_LOAD at 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertEquals(0, RootApplication.preferences.getInt("FIRST_LOAD", 0));

		RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
		// Reset so only dialogs from the second start are checked; none of them may mention
		// privacy.
		ShadowDialog.reset();
		AppTestSupport.startApp();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(message((AlertDialog) d).contains("隐私"));
	}

	@Test
	public void backAsksBeforeExit() {
		RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
		Activity main = AppTestSupport.startApp();
		// Back is consumed by returning false and shows the exit question; negative keeps the
		// activity, positive finishes it.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出字典么？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void skinAndEyeCareChangeTheColoursAfterRestart() {
		RootApplication.preferences.edit().putInt("FIRST_LOAD", 1).commit();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// As the skin buttons and the eye-care menu of Settings do.
		app.getSkin().applySkin(ThemeState.NIGHT_SKIN, RootApplication.preferences);
		assertTrue(app.getSkin().isNightMode());
		assertEquals(ColorRes.list_divider_12, app.getSkin().titleBarRes);
		Activity main = AppTestSupport.startApp();
		int night = ContextCompat.getColor(main, ColorRes.nightbackground);
		assertEquals(night, ((ColorDrawable) main.findViewById(IdRes.RGTabBar).getBackground()).getColor());
		assertEquals(night, main.getWindow().getNavigationBarColor());

		// switchMode turns eye care on, giving a gray background; a new ThemeState built from the
		// same preferences reads back gray and the night title bar, and switching again returns to
		// nightbackground.
		app.getSkin().switchMode(RootApplication.preferences);
		assertEquals(ColorRes.gray, app.getSkin().getBackgroundRes());
		// After a restart the choice is read back from the preferences.
		ThemeState restarted = new ThemeState(RootApplication.preferences);
		assertEquals(ColorRes.gray, restarted.getBackgroundRes());
		assertEquals(ColorRes.list_divider_12, restarted.titleBarRes);
		restarted.switchMode(RootApplication.preferences);
		assertEquals(ColorRes.nightbackground, restarted.getBackgroundRes());
	}

	private static String message(AlertDialog dialog) {
		// android.R.id.message is the view that holds an AlertDialog's message text.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipeLeft(MyViewPager pager) {
		// The swipe starts at 90% of the width and makes ten moves of 8% each, 10 ms apart, ending
		// at 10% (0.9 - 0.8); the up event at 110 ms lands there too, then idle lets the page
		// scroll settle.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.08f, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
		idle();
	}
}
