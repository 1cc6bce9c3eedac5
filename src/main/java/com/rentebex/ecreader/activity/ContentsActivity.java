/*
 * Shows the table of contents of the application's current book: its cover, name, author and
 * chapter list. Picking a chapter writes the choice into the shared Book object, sets RESULT_OK
 * and closes. The caller reads the chosen chapter from that object, not from an intent. onResume
 * reapplies the day or night colours each time the screen returns.
 */
package com.rentebex.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.adapter.ItemAdapter;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.model.Book;
import com.rentebex.ecreader.common.ThemeColors;
import com.rentebex.ecreader.item.ChapterItem;

public class ContentsActivity extends Activity implements AdapterView.OnItemClickListener {

	private Context context;
	ImageView coverView;
	private TextView nameView;
	private TextView authorView;
	private ListView chapterListView;
	private ItemAdapter chapterAdapter;
	public MyApplication app;
	
	private Button leftButton;  
	private TextView titleText;
	private Button rightButton;
	

	private LinearLayout rootLayout; 
	
	
	
	private Book book;
	    
	/**
	 * Combine Set left button , set middle title , Set right button
	 * @param isleft
	 * @param lbText
	 * @param title
	 * @param isright
	 * @param rbText
	 */
	private void setupTitleBar(boolean isleft,String lbText,String title,boolean isright,String rbText){
		
		// The listener is built only when a button is shown, and both buttons share the one
		// instance.
		ContentsTitleBarListener mContentsTitleBarListener = null;
		if(isright || isleft){
			mContentsTitleBarListener = new ContentsTitleBarListener(this);
		}
		
		if(isleft){
			leftButton = (Button) findViewById(R.id.ButtonTitleBarLeft);
			// A null label becomes empty text instead of being passed to setText.
			if(lbText==null)lbText="";
			leftButton.setText(lbText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(mContentsTitleBarListener);
		}
		if(isright){
			rightButton = (Button) findViewById(R.id.ButtonTitleBarRight);
			if(rbText==null)rbText="";
			rightButton.setText(rbText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(mContentsTitleBarListener);
		}
		
		// With a null title, the centre text view is left as the layout defines it.
		if(title!=null){
			titleText = (TextView) findViewById(R.id.MarqueeTextTitleBarCenter);
			titleText.setText(title);
		}
		
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (MyApplication) getApplication();
		
		context = this;
		// The application must already hold a current book, because its fields are read without a
		// null check further down.
		book = ((MyApplication)getApplication()).currentBook;
		setContentView(R.layout.activity_contents);
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout);

		setupTitleBar(true, "返回", "目录", false, null);
		coverView = (ImageView) findViewById(R.id.ImageViewBookPic);
		nameView = (TextView) findViewById(R.id.TextViewName);
		authorView = (TextView) findViewById(R.id.TextViewAuthor);
		chapterListView = (ListView) findViewById(R.id.ListViewBooks);

		chapterAdapter = new ItemAdapter(this, chapterListView,
				ChapterItem.class);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(this);

		// The cover is a quarter of the screen width at a 3:4 ratio; for example, a width of 1080
		// px gives 270 × 360.
		int coverWidth = MyApplication.displayMetrics.widthPixels / 4;
		int coverHeight = coverWidth * 4 / 3;
		// This cast only holds while the cover's parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
		layoutParams.width = coverWidth;
		layoutParams.height = coverHeight;
		// The default image is set first as a placeholder, before the loader is started with the
		// adapter's handler and the computed size.
		coverView.setImageResource(R.drawable.bookdefault);
		CoverLoader mCoverLoader = new CoverLoader(this, chapterAdapter.handler,
				book.imgPath, coverWidth, coverHeight, 0);
		mCoverLoader.load();

		nameView.setText(book.name);
		authorView.setText(book.author);
		chapterAdapter.setList(book.chapterList);
		// Scrolls the list to the index of the chapter last read.
		chapterListView.setSelection(book.readedChapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Switching to another chapter resets the offset inside the chapter to 0, while choosing
		// the same chapter again keeps it.
		if(book.readedChapter != position){
			book.readedPosition = 0;
		}
		// 设置当前章节
		book.readedChapter = position;
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Night mode is read again on every resume, so a change made on another screen takes
		// effect here.
		rootLayout.setBackgroundColor(!app.getReaderSettings().isNightMode() ? Color.WHITE : Color.BLACK);
		nameView.setTextColor(!app.getReaderSettings().isNightMode() ? ThemeColors.dayTextColor : ThemeColors.nightTextColor);
		authorView.setTextColor(!app.getReaderSettings().isNightMode() ? ThemeColors.dayTextColor : ThemeColors.nightTextColor);
	}
}
