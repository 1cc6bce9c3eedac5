/*
 * Lists one dictionary word followed by its derived and compound words, and opens any of them in
 * WordMeaning. onCreate reads the word index from the "wordid" extra and looks up the list of
 * derived ids in the application's derived-word ByteSearcher. It then reads each word and meaning
 * from the DictReader into BookVo rows: name holds the word, author the meaning and version the
 * 1-based id. The list is built once and kept in derivedList, which onItemClick indexes by row
 * position.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.DerivedViewHolder;
import com.rentebex.vo.BookVo;

import app.dict.DictReader;
import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.List;

public class DerivedListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public MyApplication app;
	
	private Context context;
	
	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private TextView titleText;
	private ImageButton leftButton;
	private Button rightButton;
	private ListView listView;
	
	private ListAdapter adapter;
	private int wordId;
	/**
	 * Holds the adapter's rows in the same order: row 0 is the head word, and later rows are the
	 * derived words in the order the searcher lists them.
	 */
	private List derivedList;

	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
            	this.finish();
                break;
        }
    }
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// wordId is the 0-based DictReader index, while the searcher keys and derived ids are
		// 1-based. A missing extra gives 0, the first word.
		wordId = intent.getIntExtra("wordid", 0);
		
		app = (MyApplication)getApplicationContext();
		context = this;
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);
		
	   
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper androidSB = new StatusBarHelper(this);
		androidSB.setStatusBarTintEnabled(true);
		androidSB.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication)getApplicationContext();
		androidSB.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
		//背景皮肤
		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout .setBackgroundResource(app.getSkin().getBackgroundRes());
		
		//标题栏
		titlebarLayout = findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		titleText = findViewById(IdRes.titlebar_center);
		titleText.setText("派生词/合成词");
		titleText.setVisibility(View.VISIBLE);
		
		leftButton = findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        rightButton = findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
		
		listView = findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, DerivedViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);

		// the key is the 1-based word id padded to six digits; the value lists the derived word ids, comma separated
		ByteSearcher searcher = app.getDerivedSearcher();
		String derivedIdList = null;
		if (searcher != null) {
			// Example: wordId 41 becomes the key "000042". When the searcher is null or findIndex
			// returns -1, derivedIdList stays null and only the head word is listed.
			int index = searcher.findIndex(String.format("%06d", wordId + 1).getBytes());
			if (index != -1) {
				byte[] derivedIds = searcher.readAt(index);
				derivedIdList = new String(derivedIds);
			}
		}

		DictReader dictReader = app.getDictReader();
		derivedList = new ArrayList();
		byte[] word = dictReader.getWord(wordId);
		byte[] meaning = dictReader.getMeaning(wordId);
		// The head word row leaves version unset; for position 0, onItemClick uses this.wordId
		// instead.
		BookVo derivedWord = new BookVo();
		derivedWord.name = new String(word);
		derivedWord.author = new String(meaning);
		derivedList.add(derivedWord);

		if (derivedIdList != null) {
			String[] derivedIds = derivedIdList.split(",");
			for (int i = 0; i < derivedIds.length; i++) {
				// Each listed id is 1-based, so one is subtracted for DictReader: "12,305" reads
				// indexes 11 and 304 and stores versions 12 and 305.
				word = dictReader.getWord(Integer.valueOf(derivedIds[i]) - 1);
				meaning = dictReader.getMeaning(Integer.valueOf(derivedIds[i]) - 1);
				derivedWord = new BookVo();
				derivedWord.version = Integer.valueOf(derivedIds[i]);
				derivedWord.name = new String(word);
				derivedWord.author = new String(meaning);
				derivedList.add(derivedWord);
			}
		}
		adapter.setItems(derivedList);
		adapter.notifyDataSetChanged();
	}
	

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int wordId;
		// Both branches produce a 1-based id, and one is subtracted when the extra is put.
		// Position 0 with this.wordId 41 gives 42, then 41 again.
		if (position == 0) {
			wordId = this.wordId + 1;
		} else {
			wordId = ((BookVo)derivedList.get(position)).version;
		}
		Intent intent = new Intent(context, WordMeaning.class);
		// WordMeaning receives the 0-based index under the "wordId" key.
		intent.putExtra("wordId", wordId - 1);
		intent.putExtra("insertIntoDao", false);
		intent.putExtra("meaningType", 5);
		startActivity(intent);
    }

}
