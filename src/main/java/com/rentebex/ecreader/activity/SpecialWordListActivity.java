/*
 * Lists the words of one special-word level and opens the positions screen for the tapped word. If
 * the WordIndex for the file has no words yet, onCreate reads totalLength minus headerLength bytes
 * at the "pos" offset and parses them. Those lengths must already be set, as SpecialWordActivity
 * does when it parses the header. The paging fields are reset before the first LoadWordsTask
 * starts, and both that task and the scroll listener receive this activity.
 */
package com.rentebex.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.model.WordIndex;
import com.rentebex.dict.model.WordSection;
import com.rentebex.ecreader.common.WordCountStore;

import java.io.RandomAccessFile;

public class SpecialWordListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;

	private Button leftButton;
	private TextView titleText;
	private Button rightButton;

	private ListView listView;
	LayoutInflater inflater;

	WordListAdapter adapter;
	/**
	 * Paging state, reset in onCreate before the first load.
	 */
	int page = 0;
	boolean loading = false;

	String filePath;
	WordIndex wi;
	WordCountStore wc;

	/**
	 * Level flag from the intent, expected to be 128, 64, 32, 16, 8, 4 or 2; any other value gets
	 * the generic title.
	 */
	int type;

	/**
	 * Combine Set left button , set middle title , Set right button
	 * 
	 * @param isleft
	 * @param lbText
	 * @param title
	 * @param isright
	 * @param rbText
	 */
	private void setupTitleBar(boolean isleft, String lbText, String title,
			boolean isright, String rbText) {

		SpecialWordListTitleBarListener l = null;
		if (isright || isleft) {
			l = new SpecialWordListTitleBarListener(this);
		}

		if (isleft) {
			leftButton = (Button) findViewById(R.id.ButtonTitleBarLeft);
			if (lbText == null)
				lbText = "";
			leftButton.setText(lbText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(l);
		}
		if (isright) {
			rightButton = (Button) findViewById(R.id.ButtonTitleBarRight);
			if (rbText == null)
				rbText = "";
			rightButton.setText(rbText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(l);
		}

		if (title != null) {
			titleText = (TextView) findViewById(R.id.MarqueeTextTitleBarCenter);
			titleText.setText(title);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		filePath = getIntent().getStringExtra("File");

		wi = ((MyApplication) getApplication()).getWordIndex(filePath);
		// Words are parsed only while the index holds none, so a later visit reuses the words
		// already parsed.
		if (wi.words.size() <= 0) {
			int position = getIntent().getIntExtra("pos", 0);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(filePath, "r");
				raf.seek(position);
				// For example, a totalLength of 1000 with a headerLength of 64 reads 936 bytes; a
				// negative size throws and closes the screen.
				byte[] buf = new byte[wi.totalLength - wi.headerLength];
				raf.read(buf);
				wi.parseWords(buf);
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
				// The file is closed here only on failure, because the try block closes it on
				// success.
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception ignored) {
					}
				}
				finish();
				return;
			}
		}

		wc = WordCountStore.getInstance();

		context = this;
		this.inflater = LayoutInflater.from(context);
		setContentView(R.layout.activity_specialwordlist);
		String title;
		// Maps the level flag to its name, with 128 as level 1; for example, 16 gives levelName4.
		switch (type) {
		case 128:
			title = wi.levelName1;
			break;
		case 64:
			title = wi.levelName2;
			break;
		case 32:
			title = wi.levelName3;
			break;
		case 16:
			title = wi.levelName4;
			break;
		case 8:
			title = wi.levelName5;
			break;
		case 4:
			title = wi.levelName6;
			break;
		case 2:
			title = wi.levelName7;
			break;
		default:
			title = "词汇列表";

		}

		setupTitleBar(true, "返回", title, false, null);

		listView = (ListView) findViewById(R.id.ListView);

		adapter = new WordListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new WordListScrollListener(this));

		page = 0;
		loading = false;
		// The first page is requested with the argument 1.
		new LoadWordsTask(this).execute(1);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the word's id and the file path are passed, and the next screen looks the word up
		// again in the same WordIndex.
		WordSection ws = adapter.getWordSection(position);

		Intent i = new Intent(context, SpecialWordPostiontListActivity.class);
		i.putExtra("File", filePath);
		i.putExtra("id", ws.id);
		startActivity(i);
	}

}
