/*
 * Lists every place one word occurs in the current book, showing the chapter and how far into it
 * the word appears, and opens the reader at the chosen place. onCreate finds the SpecialWord by
 * the intent's "id" in the vo that MyApplication caches for "File", uses its text as the title,
 * and fills WordInfoAdapter with its occurrence list in a single call. Rows and clicks both depend
 * on app.currentBook: rows read chapter lengths from it, and a click writes the reading chapter
 * and position into it before starting ReadAvtivity.
 */
package com.rentebex.dict.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.SpecialWordVo;
import com.rentebex.vo.SpecialWordVo.SpecialWord;
import com.rentebex.vo.SpecialWordVo.SpecialWord.WordInfo;
import com.rentebex.vo.VO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import app.res.LayoutRes;

public class SpecialWordPostiontListActivity extends Activity implements OnClickListener, OnItemClickListener{

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private WordInfoAdapter adapter;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = getIntent().getIntExtra("id", -1);
		// Without an id there is no word to look up, so the screen closes before any layout.
		if(id==-1){
			finish();
			return;
		}
		String file = getIntent().getStringExtra("File");
		app = (MyApplication) this.getApplication();
		// This depends on the calling list having filled the cached vo and set the word's text.
		SpecialWord word =app.getSpecialWordVo(file).map.get(id);
		
		context = this;
		inflater = LayoutInflater.from(this);
		
		setContentView(LayoutRes.activity_specialwordlist);
		
		String title = word.word;
		setupTitleBar(true, "返回", title, false, null);
		
		listView = (ListView)findViewById(IdRes.ListView);
		adapter = new WordInfoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// All occurrences are added at once, so this list has no paging.
		adapter.addItems(word.list);
	}
	
	class WordInfoAdapter extends BaseAdapter{
		
		private List<SpecialWordVo.SpecialWord.WordInfo> items;
		
		public WordInfoAdapter() {
			super();
			items = new ArrayList<SpecialWordVo.SpecialWord.WordInfo>();
		}
		
		public void addItems(List<SpecialWordVo.SpecialWord.WordInfo> items){
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SpecialWordVo.SpecialWord.WordInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			WordInfoHolder holder;
			if (convertView == null){
				holder = new WordInfoHolder();
				view = inflater.inflate(LayoutRes.listview_specialwordlist, null);
				holder.wordText = (TextView)view.findViewById(IdRes.textView1);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (WordInfoHolder)view.getTag();
			}
			SpecialWordVo.SpecialWord.WordInfo word =items.get(position);
			
			float pos =word.pos*1.0F;
			
			// The percentage is pos divided by the chapter's eLenght. For example, pos 250 in a
			// chapter of length 1000 shows 25.0% under chapter number chapterNum plus one.
			int count = app.currentBook.chapterList.get(word.chapterNum).eLenght;
			float saveNum =(pos/count);
			StringBuffer sb = new StringBuffer();
			sb.append("第").append(word.chapterNum+1).append("章");
			// The pattern "#0.0" keeps one decimal place and at least one integer digit, so a
			// ratio of 0.05 shows as 5.0.
			DecimalFormat df = new DecimalFormat( "#0.0" ) ;
			sb.append("  ").append(df.format(saveNum*100)).append("%");
			holder.wordText.setText(sb.toString());
			
			return view;
		}
		
		class WordInfoHolder{
			public TextView wordText;
		}
		
	}
	
	/**
	 * Only the buttons whose flag is set are shown. The shared listener finishes the activity only
	 * for the left button's id.
	 */
	private void setupTitleBar(boolean showLeft, String leftText, String titleText, boolean showRight, String rightText){
		OnClickListener listener = null;
		if (showRight || showLeft){
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == IdRes.ButtonTitleBarLeft) {
						finish();
					}
				}
			};
		}
		if(showLeft){
			leftButton = (Button)findViewById(IdRes.ButtonTitleBarLeft);
			leftButton.setText((leftText==null) ? "" : leftText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(listener);
		}
		if (showRight){
			rightButton = (Button)findViewById(IdRes.ButtonTitleBarRight);
			rightButton.setText((rightText==null) ? "" : rightText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
		}
		if (titleText != null){
			titleView = (TextView)findViewById(IdRes.MarqueeTextTitleBarCenter);
			titleView.setText(titleText);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WordInfo word = adapter.getItem(position);
		BookVo book = app.currentBook;
		// These values are written to the shared book object, which is how the reader learns which
		// chapter and position to open at.
		book.readedChapter = word.chapterNum;
		// start reading a little before the word's position
		int p = word.pos-80;
		// The value is clamped at zero: pos 300 starts at 220, while pos 50 starts at the
		// chapter's beginning.
		book.readedPosition = (p<0) ? 0 : p;
		Intent intent = new Intent(context, ReadAvtivity.class);
		// CLEAR_TOP reuses an existing reader instance lower in the back stack and removes the
		// activities above it. The word's pos and len are passed as data1 and data2.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("BookVoId", ((VO)app.currentBook).id);
		intent.putExtra("data1", word.pos);
		intent.putExtra("data2", word.len);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
