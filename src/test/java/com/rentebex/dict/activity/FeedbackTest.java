/*
 * Tests feedback and etymology suggestions, the user's list of sent feedback with replies, and the
 * points list, each test logging in under its own name through SettingsTest.logIn. send drives
 * UpSuggestionActivity and waits until it either finishes or shows a toast; loaded waits until a
 * list has rows, since these screens load asynchronously.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.SettingsTest.await;
import static com.rentebex.dict.activity.SettingsTest.idle;
import static com.rentebex.dict.activity.SettingsTest.logIn;
import static com.rentebex.dict.activity.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.vo.FeedBackVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.IdRes;

/** Feedback and etymology suggestions, my feedback with replies, and the points they earn. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		AppTestSupport.boot();
	}

	private static Activity send(Intent intent, String content) throws InterruptedException {
		// Built from the caller's intent so extras such as type and word reach the screen.
		UpSuggestionActivity up = Robolectric.buildActivity(UpSuggestionActivity.class, intent).setup().get();
		// Null leaves the text field as the activity filled it, which the etymology case relies
		// on.
		if (content != null)
			((EditText) up.findViewById(IdRes.editText1)).setText(content);
		// Reset first, so the wait below sees only a toast caused by this send.
		ShadowToast.reset();
		up.findViewById(IdRes.button1).performClick();
		// Either outcome ends the wait: success finishes the screen, a refusal shows a toast and
		// keeps it open.
		await(() -> up.isFinishing() || ShadowToast.getLatestToast() != null);
		return up;
	}

	private static ListView loaded(Activity a) throws InterruptedException {
		ListView list = a.findViewById(IdRes.ListView1);
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void sendFeedbackThenReadItWithItsReply() throws Exception {
		logIn("feedback-send");
		SuggestionListActivity mine = Robolectric.setupActivity(SuggestionListActivity.class);
		mine.findViewById(IdRes.titlebar_right).performClick();
		// The title bar's right button starts UpSuggestionActivity; that same intent is then
		// passed to send.
		Intent write = shadowOf(mine).getNextStartedActivity();
		assertEquals(UpSuggestionActivity.class.getName(), write.getComponent().getClassName());
		assertTrue(send(write, "查词很快").isFinishing());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		ListView list = loaded(Robolectric.setupActivity(SuggestionListActivity.class));
		FeedBackVO vo = (FeedBackVO) list.getAdapter().getItem(0);
		assertEquals("查词很快", vo.fb_title);
		assertEquals(0, vo.fb_type);
		// populateItems lays out child views so getChildAt(0) exists and the reply in row 0 can be
		// read.
		shadowOf(list).populateItems();
		assertEquals("回复:谢谢您的反馈，我们会尽快处理。", ((TextView) list.getChildAt(0).findViewById(IdRes.TextView2)).getText().toString());
	}

	@Test
	public void etymologySuggestionIsSentAsItsKind() throws Exception {
		logIn("feedback-etyma");
		Intent intent = new Intent().putExtra("type", 1).putExtra("word", "inspect");
		// type 1 with word inspect is sent with no typed content; the stored title begins with the
		// word and fb_type is 1.
		send(intent, null);
		FeedBackVO vo = (FeedBackVO) loaded(Robolectric.setupActivity(SuggestionListActivity.class)).getAdapter().getItem(0);
		assertEquals(1, vo.fb_type);
		assertTrue(vo.fb_title.startsWith("inspect"));
		assertEquals("谢谢您提供的词根说明，核对后会更新到词典里。", vo.fb_result);
	}

	@Test
	public void emptyContentIsRefusedAndALoggedOutUserIsAskedToLogIn() throws Exception {
		logIn("feedback-empty");
		// Content of only a space is refused: the screen stays open and a toast asks for content.
		assertTrue(!send(new Intent(), " ").isFinishing());
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

		// With gu_id 0 the screen shows a dialog as soon as it opens; its positive button starts
		// LoginActivity after idle.
		MyApplication.currentUser.gu_id = 0;
		UpSuggestionActivity up = Robolectric.setupActivity(UpSuggestionActivity.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未登录", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pointsListLoadsTheNextPageAtItsEnd() throws Exception {
		logIn("feedback-points");
		// One point for registering, one for each feedback: eleven in all, a page of ten and one more.
		for (int i = 0; i < 10; i++)
			send(new Intent(), "意见" + i);
		ScoreListActivity scores = Robolectric.setupActivity(ScoreListActivity.class);
		ListView list = loaded(scores);
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(text(scores, IdRes.titlebar_center).startsWith("积分合计:"));

		// Selecting row 9 and laying out the rows puts the last row in view, so the idle scroll
		// state loads the next page and the count grows from 10 to 11.
		list.setSelection(9);
		shadowOf(list).populateItems();
		scores.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() > 10);
		assertEquals(11, list.getAdapter().getCount());
	}
}
