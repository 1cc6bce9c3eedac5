/*
 * Shows seven level rows with a book's special-word statistics. onCreate reads a 4-byte big-endian
 * total length at the offset from the "pos" extra, then a header whose size the WordIndex gives.
 * It parses both into the index that the application returns for the file path. It then raises
 * wi.maxCount to the largest of the store's seven level totals, so every bar uses one scale. Each
 * row passes a type from 128 down to 2 to its click listener.
 */
package com.rentebex.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.model.WordIndex;
import com.rentebex.ecreader.common.WordCountStore;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class SpecialWordActivity extends Activity implements View.OnClickListener {

	/**
	 * Byte offset of the word block in the file; -1 means the extra is missing.
	 */
	int position;
	String filePath;
	WordIndex wi;
	
	Context context;

	private Button leftButton;
	private TextView titleText;
	private Button rightButton;

	private LinearLayout container;
	private LayoutInflater inflater;

	WordCountStore wc;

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

		SpecialWordTitleBarListener l = null;
		if (isright || isleft) {
			l = new SpecialWordTitleBarListener(this);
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

	/**
	 * Builds one row: the first bar shows this book's word count, the second shows r as secondary
	 * progress, and c appears as the frequency text. Both bars use wi.maxCount as their maximum,
	 * so onCreate must raise it before any rows are built.
	 */
	private View createItemView(String name, int all, int r, int c, int type) {
		View view = inflater.inflate(R.layout.layout_bilitu, null);

		TextView textViewName = (TextView) view
				.findViewById(R.id.textViewName);
		ProgressBar progressBar1 = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		TextView textViewPgr1 = (TextView) view.findViewById(R.id.textView1);
		ProgressBar progressBar2 = (ProgressBar) view
				.findViewById(R.id.progressBar2);
		TextView textViewPgr2 = (TextView) view.findViewById(R.id.textView2);
		TextView textViewInfo = (TextView) view.findViewById(R.id.textViewInfo);

		textViewName.setText(name);

		progressBar1.setMax(wi.maxCount);
		progressBar1.setProgress(all);
		textViewPgr1.setText(String.valueOf(all));

		progressBar2.setMax(wi.maxCount);
		progressBar2.setSecondaryProgress(r);
		textViewPgr2.setText(String.valueOf(r));

		textViewInfo.setText("在本书中共出现" + c + "频次");

		// The listener receives the level flag, which identifies the row that was tapped.
		view.setOnClickListener(new WordItemClickListener(this, type));

		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = SpecialWordActivity.this;
		position = getIntent().getIntExtra("pos", -1);
		// Without a "pos" extra there is nothing to read, so the screen closes.
		if (position == -1) {
			finish();
		} else {
			filePath = getIntent().getStringExtra("File");
			RandomAccessFile raf = null;
			try {
				wi = ((MyApplication) getApplication()).getWordIndex(filePath);
				raf = new RandomAccessFile(filePath, "r");
				raf.seek(position);
				byte[] buf = new byte[4];
				// read returns -1 at end of file, so an offset at or past the end shows the toast
				// and closes the screen.
				if (raf.read(buf) > 0) {
					ByteBuffer bb = ByteBuffer.wrap(buf);
					// ByteBuffer reads big-endian by default; for example, the bytes 00 00 01 00
					// give 256.
					wi.totalLength = bb.getInt();
				} else {
					Toast.makeText(context, "没有重点词汇列表", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				// The header directly follows the 4-byte length, and its size comes from the
				// WordIndex rather than from the file.
				buf = new byte[wi.headerLength];
				raf.read(buf);
				wi.parseHeader(buf);
				// The finally block closes the file again, and a second close has no effect.
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			wc = WordCountStore.getInstance();
			// all progress bars share the largest count as their maximum
			if (wi.maxCount < wc.levelTotal1) {
				wi.maxCount = wc.levelTotal1;
			}
			// Each check only raises the value, so maxCount ends as the largest of its own value
			// and the totals; for example, 500 against a level total of 800 becomes 800.
			if (wi.maxCount < wc.levelTotal2) {
				wi.maxCount = wc.levelTotal2;
			}
			if (wi.maxCount < wc.levelTotal3) {
				wi.maxCount = wc.levelTotal3;
			}
			if (wi.maxCount < wc.levelTotal4) {
				wi.maxCount = wc.levelTotal4;
			}
			if (wi.maxCount < wc.levelTotal5) {
				wi.maxCount = wc.levelTotal5;
			}
			if (wi.maxCount < wc.levelTotal6) {
				wi.maxCount = wc.levelTotal6;
			}
			if (wi.maxCount < wc.levelTotal7) {
				wi.maxCount = wc.levelTotal7;
			}

			// createItemView uses this inflater, so it must be set before the rows are added.
			this.inflater = LayoutInflater.from(context);
			setContentView(R.layout.activity_specialword);
			setupTitleBar(true, "返回", "词汇", false, null);

			container = (LinearLayout) findViewById(R.id.LinearLayoutBLT);

			// Rows are added in order from level 1 to level 7, with type flags that halve each
			// step from 128 to 2.
			container.addView(createItemView(wi.levelName1, wi.levelWordCount1, wc.levelTotal1, wi.levelFrequency1,
					128));
			container.addView(createItemView(wi.levelName2, wi.levelWordCount2, wc.levelTotal2, wi.levelFrequency2,
					64));
			container.addView(createItemView(wi.levelName3, wi.levelWordCount3, wc.levelTotal3, wi.levelFrequency3,
					32));
			container.addView(createItemView(wi.levelName4, wi.levelWordCount4, wc.levelTotal4, wi.levelFrequency4,
					16));
			container.addView(createItemView(wi.levelName5, wi.levelWordCount5, wc.levelTotal5, wi.levelFrequency5,
					8));
			container.addView(createItemView(wi.levelName6, wi.levelWordCount6, wc.levelTotal6, wi.levelFrequency6,
					4));
			container.addView(createItemView(wi.levelName7, wi.levelWordCount7, wc.levelTotal7, wi.levelFrequency7,
					2));
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears only this activity's reference; the header and maxCount changes were made on the
		// object the application returned.
		wi = null;
	}
	
	

}
