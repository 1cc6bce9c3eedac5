/*
 * Launches Welcome and checks both of its outcomes. After a good copy it finishes, the dictionary
 * and version files are in files/, the saved user is loaded and MainActivity is started. After a
 * failed copy it keeps the splash with the skin's background, starts nothing and shows an error
 * dialog whose button closes it.
 */
package com.rentebex.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.android.application.RootApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.res.IdRes;

/** The start: Welcome themes the bars from the skin, copies the data, runs the hooks and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startCopiesTheDataRunsTheHooksAndOpensMainActivity() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The user that LoginActivity saved.
		RootApplication.preferences.edit().putString("gu_id", "7").putString("gu_login_name", "amy").commit();
		Activity welcome = AppTestSupport.launch();
		assertTrue(welcome.isFinishing());
		// Asset b is stored under the name dictb.
		assertTrue(new File(app.getFilesDir(), "dictb").length() > 0);
		assertTrue(new File(app.getFilesDir(), "dataversioninfo").exists());
		assertEquals(7, MyApplication.currentUser.gu_id);
		assertEquals("amy", MyApplication.currentUser.gu_login_name);
		// startApp launches Welcome again and follows the intent it started.
		Activity main = AppTestSupport.startApp();
		assertEquals("com.rentebex.dict.activity.MainActivity", main.getClass().getName());
	}

	@Test
	public void failedCopyShowsErrorDialogAndStaysOnSplash() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// A folder where the version file goes makes the copy fail.
		new File(app.getFilesDir(), "dataversioninfo").mkdirs();
		Activity welcome = AppTestSupport.launch();
		// The splash background and the navigation bar both take the skin's background colour even
		// when the copy fails.
		int background = ContextCompat.getColor(welcome, app.getSkin().getBackgroundRes());
		assertEquals(background, ((ColorDrawable) welcome.findViewById(IdRes.layoutSplash).getBackground()).getColor());
		assertEquals(background, welcome.getWindow().getNavigationBarColor());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is fixed text, and the test expects it for this failure.
		assertEquals("没有存储权限，请检查手机设置！。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The negative button finishes Welcome; idling the main looper lets the click's work run
		// before the check.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
	}
}
