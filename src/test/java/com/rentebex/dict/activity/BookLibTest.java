/*
 * Walks one book from the online library to the reader. The shelf starts with one row, which opens
 * NetBookLibActivity. There, the radio buttons switch the book type, seen through bt_id 1 and 3,
 * and a tapped book opens its detail screen, which downloads and unzips it after a confirmation
 * dialog. The test then checks the file under booksDir, the BookDao record and the new shelf row,
 * and that opening that row starts ReadAvtivity with the stored id, showing the first chapter.
 */
package com.rentebex.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.ecreader.activity.ReadAvtivity;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.NetBookVo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.BookDao;
import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class BookLibTest {
	private MyApplication app;

	@Before
	public void boot() {
		app = AppTestSupport.boot();
	}

	@Test
	public void browseByTypeDownloadAndOpenABook() throws Exception {
		BookLibActivity shelf = Robolectric.setupActivity(BookLibActivity.class);
		ListView rows = shelf.findViewById(IdRes.ListView1);
		// With nothing downloaded, the shelf holds a single row, and tapping it opens the online
		// library.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);

		NetBookLibActivity online = Robolectric.buildActivity(NetBookLibActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		ListView books = online.findViewById(IdRes.ListView1);
		AppTestSupport.waitFor(() -> books.getAdapter().getCount() > 0);
		assertEquals(1, ((NetBookVo) books.getAdapter().getItem(0)).bt_id);
		online.findViewById(IdRes.radio1).performClick();
		// Switching to radio1 reloads the list. Waiting for bt_id 3 ensures the rows are the new
		// type's and not the old ones still showing.
		AppTestSupport.waitFor(() -> books.getAdapter().getCount() > 0 && ((NetBookVo) books.getAdapter().getItem(0)).bt_id == 3);
		// After switching back, the first row is read at once, without a wait, and must be of type
		// 1 again.
		online.findViewById(IdRes.radio0).performClick();
		NetBookVo chosen = (NetBookVo) books.getAdapter().getItem(0);
		assertEquals(1, chosen.bt_id);
		books.performItemClick(null, 0, 0);

		NetBookLibDownActivity detail = Robolectric.buildActivity(NetBookLibDownActivity.class,
				shadowOf(online).getNextStartedActivity()).setup().get();
		TextView desc = detail.findViewById(IdRes.textView7);
		AppTestSupport.waitFor(() -> desc.getText().length() > 0);
		assertTrue(desc.getText().toString().contains("小记者"));
		detail.findViewById(IdRes.button1).performClick();
		// The toast is cleared after the download button but before confirming, so the wait can
		// only be met by the unzip result.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "解压成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("解压成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(RootApplication.booksDir, chosen.b_code).isFile());
		BookVo stored = new BookDao(app).getByNetId(chosen.b_code);
		assertNotNull(stored);
		assertEquals(1, stored.isTranslate);

		shelf = Robolectric.setupActivity(BookLibActivity.class);
		rows = shelf.findViewById(IdRes.ListView1);
		// The downloaded book adds a second row, and it comes first at position 0.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReadAvtivity.class.getName(), read.getComponent().getClassName());
		assertEquals(stored.id, read.getIntExtra("BookVoId", -1));
		// Welcome fills the screen size at start.
		RootApplication.displayMetrics.setTo(app.getResources().getDisplayMetrics());
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, read).setup().get();
		// The mid view must open on the first chapter heading.
		assertTrue(((TextView) reader.findViewById(IdRes.mid)).getText().toString().startsWith("第1章"));
	}
}
