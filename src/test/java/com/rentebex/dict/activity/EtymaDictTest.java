/*
 * Tests the roots tab and the screens it opens, under Robolectric with the app booted by
 * AppTestSupport. The tab is either reached inside MainActivity's view tree or started alone
 * through EtymaStudyTest.start, which drops earlier starts so getNextStartedActivity returns only
 * what the test's own clicks cause. Row counts and ids such as 27 roots or etymaId 21 for spect
 * come from the app's bundled data, and several tests rely on the same ids.
 */
package com.rentebex.dict.activity;

import static com.rentebex.dict.activity.EtymaStudyTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.vo.EtymaVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dict.DictionaryIndex;
import app.res.IdRes;

/** The roots tab and what opens from it: words of a root, etymology tree, derived words, cognates. */
@RunWith(RobolectricTestRunner.class)
public class EtymaDictTest {

	/** The roots tab inside MainActivity's pager: its views have the tab as their context. */
	static MainEtymaDictActivity rootsTab(View view) {
		// The tab is hosted inside the pager, so its views carry the tab, not MainActivity, as
		// their context; the search walks the decor view depth-first until a view's context
		// matches.
		if (view.getContext() instanceof MainEtymaDictActivity)
			return (MainEtymaDictActivity) view.getContext();
		// Only ViewGroups are descended into; a leaf that is not the tab's view returns null and
		// the loop goes on to its next sibling.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MainEtymaDictActivity tab = rootsTab(((ViewGroup) view).getChildAt(i));
			if (tab != null)
				return tab;
		}
		// Null when no view in this subtree belongs to the tab; the caller then fails on its first
		// findViewById.
		return null;
	}

	static String word(ListView list, int row) {
		// Adapter items are EtymaVo; their word is turned into a String so assertEquals can
		// compare it with a literal.
		return new String(((EtymaVo) list.getAdapter().getItem(row)).getWord());
	}

	/** Lays the list out tall enough to show every row, then ends a scroll at its bottom. */
	static void scrollToEnd(MainEtymaDictActivity tab, ListView list) {
		// Both sizes are EXACTLY, 480 by 100000, so every row fits and the last row counts as
		// shown; calling onScrollStateChanged with SCROLL_STATE_IDLE then lets the tab run its own
		// end-of-list check as a finished scroll would.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void browseSearchAndOpenRoot() {
		Activity main = AppTestSupport.startApp();
		MainEtymaDictActivity tab = rootsTab(main.getWindow().getDecorView());
		ListView list = tab.findViewById(IdRes.ListView1);
		// 27 rows: the full root list, before any keyword.
		assertEquals(27, list.getAdapter().getCount());

		((EditText) tab.findViewById(IdRes.EditTextSearch)).setText("spe");
		assertEquals("spect", word(list, 0));
		// the first match is preselected, so one tap opens its words
		list.performItemClick(null, 0, 0);
		// The tab lives in the pager, so its starts are recorded on main, the hosting activity.
		Intent words = shadowOf(main).getNextStartedActivity();
		assertEquals(EtymaWordsActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(21, words.getIntExtra("etymaId", -1));
	}

	@Test
	public void searchPagingHideAndEmpty() {
		AppTestSupport.boot();
		// Started alone, the tab records its starts on its own shadow.
		MainEtymaDictActivity tab = start(MainEtymaDictActivity.class, new Intent());
		ListView list = tab.findViewById(IdRes.ListView1);
		EditText edit = tab.findViewById(IdRes.EditTextSearch);

		edit.setText("a");
		// A one-letter keyword gives a first page of 20 rows, not every match.
		assertEquals(20, list.getAdapter().getCount());
		// the whole list shows: scrolling to its end adds nothing
		edit.setText("");
		// With no keyword all 27 rows already show, so the end-of-scroll check leaves the count at
		// 27.
		scrollToEnd(tab, list);
		assertEquals(27, list.getAdapter().getCount());
		edit.setText("a");
		// With "a" typed again, the scroll to the end appends the rest: 20 grows to 27.
		scrollToEnd(tab, list);
		assertEquals(27, list.getAdapter().getCount());
		// a paged row opens too: the first tap selects it, the second opens "vis"
		list.performItemClick(null, 26, 26);
		list.performItemClick(null, 26, 26);
		// Row 26 exists only after paging; the second tap on it opens etymaId 26.
		assertEquals(26, shadowOf(tab).getNextStartedActivity().getIntExtra("etymaId", -1));

		edit.setText("zzz");
		// A keyword with no match empties the adapter; it is cleared again before the popup
		// checks.
		assertEquals(0, list.getAdapter().getCount());
		edit.setText("");

		// The search button opens searchPopup, whose views the test reaches through the tab's
		// field.
		tab.findViewById(IdRes.ButtonSearch).performClick();
		tab.searchPopup.cet4View.performClick();
		// The popup's entries start lists by words_type: 2 here and 21 for the chemical entry, the
		// same values EtymaStudyTest passes to the list screens.
		assertEquals(2, shadowOf(tab).getNextStartedActivity().getIntExtra("words_type", 0));
		tab.searchPopup.chemicalView.performClick();
		assertEquals(21, shadowOf(tab).getNextStartedActivity().getIntExtra("words_type", 0));
		tab.searchPopup.hidePrefixBox.performClick();
		// Hiding prefixes leaves 16 of the 27 roots, and clearing the keyword keeps that filter.
		assertEquals(16, list.getAdapter().getCount());
		edit.setText("");
		assertEquals(16, list.getAdapter().getCount());
		// with a keyword typed, the toggled list still starts at its match
		edit.setText("spe");
		// This click turns the prefix filter back off while "spe" stays typed.
		tab.searchPopup.hidePrefixBox.performClick();
		assertEquals("spect", word(list, 0));

		tab.searchPopup.hideMeaningBox.performClick();
		// getView with a null convertView builds a fresh row, so its visibility reflects the
		// current meaning setting rather than a reused view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(IdRes.TextView2).getVisibility());
	}

	@Test
	public void wordsOfRootOpenWordPage() {
		AppTestSupport.boot();
		EtymaWordsActivity activity = start(EtymaWordsActivity.class, new Intent().putExtra("etymaId", 21));
		// The title counts 5 words, while the list holds 6 rows: row 0 is a header showing the
		// root, then the words.
		assertEquals("单词数量［5］", ((TextView) activity.findViewById(IdRes.titlebar_center)).getText().toString());
		ListView list = activity.findViewById(IdRes.ListView1);
		assertEquals(6, list.getAdapter().getCount());
		TextView header = list.getAdapter().getView(0, null, list).findViewById(IdRes.TextView1);
		assertEquals("spect", header.getText().toString());

		list.performItemClick(null, 2, 2);
		// The first tap only selects the row; null proves nothing started yet.
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WordMeaning.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("meaningType", 0));
		// the word page pages through the root's words: the position picks "prospect" (entry 33)
		assertEquals(33, (int) DictionaryIndex.sourceIds.get(page.getIntExtra("wordId", -1)));
		WordMeaning meaning = start(WordMeaning.class, page);
		assertEquals("prospect", ((TextView) meaning.findViewById(IdRes.titlebar_center)).getText().toString());
	}

	@Test
	public void rootWithNoWords() {
		AppTestSupport.boot();
		EtymaWordsActivity activity = start(EtymaWordsActivity.class, new Intent().putExtra("etymaId", 3));
		assertEquals("单词数量［0］", ((TextView) activity.findViewById(IdRes.titlebar_center)).getText().toString());
		// Even with no words the list keeps one row, the header.
		assertEquals(1, ((ListView) activity.findViewById(IdRes.ListView1)).getAdapter().getCount());
	}

	@Test
	public void etymologyTree() {
		AppTestSupport.boot();
		EtymonyTreeActivity tree = start(EtymonyTreeActivity.class,
				new Intent().putExtra("wordType", 0).putExtra("wordId", 21));
		View layout = tree.findViewById(IdRes.parentLayout);
		// inspect (entry 21) from in (etyma 12) and spect (22), with inspection and inspector derived
		assertEquals("inspect", ((Button) layout.findViewById(21 * 10 + 4)).getText().toString());
		assertEquals("in", ((Button) layout.findViewById(12 * 10 + 3)).getText().toString());
		assertEquals("inspection", ((Button) layout.findViewById(22 * 10 + 4)).getText().toString());
		assertNotNull(layout.findViewById(23 * 10 + 4));

		// Button 222 asks through a dialog; its negative button starts the words of etymaId 21
		// once idle runs the posted handling.
		layout.findViewById(22 * 10 + 2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent words = shadowOf(tree).getNextStartedActivity();
		assertEquals(EtymaWordsActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(21, words.getIntExtra("etymaId", -1));
	}

	@Test
	public void derivedWords() {
		AppTestSupport.boot();
		// This screen reads its id from the lowercase key "wordid".
		DerivedListActivity activity = start(DerivedListActivity.class, new Intent().putExtra("wordid", 21));
		ListView list = activity.findViewById(IdRes.ListView1);
		assertEquals(3, list.getAdapter().getCount());
		TextView second = list.getAdapter().getView(1, null, list).findViewById(IdRes.TextView1);
		assertTrue(second.getText().toString().startsWith("inspection"));
		// Row 2 opens wordId 23 with meaningType 5, the type used for derived words here.
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(23, page.getIntExtra("wordId", -1));
		assertEquals(5, page.getIntExtra("meaningType", 0));
	}

	@Test
	public void cognates() {
		AppTestSupport.boot();
		PieWordsActivity activity = start(PieWordsActivity.class,
				new Intent().putExtra("pie_id", "2").putExtra("data_type", 1));
		assertEquals("同源词", ((TextView) activity.findViewById(IdRes.titlebar_center)).getText().toString());
		ListView list = activity.findViewById(IdRes.ListView1);
		// Four rows, with spect at row 1 and spectacle at row 2.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("spect", ((TextView) list.getAdapter().getView(1, null, list).findViewById(IdRes.TextView1)).getText().toString());
		assertEquals("spectacle", ((TextView) list.getAdapter().getView(2, null, list).findViewById(IdRes.TextView1)).getText().toString());
	}
}
