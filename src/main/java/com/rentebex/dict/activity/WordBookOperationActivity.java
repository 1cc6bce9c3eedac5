/*
 * Bulk word tools driven by a comma-separated list typed into wordsInput. Each action reads the
 * text through splitWords, which also stores it in originalText. Meanings come from lookupMeaning,
 * which searches the application's dictionary. button1 toggles a preview of the words in the list,
 * button3 saves dictionary words to the word book through WordDao, and button4 fills the box with
 * the whole word book.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.DateUtil;
import com.util.StringUtil;
import com.android.adapter.ItemAdapter;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.dao.WordDao;
import com.rentebex.dict.helper.StatusBarHelper;
import com.rentebex.dict.view.WordListItemView;
import com.rentebex.dict.model.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class WordBookOperationActivity extends Activity implements
		View.OnClickListener {

	public MyApplication app;

	private Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleCenter;
	private ImageButton titleLeft;
	private Button titleRight;
	private EditText wordsInput;
	private Button importButton;
	private Button exportButton;
	private Button fillAllButton;
	private ListView listView;

	private ItemAdapter adapter;

	/**
	 * Flipped by each button1 press on non-empty text: one press fills the list and the next
	 * clears it. button4 and the right title button reset it.
	 */
	private boolean importPending = false;

	private boolean exportPending = false;

	/**
	 * Trimmed text from the latest splitWords call. button4 and the right title button set it to
	 * an empty string.
	 */
	private String originalText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		context = this;
		setContentView(R.layout.activity_wordbookoperation);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.setStatusBarTintEnabled(true);
		sb.setNavigationBarTintEnabled(false);
		MyApplication application = (MyApplication) getApplicationContext();
		sb.setStatusBarTintResource(application.getSkin().titleBarBackground);

		background = (LinearLayout) findViewById(R.id.background);
		background.setBackgroundResource(application.getSkin().getBackground());

		titleBar = (RelativeLayout) findViewById(R.id.titlebar_bg);
		titleBar.setBackgroundResource(application.getSkin().titleBarBackground);

		titleCenter = (TextView) findViewById(R.id.titlebar_center);
		titleCenter.setText("导入/导出");
		titleCenter.setVisibility(View.VISIBLE);

		titleLeft = (ImageButton) findViewById(R.id.titlebar_left);
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setOnClickListener(this);

		titleRight = (Button) findViewById(R.id.titlebar_right);
		titleRight.setBackgroundResource(application.getSkin().buttonBackground);
		titleRight.setText("清  空");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);

		wordsInput = (EditText) findViewById(R.id.editText1);
		importButton = (Button) findViewById(R.id.button1);
		importButton.setBackgroundResource(application.getSkin().buttonBackground);
		importButton.setOnClickListener(this);
		exportButton = (Button) findViewById(R.id.button3);
		exportButton.setBackgroundResource(application.getSkin().buttonBackground);
		exportButton.setOnClickListener(this);
		fillAllButton = (Button) findViewById(R.id.button4);
		fillAllButton.setBackgroundResource(application.getSkin().buttonBackground);
		fillAllButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ItemAdapter(this, listView, WordListItemView.class);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(
				application.getSkin().getDivider()));
		listView.setDividerHeight(1);

		if (application.getSkin().isDark()) {
			wordsInput.setBackgroundColor(Color.GRAY);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button1: {
			// list the words with their meanings
			adapter.reset();
			String text = wordsInput.getText().toString().trim();
			String[] words = splitWords(text);
			// Empty text gives null from splitWords, so the flag keeps its value, though the
			// adapter has already been reset.
			if (words != null) {
				importPending = !importPending;
				if (importPending) {
					for (int i = 0; i < words.length; i++) {
						// Pieces that StringUtil.isEmpty rejects are skipped. The others are not
						// trimmed, so a space after a comma stays in the word and in its lookup.
						// Each entry gets group 0 and today's date.
						if (!StringUtil.isEmpty(words[i])) {
							WordEntry em = new WordEntry();
							em.group_id = 0;
							em.word = words[i];
							em.meaning = lookupMeaning(em.word);
							em.inDate = new DateUtil().format("yyyy-MM-dd");

							adapter.add(em);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter.clear();
				}
			}
			break;
		}
		case R.id.button2: {
			// replace the text with the words and their meanings
			String text = wordsInput.getText().toString().trim();
			String[] words = splitWords(text);
			if (words != null) {
				exportPending = !exportPending;
				if (exportPending) {
					wordsInput.setText("");
					for (int i = 0; i < words.length; i++) {
						if (!StringUtil.isEmpty(words[i])) {
							wordsInput.append(words[i]);
							wordsInput.append(lookupMeaning(words[i]));
							wordsInput.append("\n");
						}
					}
				} else {
					wordsInput.setText(originalText);
				}
			}
			break;
		}
		case R.id.button3: {
			// save the words found in the dictionary to the word book
			String text = wordsInput.getText().toString().trim();
			String[] words = splitWords(text);
			if (words != null) {
				WordDao wd = new WordDao(context);
				List list = new ArrayList();
				for (int i = 0; i < words.length; i++) {
					// A word is saved only if indexOf finds its lowercased bytes in the
					// dictionary. Other words are dropped without notice.
					if (!StringUtil.isEmpty(words[i])
							&& app.getDictionary().indexOf(words[i].toLowerCase().getBytes()) >= 0) {
						WordEntry em = new WordEntry();
						// Word book type 0 puts the entry in the book's group and maps a groupId
						// of -1 to 0, so groupId 5 stores 5. Any other type stores group 0.
						if (app.getWordBook().type == 0) {
							em.group_id = app.getWordBook().groupId == -1 ? 0
									: app.getWordBook().groupId;
						} else {
							em.group_id = 0;
						}
						em.word = words[i];
						em.meaning = lookupMeaning(em.word);
						em.inDate = new DateUtil().format("yyyy-MM-dd");
						list.add(em);
					}
				}
				// One insertAll call saves every match, and the list is passed even when nothing
				// matched. The application's word book is reloaded afterwards.
				wd.insertAll(list);
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				app.reloadWordBook();
			}
			break;
		}
		case R.id.button4: {
			// fill all
			originalText = "";
			importPending = false;
			exportPending = false;
			wordsInput.setText("");

			// Lists every word book entry as its word followed directly by its meaning, one entry
			// per line, after the text and both flags are reset.
			for (int i = 0, len = app.getWordBook().words.size(); i < len; i++) {
				WordEntry em = (WordEntry) app.getWordBook().words.get(i);
				wordsInput.append(em.word);
				wordsInput.append(em.meaning);
				wordsInput.append("\n");
			}
			break;
		}
		case R.id.titlebar_left: {
			this.finish();
			break;
		}
		case R.id.titlebar_right: {
			// Resets the text, the list and both flags, so the next button1 press fills the list
			// rather than clearing it.
			originalText = "";
			importPending = false;
			exportPending = false;
			wordsInput.setText("");
			adapter.clear();
			break;
		}
		}
	}

	/**
	 * Records text as originalText even when it is empty, then splits it on commas. Null comes
	 * back for empty text or when every piece is empty. Example: "a,b" gives [a, b], while ","
	 * gives a zero-length array because split drops trailing empty strings.
	 */
	private String[] splitWords(String text) {
		originalText = text;
		if (!StringUtil.isEmpty(originalText)) {
			String[] words = originalText.split(",");
			if (words != null && words.length > 0) {
				return words;
			}
		}
		return null;
	}

	/**
	 * Searches the dictionary for the word's lowercased bytes in the platform charset and decodes
	 * the stored value the same way, cutting it before the first <hr>. A missing word, or a null
	 * key or value, yields an empty string. A marker at index 0 is kept, because only a positive
	 * index cuts. Example: "fruit<hr>more" becomes "fruit".
	 */
	private String lookupMeaning(String word) {
		int pos = app.getDictionary().indexOf(word.toLowerCase().getBytes());
		if (pos < 0) {
			return "";
		}
		if (app.getDictionary().getKey(pos) == null) {
			return "";
		}

		byte[] bvalue = app.getDictionary().getValue(pos);
		String value = "";
		if (bvalue != null) {
			value = new String(bvalue);

			// trim
			int marked = value.indexOf("<hr>");
			if (marked > 0) {
				value = value.substring(0, marked);
			}
		}

		return value;
	}

}
