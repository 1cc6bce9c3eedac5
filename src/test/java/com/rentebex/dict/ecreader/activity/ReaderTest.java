/*
 * Robolectric tests of the e-book reader ReadAvtivity: page turning, saved progress, the menu's
 * font size, brightness and contents, key-word lists, translate mode and bookmarks. Native
 * graphics mode measures the text, so a tap lands on real words. Each test first calls store,
 * which writes book 1 from stubs/data into booksDir and adds a BookDao row, and then opens the
 * reader with that row's id in the BookVoId extra. Progress is read from the mid TextView as "第N章
 * P%", where N is the one-based chapter. PageRenderer's singleton readStart and readEnd give the
 * current page's range, and tests check that pausing writes chapter and position back to BookDao.
 * Menu items are reached through the popup that a click on mid opens, and child screens are built
 * from the intent the reader started.
 */
package com.rentebex.dict.ecreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.rentebex.vo.MarkVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.BookDao;
import app.db.MarkDao;
import app.db.BookWordDao;
import app.reader.page.PageRenderer;
import app.res.IdRes;
import reader.dialog.TranslateDialog;
import server.Books;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap finds the word under it
public class ReaderTest {
	private MyApplication app;

	@Before
	public void boot() {
		app = AppTestSupport.boot();
		// Welcome fills the screen size at start.
		RootApplication.displayMetrics.setTo(app.getResources().getDisplayMetrics());
	}

