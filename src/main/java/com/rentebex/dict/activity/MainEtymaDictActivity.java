/*
 * An Android screen that lists etyma from the application's shared DictionaryIndex and filters
 * them with a search box. Each text change runs search(), which finds a start position with
 * findIndex and loads up to 20 entries from there. When the list is scrolled to its end,
 * onScrollStateChanged appends 20 more from lastStart + loadedCount, so those two fields link the
 * two methods. The prefix and meaning toggles change the index's display settings and refresh the
 * list, and the category labels open other list screens with a words_type extra.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import popup.EtymaMenuPopup;

import app.dict.DictionaryIndex;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.viewholder.MainEtymaDictViewHolder;
import com.rentebex.vo.EtymaVo;

import java.util.ArrayList;
import java.util.List;

public class MainEtymaDictActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher,
		AbsListView.OnScrollListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public MyApplication app;
	private Context context;
	private EditText searchEdit;
	private ImageView clearButton;
	private Button searchButton;
	private RelativeLayout searchLayout;
	/**
	 * Set only by a non-empty search; an empty keyword leaves it at its old value.
	 */
	public String lastKeyword;
	ListView listView;
	private ListAdapter adapter;
	/**
	 * The list the adapter shows; search() clears and refills this same object, so it must not be
	 * the dictionary's own list.
	 */
	private List etymas;
	/**
	 * Index returned by findIndex for the last non-empty keyword; paging continues from here plus
	 * loadedCount.
	 */
	private int lastStart;
	private int loadedCount;
	/**
	 * Created lazily, and shared by the search button and the options-menu key.
	 */
	EtymaMenuPopup searchPopup;

	/**
	 * An empty keyword shows the whole index list at once, with no paging; any other keyword shows
	 * a 20-entry window starting where findIndex places it.
	 */
	private void search() {
		etymas.clear();
		String keyword = this.searchEdit.getText().toString().toLowerCase()
				.trim();
		if ((keyword == null) || ("".equals(keyword))) {
			etymas.addAll(app.getDictionaryIndex().getEtymaList());
			adapter.setItems(etymas);
		} else {
			DictionaryIndex dict = app.getDictionaryIndex();
			// Searches the whole range [0, count) with the lowercased, trimmed keyword's bytes.
			int i = dict.findIndex(keyword.getBytes(), 0, dict.count);
			int c = 0;
			// The loop stops early at the end of the index: with i = count - 3, c = 1..3 add the
			// last three entries and c = 4 breaks, giving 3 rows.
			while (c < 20) {
				c++;
				if ((i + c - 1) >= dict.count) {
					break;
				}
				EtymaVo v = dict.getEtyma(i + c - 1);
				etymas.add(v);
			}
			lastStart = i;
			loadedCount = etymas.size();
			lastKeyword = keyword;
			adapter.setItems(etymas);
			// Marks and scrolls to the first row so that the closest match is highlighted.
			if(etymas.size()>0){
				adapter.toggleChecked(0);
				listView.setSelection(0);
			}
		}
	}

	@Override
	public void runTask(Object... arg0) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is not trimmed here, so spaces alone make the button clickable and show the
		// clear icon.
		if ((s.toString() == null) || ("".equals(s.toString()))) {
			searchButton.setClickable(false);
			clearButton.setVisibility(View.INVISIBLE);
		} else {
			searchButton.setClickable(true);
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		// Hiding meanings only changes how rows draw, so a redraw is enough; hiding prefixes
		// changes the index's contents, so it needs a reload.
		if (checkBox.getId() == IdRes.checkBoxHideMeaning) {
			app.getDictionaryIndex().toggleHideMeaning();
			adapter.notifyDataSetChanged();
		} else if (checkBox.getId() == IdRes.checkBoxHidePrefix) {
			DictionaryIndex dict = app.getDictionaryIndex();
			dict.toggleHidePrefix();
			try { dict.reload(); } catch (java.io.IOException e) { e.printStackTrace(); }
			// A copy, so that a later search() clears and refills the screen's list, not the
			// dictionary's own.
			etymas = new ArrayList(dict.getEtymaList());
			adapter.setItems(etymas);
			// Runs after the reset so that a non-empty keyword narrows the fresh list again.
			this.search();
		}
	}

	@Override
	public void onClick(View v) {
		// Emptying the text fires onTextChanged, so search() restores the full list before the
		// keyboard is shown.
		if (v.getId() == IdRes.ImageViewSearch) {
			searchEdit.setText("");
			clearButton.setVisibility(View.INVISIBLE);
			searchEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchEdit, 0);
		} else if (v.getId() == IdRes.ButtonSearch) {
			if (searchPopup == null) {
				searchPopup = new EtymaMenuPopup(context, searchButton, this,this);
			}
			searchPopup.refresh(app);
		} else if (v.getId() == IdRes.TextViewFreq) {
			// The frequency-style labels (1, 20, 21) open EtymaFreqActivity; the others pass 2 to
			// 9 to EtymaListActivity.
			Intent intent = new Intent(context, EtymaFreqActivity.class);
			intent.putExtra("words_type", 1);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewMedical) {
			Intent intent = new Intent(context, EtymaFreqActivity.class);
			intent.putExtra("words_type", 20);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewChemical) {
			Intent intent = new Intent(context, EtymaFreqActivity.class);
			intent.putExtra("words_type", 21);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewCet4) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 2);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewCet6) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 3);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewGe) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 4);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewToefl) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 5);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewIelts) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 6);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewGre) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 7);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewGk) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 8);
			startActivity(intent);
		} else if (v.getId() == IdRes.TextViewSp4) {
			Intent intent = new Intent(context, EtymaListActivity.class);
			intent.putExtra("words_type", 9);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = ((MyApplication) getApplicationContext());
		this.context = getRootActivity();
		setContentView(LayoutRes.acitivity_titlebar_edt_img_btn_listview);
		this.searchLayout = ((RelativeLayout) findViewById(IdRes.LinearLayoutSearch));
		this.searchEdit = ((EditText) findViewById(IdRes.EditTextSearch));
		this.searchEdit.clearFocus();
		this.clearButton = ((ImageView) findViewById(IdRes.ImageViewSearch));
		this.searchButton = ((Button) findViewById(IdRes.ButtonSearch));
		this.searchEdit.addTextChangedListener(this);
		this.clearButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.listView = ((ListView) findViewById(IdRes.ListView1));
		// Single choice is set on both the ListView and the adapter so that their checked states
		// agree.
		this.adapter = new ListAdapter(this, this.listView,MainEtymaDictViewHolder.class);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		// Filled with a copy of the index's entries, so clearing it in search() leaves the
		// dictionary's list intact.
		this.etymas = new ArrayList();
		this.etymas.addAll(app.getDictionaryIndex().getEtymaList());
		this.adapter.setItems(this.etymas);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		DictionaryIndex dict = app.getDictionaryIndex();
		// Unless the dictionary is in direct-open mode, a tap on an unchecked row only selects it;
		// a tap on the checked row opens it.
		if (!adapter.isChecked(position)) {
			if (!dict.isDirectOpen()) {
				// first tap only selects the row
				this.adapter.toggleChecked(position);
				InputMethodManager imm = (InputMethodManager) this.context
						.getSystemService("input_method");
				imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
				return;
			}

		}
		EtymaVo etyma = (EtymaVo) this.adapter.getItem(position);
		Intent intent = new Intent(this.context, EtymaWordsActivity.class);
		// The id is passed minus one, so an etyma with id 1 is sent as 0.
		intent.putExtra("etymaId", etyma.getEtymaId() - 1);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true. Item 1 reloads and searches but, unlike the checkbox path, keeps
		// the current etymas object; items 3 and 4 both open EtymaFreqActivity with no words_type.
		DictionaryIndex dict = app.getDictionaryIndex();
		switch (item.getItemId()) {
		case 1:
			dict.toggleHidePrefix();
			try { dict.reload(); } catch (java.io.IOException e) { e.printStackTrace(); }
			this.search();
			break;
		case 2:
			dict.toggleHideMeaning();
			this.adapter.notifyDataSetChanged();
			break;
		case 3: {
			Intent i = new Intent(context, EtymaFreqActivity.class);
			startActivity(i);
			break;
		}
		case 4: {
			Intent i = new Intent(context, EtymaFreqActivity.class);
			startActivity(i);
			break;
		}
		default:
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key toggles the popup instead of a system menu; returning false stops the
		// standard options menu from appearing.
		if (searchPopup == null) {
			searchPopup = new EtymaMenuPopup(context, searchButton, this,this);
		}
		if (searchPopup.isShowing()) {
			searchPopup.dismiss();
		} else {
			searchPopup.refresh(app);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The skin is applied again on every resume, so a skin change made on another screen shows
		// on return; notifyDataSetChanged redraws the rows in it.
		listView.setBackgroundResource(app.getSkin().getBackgroundRes());
		searchLayout.setBackgroundResource(app.getSkin().titleBarRes);
		listView.setDivider(getResources().getDrawable(
				app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		adapter.notifyDataSetChanged();
		if (app.getSkin().isNightMode()) {
			searchEdit.setBackgroundResource(ColorRes.gray);
		} else {
			searchEdit.setBackgroundResource(ColorRes.white);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next 20 entries once the list is scrolled to the end; the whole list (empty
		// keyword) is already all shown
		if ((scrollState == 0) && !"".equals(searchEdit.getText().toString().trim())
				&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
			// State 0 is the idle state. For example, lastStart = 100 and loadedCount = 20 load
			// entries 120 to 139 and raise loadedCount to 40; at the end of the index, nothing is
			// added.
			int start = lastStart + loadedCount;
			List more = new ArrayList();
			for (int i = 0; i < 20
					&& start + i < app.getDictionaryIndex().count; i++) {
				more.add(app.getDictionaryIndex().getEtyma(start + i));
			}
			loadedCount += more.size();
			this.adapter.addAll(more);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change to the text runs a new search, which resets the paging state.
		search();
	}
}
