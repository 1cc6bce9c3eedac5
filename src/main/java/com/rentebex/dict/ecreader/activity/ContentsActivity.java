/*
 * Table-of-contents screen for the book in the application's currentBook. It shows the cover,
 * name, author and chapter list, and scrolls to the chapter last read. When a chapter is tapped,
 * it writes the choice back into that same shared book object and finishes with RESULT_OK, so the
 * caller reads the new position from the book rather than from result data. Colours follow the
 * skin's night mode and are reapplied on every resume.
 */
package com.rentebex.dict.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.vo.BookVo;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import settings.ReadSettings;

public class ContentsActivity extends Activity implements
		OnItemClickListener {
	private BookVo book;
	private ListView chapterList;
	private ListAdapter chapterAdapter;
	private TextView centerTitle;
	private Button leftButton;
	private Button rightButton;
	private ImageView coverImage;
	private TextView nameView;
	private TextView authorView;
	private Context context;
	public MyApplication app;
	private LinearLayout rootLayout;

	/**
	 * Sets up the shared title-bar layout. One listener serves both buttons, and the left button
	 * closes the screen. Each button is shown only when requested, and the title is set only when
	 * non-null.
	 */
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
			centerTitle = (TextView) findViewById(IdRes.MarqueeTextTitleBarCenter);
			centerTitle.setText(titleName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) this.getApplication();
		context = this;
		// The whole screen depends on this object; if it is null, the cover load below throws at
		// book.imgPath.
		book = ((MyApplication) getApplication()).currentBook;
		setContentView(LayoutRes.activity_contents);

		rootLayout = (LinearLayout) findViewById(IdRes.LinearLayout);

		setupTitleBar(true, "返回", "目录", false, null);

		coverImage = (ImageView) findViewById(IdRes.ImageViewBookPic);
		nameView = (TextView) findViewById(IdRes.TextViewName);
		authorView = (TextView) findViewById(IdRes.TextViewAuthor);

		chapterList = (ListView) findViewById(IdRes.ListViewBooks);
		chapterAdapter = new ListAdapter(this, chapterList,
				holder.ChapterHolder.class);
		chapterList.setAdapter(chapterAdapter);
		chapterList.setOnItemClickListener(this);

		// The cover box is a quarter of the screen width with a 3:4 width-to-height ratio. For
		// example, a width of 1080 px gives a 270 by 360 box.
		int boxWidth = RootApplication.displayMetrics.widthPixels / 4;
		int boxHeight = boxWidth * 4 / 3;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
		params.width = boxWidth;
		params.height = boxHeight;
		// The default image appears at once so the box is not empty while the asynchronous load
		// runs. The callback falls back to the same image when no bitmap is produced.
		coverImage.setImageResource(MipmapRes.bookdefault);
		new ImageLoadTask(chapterAdapter.activity, book.imgPath,
				boxWidth, boxHeight, 0) {
			@Override
			public void onLoaded() {
				Bitmap bmp = bitmap;
				if (bmp == null) {
					coverImage.setImageResource(MipmapRes.bookdefault);
				} else {
					coverImage.setImageBitmap(bmp);
				}
			}
		}.execute();

		nameView.setText(book.name);
		authorView.setText(book.author);

		chapterAdapter.setItems(book.chapterList);
		// The list position is used directly as the chapter index, the same mapping onItemClick
		// relies on when it stores position.
		chapterList.setSelection(book.readedChapter);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The reading offset inside a chapter is reset only when a different chapter is chosen.
		// Tapping the current chapter keeps the reader's place.
		if (book.readedChapter != position) {
			book.readedPosition = 0;
		}
		book.readedChapter = position;
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Night mode gives a black background, and day mode gives white. The two text colours come
		// from ReadSettings and are re-read on every resume, so a skin change made elsewhere shows
		// up on return.
		rootLayout
				.setBackgroundColor(app.getSkin().isNightMode() ? 0xff000000
						: 0xffffffff);
		nameView.setTextColor(app.getSkin().isNightMode() ? ReadSettings.nightTextColor
				: ReadSettings.dayTextColor);
		authorView.setTextColor(app.getSkin().isNightMode() ? ReadSettings.nightTextColor
				: ReadSettings.dayTextColor);
	}
}
