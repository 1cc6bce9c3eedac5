/*
 * Lists the word-book groups the user can study from and passes the chosen one to the
 * application's word book. onCreate builds the list in a fixed order: search history (type 1), all
 * words (id -1), system words (id 0), custom groups from WordGroupDao, then books from BookDao
 * (type 2). Each name is suffixed with its word count in brackets. groupCount records where the
 * custom groups end, so groups added from the input box are inserted before the books. It is kept
 * in step whenever a group is added or deleted. A tap hands type, id and book_code to selectGroup
 * and closes; a long press on a custom group offers to delete the group and its words.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordBookGroupViewHolder;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.GroupVo;

import java.util.List;

import app.db.BookDao;
import app.db.SearchWordDao;
import app.db.WordDao;
import app.db.WordGroupDao;
import app.dict.StatusBarHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class WordBookGroupActivity extends Activity implements AdapterView.OnItemLongClickListener, 
	AdapterView.OnItemClickListener,  View.OnClickListener {
	public MyApplication app;
	private Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;
	private EditText inputEdit;
	private Button addButton;
	private ListView listView;
	private ListAdapter adapter ;
	int groupCount = 0; //新建分组插入的位置，即自定义分组之后
	
	@Override
	public void onClick(View v) {
		// Only the add button is handled here; any other click, such as the title bar's left
		// button, closes the activity.
		if(v.getId() == IdRes.button1){
			String name = inputEdit.getText().toString().trim();
			if(StringUtils.isEmpty(name))
				return;
			WordGroupDao dao = new WordGroupDao(context);
			if(dao.countWordsInGroup(name)>0) //分组里已经有同名的
				return;
			
			// The id returned by addGroup becomes the row's id, which selection and deletion later
			// use.
			int groupId = dao.addGroup(name);
			GroupVo vo = new GroupVo();
			vo.type = 0;
			vo.id = groupId;
			// A new group starts with a count of 0.
			vo.name =name+ "["+0+"]";
			// With three fixed rows and two custom groups, groupCount is 5, so the new row goes to
			// index 5, ahead of the books, and groupCount becomes 6.
			adapter.insertAndNotify(groupCount, vo);
			groupCount++;
		}else{
			finish();
		}
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplicationContext(); 
		context = this;
		
		setContentView(LayoutRes.acitivity_wordbookgroup);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout)findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		
		titleBarLayout = (RelativeLayout)findViewById(IdRes.titlebar_bg);  
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
	 
		titleView = (TextView)findViewById(IdRes.titlebar_center);
		titleView.setText("分组管理");
		titleView.setVisibility(View.VISIBLE);
		 
		leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (Button)findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		
		inputEdit = (EditText)findViewById(IdRes.editText1);
		addButton = (Button)findViewById(IdRes.button1);  
		addButton.setBackgroundResource(app.getSkin().buttonBackground);
		addButton.setOnClickListener(this);

		listView = (ListView)findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, WordBookGroupViewHolder.class);
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		
		// In night mode the input box gets a plain gray background.
		if(app.getSkin().isNightMode())
			inputEdit.setBackgroundColor(Color.GRAY); 
		
		WordDao wordDao = new WordDao(context);
		SearchWordDao searchWordDao = new SearchWordDao(context);
		GroupVo vo = new GroupVo();
		vo.type = 1;
		// Type 1 marks the search history entry, counted from SearchWordDao instead of WordDao.
		vo.name = "查询历史["+searchWordDao.countSearchWords()+"]";
		adapter.addItem(vo);
		vo = new GroupVo();
		vo.type = 0;
		vo.id = -1;//全部生词
		// Type 0 with id -1 stands for all words, counted by countAll.
		vo.name = "全部生词["+wordDao.countAll()+"]"; 
		adapter.addItem(vo);
		vo = new GroupVo();
		vo.type = 0;
		vo.id = 0; //系统生词
		vo.name = "系统生词["+wordDao.countByGroup(vo.id)+"]"; 
		adapter.addItem(vo);
		
		//自定义的组
		WordGroupDao groupDao = new WordGroupDao(context);
		List<GroupVo> list = groupDao.getGroups();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			vo = list.get(i);
			// Stored groups are set to type 0 so they are handled like the fixed word groups;
			// their names get the count appended in place.
			vo.type = 0; 
			
			int count = wordDao.countByGroup(vo.id); 
			vo.name+="["+count+"]";
			
			adapter.addItem(vo);
		}

		// Taken after the custom groups and before any books, so it is the insert position for new
		// groups.
		groupCount = adapter.getCount();
		
		// 从数据库取出书籍
		BookDao bookDao = new BookDao(context); 
		List<BookVo> books = bookDao.getAll();
		size = books.size();
		for (int i = 0; i < size; i++) {
			BookVo book = books.get(i);   
			
			vo = new GroupVo();
			vo.type = 2; 
			// Books are told apart by type 2 and book_code; their id is always -1.
			vo.id = -1;
			vo.book_code = book.netBookId;
			vo.name = book.name+"["+book.word_count+"]";
			adapter.addItem(vo);
		} 
		
		adapter.notifyDataSetChanged();
	}
  
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
     	// Adds a single item with id 1, whose title is set in onPrepareOptionsMenu.
     	menu.add(1,1,1, "");
    	return true;
    } 

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    	MenuItem item = menu.getItem(0);
    	// The title depends on whether the current background is ColorRes.gray, and it is
    	// refreshed each time the menu opens.
    	item.setTitle(app.getSkin().getBackgroundRes()== ColorRes.gray ? "普通模式":"护眼模式");//按当前背景设置菜单标题
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == 1){ 
    		// switchMode is given the shared preferences; afterwards the rows and backgrounds are
    		// redrawn with the new skin.
    		app.getSkin().switchMode(RootApplication.preferences);
    		adapter.notifyDataSetChanged();
    		 
    		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
    		listView.setBackgroundResource(app.getSkin().getBackgroundRes());
     	}
    	return super.onOptionsItemSelected(item);
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		GroupVo vo = (GroupVo) adapter.getItem(position);
		
		// The selection is passed as type, id and book_code, which together tell history, word
		// groups and books apart.
		app.getWordBook().selectGroup(vo.type, vo.id, vo.book_code); 
		finish();
	}

	//长按删除自定义分组
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Returning false leaves the long press unhandled. Only type 0 rows with an id above 0,
		// which are the custom groups, reach the dialog, since -1 and 0 are the fixed word groups.
		final GroupVo vo = (GroupVo) adapter.getItem(position);
		
		if(vo.type!=0) //只有自定义分组删除
			return false;
		
		if(vo.id <= 0) //0是系统生词 不能删除
			return false;
		
		new AlertDialog.Builder(this).setTitle("删除？").setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WordGroupDao dao = new WordGroupDao(context);
					// The group row and all words filed under its id are deleted together before
					// the list row is removed.
					dao.deleteGroup(vo.id);
					WordDao wordDao = new WordDao(context);
					wordDao.deleteByGroup(vo.id);
					adapter.removeItem(vo);
					// Keeps the insert position for new groups at the end of the remaining custom
					// groups.
					groupCount--;
					adapter.notifyDataSetChanged();
				}
		}).setNegativeButton("取消", null).show(); 

		return true;
	}
}
