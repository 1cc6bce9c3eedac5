/*
 * For one book file, shows how seven vocabulary lists relate to the book's words. The intent
 * supplies the file path and a byte offset. At that offset the screen reads a 4-byte length and a
 * count block into the application's SpecialWordVo, then draws one row per list with two progress
 * bars on a shared scale. Tapping a row opens SpecialWordListActivity with that list's flag, the
 * value object, the file path and the position just past the bytes read here.
 */
package com.rentebex.dict.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.SpecialWordVo;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import app.res.IdRes;
import app.res.LayoutRes;

import common.DictionaryManager;

public class SpecialWordActivity extends Activity implements OnClickListener {
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	SpecialWordVo wordVo;
	String filePath;
	DictionaryManager stats;
	private LayoutInflater inflater;
	private LinearLayout wordListLayout;
	private Context context;

	/**
	 * Inflates one row. The first bar's progress shows cnt, and the second bar's secondary
	 * progress shows kcnt. Both bars use wordVo.max as their maximum, so bar lengths can be
	 * compared across rows. The rate appears only as text.
	 */
	private View createWordRow(String name, int cnt, int kcnt, int rate,
			final int type) {
		View v = inflater.inflate(LayoutRes.layout_bilitu, null);
		ProgressBar pb1 = (ProgressBar) v.findViewById(IdRes.progressBar1);
		TextView tv1 = (TextView) v.findViewById(IdRes.textView1);
		ProgressBar pb2 = (ProgressBar) v.findViewById(IdRes.progressBar2);
		TextView tv2 = (TextView) v.findViewById(IdRes.textView2);
		TextView tv3 = (TextView) v.findViewById(IdRes.textViewInfo);
		TextView tv = (TextView) v.findViewById(IdRes.textViewName);
		tv.setText(name);
		pb1.setMax(wordVo.max);
		pb1.setProgress(cnt);
		tv1.setText(String.valueOf(cnt));

		pb2.setMax(wordVo.max);
		pb2.setSecondaryProgress(kcnt);
		tv2.setText(String.valueOf(kcnt));
		tv3.setText("在本书中共出现" + rate + "频次");

		// The listener reads offset and wordVo when the row is clicked, not when it is built.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SpecialWordListActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("SpecialWordVo", wordVo);
				intent.putExtra("File", filePath);
				// Points past the 4-byte length and the count block. For example, an offset of
				// 1000 with a wordCountLen of 56 gives 1060.
				intent.putExtra("pos", offset + 4 + wordVo.wordCountLen);
				startActivity(intent);
			}
		});
		return v;
	}

	private void setupTitleBar(boolean hasLeft, String leftName,
			String titleName, boolean hasRight, String rightName) {
		OnClickListener l = null;
		if (hasRight || hasLeft) {
			l = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == IdRes.ButtonTitleBarLeft) {
						finish();
					} else if (v.getId() == IdRes.ButtonTitleBarRight) {
						// 右侧按钮暂无操作
					}
				}
			};
		}
		if (hasLeft) {
			leftButton = (Button) findViewById(IdRes.ButtonTitleBarLeft);
			leftButton.setText((leftName == null) ? "" : leftName);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(l);
		}
		if (hasRight) {
			rightButton = (Button) findViewById(IdRes.ButtonTitleBarRight);
			rightButton.setText((rightName == null) ? "" : rightName);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(l);
		}
		if (titleName != null) {
			titleView = (TextView) findViewById(IdRes.MarqueeTextTitleBarCenter);
			titleView.setText(titleName);
		}
	}

	/**
	 * Byte position taken from the pos extra. A missing extra yields -1, which closes the screen
	 * in onCreate.
	 */
	int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		offset = getIntent().getIntExtra("pos", -1);
		if (offset == -1) {
			this.finish();
			return;
		}

		filePath = getIntent().getStringExtra("File");
		RandomAccessFile ras = null;
		try {
			wordVo = ((MyApplication) getApplication())
					.getSpecialWordVo(filePath);
			ras = new RandomAccessFile(filePath, "r");
			ras.seek(offset);
			byte[] bs = new byte[4];
			// read returns -1 at end of file, so an offset at or past the end shows the no-list
			// message and closes the screen.
			if (ras.read(bs) <= 0) {
				Toast.makeText(context, "没有重点词汇列表", Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
			// ByteBuffer reads big-endian by default, so the bytes 00 00 01 00 give 256.
			wordVo.fileLen = ByteBuffer.wrap(bs).getInt();
			// The count block's length comes from the value object fetched above, so
			// getSpecialWordVo must already have set wordCountLen.
			bs = new byte[wordVo.wordCountLen];
			ras.read(bs);
			wordVo.setSpecialWordVo1(bs);

			ras.close();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
			return;
		} finally {
			if (ras != null) {
				try {
					ras.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Raises max to at least the largest of the seven list sizes, so no secondary bar exceeds
		// its maximum. For example, a max of 300 with a countGre of 5000 becomes 5000.
		stats = DictionaryManager.getInstance();
		if (wordVo.max < stats.countTofel) {
			wordVo.max = stats.countTofel;
		}
		if (wordVo.max < stats.countGre) {
			wordVo.max = stats.countGre;
		}
		if (wordVo.max < stats.countGe) {
			wordVo.max = stats.countGe;
		}
		if (wordVo.max < stats.countCet4) {
			wordVo.max = stats.countCet4;
		}
		if (wordVo.max < stats.countCet6) {
			wordVo.max = stats.countCet6;
		}
		if (wordVo.max < stats.countSp4) {
			wordVo.max = stats.countSp4;
		}
		if (wordVo.max < stats.countSp8) {
			wordVo.max = stats.countSp8;
		}
		inflater = LayoutInflater.from(context);
		setContentView(LayoutRes.activity_specialword);
		setupTitleBar(true, "返回", "词汇", false, null);
		wordListLayout = (LinearLayout) findViewById(IdRes.LinearLayoutBLT);
		// Each list gets a power-of-two flag, from 128 down to 2, which the row passes on as the
		// type extra.
		wordListLayout.addView(createWordRow(wordVo.nameTofel, wordVo.useTofel,
				stats.countTofel, wordVo.rateTofel, 128));
		wordListLayout.addView(createWordRow(wordVo.nameGre, wordVo.useGre,
				stats.countGre, wordVo.rateGre, 64));
		wordListLayout.addView(createWordRow(wordVo.nameGe, wordVo.useGe,
				stats.countGe, wordVo.rateGe, 32));
		wordListLayout.addView(createWordRow(wordVo.nameCet4, wordVo.useCet4,
				stats.countCet4, wordVo.rateCet4, 16));
		wordListLayout.addView(createWordRow(wordVo.nameCet6, wordVo.useCet6,
				stats.countCet6, wordVo.rateCet6, 8));
		wordListLayout.addView(createWordRow(wordVo.nameSp4, wordVo.useSp4,
				stats.countSp4, wordVo.rateSp4, 4));
		wordListLayout.addView(createWordRow(wordVo.nameSp8, wordVo.useSp8,
				stats.countSp8, wordVo.rateSp8, 2));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wordVo = null;
	}

	@Override
	public void onClick(View v) {
	}
}
