/*
 * Drives the account screens under Robolectric: registering, logging in, changing the password,
 * the privacy dialog and the notices list. Each test boots the app through AppTestSupport. It
 * fills a screen's text fields by position with type and presses its main button with submit,
 * which waits until the screen finishes or a toast appears. Assertions read the latest toast, the
 * shared MyApplication.currentUser and values kept in RootApplication.preferences, so later steps
 * in a test depend on the state that earlier steps left there.
 */
package com.rentebex.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.NoticeVO;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private MyApplication app;

	@Before
	public void boot() {
		app = AppTestSupport.boot();
	}

	/**
	 * Fills the fields in the order of this fixed array, one per text given. Passing more than
	 * four texts would run past the array and throw.
	 */
	private static void type(Activity a, String... texts) {
		int[] ids = { IdRes.editText1, IdRes.editText2, IdRes.editText3, IdRes.editText4 };
		for (int i = 0; i < texts.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
	}

	/**
	 * The toast must be cleared first. Otherwise an old toast would end the wait at once, and the
	 * next check would read the previous screen's message.
	 */
	private static void submit(Activity a) throws InterruptedException {
		ShadowToast.reset();
		a.findViewById(IdRes.button1).performClick();
		AppTestSupport.waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	/**
	 * Registration types the phone, a fixed display name and the same password twice, so the two
	 * password fields always match here.
	 */
	private void register(String phone, String password) throws InterruptedException {
		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		type(r, phone, "李华", password, password);
		submit(r);
	}

	@Test
	public void registerLogInAndChangePassword() throws Exception {
		register("13800000001", "secret1");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", MyApplication.currentUser.gu_login_name);

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The login screen must come prefilled with the password just registered, so submitting
		// without typing logs in.
		assertEquals("secret1", ((EditText) login.findViewById(IdRes.editText2)).getText().toString());
		submit(login);
		assertTrue(login.isFinishing());
		// A successful login replaces currentUser with the server's record, which has a positive
		// id. That id is also stored as a string under gu_id.
		assertTrue(MyApplication.currentUser.gu_id > 0);
		assertEquals(String.valueOf(MyApplication.currentUser.gu_id), RootApplication.preferences.getString("gu_id", null));

		UpdatePassWordActivity update = Robolectric.setupActivity(UpdatePassWordActivity.class);
		type(update, "secret1", "secret2", "secret2");
		submit(update);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The password change also rewrites the stored gu_password, not only the server's copy.
		assertEquals("secret2", RootApplication.preferences.getString("gu_password", null));
	}

	@Test
	public void serverRefusalsShowItsMessage() throws Exception {
		register("13800000002", "right");
		// The second registration reuses the phone, so the server refuses it, and its message
		// becomes the toast.
		register("13800000002", "other");
		assertEquals("用户已存在", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, "13800000002", "wrong");
		submit(login);
		assertFalse(login.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// Pointing the server preference at port 1 on the local host makes the next request fail
		// to connect. The screen must stay open and show the network-failure toast.
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:1").commit();
		submit(login);
		assertFalse(login.isFinishing());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrMismatchedFieldsAreRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, "", "");
		submit(login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		type(r, "13800000003", "名", "a", "b");
		submit(r);
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

		UpdatePassWordActivity update = Robolectric.setupActivity(UpdatePassWordActivity.class);
		// Only the first field has text, so the required-fields check fires before the password
		// comparison.
		type(update, "a", "", "");
		submit(update);
		assertEquals("请填写必要数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyButtonsShowThePolicy() {
		// The raw Class array lets one loop cover both screens. On each, button2 must open an
		// alert dialog with the policy title.
		for (Class<? extends Activity> c : new Class[] { LoginActivity.class, RegisterActivity.class }) {
			Robolectric.setupActivity(c).findViewById(IdRes.button2).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
		}
	}

	@Test
	public void noticesListCopiesATextNoticeAndOpensALinkNotice() throws Exception {
		NoticesActivity notices = Robolectric.setupActivity(NoticesActivity.class);
		ListView list = notices.findViewById(IdRes.ListView1);
		// Notices arrive from a background request, so the test waits for the first one. It then
		// requires more than one row so that the loop below can reach more than one notice.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(list.getAdapter().getCount() > 1);
		NoticeVO first = (NoticeVO) list.getAdapter().getItem(0);
		// Loading the list must have saved the first notice's id under GetNewestNotice_lastId2.
		assertEquals(first.nt_id, RootApplication.preferences.getInt("GetNewestNotice_lastId2", 0));

		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			NoticeVO vo = (NoticeVO) list.getAdapter().getItem(i);
			list.performItemClick(null, i, i);
			Intent next = shadowOf(notices).getNextStartedActivity();
			// A notice of type 4 starts Browser with its content as the url extra. Any other type
			// starts nothing and puts its title on the clipboard instead.
			if (vo.nt_type == 4) {
				assertEquals(Browser.class.getName(), next.getComponent().getClassName());
				assertEquals(vo.nt_content, next.getStringExtra("url"));
			} else {
				ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals(vo.nt_title, clip.getPrimaryClip().getItemAt(0).getText().toString());
			}
		}
	}
}
