/*
 * Lists every place a chosen word occurs and jumps the reader to the tapped one. onCreate finds
 * the WordSection for the "id" extra in the file's WordIndex, uses the word as the title and gives
 * its positions to the adapter. A tap writes the chapter and a start offset into the application's
 * current book. It then starts ReadAvtivity with the match position and length, and the clear-top
 * flag closes any activities above an existing reader.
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
import com.rentebex.dict.model.Book;
import com.rentebex.dict.model.WordIndex;
import com.rentebex.dict.model.WordLocation;
import com.rentebex.dict.model.WordSection;

public class SpecialWordPostiontListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;

	private Button leftButton;
	private TextView titleText;
	private Button rightButton;

	private ListView listView;
	LayoutInflater inflater;

	private PositionListAdapter adapter;

	MyApplication app;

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

		PositionTitleBarListener l = null;
		if (isright || isleft) {
			l = new PositionTitleBarListener(this);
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
		int id = getIntent().getIntExtra("id", -1);
		// -1 marks a missing id, and the screen closes.
		if (id == -1) {
			finish();
		} else {
			String filePath = getIntent().getStringExtra("File");
			app = ((MyApplication) getApplication());
			WordIndex wi = app.getWordIndex(filePath);
			// This relies on the words having been parsed already, so that wordsById holds this
			// id.
			WordSection ws = (WordSection) wi.wordsById.get(id);

			context = this;
			this.inflater = LayoutInflater.from(context);
			// Reuses the word-list layout, which supplies the ListView used below.
			setContentView(R.layout.activity_specialwordlist);
			setupTitleBar(true, "返回", ws.word, false, null);

			listView = (ListView) findViewById(R.id.ListView);

			adapter = new PositionListAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			adapter.setLocations(ws.positions);

		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WordLocation wl = adapter.getLocation(position);
		((Book) app.currentBook).readedChapter = wl.chapter;

		// The reader opens 80 before the match so that earlier text is visible, clamped at 0; for
		// example, a position of 50 gives 0 and 300 gives 220.
		int pos = wl.position - 80;
		if (pos < 0)
			pos = 0;
		((Book) app.currentBook).readedPosition = pos;

		Intent intent = new Intent(context, ReadAvtivity.class);
		// If a reader is already in the task, the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("BookVoId", ((Book) app.currentBook).id);
		// The exact match position and length travel as extras, apart from the earlier start
		// offset stored on the book.
		intent.putExtra("data1", wl.position);
		intent.putExtra("data2", wl.length);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
