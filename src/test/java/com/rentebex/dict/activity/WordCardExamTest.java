/*
 * Robolectric tests run the word exam screens against a local server: the exam library, a reading
 * passage, a cloze passage, past records and mistakes. setUp logs in a new user, and lib() opens
 * the library and waits for its request to fill it. answerAllAndSubmit answers each question,
 * submits and checks the stored record through the server's GetMyExams call. start, next and
 * confirm come from WordCardStudyTest, and waitFor from DictTabTest polls until asynchronous
 * requests have answered.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.DictTabTest.waitFor;
import static com.rentebex.dict.activity.WordCardStudyTest.confirm;
import static com.rentebex.dict.activity.WordCardStudyTest.next;
import static com.rentebex.dict.activity.WordCardStudyTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.ServerSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.res.IdRes;

/** The exam list, a reading passage and a cloze passage, submitting, my records and my mistakes. */
@RunWith(RobolectricTestRunner.class)
public class WordCardExamTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.boot();
		// a user of the stand-in server, registered and logged in there
		WordNoteTest.logIn("exam" + System.nanoTime());
	}

	/**
	 * The exam list is filled by a request, so the helper waits until exactly one group shows.
	 */
	WordCardExamLibActivity lib() throws Exception {
		WordCardExamLibActivity lib = start(WordCardExamLibActivity.class, new Intent());
		ExpandableListView exams = lib.findViewById(IdRes.ExpandableListView1);
		waitFor(() -> exams.getExpandableListAdapter().getGroupCount() == 1);
		return lib;
	}

	/** Answers every question with its first option, submits, and returns the result dialog's message. */
	static String answerAllAndSubmit(android.app.Activity exam) throws Exception {
		// radioGroup1 holds one button per question, and the loop uses its size as the question
		// count.
		RadioGroup numbers = exam.findViewById(IdRes.radioGroup1);
		waitFor(() -> numbers.getChildCount() > 0);
		ViewGroup options = exam.findViewById(IdRes.linearLayout1);
		for (int i = 0; i < numbers.getChildCount(); i++) {
			// The first question always takes option 0; after that the reading screen keeps taking
			// 0 while the cloze screen takes option i. For example, three cloze questions get
			// options 0, 1, 2.
			options.getChildAt(i == 0 || exam instanceof WordCardExamActivity ? 0 : i).performClick();
			// Each answer moves on after a delay, and 600 ms of looper time lets that step happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		// A real second goes by so that the stored er_seconds, which the regex requires to be a
		// single digit from 1 to 9, is not zero.
		Thread.sleep(1000);
		confirm("测试完成，交卷么？");
		waitFor(() -> "答完题啦，分享一下！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// the server is sent the time in seconds: a little over one
		String mine = WordNoteTest.post(ServerSupport.start() + "/service/Qdb/GetMyExams.svc",
				"user_id=" + MyApplication.currentUser.gu_id);
		assertTrue(mine, mine.matches(".*\"er_seconds\":[1-9]\\b.*"));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void readingPassageSubmitThenRecordsAndMistakes() throws Exception {
		WordCardExamLibActivity lib = lib();
		// Child 0 of group 0 is the reading passage.
		lib.onChildClick(null, null, 0, 0, 0);
		WordCardExamActivity exam = next(lib);
		// the passage's title shows once its request has answered
		final android.widget.TextView title = exam.findViewById(IdRes.titlebar_center);
		waitFor(() -> "The Reporter".equals(title.getText().toString()));
		// the answers are 2 and 1: the first option is right once
		assertTrue(answerAllAndSubmit(exam).startsWith("本次答题共 2道，正确1道"));

		lib.findViewById(IdRes.button1).performClick();
		WordCardExamRecordListActivity records = next(lib);
		ListView list = records.findViewById(IdRes.ListView1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent review = shadowOf(records).getNextStartedActivity();
		assertEquals(WordCardExamActivity.class.getName(), review.getComponent().getClassName());
		assertTrue(review.getBooleanExtra("isFinish", false));
		// er_result records the chosen option of each question, and here both questions got the
		// first one.
		assertEquals("1,1", review.getStringExtra("er_result"));

		lib.findViewById(IdRes.button2).performClick();
		Intent mistakes = shadowOf(lib).getNextStartedActivity();
		// button2 opens the same record list with type 1, which lists mistakes.
		assertEquals(1, mistakes.getIntExtra("type", 0));
		WordCardExamRecordListActivity wrong = start(WordCardExamRecordListActivity.class, mistakes);
		ListView wrongList = wrong.findViewById(IdRes.ListView1);
		waitFor(() -> wrongList.getAdapter().getCount() == 1);
	}

	@Test
	public void clozePassageSubmit() throws Exception {
		WordCardExamLibActivity lib = lib();
		// Child 1 of group 0 is the cloze passage, shown by WordCardExam1Activity.
		lib.onChildClick(null, null, 0, 1, 0);
		WordCardExam1Activity exam = next(lib);
		// options 1, 2, 3 for answers 1, 3, 2: one right
		assertTrue(answerAllAndSubmit(exam).contains("共 3道，正确1道"));
	}

	@Test
	public void recordsNeedLoginAndServerErrorIsShown() throws Exception {
		// With gu_id 0 the record list shows a toast asking the user to log in.
		MyApplication.currentUser.gu_id = 0;
		WordCardExamRecordListActivity records = start(WordCardExamRecordListActivity.class, new Intent().putExtra("type", 0));
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		// Nothing listens on port 1, so the exam request fails and the screen finishes itself.
		com.rentebex.dict.android.application.RootApplication.preferences.edit().putString("server", "http://127.0.0.1:1").commit();
		WordCardExamActivity exam = start(WordCardExamActivity.class, new Intent().putExtra("p_id", 1).putExtra("er_result", ""));
		waitFor(exam::isFinishing);
	}
}
