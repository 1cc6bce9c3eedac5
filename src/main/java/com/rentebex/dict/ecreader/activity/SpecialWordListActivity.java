/*
 * Shows the word list chosen by the intent's "type" for one file as a growing list of words, each
 * with its occurrence count, and opens the occurrence list for a tapped word. onCreate takes the
 * SpecialWordVo that MyApplication caches for the file path; if its list is empty it reads the
 * file's bytes from the intent's "pos" offset and passes them to setSpecialWordVo2. LoadWordsTask
 * then walks wordVo.list from nextIndex, resolves each entry to text through DictionaryManager and
 * appends batches of up to 50 rows to SpecialWordAdapter. The scroll listener starts the next
 * batch, and the shared fields hasMore and nextIndex control whether another batch may start and
 * where it begins.
 */
package com.rentebex.dict.ecreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.SpecialWordVo;
import com.rentebex.vo.SpecialWordVo.SpecialWord;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import app.res.LayoutRes;

import common.DictionaryManager;

public class SpecialWordListActivity extends Activity implements OnClickListener, OnItemClickListener{

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private SpecialWordAdapter adapter;
	
	private SpecialWordVo wordVo;
	private int wordType;//哪个单词表
	
	DictionaryManager dictionary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wordType picks the title below and is also passed to getWord for every entry.
		wordType = getIntent().getIntExtra("type", 0);
		filePath = getIntent().getStringExtra("File");
		wordVo = ((MyApplication) this.getApplication()).getSpecialWordVo(filePath);
		// The file is read only while the cached vo has no entries, so later visits for the same
		// path reuse what is already parsed.
		if(wordVo.list.size()<=0){
			int fileIndex = getIntent().getIntExtra("pos",0);
			RandomAccessFile file = null;
			try{
				file = new RandomAccessFile(filePath,"r");
				file.seek(fileIndex);
				// The buffer size is fileLen minus wordCountLen, read from offset fileIndex; for
				// example fileLen 1000 and wordCountLen 4 give 996 bytes.
				byte[] bs = new byte[wordVo.fileLen-wordVo.wordCountLen];
				file.read(bs);
				wordVo.setSpecialWordVo2(bs);
				file.close();
			}catch(Exception ex){
				ex.printStackTrace();
				if(file!=null){
					try{
						file.close();
					}catch(Exception closeEx){
						closeEx.printStackTrace();
					}
				}
				// Any failure while reading or parsing closes the activity before the layout is
				// set, so nothing below runs with an empty vo.
				finish();
				return;
			}
		}
		dictionary = DictionaryManager.getInstance();
		
		context = this;
		inflater = LayoutInflater.from(this);
		
		setContentView(LayoutRes.activity_specialwordlist);
		
		String title = "词汇列表";
		// A type matching no case keeps the default title.
		switch (wordType) {
		case 2:
			title = wordVo.nameSp8;
			break;
		case 4:
			title = wordVo.nameSp4;
			break;
		case 8:
			title = wordVo.nameCet6;
			break;
		case 16:
			title = wordVo.nameCet4;
			break;
		case 32:
			title = wordVo.nameGe;
			break;
		case 64:
			title = wordVo.nameGre;
			break;
		case 128:
			title = wordVo.nameTofel;
			break;
		default:
			break;
		}
		setupTitleBar(true, "返回", title, false, null);
		
		listView = (ListView)findViewById(IdRes.ListView);
		adapter = new SpecialWordAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the list is scrolled to its end
					if (view.getLastVisiblePosition() == view.getCount() - 1){
						if (!hasMore) return;
						if(nextIndex<0)return;
						// hasMore is cleared before the task starts so that further idle events
						// cannot start a second load; only handleResult sets it again.
						hasMore = false;
						new LoadWordsTask().execute(1);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Paging starts at the first entry, and the first batch loads without waiting for a
		// scroll.
		nextIndex =0;
		hasMore = false;
		new LoadWordsTask().execute(1);
	}
	int nextIndex = 0;
	boolean hasMore = false;
	
	class LoadWordsTask extends AsyncTask<Object, Object, List<SpecialWordVo.SpecialWord>>{
		
		public LoadWordsTask() {
			super();
		}

		@Override
		protected List<SpecialWordVo.SpecialWord> doInBackground(Object... params) {
			// -1 means an earlier batch already reached the end of the list.
			if(nextIndex==-1){
				return null;
			}
			List<SpecialWordVo.SpecialWord> temp = new ArrayList<SpecialWordVo.SpecialWord>();
			int maxLength =wordVo.list.size();
			while(true){
				if(nextIndex>=maxLength){
					break;
				}
				// Each entry is a position key, used both for getWord and for the lookup in
				// wordVo.map.
				int pos = wordVo.list.get(nextIndex);
				String word = dictionary.getWord(pos,wordType);
				nextIndex++;
				// Entries with no text are skipped but still advance nextIndex, so they do not
				// count toward the 50.
				if(StringUtils.isEmpty(word)){
					continue;
				}
				SpecialWordVo.SpecialWord w2 = wordVo.map.get(pos);
				// The text is stored on the SpecialWord object held in the vo's map, which is
				// where the occurrence screen later reads it as its title.
				w2.word = word;
				temp.add(w2);
				
				if(temp.size()>=50){//一次50个
					break;
				}
			}
			// A short batch marks the end. With 120 entries the batches hold 50, 50 and 20, and
			// nextIndex then becomes -1. With exactly 100 entries the second batch is full, so one
			// more empty batch is needed to set -1.
			if(temp.size()<50){
				nextIndex = -1;
			}
			return temp;
		}

		/**
		 * Runs on the UI thread through onPostExecute. A null or empty result leaves hasMore
		 * false, so scrolling starts no more loads.
		 */
		protected void handleResult(List<SpecialWordVo.SpecialWord> result) {
			super.onPostExecute(result);
			if(result==null){
				return;
			}
			if (result.size() != 0){
				adapter.addItems(result);
				hasMore = true;
			}
		}

		@Override
		protected void onPostExecute(List<SpecialWordVo.SpecialWord> result) {
			handleResult(result);
		}
	}
	
	class SpecialWordAdapter extends BaseAdapter{
		
		private List<SpecialWord> items;
		
		public SpecialWordAdapter() {
			super();
			items = new ArrayList<SpecialWord>();
		}
		
		/**
		 * New rows go after the existing ones, and the list view is told to refresh.
		 */
		public void addItems(List<SpecialWord> items){
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SpecialWord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			SpecialWordHolder holder;
			if (convertView == null){
				holder = new SpecialWordHolder();
				view = inflater.inflate(LayoutRes.listview_specialwordlist, null);
				holder.wordText = (TextView)view.findViewById(IdRes.textView1);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (SpecialWordHolder)view.getTag();
			}
			SpecialWord word = (SpecialWord)items.get(position);
			StringBuffer sb = new StringBuffer();
			// Each row shows the word text followed by the size of its occurrence list.
			sb.append(word.word).append("-出现").append(word.list.size()).append("次");
			holder.wordText.setText(sb.toString());
			
			return view;
		}
		
		class SpecialWordHolder{
			public TextView wordText;
		}
		
	}
	
	/**
	 * Only the buttons whose flag is set are looked up and shown. The shared listener finishes the
	 * activity only for the left button's id.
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
	private String filePath;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The file path and word id let the next screen find the same SpecialWord in the
		// application's cached vo.
		SpecialWord word = adapter.getItem(position);
		Intent intent = new Intent(context, SpecialWordPostiontListActivity.class);
		intent.putExtra("File", filePath);
		intent.putExtra("id", word.id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		
	}

}
