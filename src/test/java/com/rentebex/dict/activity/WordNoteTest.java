/*
 * Tests of the word-note screens, run against the server that ServerSupport.start brings up in
 * setUp. logIn registers a fresh user over plain HTTP posts and writes the returned id into
 * MyApplication.currentUser, so that later screens act as that user. Screen starts and clicks that
 * send requests are wrapped in runRequests. It swaps AsyncTask's executor for a
 * PausedExecutorService and alternates running it with idling the main looper, so each request and
 * the work its result triggers finish before assertions. Tests then compare list rows with the
 * local NoteDao, NoteUserDao and WordMeanCountDao tables.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.WordCardStudyTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.ServerSupport;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.WordMeanCountVo;
import com.rentebex.vo.WordNoteVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.db.NoteDao;
import app.db.NoteUserDao;
import app.db.WordMeanCountDao;
import app.res.IdRes;

/** Word notes: a word's notes, my notes, adding text and image notes, everyone's latest notes, one user's notes. */
@RunWith(RobolectricTestRunner.class)
public class WordNoteTest {
	private MyApplication app;

	@Before
	public void setUp() {
		app = AppTestSupport.boot();
		ServerSupport.start();
	}

	/** The word's extras as the word page sends them: its 1-based entry id and the word. */
	private Intent forWord(Class<? extends Activity> screen, String word) {
		// The note screens take the entry id plus one. The word page itself, in the delete test,
		// gets the plain id from findExactWord.
		return new Intent(app, screen).putExtra("wordId", app.getDictReader().findExactWord(word.getBytes()) + 1)
				.putExtra("word", word);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// A one-element array lets the lambda hand out the activity it built.
		Object[] started = new Object[1];
		runRequests(() -> started[0] = Robolectric.buildActivity(screen, intent).setup().get());
		return screen.cast(started[0]);
	}