	/** Stores book 1 of the stand-in server the way a download does, with the chapter list changed by edit. */
	@SuppressWarnings("unchecked")
	private int store(boolean emptyChapter) throws Exception {
		// Both the book map and its chapter list are copied, so the puts below change the new
		// copies and not what byId returned.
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
			// Putting the empty chapter at index 0 makes it chapter 1. Its single section has
			// empty English and Chinese text.
			chapters.add(0, empty);
			b.put("chapters", chapters);
		}
		try (FileOutputStream out = new FileOutputStream(RootApplication.booksDir + b.get("b_code"))) {
			// The book file is built from the edited map, so an empty chapter becomes part of the
			// stored book.
			out.write(books.bookFile(b));
		}
		BookVo book = new BookVo();
		book.netBookId = (String) b.get("b_code");
		book.setPath(RootApplication.booksDir + "/" + b.get("b_code"));
		// The book is stored as one that can be translated (isTranslate 1).
		book.isTranslate = 1;
		book.name = (String) b.get("b_chname");
		book.imgPath = "";
		BookDao dao = new BookDao(app);
		dao.insert(book);
		// The id is read back through the net book id because that is the key the reader's intent
		// needs.
		return dao.getByNetId(book.netBookId).id;
	}

	private static Intent open(int id) {
		// BookVoId is the only extra the reader needs. Without it the reader finishes at once with
		// a toast, as branchesMissingBookIdAndEmptyChapter shows.
		return new Intent().putExtra("BookVoId", id);
	}

	private String progress(Activity reader) {
		return ((TextView) reader.findViewById(IdRes.mid)).getText().toString();
	}

	private static View menu(Activity reader) {
		// Clicking the progress text opens the reader's menu as a PopupWindow, which the
		// application shadow records as its latest popup.
		reader.findViewById(IdRes.mid).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	private static void tap(View page, float x, float y) {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, count as a tap. Idling the main looper
		// then runs whatever the tap posted.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void turnPagesToTheLastAndSaveProgressOnPause() throws Exception {
		int id = store(false);
		ActivityController<ReadAvtivity> c = Robolectric.buildActivity(ReadAvtivity.class, open(id)).setup();
		ReadAvtivity reader = c.get();
		assertTrue(progress(reader), progress(reader).startsWith("第1章"));
		View pageView = ((ViewGroup) reader.findViewById(IdRes.FrameLayoutRead)).getChildAt(0);
		// A tap near the right edge turns forward, and one near the left edge (438) turns back.
		tap(pageView, RootApplication.displayMetrics.widthPixels - 10, 10);
		assertTrue(progress(reader), progress(reader).startsWith("第2章"));
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(progress(reader), progress(reader).startsWith("第3章"));
		// Paging back opens the previous chapter at its end, whole.
		reader.findViewById(IdRes.toleft).performClick();
		// Paging back into the previous chapter lands at its end, so the progress shows 100.0%.
		assertTrue(progress(reader), progress(reader).startsWith("第2章 100.0%"));
		tap(pageView, 10, 10);
		assertTrue(progress(reader), progress(reader).startsWith("第1章 100.0%"));
		for (int i = 0; i < 5; i++)
			reader.findViewById(IdRes.toright).performClick();
		assertEquals("已是末页", ShadowToast.getTextOfLatestToast());
		// readedChapter is zero-based while the progress text is one-based. After one step back
		// from index last, the text shows 第last章, and pause saves index last - 1.
		int last = app.currentBook.chapterCount - 1;
		assertEquals(last, app.currentBook.readedChapter);
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(progress(reader), progress(reader).startsWith("第" + last + "章"));
		// Pausing saves the chapter, the current page's readStart as the position, and a read time
		// above 0.
		c.pause();
		BookVo saved = new BookDao(app).getById(id);
		assertEquals(last - 1, saved.readedChapter);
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
		// The contents screen is started for a result. The test builds it from that intent and
		// hands the result back by hand.
		Intent next = shadowOf(reader).getNextStartedActivityForResult().intent;
		ContentsActivity contents = Robolectric.buildActivity(ContentsActivity.class, next).setup().get();
		ListView chapters = contents.findViewById(IdRes.ListViewBooks);
		assertEquals(3, chapters.getAdapter().getCount());
		// Position 2 is the third of the three chapters. Clicking it finishes the contents screen,
		// and the RESULT_OK delivered at 471 makes the reader open 第3章.
		chapters.performItemClick(null, 2, 2);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(progress(reader), progress(reader).startsWith("第3章"));
	}

	@Test
	public void keyWordLevelsWordsAndPositionsReopenTheReader() throws Exception {
		int id = store(false);
		ActivityController<ReadAvtivity> first = Robolectric.buildActivity(ReadAvtivity.class, open(id)).setup();
		ReadAvtivity reader = first.get();
		menu(reader).findViewById(IdRes.bookBtnshake).performClick();
		SpecialWordActivity levels = Robolectric.buildActivity(SpecialWordActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		android.view.ViewGroup rows = levels.findViewById(IdRes.LinearLayoutBLT);
		// The key-word screen lists seven levels. The loop picks the first row whose count text
		// (textView2) does not start with "0", that is, a level that has words in this book.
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
		// The word list is filled in the background, so the test waits for at least one row.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		SpecialWordPostiontListActivity positions = Robolectric.buildActivity(SpecialWordPostiontListActivity.class,
				shadowOf(words).getNextStartedActivity()).setup().get();
		ListView places = positions.findViewById(IdRes.ListView);
		assertTrue(places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		// A position row reopens the reader with BookVoId, data1 (a text position) and data2
		// (positive).
		Intent back = shadowOf(positions).getNextStartedActivity();
		assertEquals(ReadAvtivity.class.getName(), back.getComponent().getClassName());
		assertEquals(id, back.getIntExtra("BookVoId", -1));
		assertTrue(back.getIntExtra("data2", 0) > 0);
		ActivityController<ReadAvtivity> second = Robolectric.buildActivity(ReadAvtivity.class, back).setup();
		ReadAvtivity again = second.get();
		// CLEAR_TOP finishes the first reader once the new one runs.
		first.pause().stop().destroy();
		int at = back.getIntExtra("data1", 0);
		// The reopened page must contain the position: readStart <= data1 < readEnd.
		assertTrue(PageRenderer.getInstance().readStart <= at && at < PageRenderer.getInstance().readEnd);
		assertTrue(progress(again), progress(again).startsWith("第" + (app.currentBook.readedChapter + 1) + "章"));
		// This pause comes after the first reader's, so the saved position is the second reader's
		// page.
		second.pause();
		assertEquals(PageRenderer.getInstance().readStart, new BookDao(app).getById(id).readedPosition);
	}

	private static TranslateDialog translate(ReadAvtivity reader, String text) throws InterruptedException {
		// As PageWidget hands over the text under the finger.
		TranslateDialog dialog = new TranslateDialog(reader);
		// The sentence and page position are set by hand, as a tap on the page would set them, and
		// the reader's handler receives the dialog's messages.
		dialog.setSentence(text);
		dialog.setPagePosition(20);
		dialog.setHandler(reader.handler);
		dialog.show();
		View add = dialog.findViewById(IdRes.imageButtonAdd);
		// The add button becomes clickable once the lookup has finished, so a returned dialog
		// already holds its translation.
		AppTestSupport.waitFor(add::isClickable);
		return dialog;
	}

	@Test
	public void translateModeTapOpensTheDialogAndAddsAWordToTheBookWords() throws Exception {
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(store(false))).setup().get();
		menu(reader).findViewById(IdRes.bookBtntran).performClick();
		assertTrue(app.settings.nightMode);
		PageRenderer page = PageRenderer.getInstance();
		View pageView = ((ViewGroup) reader.findViewById(IdRes.FrameLayoutRead)).getChildAt(0);
		// A tap 10 pixels into the left margin at half the line height of the first line hits the
		// first word on the page.
		tap(pageView, page.marginLeft + 10, page.marginTop + page.lineHeight / 2f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TranslateDialog);
		// The word under the finger is looked up, not its whole sentence.
		AppTestSupport.waitFor(dialog.findViewById(IdRes.imageButtonAdd)::isClickable);
		String word = ((TextView) dialog.findViewById(IdRes.TextViewword)).getText().toString();
		assertTrue(word, word.matches("[A-Za-z'-]+"));
		((RadioButton) dialog.findViewById(IdRes.radioButton2)).setChecked(true);
		assertTrue(((TextView) dialog.findViewById(IdRes.TextView)).getText().toString().contains("莉莉住在一座大城市里"));
		dialog.dismiss();

		TranslateDialog city = translate(reader, "city");
		assertEquals("city", ((TextView) city.findViewById(IdRes.TextViewword)).getText().toString());
		assertTrue(((TextView) city.findViewById(IdRes.TextViewwordTran)).getText().length() > 0);
		city.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("已经添加到生词本", ShadowToast.getTextOfLatestToast());
		// Adding city stores one book-word row for this book's code and sets the book's word_count
		// to 1. A second add is refused with the "cannot add again" toast and leaves one row.
		assertEquals(1, new BookWordDao(app).getByBookCode(app.currentBook.netBookId).size());
		assertEquals(1, new BookDao(app).getById(app.currentBook.id).word_count);
		city.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals("无法进行重复添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new BookWordDao(app).getByBookCode(app.currentBook.netBookId).size());
		city.dismiss();

		// A word that the dictionary lacks: nothing to add.
		ShadowToast.reset();
		TranslateDialog lily = translate(reader, "Lily");
		// A word the dictionary lacks gets an empty translation, and its add button neither toasts
		// nor adds a row.
		assertEquals("", ((TextView) lily.findViewById(IdRes.TextViewwordTran)).getText().toString());
		lily.findViewById(IdRes.imageButtonAdd).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, new BookWordDao(app).getByBookCode(app.currentBook.netBookId).size());
	}

	@Test
	public void addListAndJumpToABookmark() throws Exception {
		int id = store(false);
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(id)).setup().get();
		reader.findViewById(IdRes.toright).performClick();
		// The mark is taken on the page after one forward click, which is chapter index 1 (第2章),
		// and this page start is what the jump must restore.
		int at = PageRenderer.getInstance().readStart;
		View menu = menu(reader);
		menu.findViewById(IdRes.bookBtn3).performClick();
		// In the menu, bookBtn3 opens the bookmark actions, imageBtn3_1 adds a mark and
		// imageBtn3_2 (585) lists the marks.
		menu.findViewById(IdRes.imageBtn3_1).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(IdRes.imageButtonMark).getVisibility());
		List<MarkVo> marks = new MarkDao(app).getAllMarks();
		assertEquals(1, marks.size());
		assertEquals(1, marks.get(0).readedChapter);
		assertEquals(id, marks.get(0).bookId);

		reader.findViewById(IdRes.toleft).performClick();
		assertTrue(progress(reader), progress(reader).startsWith("第1章"));
		menu(reader).findViewById(IdRes.imageBtn3_2).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView rows = list.findViewById(IdRes.markid);
		assertEquals(Color.WHITE, ((ColorDrawable) list.findViewById(IdRes.LinearLayout).getBackground()).getColor());
		assertEquals(1, rows.getAdapter().getCount());
		// Choosing the row jumps back to 第2章 at the readStart saved when the mark was added.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress(reader), progress(reader).startsWith("第2章"));
		assertEquals(at, PageRenderer.getInstance().readStart);

		// a tap on the floating mark button, without a drag, deletes the mark
		View button = reader.findViewById(IdRes.imageButtonMark);
		float x = button.getLeft() + button.getWidth() / 2f, y = button.getTop() + button.getHeight() / 2f;
		// A down and an up at the button's centre with no move between them count as a tap, not a
		// drag. The tap deletes the mark and hides the button.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(0, new MarkDao(app).getAllMarks().size());
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void branchesMissingBookIdAndEmptyChapter() throws Exception {
		// Only create() runs. Without BookVoId the reader finishes with a "cannot open the e-book"
		// toast, and destroy() then ends it.
		ActivityController<ReadAvtivity> noBook = Robolectric.buildActivity(ReadAvtivity.class, new Intent()).create();
		assertTrue(noBook.get().isFinishing());
		assertEquals("无法打开电子书", ShadowToast.getTextOfLatestToast());
		noBook.destroy();

		// store(true) puts the blank chapter first, so the reader opens on it as 第1章.
		ReadAvtivity reader = Robolectric.buildActivity(ReadAvtivity.class, open(store(true))).setup().get();
		assertTrue(progress(reader), progress(reader).startsWith("第1章"));
		menu(reader).findViewById(IdRes.bookBtntran).performClick();
		View pageView = ((ViewGroup) reader.findViewById(IdRes.FrameLayoutRead)).getChildAt(0);
		// Just above the first line of the chapter's blank page: the first line is taken, and it
		// holds no word to translate.
		tap(pageView, PageRenderer.getInstance().marginLeft + 10, PageRenderer.getInstance().lineHeight);
		assertFalse(ShadowDialog.getLatestDialog() instanceof TranslateDialog);
		// Turning one page from the blank chapter reaches chapter 2.
		reader.findViewById(IdRes.toright).performClick();
		assertTrue(progress(reader), progress(reader).startsWith("第2章"));
	}
}
