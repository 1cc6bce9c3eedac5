/*
 * Lists the books in which a given word occurs and, when a book is expanded, the chapter and
 * section positions where it appears. onCreate reads the word and its id from the intent and calls
 * loadBooksByWord, which fills the adapter's groups from a server response. It also stores the
 * book count through WordMeanCountDao. A group click calls loadWordList for that book. The adapter
 * keeps per-group state in maps keyed by group position: loading progress, expansion, and loaded
 * positions. The HTTP callbacks and the adapter's view methods read and update these maps. Tapping
 * a position opens Browser on a page for that paragraph of the book.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.BookIdNameVo;
import com.rentebex.vo.BookPositionVo;
import com.rentebex.vo.WordMeanCountVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parser.WordBooksResponse;
import parser.WordListResponse;

import http.HttpRequestTask;

import app.dict.StatusBarHelper;

import app.db.WordMeanCountDao;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordInBookSectionActivity extends Activity implements View.OnClickListener,
ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{
	public MyApplication app;
	private Context context;
 
	private LayoutInflater inflater;
	
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;
	private ExpandableListView expandableList;
	private BookExpandableAdapter adapter;
	private int wordId;
	private String word;
	private LinearLayout layoutCheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// wordId falls back to -1 when the intent has no "wordId" extra, and that value is then
		// sent to both requests and the DAO.
		wordId = getIntent().getIntExtra("wordId", -1);
		word = getIntent().getStringExtra("word");
		
		
		app = (MyApplication)getApplicationContext();
		context = this;
		inflater = LayoutInflater.from(this);
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_expandablelistview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper sbh = new StatusBarHelper(this);
		sbh.setStatusBarTintEnabled(true);
		sbh.setNavigationBarTintEnabled(false);
		
		MyApplication myapp = (MyApplication) getApplicationContext();
		sbh.setStatusBarTintResource(myapp.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, myapp.getSkin().navigationBarColor));
		
		backgroundLayout = (LinearLayout)findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(myapp.getSkin().getBackgroundRes());

		titleBar = findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(myapp.getSkin().titleBarRes);
		titleView = (TextView)findViewById(IdRes.titlebar_center);
		titleView.setText("上下文");
		titleView.setVisibility(View.VISIBLE);
		leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button)findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(myapp.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		layoutCheck = (LinearLayout)findViewById(IdRes.layoutCheck);
		layoutCheck.setVisibility(View.GONE);

		expandableList = (ExpandableListView) findViewById(IdRes.ExpandableListView1);
		expandableList.setBackgroundResource(myapp.getSkin().getBackgroundRes());
		// ExpandableListView.setDivider resets the divider height to the drawable's intrinsic
		// height, so setDividerHeight(1) must come after both divider calls.
		expandableList.setDivider(getResources().getDrawable(myapp.getSkin().titleBarRes));
		expandableList.setChildDivider(getResources().getDrawable(myapp.getSkin().titleBarRes));
		expandableList.setDividerHeight(1);

		// The default group arrow is removed because getGroupView draws its own indicator from
		// expandedStates.
		expandableList.setGroupIndicator(null);
		adapter = new BookExpandableAdapter();
		expandableList.setAdapter(adapter);
		expandableList.setOnChildClickListener(this);
		expandableList.setOnGroupClickListener(this);
		
		loadBooksByWord();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click closes the screen. The left button is the only visible view with this
		// listener, since the right button is hidden.
		this.finish();
	}
	
	private void loadBooksByWord(){
		HttpRequestTask task = new HttpRequestTask(context, true){
			@Override
			public void onResult(Integer result) {
				WordBooksResponse responseObject = new WordBooksResponse();
				responseObject.parse(responseText);
				// A response code other than 1 shows the server's message in a toast and leaves
				// the list empty.
				if(responseObject.code!=1){
                    Toast.makeText(WordInBookSectionActivity.this.context
                            , responseObject.message, Toast.LENGTH_SHORT).show();
                    return;
				}
				List<BookIdNameVo> books;
				books = responseObject.books;
				// With no books, the method returns before the DAO update, so no count is written.
				if(books==null || books.size()<1){
					return;
				}
				WordInBookSectionActivity.this.adapter.groups.addAll(responseObject.books);
				WordInBookSectionActivity.this.adapter.notifyDataSetChanged();
				
				WordMeanCountDao dao = new WordMeanCountDao(WordInBookSectionActivity.this.context);
				
				// The stored book_count is the number of books in this response. For example, 3
				// returned books store 3 for this word id.
				WordMeanCountVo item = new WordMeanCountVo();
				item.id = (WordInBookSectionActivity.this.wordId);
				item.word = word;
				item.book_count = (responseObject.books.size());
				dao.updateBookCount(item);
			}
		};
		
		task.addParam("word", word);
		task.addParam("wordId", String.valueOf(wordId));
		
		task.url="https://www.wordservice.example/dict/service/Dict/GetBooksByWord.svc";
		
		task.start();
	}
	
	private void loadWordList(String bookId, String groupPosition){
		// The group is marked as loading before the request starts. onGroupClick then skips
		// further requests for it, and getGroupView shows its progress bar.
		adapter.loadStates.put(Integer.valueOf(groupPosition), 1);
		HttpRequestTask task = new HttpRequestTask(context, false){
			@Override
			public void onResult(Integer result) {
				// The group position travels to the callback as the task's string tag and is
				// parsed back to an int here.
				int groupPosition = Integer.valueOf(tag);
				// The state becomes 2 before the response is checked, so an error or empty reply
				// still counts as loaded, and onGroupClick won't request that group again.
				WordInBookSectionActivity.this.adapter.loadStates.put(groupPosition, 2);
				WordInBookSectionActivity.this.adapter.notifyDataSetChanged();
				
				WordListResponse responseObject = new WordListResponse();
				responseObject.parse(responseText);
				if(responseObject.code!=1){
					return;
				}
				List<BookPositionVo> words;
				words = responseObject.words;
				if(words==null || words.size()<1){
					return;
				}
				// The children list is created on first use. Later results for the same group are
				// appended, not replaced.
				List<BookPositionVo> list = WordInBookSectionActivity.this.adapter.childrenByGroup.get(groupPosition);
				if(list==null){
					list = new ArrayList<BookPositionVo>();
					WordInBookSectionActivity.this.adapter.childrenByGroup.put(groupPosition, list);
				}
				list.addAll(responseObject.words);
				WordInBookSectionActivity.this.adapter.notifyDataSetChanged();
			}
		};
		
		task.addParam("word", word);
		task.addParam("wordId", String.valueOf(wordId));
		task.addParam("bookId", bookId);
		
		task.tag = groupPosition;
		
		task.url="https://www.wordservice.example/dict/service/Dict/GetWordList.svc";
		task.usePost = true;
		task.start();
	}
	
	public class BookExpandableAdapter extends BaseExpandableListAdapter
	{
		/**
		 * Each map is keyed by group position. Positions index groups, which only grows through
		 * addAll, so a position keeps pointing at the same book.
		 */
		Map<Integer, Boolean> expandedStates = new HashMap<Integer, Boolean>();
		// Load state per group: 0 not loaded, 1 loading, 2 loaded
		Map<Integer, Integer> loadStates = new HashMap<Integer, Integer>();
		List<BookIdNameVo> groups = new ArrayList<BookIdNameVo>();
		Map<Integer, List<BookPositionVo>> childrenByGroup = new HashMap<Integer, List<BookPositionVo>>();
		
		@Override
		public BookPositionVo getChild(int groupPosition, int childPosition) {
			// This assumes the group's list exists. For an unloaded group getChildrenCount returns
			// 0, so the list view does not ask for its children.
			return childrenByGroup.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null)
			{
				childHolder = new ChildHolder(); 
				// Each child row holds one TextView, cached in a ChildHolder on the recycled view
				// to avoid repeated lookups.
				convertView = inflater.inflate(LayoutRes.item_son, null);

				childHolder.textView = (TextView) convertView.findViewById(IdRes.TextView1);
				convertView.setTag(childHolder);
			}
			else
			{
				childHolder = (ChildHolder) convertView.getTag();
			}
			BookPositionVo item = getChild(groupPosition, childPosition);
			// The chapter is shown one higher than stored, while the section is shown as stored.
			// For example, chapter 0, section 5 is displayed with 1 and 5.
			childHolder.textView.setText(Html.fromHtml(new StringBuffer().append("出现在第").append(item.chapter+1)
					.append("章,第").append(item.section).append("段").toString()));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// This reads through the activity's adapter field, which refers to this same instance.
			List<BookPositionVo> list = adapter.childrenByGroup.get(groupPosition);
			return list==null?0:list.size();
		}

		@Override
		public BookIdNameVo getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null)
			{
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(LayoutRes.item_far_pb, null);

				groupHolder.titleView = (TextView) convertView.findViewById(IdRes.TextView1);
				groupHolder.progressBar = (ProgressBar)convertView.findViewById(IdRes.processBar);
				groupHolder.indicator = (ImageView)convertView.findViewById(IdRes.ImageView1);
				convertView.setTag(groupHolder);
			}
			else
			{
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// The indicator uses image level 0 when the group is expanded and level 1 otherwise,
			// including groups never expanded.
			Boolean state = expandedStates.get(groupPosition);
			if(state!=null && state){
				groupHolder.indicator.setImageLevel(0);
			}else{
				groupHolder.indicator.setImageLevel(1);
			}
			Integer value = loadStates.get(groupPosition);
			// A group seen for the first time gets state 0, meaning not loaded.
			if(value==null){
				value=0;
				loadStates.put(groupPosition, value);
			}
			
			// INVISIBLE rather than GONE keeps the progress bar's space, so the title does not
			// shift when loading starts or ends.
			groupHolder.progressBar.setVisibility(value==1?View.VISIBLE:View.INVISIBLE);
			BookIdNameVo item = getGroup(groupPosition);
			groupHolder.titleView.setText(Html.fromHtml(item.bookName));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			// Expansion is recorded here so the next getGroupView call picks the matching
			// indicator level.
			expandedStates.put(groupPosition, false);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			expandedStates.put(groupPosition, true);
		}

		class ChildHolder {
			public TextView textView;
		}
		
		class GroupHolder {
			TextView titleView;
			ProgressBar progressBar;
			ImageView indicator;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		BookIdNameVo bookItem = adapter.getGroup(groupPosition);
		BookPositionVo item = adapter.getChild(groupPosition, childPosition);
		
		// This check runs after getChild, which already dereferenced the group's list.
		if(item == null)return true;
		
		// The page address is built from the book id, the raw stored chapter, the filename, and a
		// pos query of position and length. For example, chapter 2, filename x, position 10 and
		// length 4 end in 2/x.html?pos=10,4.
		StringBuffer url = new StringBuffer()
		.append("https://datas.wordservice.example/book_paragraph/")
		.append(bookItem.bookId).append("/")
		.append(item.chapter).append("/")
		.append(item.filename).append(".html?pos=")
		.append(item.position).append(",")
		.append(item.length);
		
		// The sentence with the word and book name is passed only as wx_share_title; the visible
		// title is passed empty.
		StringBuffer title = new StringBuffer()
		.append("看看[").append(word).append("]在《")
		.append(bookItem.bookName).append("》中是怎么用的");
		Intent intent = new Intent(context, Browser.class);
        intent.putExtra("url", url.toString());
        intent.putExtra("title", "");
        intent.putExtra("wx_share_title", title.toString());
   	 	startActivity(intent);

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Groups the adapter hasn't drawn yet may have no state, so one is initialised to 0 here
		// as well.
		Integer value = adapter.loadStates.get(groupPosition);
		if(value==null){
			value=0;
			adapter.loadStates.put(groupPosition, value);
		}
		BookIdNameVo item = adapter.getGroup(groupPosition);
		
		// Only state 0 starts a request. While a load runs (state 1) or after it finishes (state
		// 2), clicks just toggle expansion.
		if(value!=1 && value!=2){
			loadWordList(item.bookId, String.valueOf(groupPosition));
			adapter.notifyDataSetChanged();
		}
		// Returning false lets ExpandableListView expand or collapse the group as usual, which
		// triggers onGroupExpanded or onGroupCollapsed.
		return false;
	}

}