	/** Writes a note on the add screen and sends it. */
	private WordNoteAddActivity addNote(String word, String text, boolean isPublic) {
		// The add screen starts through runRequests too, so any request it sends on creation
		// completes.
		WordNoteAddActivity add = start(WordNoteAddActivity.class, forWord(WordNoteAddActivity.class, word));
		((EditText) add.findViewById(IdRes.editText1)).setText(text);
		((CheckBox) add.findViewById(IdRes.checkBox1)).setChecked(isPublic);
		runRequests(() -> add.findViewById(IdRes.button1).performClick());
		return add;
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Runs the app's requests (and what their results start) to the end. */
	static void runRequests(Runnable action) {
		// Three rounds cover a request whose result starts another request, and that one's result
		// as well. Running the executor alone would leave results posted to the main looper
		// unhandled.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		try {
			action.run();
			for (int i = 0; i < 3; i++) {
				executor.runAll();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Runs even when the action throws, so later code gets AsyncTask's usual executor
			// back.
			ShadowPausedAsyncTask.reset();
			executor.shutdown();
		}
	}

	/** Registers and logs in a new user on the stand-in server. */
	static int logIn(String name) throws Exception {
		String server = ServerSupport.start();
		// Registration and login use the same name with password pw. Tests pass a nanoTime-based
		// name, so each run registers a new user.
		post(server + "/dict/service/UserCenter/Register.au", "loginName=" + name + "&password=pw");
		String reply = post(server + "/dict/service/UserCenter/Login.au", "userId=" + name + "&password=pw");
		// The user id is read from the data object of the login reply, and every later note
		// belongs to it.
		int id = new org.json.JSONObject(reply).getJSONObject("data").getInt("gu_id");
		MyApplication.currentUser.gu_id = id;
		MyApplication.currentUser.gu_login_name = name;
		return id;
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// doOutput makes HttpURLConnection send a POST with the form as a UTF-8 body. The whole
		// reply is read as UTF-8 text.
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String note(ListView list, int position) {
		// nb_title holds the note's text.
		return ((WordNoteVo) list.getAdapter().getItem(position)).nb_title;
	}

	@Test
	public void addsPublicAndPrivateTextNotesAndListsAWordsNotes() throws Exception {
		logIn("wn" + System.nanoTime());
		WordNoteAddActivity add = addNote("portable", "port + able", true);
		// A public note is saved with a toast, closes the add screen and becomes the user's note
		// for that word in NoteUserDao.
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertEquals("port + able", new NoteUserDao(app).getNoteUser("portable").nb_title);
		// A second, private note replaces that entry, as the last assertion shows.
		addNote("portable", "my own", false);
		WordMeanCountVo count = new WordMeanCountVo();
		count.word = "portable";
		// A count row must exist for the word. Opening the notes screen sets its note_count to the
		// one public note.
		new WordMeanCountDao(app).replace(count);

		WordNoteActivity notes = start(WordNoteActivity.class, forWord(WordNoteActivity.class, "portable"));
		ListView everyone = list(notes, IdRes.listView1);
		// The everyone list shows only the public note.
		assertEquals(1, everyone.getCount());
		assertEquals("port + able", note(everyone, 0));
		assertEquals(1, ((WordMeanCountVo) new WordMeanCountDao(app).queryOne("select * from wordmean_count", null, 1)).note_count);

		runRequests(() -> notes.findViewById(IdRes.radio1).performClick());
		ListView mine = list(notes, IdRes.listView2);
		// My list holds both notes, the private one first.
		assertEquals(2, mine.getCount());
		assertEquals("my own", note(mine, 0));
		assertEquals("my own", new NoteUserDao(app).getNoteUser("portable").nb_title);
	}

	@Test
	public void addsAnImageNote() throws Exception {
		logIn("wn" + System.nanoTime());
		WordNoteAddActivity add = start(WordNoteAddActivity.class, forWord(WordNoteAddActivity.class, "vision"));
		add.findViewById(IdRes.buttonImg).performClick();
		// The second item of the image dialog starts an ACTION_PICK for a picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// The content resolver serves fixed picture bytes for the picked URI, so the result below
		// has real image data to read.
		shadowOf(add.getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(android.util.Base64.decode(
						"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0)));
		runRequests(() -> shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture)));

		runRequests(() -> add.findViewById(IdRes.button1).performClick());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		WordNoteActivity notes = start(WordNoteActivity.class, forWord(WordNoteActivity.class, "vision"));
		WordNoteVo image = (WordNoteVo) list(notes, IdRes.listView1).getAdapter().getItem(0);
		// An image note has nb_type 2 and a URL ending in .jpg.
		assertEquals(2, image.nb_type);
		assertTrue(image.nb_url.endsWith(".jpg"));

		// Tapping the note's photo shows it full screen.
		ListView rows = list(notes, IdRes.listView1);
		// The photo click and the next started activity are both run through runRequests, so the
		// full-screen view has loaded its picture before it is checked.
		runRequests(() -> rows.getAdapter().getView(0, null, rows).findViewById(IdRes.ImageView02).performClick());
		Activity[] shown = new Activity[1];
		runRequests(() -> shown[0] = next(notes));
		assertTrue(!shown[0].isFinishing());
		assertNotNull(((ImageView) shown[0].findViewById(IdRes.imageView1)).getDrawable());
	}

	@Test
	public void emptyNotesUnknownUsersAndNoLoginAreRefused() throws Exception {
		// With gu_id 0, the mine tab asks first. Its positive button, like the title bar's right
		// button, opens LoginActivity.
		MyApplication.currentUser.gu_id = 0;
		WordNoteActivity notes = start(WordNoteActivity.class, forWord(WordNoteActivity.class, "reject"));
		notes.findViewById(IdRes.radio1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
		notes.findViewById(IdRes.titlebar_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());

		// A note of only spaces is refused locally with a toast.
		addNote("reject", "  ", true);
		assertEquals("请填写笔记内容", ShadowToast.getTextOfLatestToast());
		// An id the server does not know gets a login-required toast, and the add screen stays
		// open.
		MyApplication.currentUser.gu_id = 999999;
		WordNoteAddActivity add = addNote("reject", "no one", true);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void showsEveryonesLatestNotesAndKeepsThemForNoServer() throws Exception {
		logIn("wn" + System.nanoTime());
		addNote("predict", "pre + dict", true);
		MainWordNoteActivity latest = start(MainWordNoteActivity.class, new Intent(app, MainWordNoteActivity.class));
		ListView rows = list(latest, IdRes.ListView1);
		assertEquals("pre + dict", note(rows, 0));
		// The latest public notes are also stored in NoteDao under type 0. That is what the screen
		// shows when the server cannot be reached.
		List<?> kept = new NoteDao(app).getNotesByType(0);
		assertEquals("pre + dict", ((WordNoteVo) kept.get(0)).nb_title);

		// The avatar of a row opens its writer's notes.
		rows.getAdapter().getView(0, null, rows).findViewById(IdRes.ImageView01).performClick();
		Intent person = shadowOf(latest).getNextStartedActivity();
		assertEquals(WordNotePersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(MyApplication.currentUser.gu_id, person.getIntExtra("user_id", 0));

		// No server listens on port 9, so the new screen falls back to the stored notes and shows
		// a connection-failure toast.
		RootApplication.preferences.edit().putString("server", "http://127.0.0.1:9").commit();
		MainWordNoteActivity offline = start(MainWordNoteActivity.class, new Intent(app, MainWordNoteActivity.class));
		assertEquals("pre + dict", note(list(offline, IdRes.ListView1), 0));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsMyNotesAndAnotherUsersPublicNotes() throws Exception {
		// The first user writes a public and a private note. The second user, now logged in,
		// writes a private one.
		int other = logIn("wn" + System.nanoTime());
		addNote("respect", "re + spect", true);
		addNote("respect", "hidden", false);
		int me = logIn("wn" + System.nanoTime());
		addNote("construct", "con + struct", false);

		// As Settings opens "my notes".
		Intent mine = new Intent(app, WordNotePersonActivity.class).putExtra("user_id", me)
				.putExtra("user_name", MyApplication.currentUser.gu_login_name).putExtra("user_avatar", "");
		ListView rows = list(start(WordNotePersonActivity.class, mine), IdRes.listView1);
		// Your own list includes your private note, and NoteDao stores it under type 1.
		assertEquals(1, rows.getCount());
		assertEquals("con + struct", note(rows, 0));
		assertEquals(1, new NoteDao(app).getNotesByType(1).size());

		Intent theirs = new Intent(app, WordNotePersonActivity.class).putExtra("user_id", other);
		rows = list(start(WordNotePersonActivity.class, theirs), IdRes.listView1);
		// Another user's list shows only their public note.
		assertEquals(1, rows.getCount());
		assertEquals("re + spect", note(rows, 0));
	}

	@Test
	public void deletesMyNoteFromTheWordPage() throws Exception {
		logIn("wn" + System.nanoTime());
		addNote("transport", "trans + port", true);
		int id = new NoteUserDao(app).getNoteUser("transport").nb_id;
		// Meaning type 5 shows the word page with its notes. Each of the user's notes there
		// carries a deletenote: link with its id.
		Intent page = new Intent(app, WordMeaning.class).putExtra("meaningType", 5)
				.putExtra("wordId", app.getDictReader().findExactWord("transport".getBytes()));
		WebView web = (WebView) start(WordMeaning.class, page).findViewById(IdRes.wordMeaning);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("deletenote:" + id));

		// Passing the link to the page's WebViewClient deletes the note. The local entry and the
		// word's note list are empty afterwards.
		runRequests(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "deletenote:" + id));
		assertNull(new NoteUserDao(app).getNoteUser("transport"));
		WordNoteActivity notes = start(WordNoteActivity.class, forWord(WordNoteActivity.class, "transport"));
		assertEquals(0, list(notes, IdRes.listView1).getCount());
	}
}
