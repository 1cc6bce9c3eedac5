/*
 * Robolectric tests drive the word-book tab (MainWordBookActivity) through its title bar, list
 * rows, options menu and operations dialog, then check the screen against what the DAOs store.
 * setUp boots the app and resets the static WordList.showMeaning flag, which the menu test turns
 * on. addWord writes a row through WordDao and then reloads the app's in-memory word book, and the
 * tab reads that copy. Screens a tap starts are built with next, from WordCardStudyTest. The
 * backup and restore tests log in first with WordNoteTest.logIn and confirm through runRequests.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.WordCardStudyTest.next;
import static com.rentebex.dict.activity.WordNoteTest.list;
import static com.rentebex.dict.activity.WordNoteTest.logIn;
import static com.rentebex.dict.activity.WordNoteTest.runRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.BookWordVo;
import com.rentebex.vo.GroupVo;
import com.rentebex.vo.WordVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.db.BookDao;
import app.db.BookWordDao;
import app.db.SearchWordDao;
import app.db.WordCardDao;
import app.db.WordDao;
import app.db.WordGroupDao;
import app.dict.WordList;
import app.res.IdRes;

/** The word-book tab: its three lists, groups, edit mode, menu, import/export, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
	/**
	 * Set again in each setUp, so every test gets a freshly booted application.
	 */
	private MyApplication app;

	@Before
	public void setUp() {
		app = AppTestSupport.boot();
		// Static, so it outlives a test; theMenuSortsAndShowsMeanings expects the meaning view to
		// start out GONE.
		WordList.showMeaning = false;
	}

	/** Adds a dictionary word to the word book's database, as the dictionary tab stores it. */
	private void addWord(String word, int groupId) {
		// findExactWord gives the word's index in the dictionary, and getOffset turns that index
		// into the position stored in srcwid.
		int id = app.getDictReader().findExactWord(word.getBytes());
		WordVo vo = new WordVo();
		vo.word = word;
		vo.srcwid = app.getDictReader().getOffset(id);
		vo.group_id = groupId;
		// theMenuSortsAndShowsMeanings later expects exactly this text, for example "n. book",
		// when meanings are shown.
		vo.meaning = "n. " + word;
		vo.inDate = "2026-01-01";
		new WordDao(app).insert(vo);
		// Without the reload, the cached word book would not contain the row that was just
		// inserted.
		app.reloadWordBook();
	}

	private ActivityController<MainWordBookActivity> bookTab() {
		// setup() runs the lifecycle through resume, so the views exist before a test looks them
		// up.
		return Robolectric.buildActivity(MainWordBookActivity.class).setup();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(IdRes.titlebar_center)).getText().toString();
	}

	private static String word(ListView list, int position) {
		// Every list on this tab is cast to WordVo items, including the history and book-word
		// lists.
		return ((WordVo) list.getAdapter().getItem(position)).word;
	}

	/** Taps the title of the tab, picks row `row` of the group screen and returns to the tab. */
	private void chooseGroup(ActivityController<MainWordBookActivity> tab, int row) {
		// Tapping the title opens the group screen, which next builds from the intent the tab
		// started.
		tab.get().findViewById(IdRes.titlebar_center).performClick();
		Activity groups = next(tab.get());
		// The tests use these rows: 0 for search history, 2 for the system group, 3 for the first
		// user group and 4 for reading.
		list(groups, IdRes.ListView1).performItemClick(null, row, 0);
		// Picking a row finishes the group screen rather than leaving it open.
		assertTrue(groups.isFinishing());
		// The tab only shows the chosen group after a pause and resume, so the title checks that
		// follow depend on this step.
		tab.pause().resume();
	}

	/** Picks operation `which` of the tab's operations dialog and confirms it. */
	private static void operation(Activity tab, int which, boolean confirm) {
		// ImageButton1 opens a list dialog of operations: 0 imports, 1 backs up and 2 restores.
		tab.findViewById(IdRes.ImageButton1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// In this confirmation the negative button is the one that goes ahead: the backup and
		// restore tests expect their success toasts after pressing it.
		if (confirm)
			runRequests(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
	}

	@Test
	public void showsTheWordBookByGroupTheHistoryAndTheWordsOfABook() {
		// addGroup returns the new group's id, and "book" is filed under it.
		int fav = new WordGroupDao(app).addGroup("Fav");
		addWord("apple", 0);
		addWord("book", fav);
		WordVo searched = new WordVo();
		searched.word = "city";
		searched.meaning = "n. city";
		new SearchWordDao(app).addSearchWord(searched);
		// The in-memory history is set from the DAO so that the tab shows the newly searched word.
		app.getWordBook().historyWords = new SearchWordDao(app).getSearchWords();
		BookVo book = new BookVo();
		book.netBookId = "b1";
		book.name = "Garden";
		book.path = "b1";
		book.imgPath = "";
		new BookDao(app).insert(book);
		BookWordVo read = new BookWordVo();
		read.book_code = "b1";
		read.word = "happy";
		// Same offset lookup as in addWord, so the reading list can find the word in the
		// dictionary.
		read.dict_pos = app.getDictReader().getOffset(app.getDictReader().findExactWord("happy".getBytes()));
		new BookWordDao(app).insert(read);
		// The book's count is raised to 1 so that the later delete can be seen bringing it to 0.
		new BookDao(app).addWordCount(1, new BookDao(app).getByNetId("b1").getId());

		ActivityController<MainWordBookActivity> tab = bookTab();
		// "全部" counts the words of every group: apple in group 0 plus book in Fav gives 2.
		assertEquals("生词本-全部 [ 2 ] >", title(tab.get()));

		chooseGroup(tab, 3);
		assertEquals("生词本-Fav [ 1 ] >", title(tab.get()));
		assertEquals("book", word(list(tab.get(), IdRes.ListView1), 0));

		// Group id 0 is listed as "系统", and it holds only apple.
		chooseGroup(tab, 2);
		assertEquals("生词本-系统 [ 1 ] >", title(tab.get()));

		chooseGroup(tab, 0);
		assertEquals("查询历史 [ 1 ] >", title(tab.get()));
		assertEquals("city", word(list(tab.get(), IdRes.ListView1), 0));

		chooseGroup(tab, 4);
		assertEquals("阅读 [ 1 ] >", title(tab.get()));
		ListView rows = list(tab.get(), IdRes.ListView1);
		assertEquals("happy", word(rows, 0));
		// No meaning was stored with the book word, yet the row has one, so the tab supplies it.
		assertTrue(((WordVo) rows.getAdapter().getItem(0)).meaning.length() > 0);

		// A word of a book is deleted in edit mode, and the book's count goes down with it.
		tab.get().findViewById(IdRes.titlebar_left).performClick();
		// In edit mode a row click picks the row instead of opening it.
		rows.performItemClick(null, 0, 0);
		// titlebar_right deletes the picked rows; the book's title count and its stored word_count
		// both drop from 1 to 0.
		tab.get().findViewById(IdRes.titlebar_right).performClick();
		assertEquals("阅读 [ 0 ] >", title(tab.get()));
		assertEquals(0, new BookDao(app).getByNetId("b1").word_count);
	}

	@Test
	public void aSecondTapOnAWordOpensItsMeaning() {
		addWord("apple", 0);
		addWord("book", 0);
		MainWordBookActivity tab = bookTab().get();
		ListView rows = list(tab, IdRes.ListView1);
		// The first tap on a row only selects it, so no activity is started yet.
		rows.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(tab).getNextStartedActivity());
		// A second tap on the same row opens WordMeaning with meaningType 3.
		rows.performItemClick(null, 1, 0);
		Intent meaning = shadowOf(tab).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), meaning.getComponent().getClassName());
		assertEquals(3, meaning.getIntExtra("meaningType", 0));
		// wordId is an index into the in-memory word list, not a database id.
		assertEquals(word(rows, 1), app.getWordBook().words.get(meaning.getIntExtra("wordId", -1)).word);
	}

	@Test
	public void groupsAreAddedOnceAndDeletedByALongPress() {
		addWord("apple", 0);
		// The group screen is built directly here, without going through the tab.
		Activity groups = Robolectric.buildActivity(WordBookGroupActivity.class).setup().get();
		ListView rows = list(groups, IdRes.ListView1);
		EditText name = (EditText) groups.findViewById(IdRes.editText1);
		// before counts the fixed rows; the first added group appears at index 3, so three rows
		// come before the user groups.
		int before = rows.getCount();

		name.setText("Fav");
		groups.findViewById(IdRes.button1).performClick();
		assertEquals(before + 1, rows.getCount());
		// Each group's name is shown with its word count, which is 0 here.
		assertEquals("Fav[0]", ((GroupVo) rows.getAdapter().getItem(3)).name);

		// The same name again, and an empty name, add nothing.
		groups.findViewById(IdRes.button1).performClick();
		name.setText("  ");
		groups.findViewById(IdRes.button1).performClick();
		assertEquals(before + 1, rows.getCount());
		List<?> stored = new WordGroupDao(app).getGroups();
		assertEquals(1, stored.size());

		int id = ((GroupVo) stored.get(0)).id;
		addWord("book", id);
		// The long-press listener must report the event as handled (true).
		boolean handled = rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 0);
		assertTrue(handled);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog posted before the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, rows.getCount());
		assertEquals(0, new WordGroupDao(app).getGroups().size());
		// Deleting the group also deletes the words filed under it.
		assertEquals(0, new WordDao(app).countByGroup(id));
		// Unlike a tap, a delete leaves the group screen open.
		assertFalse(groups.isFinishing());
	}

	@Test
	public void editModeDeletesThePickedWordsOrAll() {
		addWord("apple", 0);
		addWord("book", 0);
		addWord("city", 0);
		ActivityController<MainWordBookActivity> controller = bookTab();
		MainWordBookActivity tab = controller.get();
		ListView rows = list(tab, IdRes.ListView1);
		View delete = tab.findViewById(IdRes.titlebar_right);

		// Entering edit mode keeps the delete button hidden until at least one row is picked.
		tab.findViewById(IdRes.titlebar_left).performClick();
		assertEquals(View.GONE, delete.getVisibility());
		rows.performItemClick(null, 0, 0);
		// Rows 0 and 2 are picked, so the word in row 1 is the one that survives.
		rows.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		String kept = word(rows, 1);
		delete.performClick();
		assertEquals("生词本-全部 [ 1 ] >", title(tab));
		assertEquals(1, new WordDao(app).countAll());
		assertEquals(kept, ((WordVo) new WordDao(app).getAllWords().get(0)).word);

		// Twice: every word is picked.
		addWord("happy", 0);
		// The tab shows the newly added word only after a pause and resume.
		controller.pause().resume();
		tab.findViewById(IdRes.titlebar_left).performClick();
		// A second tap on titlebar_left picks every word at once.
		tab.findViewById(IdRes.titlebar_left).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, new WordDao(app).countAll());
		// The delete empties the in-memory word book as well as the table.
		assertEquals(0, app.getWordBook().words.size());
	}

	@Test
	public void theMenuSortsAndShowsMeanings() {
		addWord("city", 0);
		addWord("apple", 0);
		addWord("book", 0);
		MainWordBookActivity tab = bookTab().get();
		ListView rows = list(tab, IdRes.ListView1);
		// The words were added as city, apple, book, and the default order lists the newest first.
		assertEquals("book", word(rows, 0));
		do
			shadowOf(tab).clickMenuItem(1);
		while (WordList.getSortType() != 1);
		assertEquals("apple", word(rows, 0));
		assertEquals("city", word(rows, 2));
		do
			shadowOf(tab).clickMenuItem(1);
		while (WordList.getSortType() != 0);
		assertEquals("book", word(rows, 0));

		ListAdapter adapter = rows.getAdapter();
		assertEquals(View.GONE, adapter.getView(0, null, rows).findViewById(IdRes.TextView02).getVisibility());
		// Menu item 2 turns meanings on, after which TextView02 shows the meaning that addWord
		// stored.
		shadowOf(tab).clickMenuItem(2);
		TextView meaning = (TextView) adapter.getView(0, null, rows).findViewById(IdRes.TextView02);
		assertEquals(View.VISIBLE, meaning.getVisibility());
		assertEquals("n. book", meaning.getText().toString());
	}

	@Test
	public void importsWordsFromTextAndExportsTheWordBook() {
		MainWordBookActivity tab = bookTab().get();
		// Operation 0 needs no confirmation and opens the importer directly.
		operation(tab, 0, false);
		Activity importer = next(tab);
		EditText text = (EditText) importer.findViewById(IdRes.editText1);
		ListView preview = list(importer, IdRes.listView1);

		text.setText("An apple, a book and zzyzx.");
		// button1 splits the text into a preview list of 5 rows; a row whose word the dictionary
		// lacks gets an empty meaning.
		importer.findViewById(IdRes.button1).performClick();
		assertEquals(5, preview.getCount());
		assertEquals("apple", word(preview, 1));
		assertTrue(((WordVo) preview.getAdapter().getItem(1)).meaning.length() > 0);
		assertEquals("", ((WordVo) preview.getAdapter().getItem(4)).meaning);

		// button3 stores only the rows that have a meaning, which here means apple and book.
		importer.findViewById(IdRes.button3).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new WordDao(app).countAll());
		assertEquals(2, app.getWordBook().words.size());
		// Importing also creates one word card at the stored word's srcwid.
		assertEquals(1, new WordCardDao(app).countByPos(0, ((WordVo) app.getWordBook().words.get(0)).srcwid));

		importer.findViewById(IdRes.titlebar_right).performClick();
		// After titlebar_right, button4 writes the word book into the text field.
		importer.findViewById(IdRes.button4).performClick();
		assertTrue(text.getText().toString().contains("apple"));
		assertTrue(text.getText().toString().contains("book"));
	}

	@Test
	public void backsUpAndRestoresTheWordBookWhenLoggedIn() throws Exception {
		// The nanoTime suffix gives each run a new user.
		logIn("wb" + System.nanoTime());
		int fav = new WordGroupDao(app).addGroup("Fav");
		addWord("apple", 0);
		addWord("book", fav);
		MainWordBookActivity tab = bookTab().get();

		operation(tab, 1, true);
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());

		// The local words and groups are wiped, so whatever comes back must come from the server
		// copy.
		new WordDao(app).deleteAll();
		new WordGroupDao(app).clearGroups();
		operation(tab, 2, true);
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("生词本-全部 [ 2 ] >", title(tab));
		List<?> groups = new WordGroupDao(app).getGroups();
		// The group is found again by its name, and its restored id is read back instead of
		// reusing fav.
		assertEquals("Fav", ((GroupVo) groups.get(0)).name);
		assertEquals(1, new WordDao(app).countByGroup(((GroupVo) groups.get(0)).id));
		assertEquals(1, new WordDao(app).countByGroup(0));
	}

	@Test
	public void backupAndRestoreNeedALoginAServerBackupAndAnAnswer() throws Exception {
		// gu_id 0 counts as logged out: both backup and restore start LoginActivity instead of
		// running.
		MyApplication.currentUser.gu_id = 0;
		addWord("apple", 0);
		MainWordBookActivity tab = bookTab().get();
		operation(tab, 1, true);
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		operation(tab, 2, true);
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// A new user has no backup: the local words stay.
		logIn("wb" + System.nanoTime());
		operation(tab, 2, true);
		// A new user has no server copy, so restore leaves the one local word in place.
		assertEquals("服务器无备份", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new WordDao(app).countAll());

		// The server refuses a user it does not know, and shows why.
		MyApplication.currentUser.gu_id = 999999;
		// An id the server does not know is refused, and the server's reason appears as the toast.
		operation(tab, 1, true);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		operation(tab, 2, true);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new WordDao(app).countAll());
	}
}
