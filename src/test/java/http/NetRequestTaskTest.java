package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rentebex.dict.ServerSupport;
import com.rentebex.dict.activity.NetLibActivity;
import com.rentebex.dict.activity.SentenceListActivity;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.NetDictAddrVo;
import com.rentebex.vo.QuestionVo;

import java.io.File;
import java.net.ServerSocket;

import net.WordBackup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import response.PassageResponse;
import userapi.LoginResult;

import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTaskTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		ServerSupport.start();
	}

	/** Starts the task and runs the main looper until its callback has come; returns the status. */
	private static int run(HttpRequestTask task, int[] status) throws InterruptedException {
		task.start();
		return await(status);
	}

	private static int await(int[] status) throws InterruptedException {
		status[0] = -1;
		for (int i = 0; i < 500 && status[0] < 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return status[0];
	}

	private HttpRequestTask request(final int[] status, String url, String... params) {
		HttpRequestTask task = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer result) {
				status[0] = result;
			}
		};
		task.url = url;
		for (int i = 0; i < params.length; i += 2)
			task.addParam(params[i], params[i + 1]);
		return task;
	}

	private static final String REGISTER = "https://api.example/dict/service/UserCenter/Register.au";

	@Test
	public void requestGoesToTheServerAsAFormAndTheReplyIsParsed() throws Exception {
		int[] status = { -1 };
		assertEquals(1, run(request(status, REGISTER, "loginName", "tom lee", "password", "md5", "userType", "0",
				"realName", null, "sex", "0"), status));
		HttpRequestTask task = request(status, "https://www.lexicon.example/dict/service/UserCenter/Login.au",
				"userId", "tom lee", "password", "md5", "loginType", "1");
		View button = new View(context);
		task.triggerView = button;

		task.start();
		assertFalse(button.isEnabled());
		assertEquals(1, await(status));
		assertTrue(button.isEnabled());
		LoginResult result = new LoginResult();
		result.parse(task.responseText);
		assertEquals(1, result.code);
		assertEquals("tom lee", result.data.gu_login_name);
		assertTrue(result.data.gu_id > 0);
	}

	/** Opens the example sentences of a word, a screen that shows the server's message and closes on failure. */
	private static Activity sentences(String word) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentenceListActivity.class)
				.putExtra("word_id", 0).putExtra("word", word);
		Activity activity = Robolectric.buildActivity(SentenceListActivity.class, intent).setup().get();
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void serverErrorReplyShowsItsMessage() throws Exception {
		assertTrue(sentences(null).isFinishing());
		assertEquals("没有单词", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noServerEndsInTheFailureBranch() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:" + socket.getLocalPort()).commit();
		assertTrue(sentences("apple").isFinishing());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dictionaryDownloadLandsInItsFolderAndUnzips() throws Exception {
		NetLibActivity activity = Robolectric.buildActivity(NetLibActivity.class).setup().get();
		ListView list = activity.findViewById(IdRes.ListView1);
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		NetDictAddrVo dict = (NetDictAddrVo) list.getItemAtPosition(0);
		assertEquals(RootApplication.filesDirPath + "/" + dict.nd_code + ".zip", dict.filePath);

		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 1000 && dict.state != 4; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, dict.state);
		assertTrue(new File(dict.filePath).exists());
		assertTrue(new File(RootApplication.filesDirPath + "/" + dict.nd_code).exists());
	}

	@Test
	public void nestedRepliesFillTheirVOs() {
		PassageResponse passage = new PassageResponse();
		passage.parse("{\"code\":1,\"passage\":{\"p_id\":5,\"questions\":[{\"q_id\":9,\"q_answer\":\"2\","
				+ "\"options\":[{\"o_id\":1,\"o_title\":\"a\"},{\"o_id\":2,\"o_title\":\"b\"}]}]},"
				+ "\"options\":[{\"o_id\":4,\"o_title\":\"c\"}]}");
		QuestionVo question = passage.passage.questions.get(0);
		assertEquals(5, passage.passage.p_id);
		assertEquals("2", question.q_answer);
		assertEquals("b", question.options.get(1).o_title);
		assertEquals("c", passage.options.get(0).o_title);
	}

	@Test
	public void wordBackupPutsTheSystemGroupUnderZero() throws Exception {
		WordBackup backup = new WordBackup();
		backup.parse("{\"types\":[{\"wb_type_type\":0,\"wb_type_name\":\"系统生词\",\"wb_words\":\"apple,pear\"},"
				+ "{\"wb_type_type\":1,\"wb_type_name\":\"fruit\",\"wb_words\":\"\"}]}");
		assertEquals(2, backup.words.get("0").size());
		assertEquals(0, backup.words.get("fruit").size());
	}
}
