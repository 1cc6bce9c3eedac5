/*
 * Shows the words of one etyma, chosen by the caller through the "etymaId" extra, in a ListView
 * filled by WordListAdapter. onCreate looks the etyma up in the shared DataManager singleton and
 * records it there as current. It then wires the list, the home button and the word-count label,
 * and finally applies the stored top-bar style and the night-mode colours. The item click listener
 * is a field initializer, so it already exists when onCreate attaches it to the list.
 */
package com.rentebex.dict;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.model.Etyma;
import com.rentebex.dict.util.DataManager;

public class Etymawords extends Activity{
	private ImageButton homeButton;
	private TextView wordCountView;
	private Context context;
	WordListAdapter adapter;
	private Resources resources;
	private LinearLayout topBar;
	/**
	 * Static handle to the shared singleton; the current-etyma, bar-style and night-mode state
	 * read here live in it, not in this activity.
	 */
	static DataManager dataStore = DataManager.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		int etymaId = bundle.getInt("etymaId");
		Etyma etyma = dataStore.getEtyma(etymaId);
		dataStore.setCurrentEtyma(etyma.getId());
		context = this;
		resources = getResources();
		setContentView(R.layout.etymawords);
		wordList = (ListView) findViewById(R.id.LVWords);
		wordList.setOnItemClickListener(itemClickListener);

        adapter = new WordListAdapter(context,etyma,resources);
		wordList.setAdapter(adapter);

		homeButton = (ImageButton) findViewById(R.id.ImgBtnHome);
		wordCountView = (TextView) findViewById(R.id.WordNumber);
		// The count comes from the store's word-entry list, not from the adapter's row count.
		wordCountView.setText("单词数量［" + dataStore.getWordEntries().size() + "］");

		
		
		homeButton.setOnClickListener(new EtymaHomeClickListener(this));
		topBar = (LinearLayout)findViewById(R.id.EtymaWordsTopBar);
		
		int s = R.drawable.gray;
		// Styles 1 to 21 pick the matching grayN drawable; any other value keeps the plain gray
		// default.
		switch(dataStore.getBarStyle()){
		case 1:
			s = R.drawable.gray1;
			break;
		case 2:
			s = R.drawable.gray2;
			break;
		case 3:
			s = R.drawable.gray3;
			break;
		case 4:
			s = R.drawable.gray4;
			break;
		case 5:
			s = R.drawable.gray5;
			break;
		case 6:
			s = R.drawable.gray6;
			break;
		case 7:
			s = R.drawable.gray7;
			break;
		case 8:
			s = R.drawable.gray8;
			break;
		case 9:
			s = R.drawable.gray9;
			break;
		case 10:
			s = R.drawable.gray10;
			break;
		case 11:
			s = R.drawable.gray11;
			break;
		case 12:
			s = R.drawable.gray12;
			break;
		case 13:
			s = R.drawable.gray13;
			break;
		case 14:
			s = R.drawable.gray14;
			break;
		case 15:
			s = R.drawable.gray15;
			break;
		case 16:
			s = R.drawable.gray16;
			break;
		case 17:
			s = R.drawable.gray17;
			break;
		case 18:
			s = R.drawable.gray18;
			break;
		case 19:
			s = R.drawable.gray19;
			break;
		case 20:
			s = R.drawable.gray20;
			break;
		case 21:
			s = R.drawable.gray21;
			break;
		}
		topBar.setBackgroundResource(s);
		// The adapter mode and the list background are switched together so the row colours match
		// the background they sit on.
		if(dataStore.isNightMode()){
			adapter.setMode(2);
			wordList.setBackgroundColor(resources.getColor(R.color.gray));
		}else{
			wordList.setBackgroundColor(resources.getColor(R.color.white));
			adapter.setMode(1);
		}
	}
	private ListView wordList;
	/**
	 * Initialized when the activity object is constructed, so it is already set when onCreate
	 * passes it to the list, even though it is declared below that method.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new EtymaItemClickListener2(this);
	
}
