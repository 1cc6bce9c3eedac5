/*
 * Shows the words for one entry of the application's pie searcher, chosen by the "pie_id" intent
 * extra. The title bar text depends on "data_type". The record is read once in onCreate and split
 * into a word list, pieTitle and pieDescription. The adapter holds an empty EtymaWordVo at
 * position 0 ahead of the words, so a list position is one more than its index in words. The list
 * allows a single checked row, and taps toggle or read it.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.PieWordsViewHolder;
import com.rentebex.vo.EtymaWordVo;

import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.List;

public class PieWordsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public MyApplication app;
	private Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ListView listView;
	private ListAdapter adapter;
	public String pieTitle;
	public String pieDescription;
	public int dataType;
	List words;

	@Override
	public void onClick(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		Bundle extra = getIntent().getExtras();
		String id = extra.getString("pie_id");
		this.dataType = extra.getInt("data_type");
		app = (MyApplication) getApplicationContext();
		context = this;
		this.words = new ArrayList<>();
		{
			ByteSearcher s = app.getPieSearcher();		
			// Ids shorter than six characters are padded with leading zeros to match the stored
			// keys. For example, "42" becomes "000042"; ids of six or more characters are left
			// unchanged.
			int length = id.length();
			if (length < 6){ 
				for (int i = 0; i < (6 - length); i++)
				{
					id = "0" + id;
				}
			}
			// The key is looked up as bytes in the platform default charset; a negative position
			// means no record.
			int position = s.findIndex(id.getBytes());
			if (position >= 0)
			{
				byte[] e = s.readAt(position);
				String line = new String(e);
				// A record holds three parts separated by the literal "+---+": comma-separated
				// words, then the title, then the description. For example, "a,b+---+T+---+D"
				// gives words [a, b], title T and description D.
				String[] parts = line.split("\\+---\\+");
				this.pieTitle = parts[1];
				this.pieDescription = parts[2];
				String[] ww = parts[0].split(",");
				for(String s1:ww){
					words.add(s1);
				}
			}
			else
			{
				finish();
			}
		}

		int layoutId = LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview;
		setContentView(layoutId);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper=new StatusBarHelper(this);
		statusBarHelper.setLightMode(true);
		statusBarHelper.setFitsSystemWindows(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context,app.getSkin().navigationBarColor));
		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleText = (TextView) findViewById(IdRes.titlebar_center);
		// dataType 1 selects the first title; any other value selects the second.
		titleText.setText(dataType == 1 ? "同源词" : "同义词根");
		titleText.setVisibility(View.VISIBLE);
		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.bt_next_1);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		listView = (ListView) findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, PieWordsViewHolder.class);
		// Single choice is set on both the ListView and the adapter, because the adapter keeps its
		// own checked state, which onItemClick reads through isChecked and toggleChecked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		// The empty EtymaWordVo takes position 0, so word i is shown at position i + 1.
		adapter.addItem(new EtymaWordVo());
		adapter.addAll(words);
	}

	/**
	 * Position 0 ignores taps. A first tap on an unchecked row only checks it; a tap on an already
	 * checked row reads its word at position - 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(position == 0) return;
		if(adapter.isChecked(position))
		{
			String word = (String)this.words.get(position - 1);
		}
		else 
		{
			adapter.toggleChecked(position);
		}
	}
}
