package com.rentebex.dict.ecreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.BookVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.BookDao;
import app.db.BookWordDao;
import app.reader.page.PageRenderer;
import app.res.IdRes;
import reader.dialog.TranslateDialog;
import server.Books;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private MyApplication app;

	@Before
	public void boot() {
		app = AppTestSupport.boot();
		// Welcome fills the screen size at start.
		RootApplication.displayMetrics.setTo(app.getResources().getDisplayMetrics());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Stores book 1 of the stand-in server the way a download does, with the chapter list changed by edit. */
	@SuppressWarnings("unchecked")
	private int store(boolean emptyChapter) throws Exception {
		Books books = new Books(new File("stubs/data"));
		Map<String, Object> b = new LinkedHashMap<>(books.byId(1));
		if (emptyChapter) {
			List<Object> chapters = new ArrayList<>((List<Object>) b.get("chapters"));
			Map<String, Object> empty = new LinkedHashMap<>();
			empty.put("en_title", "Empty");
			empty.put("zh_title", "空");
			Map<String, Object> section = new LinkedHashMap<>();
			section.put("en", "");
			section.put("zh", "");
			empty.put("sections", List.of(section));
			chapters.add(0, empty);
			b.put("chapters", chapters);
		}
		try (FileOutputStream out = new FileOutputStream(RootApplication.booksDir + b.get("b_code"))) {
			out.write(books.bookFile(b));
		}
		BookVo book = new BookVo();
		book.netBookId = (String) b.get("b_code");
		book.setPath(RootApplication.booksDir + "/" + b.get("b_code"));
		book.isTranslate = 1;
		book.name = (String) b.get("b_chname");
		book.imgPath = "";
		BookDao dao = new BookDao(app);
		dao.insert(book);
		return dao.getByNetId(book.netBookId).id;
	}

	private static Intent open(int id) {
		return new Intent().putExtra("BookVoId", id);
	}

	private String progress(Activity reader) {
		return ((TextView) reader.findViewById(IdRes.mid)).getText().toString();
	}

	private static View menu(Activity reader) {
		reader.findViewById(IdRes.mid).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	private static void tap(View page, float x, float y) {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void turnPagesToTheLastAndSaveProgressOnPause() throws Exception {
		int id = store(false);
		ActivityController<ReadAvtivity> c = Robolectric.buildActivity(ReadAvtivity.class, open(id)).setup();
		ReadAvtivity reader = c.get();
		assertTrue(progress(reader), progress(reader).startsWith("第1章"));
		reader.findViewById(IdRes.toright).performClick();
		assertTrue(progress(reader), progress(reader).startsWith("第2章"));
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(progress(reader), progress(reader).startsWith("第3章"));
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(progress(reader), progress(reader).startsWith("第2章"));
		for (int i = 0; i < 5; i++)
			reader.findViewById(IdRes.toright).performClick();
		assertEquals("已是末页", ShadowToast.getTextOfLatestToast());
		int last = app.currentBook.chapterCount - 1;
		assertEquals(last, app.currentBook.readedChapter);
		c.pause();
		BookVo saved = new BookDao(app).getById(id);
		assertEquals(last, saved.readedChapter);
		assertEquals(PageRenderer.getInstance().readStart, saved.readedPosition);
		assertTrue(saved.readtime > 0);
	}

	@Test
	public void fontSizeBrightnessAndContents() throws Exception {
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(store(false))).setup().get();
		View menu = menu(reader);
		((SeekBar) menu.findViewById(IdRes.seekBar1)).setProgress(15);
		assertEquals(30, app.settings.fontSize);
		assertEquals(30, PageRenderer.getInstance().textSize);
		((SeekBar) menu.findViewById(IdRes.seekBar2)).setProgress(3);
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		menu.findViewById(IdRes.bookBtncontents).performClick();
		Intent next = shadowOf(reader).getNextStartedActivityForResult().intent;
		ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, next).setup().get();
		ListView chapters = contents.findViewById(IdRes.ListViewBooks);
		assertEquals(3, chapters.getAdapter().getCount());
		chapters.performItemClick(null, 2, 2);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(progress(reader), progress(reader).startsWith("第3章"));
	}

	@Test
	public void keyWordLevelsWordsAndPositionsReopenTheReader() throws Exception {
		int id = store(false);
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(id)).setup().get();
		menu(reader).findViewById(IdRes.bookBtnshake).performClick();
		SpecialWordActivity levels = Robolectric.buildActivity(SpecialWordActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		android.view.ViewGroup rows = levels.findViewById(IdRes.LinearLayoutBLT);
		assertEquals(7, rows.getChildCount());
		View used = null;
		for (int i = 0; i < rows.getChildCount() && used == null; i++)
			if (!((TextView) rows.getChildAt(i).findViewById(IdRes.textView2)).getText().toString().startsWith("0"))
				used = rows.getChildAt(i);
		assertNotNull(used);
		used.performClick();
		SpecialWordListActivity words = Robolectric.buildActivity(SpecialWordListActivity.class,
				shadowOf(levels).getNextStartedActivity()).setup().get();
		ListView list = words.findViewById(IdRes.ListView);
		await(() -> list.getAdapter().getCount() > 0);
		assertTrue(list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		SpecialWordPostiontListActivity positions = Robolectric.buildActivity(SpecialWordPostiontListActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		ListView places = positions.findViewById(IdRes.ListView);
		assertTrue(places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		Intent back = shadowOf(positions).getNextStartedActivity();
		assertEquals(ReadAvtivity.class.getName(), back.getComponent().getClassName());
		assertEquals(id, back.getIntExtra("BookVoId", -1));
		assertTrue(back.getIntExtra("data2", 0) > 0);
		ReadAvtivity again = Robolectric.buildActivity(ReadAvtivity.class, back).setup().get();
		int at = back.getIntExtra("data1", 0);
		assertTrue(PageRenderer.getInstance().readStart <= at && at < PageRenderer.getInstance().readEnd);
		assertTrue(progress(again), progress(again).startsWith("第" + (app.currentBook.readedChapter + 1) + "章"));
	}

	@Test
	public void translateModeTapOpensTheDialogAndAddsAWordToTheBookWords() throws Exception {
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(store(false))).setup().get();
		menu(reader).findViewById(IdRes.bookBtntran).performClick();
		assertTrue(app.settings.nightMode);
		PageRenderer page = PageRenderer.getInstance();
		View pageView = ((ViewGroup) reader.findViewById(IdRes.FrameLayoutRead)).getChildAt(0);
		// A tap on "lives" in "Lily lives in a big city.": the text under the finger is not a headword.
		tap(pageView, page.marginLeft + page.textPaint.measureText("Lily li"), page.marginTop + page.lineHeight / 2f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TranslateDialog);
		TextView word = dialog.findViewById(IdRes.TextViewword);
		await(() -> word.getText().length() > 0);
		long t0 = System.currentTimeMillis(); Object r = app.getDictReader().lookup("Lily lives in a big city."); System.out.println("DBG4 " + (System.currentTimeMillis() - t0));
		final boolean[] ran = {false};
		new android.os.AsyncTask<Integer, Object, Integer>() { protected Integer doInBackground(Integer... a) { ran[0] = true; return 1; } }.execute(1);
		Thread.sleep(500);
		System.out.println("DBG5 " + ran[0] + " " + dialog.findViewById(IdRes.imageButtonAdd).isClickable());
		new android.os.AsyncTask<Integer, Object, Integer>() { protected Integer doInBackground(Integer... a) { ran[0] = true; return 1; } }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 1);
		Thread.sleep(500);
		System.out.println("DBG6 " + ran[0]);
		System.out.println("DBG3 [" + word.getText() + "] [" + ((TextView) dialog.findViewById(IdRes.TextView)).getText() + "] " + dialog.isShowing());
		assertTrue(word.getText().toString(), word.getText().toString().contains("lives"));
		((RadioButton) dialog.findViewById(IdRes.radioButton2)).setChecked(true);
		assertTrue(((TextView) dialog.findViewById(IdRes.TextView)).getText().toString().contains("莉莉住在一座大城市里"));
		ShadowToast.reset();
		dialog.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		dialog.dismiss();

		// A headword, handed to the dialog as PageWidget hands the text under the finger.
		TranslateDialog translate = new TranslateDialog(reader);
		translate.setSentence("city");
		translate.setPagePosition(20);
		translate.setHandler(reader.handler);
		translate.show();
		TextView meaning = translate.findViewById(IdRes.TextViewwordTran);
		await(() -> meaning.getText().length() > 0);
		translate.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("已经添加到生词本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new BookWordDao(app).getByBookCode(app.currentBook.netBookId).size());
		assertEquals(1, new BookDao(app).getById(app.currentBook.id).word_count);
		translate.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("无法进行重复添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new BookWordDao(app).getByBookCode(app.currentBook.netBookId).size());
	}
}
