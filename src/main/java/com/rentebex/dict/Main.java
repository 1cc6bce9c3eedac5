/*
 * Runs the dictionary's main screen: five pages stacked in one frame layout and switched by
 * radio-button tabs through showPage, with applySkin repainting the tab and panel backgrounds from
 * the skin index kept in the shared DataManager. Text watchers and list listeners are built as
 * separate classes around this activity; they reach its package-visible fields and the static
 * updateSearchList and updateEtymaList, which fill the adapters with a window of up to 20 rows. A
 * long-press context menu acts on one item, located through contextPosition and searchStartIndex.
 * It can add the word to the word book through NoteDao, play or download its sound, or open
 * WordMeaning. Options-menu toggles change manager state, which onStop saves to shared
 * preferences.
 */
package com.rentebex.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.dao.NoteDao;
import com.rentebex.dict.model.Affix;
import com.rentebex.dict.model.Book;
import com.rentebex.dict.model.Etyma;
import com.rentebex.dict.model.Meaning;
import com.rentebex.dict.model.Word;
import com.rentebex.dict.util.AppPaths;
import com.rentebex.dict.util.DataManager;
import com.rentebex.dict.util.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Main extends Activity implements MenuItem.OnMenuItemClickListener,View.OnClickListener{
		 
	/**
	 * One shared DataManager instance backs every list, search and setting on this screen, so
	 * changes made by other classes through it show up here and are saved in onStop.
	 */
	static DataManager manager = DataManager.getInstance();
	
	private LayoutInflater    inflater;
	private FrameLayout       pageContainer;
	private RadioGroup        tabGroup;
	private RadioButton       tabButton1;
	private RadioButton       tabButton2;
	private RadioButton       tabButton3;
	private RadioButton       tabButton4;
	private RadioButton       tabButton5;
	private ImageView         pointer1;
	private ImageView         pointer2;
	private ImageView         pointer3;
	private ImageView         pointer5;
	private ImageView         pointer4;
	TextView                  wordCountView;
	private TextView          readmeView;
	Resources                 resources;
	ListView                  searchList;
	ListView                  etymaList;
	ListView                  historyList;
	private ListView          bookList;
	private ImageButton       editModeButton;
	private Button            clearHistoryButton;
	private Button            clearBookButton;
	private Button            skin00Button;
	private Button            skin01Button;
	private Button            skin02Button;
	private Button            skin03Button;
	private Button            skin04Button;
	private Button            skin05Button;
	private Button            skin06Button;
	private Button            skin07Button;
	private Button            skin08Button;
	private Button            skin09Button;
	private Button            skin10Button;
	private Button            skin11Button;
	private Button            skin12Button;
	private Button            skin13Button;
	private Button            skin14Button;
	private Button            skin15Button;
	private Button            skin16Button;
	private Button            skin17Button;
	private Button            skin18Button;
	private Button            skin19Button;
	private Button            skin20Button;
	private Button            skin21Button;
	private LinearLayout      searchLayout;
	private LinearLayout      wordLayout;
	private LinearLayout      skinLayout;
	private LinearLayout      readingLayout;
	/**
	 * Index of the visible child of pageContainer; showPage, applySkin and onPrepareOptionsMenu
	 * all branch on it, so it must stay in step with the tab buttons' checked state.
	 */
	private int               currentTab = 0;
	/**
	 * True while the history list allows multi-select for deletion; showPage turns it off when the
	 * user leaves the history tab.
	 */
	private boolean           editMode   = false; 
	EditText searchInput;
	private LinearLayout searchEtymaLayout;
	EditText etymaInput;
	Button searchButton;
	Button etymaSearchButton;
	ImageButton clearButton;
	ImageView searchClearIcon;
	ImageView etymaSearchIcon;
	LinearLayout settingLayout;
	SearchListAdapter  searchAdapter;
	EtymaListAdapter   etymaAdapter;
	BookListAdapter    bookAdapter;
	HistoryListAdapter historyAdapter; 
	/**
	 * Word index of the first row now shown in searchList, so a list position p stands for word
	 * searchStartIndex + p (for example start 340 and position 3 give 343).
	 */
	int searchStartIndex;
	int searchResultCount;
	/**
	 * Same offset as searchStartIndex, but for the root list window.
	 */
	int etymaStartIndex;
	int etymaResultCount;
	
	MediaPlayer player=null;
	Context context;
	/**
	 * Position of the long-pressed row used by onContextItemSelected; -1, set in onCreate, means
	 * no row is chosen and the menu action is ignored.
	 */
	int contextPosition;
	/**
	 * Kept in a field so the last requested sound path is still available after the download
	 * started in onContextItemSelected finishes.
	 */
	String mp3Path;
	ProgressDialog progressDialog;    
	
	private Downloader downloader;
	
	/**
	 * Listener objects are created once with a reference to this activity and attached to the
	 * lists in onCreate; they run before any view exists, so their constructors must not touch
	 * views.
	 */
	private final AdapterView.OnItemLongClickListener searchItemLongClick = new SearchItemLongClickListener(this);
	
	private final AdapterView.OnItemClickListener searchItemClick = new SearchItemClickListener(this);
	
	private final AdapterView.OnItemClickListener bookItemClick = new BookItemClickListener(this);
	
	private final AdapterView.OnItemClickListener etymaItemClick = new EtymaItemClickListener(this);
	
	private final AdapterView.OnItemLongClickListener historyItemLongClick = new HistoryItemLongClickListener(this);
	
	private final AdapterView.OnItemClickListener historyItemClick = new HistoryItemClickListener(this);
	
	private final AdapterView.OnItemClickListener unusedItemClick = new UnusedItemClickListener(this);
	
	/**
	 * Given to each Downloader in onContextItemSelected, so download messages come back through
	 * this handler on the thread that created it.
	 */
	private final Handler downloadHandler = new DownloadHandler(this);
	
	// 按输入的单词检索，最多显示20条
	static void updateSearchList(Main main) {
		// Empty input leaves the list as it was, so clearing the box does not blank the results.
		// The query is lower-cased and turned into bytes in the platform default charset before
		// the manager's search, which returns the index where listing starts. Up to 20 words
		// follow from there, stopping at the word count: with 1000 words and start 990 only 10
		// rows are shown.
		String text = main.searchInput.getText().toString();
		if(text != null && !"".equals(text)){
			Log.d("searchdict", text);
			byte[] bytes = text.toLowerCase().getBytes();
			int start;
			// The reverse-search option picks a different index order in the manager; both
			// searches take the same range 0 to the word count.
			if(manager.isReverseSearch()) start = manager.reverseSearchWord(bytes, 0, manager.getWordCount());
			else start = manager.searchWord(bytes, 0, manager.getWordCount());
			ArrayList list = new ArrayList();
			for(int i = 0; i < 20 && start + i < manager.getWordCount(); i++){
				list.add(manager.getWordItem(start + i));
			}
			// Recorded before the adapter changes so that a context menu on the new rows maps
			// positions to the right word indexes.
			main.searchStartIndex = start;
			main.searchResultCount = list.size();
			main.searchAdapter.setItems(list);
			// Selects the first row only when there is one, since an empty result has no position
			// 0.
			if(list.size() > 0){
				main.searchList.setSelection(0);
				main.searchAdapter.setSelectedPosition(0);
			}
		}
	}
	
	// 按输入的词根检索，最多显示20条
	static void updateEtymaList(Main main) {
		// Works like updateSearchList but over the root index: the lower-cased input is searched
		// in 0 to the root count and at most 20 roots from the returned start are shown, with
		// etymaStartIndex keeping the offset.
		String text = main.etymaInput.getText().toString();
		if(text != null && !"".equals(text)){
			byte[] bytes = text.toLowerCase().getBytes();
			int start = manager.searchEtyma(bytes, 0, manager.getEtymaCount());
			ArrayList list = new ArrayList();
			for(int i = 0; i < 20 && start + i < manager.getEtymaCount(); i++){
				list.add(manager.getEtymaItem(start + i));
			}
			main.etymaStartIndex = start;
			main.etymaResultCount = list.size();
			main.etymaAdapter.setItems(list);
			if(list.size() > 0){
				main.etymaList.setSelection(0);
				main.etymaAdapter.setSelectedPosition(0);
			}
		}
	}
	
	/**
	 * Group 0 is the search list, whose rows are offset by searchStartIndex and mapped through
	 * getWordIndex; any other group is the history or word book list, whose rows hold Word objects
	 * and are looked up again by lower-cased spelling with findWord. Both paths end in a meaning
	 * index, and a null meaning stops every action. Item 0 adds to the word book, 1 plays the
	 * sound and 4 opens details; other ids do nothing here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		item.getMenuInfo();
		// No row was recorded, so there is nothing to act on.
		if(contextPosition == -1) return super.onContextItemSelected(item);
		Log.d("-------------", item.getGroupId()+"");
		int pos = 0;
		//搜索列表
		if(item.getGroupId() == 0){
			pos = manager.getWordIndex(contextPosition + searchStartIndex);
		}
		//历史列表
		else{
			String word = "";
			// The history page shows either the word book or the query history, depending on book
			// mode, so the same position is read from whichever list is active.
			if(manager.isBookMode()) word = ((Word) manager.getBookWords().get(contextPosition)).getWord();
			else word = ((Word) manager.getHistoryWords().get(contextPosition)).getWord();
			word = word.toLowerCase();
			pos = manager.findWord(word.getBytes());
		}

		//参数错误
		Meaning meaning = manager.getMeaning(pos);
		if(meaning == null)
			return super.onContextItemSelected(item);
		switch(item.getItemId()){
		case 0://添加生词本
			{
			Word w = new Word();
			w.setWord(new String(meaning.getWord()));
			// The stored entry is cut at the first "<hr>" so only the part before it is saved; a
			// tag at index 0 fails the p > 0 test and the whole text is kept. A null entry saves
			// an empty meaning.
			byte[] b = manager.getMeaningData(meaning);
			String str = "";
			if(b != null)
			{
				String data = new String(b);
				int p = data.indexOf("<hr>");
				if(p > 0){
					data = data.substring(0,p);
				}
				str = data;
			}
			w.setMeaning(str);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			w.setDate(dateFormat.format(new Date()));
			NoteDao dao = NoteDao.getInstance();
			// Duplicates are refused by spelling. A new word is inserted into the database first
			// so it gets an id, then put at the head of the in-memory book list, which keeps that
			// list newest-first.
			if(dao.countWord(w.getWord()) > 0)
				Toast.makeText(this, "单词已经存在", Toast.LENGTH_SHORT).show();
			else {
				w.setId(dao.insert(w));
				manager.getBookWords().add(0,w);
				Toast.makeText(this, "生词本已添加", Toast.LENGTH_SHORT).show();
			}
			break;
			}
		case 1://播放语音
			String word = new String(meaning.getWord());
			// Sound files are grouped by the lower-cased first letter, so "Apple" is looked up as
			// sound/a/Apple.mp3 under the app root; the file name keeps the word's own case.
			String ttl = word.substring(0, 1).toLowerCase();
		    mp3Path = AppPaths.rootDir + "/sound/" + ttl + "/" + word + ".mp3";
			Log.d("mp3",mp3Path);

			File mp3File = new File(mp3Path);
			// When the file is absent a progress dialog is shown and a download is started with
			// downloadHandler, and the method returns at once without playing; nothing is played
			// in this call.
			if(!mp3File.exists()){
				progressDialog = ProgressDialog.show(context, "正在连接服务器",  "请稍候...",  true);
				String url = "http://www.dict.example/dict/" + ttl + "/" + word+".mp3";
				Log.d("http", url);
				downloader = Downloader.create(downloadHandler, url);
				downloader.start();
				return super.onContextItemSelected(item);
			}
				// One MediaPlayer is reused; reset clears any earlier source, which setDataSource
				// needs before it can take a new one.
				if(player==null){
					player = new MediaPlayer();
				}else{
					player.reset();
				}
				FileInputStream fis = null;
				try {
					// The player reads from the file descriptor, and the stream is closed in
					// finally on every path, whether prepare succeeds or throws.
					fis =new FileInputStream(mp3Path);
					player.setDataSource(fis.getFD());
					player.prepare();
					player.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(fis != null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		// The search group passes the global word index and starts WordMeaning for a result keyed
		// by R.layout.wordmeaning, which onActivityResult matches. The history group passes the
		// plain list position, and meaningType 3 or 4 tells which list that position belongs to.
		case 4://查看详情
			if(item.getGroupId() == 0){
				Intent intent = new Intent(this, WordMeaning.class);
			    intent.putExtra("wordId",searchStartIndex + contextPosition);
			    intent.putExtra("insertIntoDao",1);
			    intent.putExtra("showType",0);
			    intent.putExtra("meaningType",1);
			    startActivityForResult(intent, R.layout.wordmeaning);
			}else{
				Intent intent = new Intent(this, WordMeaning.class);
			    intent.putExtra("wordId",contextPosition);
			    intent.putExtra("insertIntoDao",0);
			    intent.putExtra("showType",1);
			    if(manager.isBookMode())
			    {
			    	intent.putExtra("meaningType",3);
			    }else{
			    	intent.putExtra("meaningType",4);
			    }
			    startActivity(intent);
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Finds every view, wires listeners and adapters, applies eye-care colors, restores the last
	 * word and root into the inputs and paints the skin. applySkin runs last because it needs
	 * every layout and button found above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with no long-pressed row, so the context menu does nothing until a listener
		// records one.
		contextPosition = -1;
		context=this;
		inflater = LayoutInflater.from(context);
		resources = getResources();

		setContentView(R.layout.main);
		//组合布局
		pointer1 = (ImageView) findViewById(R.id.CommendPointer1);
		pointer2 = (ImageView) findViewById(R.id.CommendPointer2);
		pointer3 = (ImageView) findViewById(R.id.CommendPointer3);
		pointer5 = (ImageView) findViewById(R.id.CommendPointerr);
		pointer4 = (ImageView) findViewById(R.id.CommendPointer4);
		// Only pointer1 stays visible, matching tab 0, which is shown further down.
		pointer2.setVisibility(View.INVISIBLE);
		pointer3.setVisibility(View.INVISIBLE);
		pointer5.setVisibility(View.INVISIBLE);
		pointer4.setVisibility(View.INVISIBLE);

		pageContainer = (FrameLayout) findViewById(R.id.FrameLayout01);
		settingLayout = (LinearLayout)findViewById(R.id.laySetting);
		wordCountView = (TextView)findViewById(R.id.TVREMEMBERWORD);
		// The history tab's counter label names the active list, word book or query history, with
		// its current size.
		if(manager.isBookMode()) wordCountView.setText("生词本" + "[" + manager.getBookWords().size() + "]");
		else wordCountView.setText("查询历史" + "[" + manager.getHistoryWords().size() + "]");
		
		readmeView = (TextView)findViewById(R.id.Readme);
		StringBuilder sb = new StringBuilder();
		sb.append("系统词汇:").append(manager.getSystemWordCount()).append("条\n\n");
		sb.append("词根词缀:").append(manager.getAffixCount()).append("条\n\n");
		sb.append("技术支持:").append("support@mail.example").append("\n\n");
		// Kept if the package lookup fails, so the info text always has a version field.
		String version = "0.0.0";
		PackageManager packageManager = this.getPackageManager();
		try {
			version = packageManager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("version:").append(version);
		readmeView.setText(sb.toString());
		
		skin00Button = (Button)findViewById(R.id.BtSkin00);
		skin01Button = (Button)findViewById(R.id.BtSkin01);
		skin02Button = (Button)findViewById(R.id.BtSkin02);
		skin03Button = (Button)findViewById(R.id.BtSkin03);
		skin04Button = (Button)findViewById(R.id.BtSkin04);
		skin05Button = (Button)findViewById(R.id.BtSkin05);
		skin06Button = (Button)findViewById(R.id.BtSkin06);
		skin07Button = (Button)findViewById(R.id.BtSkin07);
		skin08Button = (Button)findViewById(R.id.BtSkin08);
		skin09Button = (Button)findViewById(R.id.BtSkin09);
		skin10Button = (Button)findViewById(R.id.BtSkin10);
		skin11Button = (Button)findViewById(R.id.BtSkin11);
		skin12Button = (Button)findViewById(R.id.BtSkin12);
		skin13Button = (Button)findViewById(R.id.BtSkin13);
		skin14Button = (Button)findViewById(R.id.BtSkin14);
		skin15Button = (Button)findViewById(R.id.BtSkin15);
		skin16Button = (Button)findViewById(R.id.BtSkin16);
		skin17Button = (Button)findViewById(R.id.BtSkin17);
		skin18Button = (Button)findViewById(R.id.BtSkin18);
		skin19Button = (Button)findViewById(R.id.BtSkin19);
		skin20Button = (Button)findViewById(R.id.BtSkin20);
		skin21Button = (Button)findViewById(R.id.BtSkin21);
		// All skin buttons share this activity's onClick, which tells them apart by view id.
		skin00Button.setOnClickListener(this);
		skin01Button.setOnClickListener(this);
		skin02Button.setOnClickListener(this);
		skin03Button.setOnClickListener(this);
		skin04Button.setOnClickListener(this);
		skin05Button.setOnClickListener(this);
		skin06Button.setOnClickListener(this);
		skin07Button.setOnClickListener(this);
		skin08Button.setOnClickListener(this);
		skin09Button.setOnClickListener(this);
		skin10Button.setOnClickListener(this);
		skin11Button.setOnClickListener(this);
		skin12Button.setOnClickListener(this);
		skin13Button.setOnClickListener(this);
		skin14Button.setOnClickListener(this);
		skin15Button.setOnClickListener(this);
		skin16Button.setOnClickListener(this);
		skin17Button.setOnClickListener(this);
		skin18Button.setOnClickListener(this);
		skin19Button.setOnClickListener(this);
		skin20Button.setOnClickListener(this);
		skin21Button.setOnClickListener(this);

		searchList = (ListView)findViewById(R.id.ListView01);
		etymaList = (ListView)findViewById(R.id.ListView02);
		historyList = (ListView)findViewById(R.id.ListView03);
		bookList = (ListView)findViewById(R.id.lvBook);
		tabGroup = (RadioGroup)findViewById(R.id.RadioGroup01);
		tabButton1 = (RadioButton)findViewById(R.id.RadioButton01);
		tabButton2 = (RadioButton)findViewById(R.id.RadioButton02);
		tabButton3 = (RadioButton)findViewById(R.id.RadioButton03);
		tabButton4 = (RadioButton)findViewById(R.id.RadioButtonr);
		tabButton5 = (RadioButton)findViewById(R.id.RadioButton04);
		editModeButton = (ImageButton)findViewById(R.id.ImageButton01);
		clearButton = (ImageButton)findViewById(R.id.ImageButton02);
		searchInput = (EditText)findViewById(R.id.EditTextSearch);
		searchInput.clearFocus();
		searchClearIcon = (ImageView)findViewById(R.id.ImageViewSearch);
		searchButton = (Button)findViewById(R.id.ButtonSearch);
		searchLayout = (LinearLayout)findViewById(R.id.LinearLayoutSearch);
		searchEtymaLayout = (LinearLayout)findViewById(R.id.LinearLayoutSearchEytma);
		wordLayout = (LinearLayout)findViewById(R.id.LinearLayoutWord);
		skinLayout  = (LinearLayout)findViewById(R.id.LinearLayoutSetting);
		readingLayout = (LinearLayout)findViewById(R.id.LinearLayoutReading);
		
		// The watcher is attached before the last word is restored into searchInput at the end of
		// this method, so that restore fires it too.
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		
		// One listener serves the clear-list buttons and both search rows' icon and button; it
		// receives this activity so it can use its fields.
		View.OnClickListener butttonClickListener = new ButtonClickListener(this);
		clearHistoryButton = (Button)findViewById(R.id.BtClearHis);
		clearBookButton = (Button)findViewById(R.id.BtClearBook);
		clearHistoryButton.setOnClickListener(butttonClickListener);
		clearBookButton.setOnClickListener(butttonClickListener);
		
		searchClearIcon.setOnClickListener(butttonClickListener);
		searchButton.setOnClickListener(butttonClickListener);
		
		etymaInput = (EditText)findViewById(R.id.EditTextSearchEtyma);
		etymaSearchIcon = (ImageView)findViewById(R.id.ImageViewSearchEtyma);
		etymaSearchButton = (Button)findViewById(R.id.ButtonSearchEtyma);
		
		etymaInput.addTextChangedListener(new EtymaTextWatcher(this));
		
		etymaSearchIcon.setOnClickListener(butttonClickListener);
		etymaSearchButton.setOnClickListener(butttonClickListener);
		
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
		tabButton4.setOnClickListener(this);
		tabButton5.setOnClickListener(this);
		editModeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		searchAdapter = new SearchListAdapter(context,resources);
		etymaAdapter = new EtymaListAdapter(context,resources);
		bookAdapter = new BookListAdapter(context,resources);
		historyAdapter = new HistoryListAdapter(context,resources);
		
		// The book adapter is filled once here from the manager's book collection; later changes
		// to that collection are not copied in by this method.
		Iterator<Affix> it =  manager.getBooks().iterator();
		while(it.hasNext()){
			bookAdapter.addBook((Book)it.next());
		}

		searchList.setAdapter(searchAdapter);
		etymaList.setAdapter(etymaAdapter);
		historyList.setAdapter(historyAdapter);
		bookList.setAdapter(bookAdapter);
		historyList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		searchList.setOnItemClickListener(searchItemClick);
		searchList.setOnItemLongClickListener(searchItemLongClick);
		etymaList.setOnItemClickListener(etymaItemClick);
		historyList.setOnItemClickListener(historyItemClick);
		bookList.setOnItemClickListener(bookItemClick);
		historyList.setOnItemLongClickListener(historyItemLongClick);
			
		//初始化tab页面
		tabButton1.setChecked(true);
		// currentTab is already 0, so this hides and then shows child 0 and hides no other page;
		// the other pages are expected to start hidden in the layout.
		showPage(0);

		// Eye-care mode uses display mode 2 and gray backgrounds, and normal mode uses mode 1 and
		// white, for the four lists and the settings layout alike.
		if(manager.isEyeCareMode()){
			searchAdapter.setDisplayMode(2);
			bookAdapter.setDisplayMode(2);
			etymaAdapter.setDisplayMode(2);
			historyAdapter.setDisplayMode(2);
			searchList.setBackgroundColor(resources.getColor(R.color.gray));
			etymaList.setBackgroundColor(resources.getColor(R.color.gray));
			historyList.setBackgroundColor(resources.getColor(R.color.gray));
			bookList.setBackgroundColor(resources.getColor(R.color.gray));
			settingLayout.setBackgroundColor(resources.getColor(R.color.gray));
		}else{
			searchList.setBackgroundColor(resources.getColor(R.color.white));
			bookList.setBackgroundColor(resources.getColor(R.color.white));
			etymaList.setBackgroundColor(resources.getColor(R.color.white));
			historyList.setBackgroundColor(resources.getColor(R.color.white));
			settingLayout.setBackgroundColor(resources.getColor(R.color.white));
			bookAdapter.setDisplayMode(1);
			searchAdapter.setDisplayMode(1);
			etymaAdapter.setDisplayMode(1);
			historyAdapter.setDisplayMode(1);
		}  
		
		// The last root and word are reloaded from the manager; setText fires the text watchers
		// attached above, and a null lookup leaves the box empty.
		Etyma etyma = manager.getEtyma(manager.getLastEtymaIndex());
		
		if(etyma != null){
			etymaInput.setText(new String(etyma.getText()));
		}
		
		Meaning meaning = manager.getMeaning(manager.getLastWordIndex());
		
		if(meaning != null)
			searchInput.setText(new String(meaning.getWord()));
		applySkin();  
	}

	
	/**
	 * Items are added in group 1 with ids and order 1 to 13, so menu index i holds item id i + 1.
	 * onPrepareOptionsMenu reaches items by those indexes, so adding or reordering here must be
	 * matched there. Each title names the action a tap would take, so it shows the opposite of the
	 * current state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuItem m1 = menu.add(1, 1, 1, manager.isEyeCareMode() ?  "普通模式":"护眼模式");
		m1.setOnMenuItemClickListener(new NightModeMenuListener(this));
		
		MenuItem m2 = menu.add(1, 2, 2, manager.isShowPhrase() ? "隐藏词组":"显示词组");
		m2.setOnMenuItemClickListener(new WordGroupMenuListener(this));
		
		MenuItem m3 = menu.add(1, 3, 3,manager.isShowProfessional() ? "隐藏专业词":"显示专业词");
		m3.setOnMenuItemClickListener(new ProfessionalMenuListener(this));
		
		MenuItem m4 = menu.add(1, 4, 4, manager.isShowAffix() ?  "隐藏词缀":"显示词缀");
		m4.setOnMenuItemClickListener(new AffixMenuListener(this));
		
		MenuItem m5 = menu.add(1, 5, 5, manager.isShowEtymaMeaning() ? "隐藏含义":"显示含义");
		m5.setOnMenuItemClickListener(new MeaningMenuListener(this));
		
		MenuItem m6 = menu.add(1, 6, 6, manager.isBookMode() ? "查询记录":"生词本");
		m6.setOnMenuItemClickListener(new BookSwitchMenuListener(this));
		
		// Sort type 1 shows "alphabetical", 2 "random", and any other value "by time" as its
		// label.
		MenuItem m7 = menu.add(1, 7, 7, manager.getSortType() == 1 ? "字母排序":(manager.getSortType() == 2 ? "随机排序":"时间排序"));
		m7.setOnMenuItemClickListener(new SortMenuListener(this));
		
		MenuItem m8 = menu.add(1, 8, 8,manager.isExamMode() ? "正常显示" : "考试词汇");
		m8.setOnMenuItemClickListener(new ExamMenuListener(this));
		
		MenuItem m9 = menu.add(1, 9, 9, manager.isReverseSearch() ? "正序检索" : "逆序检索");
		m9.setOnMenuItemClickListener(new OrderMenuListener(this));
		
		MenuItem m10 = menu.add(1, 10, 10,manager.isShowSearchMeaning() ? "隐藏含义" : "显示含义");
		m10.setOnMenuItemClickListener(new SearchMeaningMenuListener(this));

		MenuItem m11 = menu.add(1, 11, 11,manager.isShowHistoryMeaning() ? "隐藏含义" : "显示含义");
		m11.setOnMenuItemClickListener(new HistoryMeaningMenuListener(this));

		MenuItem m12 = menu.add(1, 12, 12,"清空生词本");
		m12.setOnMenuItemClickListener(new ClearBookListener(this));
		
		MenuItem m13 = menu.add(1, 13, 13,"清空历史");
		m13.setOnMenuItemClickListener(new ClearHistoryListener(this));
		return true;  
	}
	
	/**
	 * Back opens a confirm dialog whose positive button runs ExitConfirmListener; super is not
	 * called for this key, so the default back handling is skipped and the screen stays until that
	 * listener acts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("确定退出字典么？")
				.setPositiveButton("确定", new ExitConfirmListener(this)).setNegativeButton("取消", null)
				.show();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Runs before each menu display and shows only the items that belong to the current tab,
	 * refreshing their titles from manager state. Tab 0 shows phrase, professional, exam,
	 * reverse-order and search-meaning items. Tab 1 shows the affix and root-meaning items, and
	 * tab 2 the book switch and history-meaning items. On tab 2, clear-book (index 11) appears
	 * only in book mode and clear-history (index 12) only outside it, and the sort item only in
	 * book mode. Tabs 3 and 4 keep only the eye-care item at index 0.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		
		MenuItem m0 = menu.getItem(0);
		m0.setTitle(manager.isEyeCareMode() ?  "普通模式":"护眼模式");
		
  		MenuItem m1 = menu.getItem(1);
  		if(currentTab == 0){
  			m1.setVisible(true);
  			m1.setTitle(manager.isShowPhrase() ? "隐藏词组":"显示词组");
  		}else{
  			m1.setVisible(false);
  		}
  		
  		MenuItem m2 = menu.getItem(2);
  		if(currentTab == 0){
  			m2.setVisible(true);
  			m2.setTitle(manager.isShowProfessional() ? "隐藏专业词":"显示专业词");
  		}else{
  			m2.setVisible(false);
  		}
  		
  		MenuItem m3 = menu.getItem(7);
  		if(currentTab == 0){
  			m3.setVisible(true);
  			m3.setTitle(manager.isExamMode() ? "正常显示" : "考试词汇");
  		}else{
  			m3.setVisible(false);
  		}
  		
  		MenuItem m4 = menu.getItem(8);
  		if(currentTab == 0){
  			m4.setVisible(true);
  			m4.setTitle(manager.isReverseSearch() ? "正序检索" : "逆序检索");
  		}else{
  			m4.setVisible(false);
  		}
  		
  		MenuItem m5 = menu.getItem(9);
  		if(currentTab == 0){
  			m5.setVisible(true);
  			m5.setTitle(manager.isShowSearchMeaning() ? "隐藏含义" : "显示含义");
  		}else{
  			m5.setVisible(false);
  		}
  		
  		MenuItem m6 = menu.getItem(3);
  		if(currentTab == 1){
  			m6.setVisible(true);
  			m6.setTitle(manager.isShowAffix() ? "隐藏词缀":"显示词缀");
  		}else{
  			m6.setVisible(false);
  		}
  		
  		MenuItem m7 = menu.getItem(4);
  		if(currentTab == 1){
  			m7.setVisible(true);
  			m7.setTitle(manager.isShowEtymaMeaning() ? "隐藏含义":"显示含义");
  		}else{
  			m7.setVisible(false);
  		}
  		
  		MenuItem m8 = menu.getItem(5);
  		if(currentTab == 2){
  			m8.setVisible(true);
  			m8.setTitle(manager.isBookMode() ? "查询记录":"生词本");
  		}else{
  			m8.setVisible(false);
  		}
		MenuItem m11 = menu.getItem(11);
  		if(currentTab == 2){
  			if(manager.isBookMode())
  			{
  				m11.setVisible(true);
  			}
  			else
  			{
  				m11.setVisible(false);
  			}
  		}else{
  			m11.setVisible(false);
  		}
		MenuItem m12 = menu.getItem(12);
  		if(currentTab == 2){
  			if(!manager.isBookMode())
  			{
  				m12.setVisible(true);
  			}
  			else
  			{
  				m12.setVisible(false);
  			}
  		}else{
  			m12.setVisible(false);
  		}
		MenuItem m10 = menu.getItem(10);
  		if(currentTab == 2){
  			m10.setVisible(true);
  			m10.setTitle(manager.isShowHistoryMeaning() ? "隐藏含义" : "显示含义");
  		}else{
  			m10.setVisible(false);
  		}
  		MenuItem m9 = menu.getItem(6);
  		if(currentTab == 2 && manager.isBookMode() ){
  			m9.setVisible(true);
  			Log.d("--------+++++", manager.getSortType() + "");
  			m9.setTitle(manager.getSortType() == 1 ? "字母排序" : (manager.getSortType() == 2 ? "随机排序" : "时间排序"));
  		}else{
  			m9.setVisible(false);
  		} 
  		return true; 
	}
	
	/**
	 * Hides the old page before currentTab changes, so the caller must not update currentTab
	 * itself. pageContainer's children must be in tab order 0 to 4. Opening tab 2 refreshes its
	 * counter and list; leaving for any other tab while in edit mode drops multi-select and hides
	 * the delete button, so that mode never carries over.
	 */
	private void showPage(int index){		
		pageContainer.getChildAt(currentTab).setVisibility(View.GONE);
		currentTab = index;
		pageContainer.getChildAt(currentTab).setVisibility(View.VISIBLE);
		if(index == 2){
			if(manager.isBookMode()) wordCountView.setText("生词本" + "[" + manager.getBookWords().size() + "]");
			else wordCountView.setText("查询历史" + "[" + manager.getHistoryWords().size() + "]");
			historyAdapter.notifyDataSetChanged();
		} 
		else if(editMode){ 
			editMode = !editMode;
			// 0 equals ListView.CHOICE_MODE_NONE, the same value the edit-mode toggle in onClick
			// uses to end multi-select.
			historyAdapter.setChoiceMode(0);
			historyList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			clearButton.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Tab buttons act only when their tab is not already shown. Each one runs showPage before
	 * applySkin, because applySkin reads currentTab to pick the highlighted tab, and then shows
	 * only that tab's pointer. Skin buttons store the new index in the manager and repaint at
	 * once. The two image buttons toggle multi-select and delete the checked history rows.
	 */
	@Override
	public void onClick(View view) {
		Log.d("--", "onClick" + view.getId());
		switch(view.getId()){
		case R.id.RadioButton01:
			if(currentTab != 0){
				tabButton1.setChecked(true);
				showPage(0);
				applySkin();
				pointer1.setVisibility(View.VISIBLE);
				pointer2.setVisibility(View.INVISIBLE);
				pointer3.setVisibility(View.INVISIBLE);
				pointer5.setVisibility(View.INVISIBLE);
				pointer4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.RadioButton02:
			if(currentTab != 1){
				tabButton2.setChecked(true);
				showPage(1);
				applySkin();
				pointer1.setVisibility(View.INVISIBLE);
				pointer2.setVisibility(View.VISIBLE);
				pointer3.setVisibility(View.INVISIBLE);
				pointer5.setVisibility(View.INVISIBLE);
				pointer4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.RadioButton03:
			if(currentTab != 2){
				tabButton3.setChecked(true);
				showPage(2);
				applySkin();
				pointer1.setVisibility(View.INVISIBLE);
				pointer2.setVisibility(View.INVISIBLE);
				pointer3.setVisibility(View.VISIBLE);
				pointer5.setVisibility(View.INVISIBLE);
				pointer4.setVisibility(View.INVISIBLE);
			}
			break;
		// RadioButtonr is tab 3 and is paired with pointer5, while RadioButton04 is tab 4 and goes
		// with pointer4.
		case R.id.RadioButtonr:
			if(currentTab != 3){
				tabButton4.setChecked(true);
				showPage(3);
				applySkin();
				pointer1.setVisibility(View.INVISIBLE);
				pointer2.setVisibility(View.INVISIBLE);
				pointer3.setVisibility(View.INVISIBLE);
				pointer5.setVisibility(View.VISIBLE);
				pointer4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.RadioButton04:
			if(currentTab != 4){
				tabButton5.setChecked(true);
				showPage(4);
				applySkin();
				pointer1.setVisibility(View.INVISIBLE);
				pointer2.setVisibility(View.INVISIBLE);
				pointer3.setVisibility(View.INVISIBLE);
				pointer5.setVisibility(View.INVISIBLE);
				pointer4.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.BtSkin00:
			manager.setSkin(0);
			applySkin();
			break;
		case R.id.BtSkin01:
			manager.setSkin(1);
			applySkin();
			break;
		case R.id.BtSkin02:
			manager.setSkin(2);
			applySkin();
			break;
		case R.id.BtSkin03:
			manager.setSkin(3);
			applySkin();
			break;
		case R.id.BtSkin04:
			manager.setSkin(4);
			applySkin();
			break;
		case R.id.BtSkin05:
			manager.setSkin(5);
			applySkin();
			break;
		case R.id.BtSkin06:
			manager.setSkin(6);
			applySkin();
			break;
		case R.id.BtSkin07:
			manager.setSkin(7);
			applySkin();
			break;
		case R.id.BtSkin08:
			manager.setSkin(8);
			applySkin();
			break;
		case R.id.BtSkin09:
			manager.setSkin(9);
			applySkin();
			break;
		case R.id.BtSkin10:
			manager.setSkin(10);
			applySkin();
			break;
		case R.id.BtSkin11:
			manager.setSkin(11);
			applySkin();
			break;
		case R.id.BtSkin12:
			manager.setSkin(12);
			applySkin();
			break;
		case R.id.BtSkin13:
			manager.setSkin(13);
			applySkin();
			break;
		case R.id.BtSkin14:
			manager.setSkin(14);
			applySkin();
			break;
		case R.id.BtSkin15:
			manager.setSkin(15);
			applySkin();
			break;
		case R.id.BtSkin16:
			manager.setSkin(16);
			applySkin();
			break;
		case R.id.BtSkin17:
			manager.setSkin(17);
			applySkin();
			break;
		case R.id.BtSkin18:
			manager.setSkin(18);
			applySkin();
			break;
		case R.id.BtSkin19:
			manager.setSkin(19);
			applySkin();
			break;
		case R.id.BtSkin20:
			manager.setSkin(20);
			applySkin();
			break;
		case R.id.BtSkin21:
			manager.setSkin(21);
			applySkin();
			break;
		case R.id.ImageButton01:
			// Turning edit mode off also hides the delete button; turning it on leaves that
			// button's visibility alone here.
			editMode = !editMode;
			if(editMode){
				historyAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			else{
				historyAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
				historyList.setChoiceMode(ListView.CHOICE_MODE_NONE);
				clearButton.setVisibility(View.GONE);
			}
			historyAdapter.notifyDataSetChanged();
			break;
		case R.id.ImageButton02:
			// After removing the checked rows the counter label is rebuilt from whichever list is
			// active, so its number matches the new size.
			historyAdapter.removeCheckedItems();
			clearButton.setVisibility(View.GONE);
			if(manager.isBookMode())
				wordCountView.setText("生词本" + "[" + manager.getBookWords().size() + "]");
			else
				wordCountView.setText("查询历史" + "[" + manager.getHistoryWords().size() + "]");
			break;
		}
	}

	/**
	 * Returns false so menu items fall through to their own listeners.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	
	/**
	 * Starts from the skin-0 resources, so index 0 and any index outside 1 to 21 both use them.
	 * Skins 1 to 6 use the red1 pointer, skins 7 to 9 switch to the duihong and cuohong icons, and
	 * skins 10 to 21 only change the two backgrounds. background0 marks the tab in currentTab and
	 * background1 covers the other tabs and the five panel layouts; the icons go to the two
	 * history buttons and the pointer image to all five pointers.
	 */
	private void applySkin(){
		int pointer,icon1,icon2,background0,background1;
		
		background0 = R.drawable.black;
		background1 = R.drawable.gray;
		icon1 = R.drawable.dui;
		icon2 = R.drawable.cuo;
		pointer = R.drawable.red;
		
		switch(manager.getSkin()){
		case 0:
			break;
		case 1: 
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1;  
			
			background0 = R.drawable.black1;
			background1 = R.drawable.gray1;
			break;
		case 2:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1; 
			
			background0 = R.drawable.black2;
			background1 = R.drawable.gray2;
			break;
		case 3:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1; 
			
			background0 = R.drawable.black3;
			background1 = R.drawable.gray3;
			break;
		case 4:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1; 
			
			background0 = R.drawable.black4;
			background1 = R.drawable.gray4;
			break;
		case 5:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1;
			
			background0 = R.drawable.black5;
			background1 = R.drawable.gray5;
			break;
		case 6:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red1; 
			
			background0 = R.drawable.black6;
			background1 = R.drawable.gray6;
			break;
		case 7:
			icon1 = R.drawable.duihong;
			icon2 = R.drawable.cuohong;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black7;
			background1 = R.drawable.gray7;
			break;
		case 8:
			icon1 = R.drawable.duihong;
			icon2 = R.drawable.cuohong;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black8;
			background1 = R.drawable.gray8;
			break;
		case 9: 
			icon1 = R.drawable.duihong;
			icon2 = R.drawable.cuohong;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black9;
			background1 = R.drawable.gray9;
			break;
		case 10:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black10;
			background1 = R.drawable.gray10;
			break;
		case 11:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black11;
			background1 = R.drawable.gray11;
			break;
		case 12:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black12;
			background1 = R.drawable.gray12;
			break;
		case 13:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black13;
			background1 = R.drawable.gray13;
			break;
		case 14:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black14;
			background1 = R.drawable.gray14;
			break;
		case 15:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black15;
			background1 = R.drawable.gray15;
			break;
		case 16:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black16;
			background1 = R.drawable.gray16;
			break;
		case 17:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black17;
			background1 = R.drawable.gray17;
			break;
		case 18:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black18;
			background1 = R.drawable.gray18;
			break;
		case 19:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;

			background0 = R.drawable.black19;
			background1 = R.drawable.gray19;
			break;
		case 20:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red;
			
			background0 = R.drawable.black20;
			background1 = R.drawable.gray20;
			break;
		case 21:
			icon1 = R.drawable.dui;
			icon2 = R.drawable.cuo;
			pointer = R.drawable.red; 
			
			background0 = R.drawable.black21;
			background1 = R.drawable.gray21;
			break;
		}
		// These panels take background1 whatever tab is shown; only the tab buttons differ by
		// selection.
		searchEtymaLayout.setBackgroundResource(background1);
		searchLayout.setBackgroundResource(background1);
		wordLayout.setBackgroundResource(background1);
		skinLayout.setBackgroundResource(background1);
		readingLayout.setBackgroundResource(background1);

		if(currentTab == 0){
			tabButton1.setBackgroundResource(background0);
			tabButton2.setBackgroundResource(background1);
			tabButton3.setBackgroundResource(background1);
			tabButton4.setBackgroundResource(background1);
			tabButton5.setBackgroundResource(background1);
		}
		else if(currentTab == 1){
			tabButton1.setBackgroundResource(background1);
			tabButton2.setBackgroundResource(background0);
			tabButton3.setBackgroundResource(background1);
			tabButton4.setBackgroundResource(background1);
			tabButton5.setBackgroundResource(background1);
		}
		else if(currentTab == 2)
		{
			tabButton1.setBackgroundResource(background1);
			tabButton2.setBackgroundResource(background1);
			tabButton3.setBackgroundResource(background0);
			tabButton4.setBackgroundResource(background1);
			tabButton5.setBackgroundResource(background1);
		}
		else if(currentTab == 3)
		{
			tabButton1.setBackgroundResource(background1);
			tabButton2.setBackgroundResource(background1);
			tabButton3.setBackgroundResource(background1);
			tabButton4.setBackgroundResource(background0);
			tabButton5.setBackgroundResource(background1);
		}
		else if(currentTab == 4)
		{
			tabButton1.setBackgroundResource(background1);
			tabButton2.setBackgroundResource(background1);
			tabButton3.setBackgroundResource(background1);
			tabButton4.setBackgroundResource(background1);
			tabButton5.setBackgroundResource(background0);
		}
		editModeButton.setImageResource(icon1);
		clearButton.setImageResource(icon2);
		//pointer
		pointer1.setImageResource(pointer);
		pointer2.setImageResource(pointer);
		pointer3.setImageResource(pointer);
		pointer5.setImageResource(pointer);
		pointer4.setImageResource(pointer);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	protected void onResume() {
		// Refreshes the history list in case entries changed while another screen was open, then
		// focuses the search box and asks for the soft keyboard.
		historyAdapter.notifyDataSetChanged();
		searchInput.requestFocus();
		InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(searchInput, 0); 
		super.onResume();
	}



	/**
	 * Only the details screen started from the search list is expected here. Result code 21 clears
	 * the search box, hides its clear icon and brings back focus and the keyboard;
	 * updateSearchList ignores the empty text, so the old rows stay listed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("11111", resultCode+"---"+requestCode);
		switch(requestCode){
		case R.layout.wordmeaning:
			if(resultCode == 21){
				Log.d("11111", "222222");
				searchInput.setText("");
				searchClearIcon.setVisibility(View.INVISIBLE);
				searchInput.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(searchInput, 0); 
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Saves the manager's settings to the private "dictvalue" preferences each time the screen
	 * leaves view, so menu toggles and the skin choice persist across launches.
	 */
	@Override
	protected void onStop() {
		SharedPreferences preferences = getSharedPreferences("dictvalue", Context.MODE_PRIVATE);
		manager.savePreferences(preferences);
		super.onStop();
	}

	/**
	 * Frees the shared MediaPlayer and clears the field, so a later sound request would build a
	 * new one.
	 */
	@Override
	protected void onDestroy() {
		if(player != null){
			player.release();
			player = null;
		}
		super.onDestroy();
	}

}
