/*
 * Lists the words linked to one etyma, taking the etyma id from the launching intent. The word ids
 * come from getWordIds, and the title shows how many were found. The adapter gets one blank
 * EtymaWordVo as its first row, so each later row sits one place after its index in wordIds. The
 * first tap on a row selects it, and a second tap on the selected row opens WordMeaning.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.EtymaWordsViewHolder;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.EtymaWordVo;

import java.util.List;

import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class EtymaWordsActivity extends Activity implements OnClickListener,OnItemClickListener{
    public MyApplication app;
	private Context context;
	private TextView titleCenterText;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;
	private RelativeLayout titleBarLayout;
	private ListAdapter wordAdapter;
	private ListView wordList;
	private LinearLayout backgroundLayout;
	public EtymaVo etyma;
	/**
	 * Word ids from getWordIds; row n of the list maps to wordIds.get(n-1) because of the blank
	 * first row.
	 */
	List wordIds;
	@Override
	public void onClick(View v) {
		// Only the title bar buttons use this listener, and the right one is hidden, so a click
		// here closes the screen.
		this.finish();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        int etymaId = bundle.getInt("etymaId");
        app =  (MyApplication)this.getApplicationContext();
        context = this;      
        
        etyma = app.getDictionaryIndex().getEtyma(etymaId);
        this.wordIds = app.getDictionaryIndex().getWordIds(etymaId, 1, app.getDictReader());
        
        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintEnabled(false);

        MyApplication application = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(application.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, application.getSkin().navigationBarColor));


		backgroundLayout = findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(application.getSkin().getBackgroundRes());
		
		titleBarLayout  = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(application.getSkin().titleBarRes);
		
		titleCenterText = (TextView) findViewById(IdRes.titlebar_center);
		titleCenterText.setText("单词数量［"+wordIds.size()+"］");
		titleCenterText.setVisibility(View.VISIBLE);
		
        titleLeftButton = findViewById(IdRes.titlebar_left);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(this);
        
        titleRightButton = (ImageButton) findViewById(IdRes.titlebar_right);
        titleRightButton.setImageResource(MipmapRes.bt_next_1);
        titleRightButton.setVisibility(View.GONE);
        titleRightButton.setOnClickListener(this);
        
              
        wordList = (ListView)findViewById(IdRes.ListView1);
        wordAdapter = new ListAdapter(this,wordList,EtymaWordsViewHolder.class);
        wordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        wordAdapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        wordList.setAdapter(wordAdapter);
        wordList.setOnItemClickListener(this);
        wordList.setDivider(getResources().getDrawable(application.getSkin().getDividerRes()));
        wordList.setDividerHeight(1); 
        // The blank first item shifts each word row down by one; onItemClick depends on this
        // offset.
        wordAdapter.addItem(new EtymaWordVo());
        wordAdapter.addAll(wordIds);
    }

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Row 0 is the blank first item and does nothing.
		if(position == 0){
			return;
		}
		
		// Single-choice mode makes a tap on an unselected row only select it; only a tap on the
		// row already selected opens the word.
		if(this.wordAdapter.isChecked(position)){
			int wordId = (Integer)wordIds.get(position -1);
        	Intent intent = new Intent(this, WordMeaning.class);
        	// The "wordId" extra carries the row's index into wordIds, position-1, rather than the
        	// value read from the list.
        	intent.putExtra("wordId", position -1);
        	intent.putExtra("insertIntoDao", true);
        	intent.putExtra("meaningType", 2);
			startActivity(intent);
		}
		else{
			// The first tap on a row only marks it as checked.
			this.wordAdapter.toggleChecked(position);
		}
	}
	
}
