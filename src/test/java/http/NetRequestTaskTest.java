package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.rentebex.dict.ServerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import userapi.LoginResult;

/**
 * The request task against the stand-in server. Server refusals, no server, downloads and the
 * parsers are tested through the screens (AccountTest, WordLinksTest, WordNoteTest, DownloadsTest…).
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTaskTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the task and runs the main looper until its callback has come; returns the status. */
	private static int run(HttpRequestTask task, int[] status) throws InterruptedException {
		// -1 means no callback yet; the loop below stops only once onResult writes 0 or more.
		status[0] = -1;
		task.start();
		assertFalse(task.triggerView != null && task.triggerView.isEnabled());
		// At most 500 rounds of 10 ms, about five seconds; on timeout run returns -1 and the
		// caller's assertEquals fails.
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
		// params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			task.addParam(params[i], params[i + 1]);
		return task;
	}

	@Test
	public void requestGoesToTheServerAsAFormWhileItsButtonWaits() throws Exception {
		ServerSupport.start();
		int[] status = { -1 };
		// Registering first is what lets the login below find the user.
		assertEquals(1, run(request(status, "https://api.example/dict/service/UserCenter/Register.au",
				"loginName", "tom lee", "password", "md5", "userType", "0", "realName", null, "sex", "0"), status));
		HttpRequestTask task = request(status, "https://www.lexicon.example/dict/service/UserCenter/Login.au",
				"userId", "tom lee", "password", "md5", "loginType", "1");
		View button = new View(context);
		task.triggerView = button;
		assertEquals(1, run(task, status));
		assertTrue(button.isEnabled());
		LoginResult result = new LoginResult();
		result.parse(task.responseText);
		assertEquals(1, result.code);
		assertEquals("tom lee", result.data.gu_login_name);
		assertTrue(result.data.gu_id > 0);
	}
}
