/*
 * Runs the full-screen reading screen for the book held in app.currentBook. onCreate loads and
 * checks the book, sizes the page area and connects PageFactory, which lays out and draws the
 * text, to PageView, which shows the result. Bottom-bar arrows, volume keys and taps all turn
 * pages the same way: PageFactory is asked to move, and when it reports the chapter edge,
 * readedChapter is stepped, that chapter and its bookmarks and notes are reloaded, and the page is
 * drawn into PageView's bitmaps. A bottom popup menu sets progress, font size, brightness,
 * translate mode, turn effect and bookmarks, and most input only closes it while it is showing.
 * onResume reopens the chapter at the saved position and onPause writes the position and read time
 * back through BookDao.
 */
package com.rentebex.ecreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DensityUtil;
import com.rentebex.dict.MyApplication;
import com.rentebex.dict.R;
import com.rentebex.dict.db.BookDao;
import com.rentebex.dict.db.BookmarkDao;
import com.rentebex.dict.db.NoteDao;
import com.rentebex.dict.model.Book;
import com.rentebex.dict.model.Bookmark;
import com.rentebex.dict.model.Chapter;
import com.rentebex.ecreader.dialog.BookmarkDialog;
import com.rentebex.ecreader.util.BookValidator;
import com.rentebex.ecreader.util.ThemeColors;
import com.rentebex.ecreader.view.PageFactory;
import com.rentebex.ecreader.view.PageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance receives the callbacks of the three seek bars, the menu and bottom-bar clicks, and
 * touches on both the page view and the floating bookmark button.
 */
@SuppressLint("WrongCall")
public class ReadAvtivity extends Activity implements OnSeekBarChangeListener,OnClickListener,OnTouchListener
{
	private final int mode = 1;
	
	/**
	 * 上下文
	 */
	Context context;
	/** 应用全局类 */
	public MyApplication app;
	/** 背景更换，灯光设置 */
	private Window window;
	/**
	 * The window's own attributes object, kept so that applyBrightness can change screenBrightness
	 * and push it back with setAttributes.
	 */
	private WindowManager.LayoutParams windowParams;
	/** PageView页面容器 */
	PageView pageView;
	PageFactory pageFactory;
	/** PageView所在的布局 */
	private FrameLayout readLayout;
	/** 页码显示框 */
	TextView progressText;
	/** 底部的布局 */
	private LinearLayout bottomBar;
	/** 左右翻页按钮 */
	private ImageButton leftButton,rightButton;
	/**
	 * Screen height minus the bottom bar height, set in onCreate. It sizes PageView and
	 * PageFactory, the center menu zone, and the lowest position the mark button can take.
	 */
	private int pageHeight;
	/**
	 * Built lazily on the first showMenu call and reused after that. The fields filled from its
	 * layout stay null until then.
	 */
	private PopupWindow menuPopup;
	/** 设置面板页面 */
	private TableLayout menuTable;
	private LinearLayout popLayout,marksLayout;
	/**
	 * Set by the ACTION_DOWN that opened the menu, so that the MOVE and UP events of the same
	 * gesture are consumed and never reach PageView.
	 */
	private boolean menuTouched = false;//主菜单是否由点击中间区域弹出过
	/**
	 * Hold the middle third of the screen width and of the page height. Example: a width of 1080
	 * gives 360 and 720, and only a touch strictly between both pairs opens the menu.
	 */
	private int[] centerXRange = new int[2];//中央菜单的位置X
	private int[] centerYRange= new int[2];//中央菜单的位置Y
	private boolean menuShowing = false;//设置面板的状态，初始为不可见
	/**
	 * Distance from the finger to the mark button's top-left corner at touch-down. It is
	 * subtracted from later raw positions so the button does not jump under the finger.
	 */
	private int[] touchOffset = new int[2];
	ImageButton markButton;
	/**
	 * Id returned by BookmarkDao.insert for the bookmark added last, or -1 when there is none. A
	 * tap on markButton deletes the bookmark with this id.
	 */
	int bookmarkId = -1;
	/**
	 * Position of that bookmark in pageFactory.bookmarks, reset to -1 when it is deleted.
	 */
	int bookmarkIndex = -1;
	private ImageButton addMarkButton,markListButton;
	private TextView turnButton,translateButton;
	private TextView lookupButton;
	private SeekBar progressSeek;
	private TextView progressLabel;
	private SeekBar brightnessSeek;
	private SeekBar fontSizeSeek;
	private TextView fontSizeText;
	private TextView marksButton;
	
	/**
	 * The same handler is given to PageFactory, PageView and BookmarkDialog, and it is built with
	 * this activity.
	 */
	public final Handler handler = new ReadHandler(this);
	private BookmarkDialog bookmarkDialog = null;
	
	/**
	 * 显示Toast
	 * @param msg 消息内容
	 */
	private long lastToastTime = 0l;
	private void showToast(String msg)
	{
		// Throttles toasts to one per second, and messages inside the window are dropped rather
		// than queued. Example: shown at 0 ms, dropped at 600 ms, shown at 1200 ms.
		long now = System.currentTimeMillis();
		if(now - lastToastTime >= 1000){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			lastToastTime = now;
		}
	}
	
	/**
	 * 隐藏菜单
	 */
	private void hideMenu()
	{
		// Undoes the FLAG_FORCE_NOT_FULLSCREEN that showMenu adds. The null check lets this run
		// before the popup has ever been built.
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if(menuPopup != null)
			menuPopup.dismiss();
		menuShowing = false;
	}
	
	/**
	 * 应用屏幕亮度
	 */
	private void applyBrightness()
	{
		// The brightness setting is kept in tenths, so a setting of 7 becomes 0.7. The floor of
		// 0.01 keeps a setting of 0 from giving screenBrightness a value of 0.
		float f = app.settings.brightness / 10.0f;
		if(f < 0.01f)
			f = 0.01f;
		windowParams.screenBrightness = f;
		window.setAttributes(windowParams);
	}
	
	/**
	 * Replaces PageFactory's bookmark and note lists with the rows stored for the current book and
	 * readedChapter. Call it after readedChapter changes and the chapter loads, so the marks match
	 * the page being drawn.
	 */
	final void loadChapterData()
	{
		BookmarkDao bdb = new BookmarkDao(context);
		pageFactory.bookmarks = bdb.getBookmarks(((Book) app.currentBook).id, app.currentBook.readedChapter);
		bdb.close();
		NoteDao ndb = new NoteDao(context);
		pageFactory.notes = ndb.getNotes(((Book) app.currentBook).id, app.currentBook.readedChapter);
		ndb.close();
		
	}
	
	/**
	 * Builds the bottom-bar label: a 1-based chapter number plus the percent read. Example:
	 * readedChapter 2, eLenght 5000 and startPosition 2500 give "第3章 50.0% ".
	 */
	final String buildProgressText(){
		String progress;
		// When the page reaches or passes the chapter end, endPosition is used so the last page
		// reads 100%. Otherwise the page start is used.
		float percent = (pageFactory.endPosition>=pageFactory.currentChapter.eLenght?pageFactory.endPosition:pageFactory.startPosition)*1.0f/pageFactory.currentChapter.eLenght;
		progress = "第" + (pageFactory.book.readedChapter+1) + "章 " + new DecimalFormat("#0.0").format(percent*100) + "% ";
		return progress;
	}
	
	public void showMenu()
	{
		// Finds the popup's views and registers this activity on them only once, when the popup is
		// first built.
		if(menuPopup==null)
		{
			View pop =this.getLayoutInflater().inflate(R.layout.pop_menu, null);
			menuPopup = new PopupWindow(pop, AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT);
			popLayout=(LinearLayout) pop.findViewById(R.id.LinearLayoutPop);
			menuTable=(TableLayout)pop.findViewById(R.id.TableLayout);
			marksLayout=(LinearLayout)pop.findViewById(R.id.LinearLayoutmarks);
			pop.findViewById(R.id.bookBtncontents).setOnClickListener(this);
			translateButton=(TextView)pop.findViewById(R.id.bookBtntran);
			translateButton.setOnClickListener(this);
			turnButton=(TextView)pop.findViewById(R.id.bookBtnturn);
			turnButton.setOnClickListener(this);
			lookupButton=(TextView)pop.findViewById(R.id.bookBtnshake);
			lookupButton.setOnClickListener(this);
			popLayout.setOnClickListener(this);
			progressSeek= (SeekBar)pop.findViewById(R.id.seekBar4);
			progressLabel= (TextView) pop.findViewById(R.id.markEdit4);
			progressSeek.setOnSeekBarChangeListener(this);
			fontSizeSeek= (SeekBar)pop.findViewById(R.id.seekBar1);
			fontSizeText=(TextView)pop.findViewById(R.id.TextViewPoptextsize);
			fontSizeSeek.setOnSeekBarChangeListener(this);
			brightnessSeek=(SeekBar)pop.findViewById(R.id.seekBar2);
			brightnessSeek.setOnSeekBarChangeListener(this);
			marksButton=(TextView)pop.findViewById(R.id.bookBtn3);
			marksButton.setOnClickListener(this);
			addMarkButton=(ImageButton)pop.findViewById(R.id.imageBtn3_1);
			markListButton=(ImageButton)pop.findViewById(R.id.imageBtn3_2);
			addMarkButton.setOnClickListener(this);
			markListButton.setOnClickListener(this);
		}
		
		// Picks the position in the same way as buildProgressText. The "000" pattern gives a
		// zero-padded whole percent, so a progress of 0.5 shows "050%".
		int sp = pageFactory.endPosition >= pageFactory.getChapterLength()?pageFactory.endPosition:pageFactory.startPosition;
		float progress = (float)(sp * 1.0 / pageFactory.getChapterLength());
		DecimalFormat df=new DecimalFormat("000");
		StringBuffer sb=new StringBuffer();
		sb.append(df.format(progress*100)).append("%");
		progressLabel.setText(sb.toString());
		// setProgress reports a change to onProgressChanged, which ignores fromUser and would move
		// startPosition to the rounded percent. The listener is removed around the call and added
		// back afterwards.
		progressSeek.setOnSeekBarChangeListener(null);
		progressSeek.setProgress(Integer.parseInt((df.format(progress*100))));
		progressSeek.setOnSeekBarChangeListener(this);
		brightnessSeek.setProgress(app.settings.brightness);
		fontSizeText.setText(String.valueOf(app.settings.fontSize));
		// The font seek bar is offset by 15, so progress 0 stands for size 15. onProgressChanged
		// adds the 15 back.
		fontSizeSeek.setProgress(app.settings.fontSize-15);
		// Lets the status bar show while the menu is open, and hideMenu clears the flag again.
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The popup always reopens on the main settings table, not on the bookmark panel left from
		// last time.
		menuTable.setVisibility(View.VISIBLE);
		marksLayout.setVisibility(View.GONE);
		menuPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, 0);
		// The icon and label name the mode the button switches to: "阅读" while translate mode is
		// on, "翻译" while it is off.
		translateButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(app.settings.translateMode?R.drawable.modelview:R.drawable.modeltra), null, null);
		translateButton.setText(app.settings.translateMode?"阅读":"翻译");
		lookupButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cihui), null, null);
		menuShowing = true;

	}
	
	/**
	 * Request code 1 comes from the contents button. On RESULT_OK the chapter at readedPosition is
	 * reloaded and redrawn in place with no turn animation. A load failure finishes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (1 == requestCode && Activity.RESULT_OK == resultCode) {
			try {
				pageFactory.loadChapter(app.currentBook.readedPosition);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			loadChapterData();
			pageFactory.rebuildPage();
			pageFactory.drawPage(pageView.getBitmaps());
			pageView.setBitmaps(false);
			pageView.prepareTurn();
			pageView.postInvalidate();
			progressText.setText(buildProgressText());
		}
	}
	
	/**
	 * The two arrows and the middle label come from the bottom bar, and every other id comes from
	 * the popup menu.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.toleft://点击了底部工具栏的"<-"按钮
			
			// While the menu is open, an arrow press only closes it and does not turn the page.
			if(menuShowing){
				hideMenu();
				break;
			}
			
			// A true result is taken to mean the chapter start was reached, so the previous
			// chapter is loaded.
			if(pageFactory.prePage()){
				
				// Before the first chapter the index is put back, a toast is shown and the break
				// leaves without redrawing.
				app.currentBook.readedChapter--;
				if(app.currentBook.readedChapter < 0){
					showToast("已是首页");
					app.currentBook.readedChapter++;
					break;
				}else{
					try {
						// Opens the previous chapter at its full length, then calls prePage again
						// so the shown page is that chapter's last page.
						pageFactory.loadChapter(app.currentBook.getReadChapterVo().eLenght);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
					loadChapterData();
					pageFactory.prePage();
				}
			}
			// setBitmaps(true) with startTurn(true) animates a backward turn from the old page to
			// the new one, and startTurn(false) is used for a forward turn.
			pageFactory.drawPage(pageView.getBitmaps());
			pageView.setBitmaps(true);
			pageView.prepareTurn();
			pageView.startTurn(true);
			progressText.setText(buildProgressText());
			break;
		case R.id.mid://点击了底部工具栏的"中间"按钮
			if(menuShowing)
				hideMenu();
			else
				showMenu();
			break;
		case R.id.toright://点击了底部工具栏的"->"按钮
			if(menuShowing){
				hideMenu();
				break;
			}
			
			// Mirrors the backward case: past the last chapter it stops with a toast, otherwise it
			// loads the next chapter at position 0 and steps onto its first page.
			if(pageFactory.nextPage()){

				app.currentBook.readedChapter++;
				if(app.currentBook.chapterCount <= app.currentBook.readedChapter){
					showToast("已是末页");
					app.currentBook.readedChapter--;
					break;
				}else{
					try {
						pageFactory.loadChapter(0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
					loadChapterData();
					pageFactory.nextPage();
				}
			}
			pageFactory.drawPage(pageView.getBitmaps());
			pageView.setBitmaps(true);
			pageView.prepareTurn();
			pageView.startTurn(false);
			progressText.setText(buildProgressText());
			break;
			case R.id.LinearLayoutPop://点击了空白区域
				hideMenu();
				break;
			// Swaps the popup's main table for the bookmark panel inside the same popup.
			case R.id.bookBtn3://点击了书签面板
				menuTable.setVisibility(View.GONE);
				marksLayout.setVisibility(View.VISIBLE);
				break;
			// The bookmark records the book, the chapter, the start offset of the current page and
			// its first line. It is added to the in-memory list directly, with no reload, and its
			// row id is kept for deletion through markButton.
			case R.id.imageBtn3_1://添加书签
				pageView.setBitmaps(false);
				Bookmark mark=new Bookmark();
				mark.bookId=((Book) app.currentBook).id;
				mark.readedChapter=app.currentBook.readedChapter;
				mark.readedPosition=pageFactory.startPosition;
				mark.lineText=pageFactory.getFirstLineText();
				// The pattern puts seconds after a space, for example "2000-01-01 09:05 07".
				mark.markTime=new SimpleDateFormat("yyyy-MM-dd HH:mm ss").format(new Date());
				BookmarkDao bookmarkDao=new BookmarkDao(context);
				bookmarkId=bookmarkDao.insert(mark);
				bookmarkDao.close();
				pageFactory.bookmarks.add(mark);
				bookmarkIndex = pageFactory.bookmarks.size() - 1;
				
				markButton.setVisibility(View.VISIBLE);

				hideMenu();
				break;
			// getAll reads every stored bookmark. With none, a toast is shown and the menu stays
			// open. Otherwise the menu closes and the dialog gets the list and the handler.
			case R.id.imageBtn3_2://书签列表
				BookmarkDao bmd = new BookmarkDao(context);
				List<Bookmark> marks = bmd.getAll();
				bmd.close();
				if(marks.size() <= 0)
					Toast.makeText(this, "您还没有书签", Toast.LENGTH_SHORT).show();
				else {
					hideMenu();
					bookmarkDialog = new BookmarkDialog(this, marks, handler);
					bookmarkDialog.show();
				}
				break;
			case R.id.bookBtncontents://目录
				hideMenu();
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(new Intent(context, ContentsActivity.class), 1);
				break;
			case R.id.bookBtntran://翻译
				hideMenu();
				pageView.postInvalidate();
				// The new mode is written through the settings setter and copied into PageView.
				// onTouch reads it from app.settings.
				app.settings.setTranslateMode(!app.settings.translateMode);
				pageView.translateMode = app.settings.translateMode;
				Toast.makeText(context, app.settings.translateMode?"翻译模式":"阅读模式", Toast.LENGTH_SHORT).show();
				break;
			case R.id.bookBtnshake://词汇
				hideMenu();
				// Passes the book path and the cEnd of the last entry in chapterList to
				// SpecialWordActivity.
				Intent in = new Intent(context,SpecialWordActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("File", app.currentBook.path);
				in.putExtra("pos", ((Chapter) app.currentBook.chapterList.get(app.currentBook.chapterCount - 1)).cEnd);
				startActivity(in);
				break;
			// turnMode switches between 0 (no effect) and 1 (horizontal turn), with a toast naming
			// the new effect.
			case R.id.bookBtnturn://翻页效果
				if(pageView.turnMode == 0 )
				{
					pageView.turnMode=1;
					Toast.makeText(context, "横翻页效果", Toast.LENGTH_SHORT).show();
				}
				else
				{
					pageView.turnMode=0;
					Toast.makeText(context, "无翻页效果", Toast.LENGTH_SHORT).show();
				}
					
				break;
		default:
			break;
		}
	}
	
	/**
	 * Each failure path shows a toast and finishes. The steps are: read the id, resolve the book,
	 * check the file, validate, then build the window and views.
	 */
	@Override
	@SuppressLint("WrongCall")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// A missing or negative BookVoId extra gives -1, which closes the screen at once.
		int bookId = getIntent().getIntExtra("BookVoId", -1);
		if(bookId <0){
			Toast.makeText(context, "无法打开电子书", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			app = (MyApplication) getApplication();
			
			// The cached book is reused only when it has the same id. Otherwise it is loaded from
			// BookDao, and an unknown id finishes the activity.
			if(app.currentBook == null || ((Book)app.currentBook).id != bookId){
				BookDao bd = new BookDao(context);
				Book b = bd.getBook(bookId);
				bd.close();
				if(b == null){
					Toast.makeText(context, "无法打开电子书", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}else{
					app.currentBook = b;
				}
			}
			
			// When the book's file no longer exists, its database record is deleted before the
			// screen closes.
			if(!app.currentBook.file.exists()){
				BookDao dao = new BookDao(context);
				dao.delete(((Book) app.currentBook).id);
				dao.close();
				Toast.makeText(context, "无法打开电子书", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(!BookValidator.isValid(app.currentBook)){
					Toast.makeText(context, "无法打开电子书", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Brightness is applied before the window features. requestWindowFeature has
					// to run before setContentView, as Android requires.
					window = getWindow();
					windowParams = window.getAttributes();
					applyBrightness();
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// Example: a 96 px to_right icon plus 24 dp at density 2 gives a bar 144 px
					// high, and the page gets the rest of the screen height.
					int bottomBarHeight = getResources().getDrawable(R.drawable.to_right).getMinimumHeight() + DensityUtil.dip2px(context, 24f);
					pageHeight = MyApplication.displayMetrics.heightPixels - bottomBarHeight;
					
					// Example: width 1080 and pageHeight 1800 give a menu zone of x from 360 to
					// 720 and y from 600 to 1200.
					centerXRange[0] = MyApplication.displayMetrics.widthPixels / 3;
					centerXRange[1] = 2 * centerXRange[0];
					centerYRange[0] = pageHeight / 3;
					centerYRange[1] = 2 * centerYRange[0];
					
					setContentView(R.layout.activity_read);
					readLayout = (FrameLayout)findViewById(R.id.FrameLayoutRead);
					
					markButton = (ImageButton)findViewById(R.id.imageButtonMark);
					AbsoluteLayout.LayoutParams lp_mb = (AbsoluteLayout.LayoutParams) markButton
							.getLayoutParams();
					// Puts the mark button back at the position saved in the settings when it was
					// last released.
					lp_mb.x = app.settings.markPoint.x;
					lp_mb.y = app.settings.markPoint.y;
					markButton.setLayoutParams(lp_mb);
					markButton.setOnTouchListener(this);
					
					// PageFactory is built for the page size and opens the book here. The first
					// chapter load happens later, in onResume.
					pageFactory = PageFactory.getInstance(MyApplication.displayMetrics.widthPixels, pageHeight, handler);
					pageFactory.openBook(app.currentBook);
					pageView = new PageView(this, MyApplication.displayMetrics.widthPixels, pageHeight);
					pageView.handler = handler;
					pageView.setOnTouchListener(this);
					pageView.translateMode = app.settings.translateMode;
					
					// R.id.mid is both the progress label and the menu toggle, so onClick handles
					// it as the middle button.
					bottomBar = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.layout_bottom, null);
					progressText = (TextView)bottomBar.findViewById(R.id.mid);
					leftButton = (ImageButton)bottomBar.findViewById(R.id.toleft);
					rightButton = (ImageButton)bottomBar.findViewById(R.id.toright);
					
					leftButton.setOnClickListener(this);
					rightButton.setOnClickListener(this);
					progressText.setOnClickListener(this);
					
					Resources resources = getResources();
					// Night mode chooses the dark background bitmap, text color and arrow
					// drawables. The same background is set on both PageFactory and the layout.
					if(!app.getSkinManager().isNightMode()){
						pageFactory.background = BitmapFactory.decodeResource(resources, R.drawable.read_book_light_bg);
						pageFactory.paint.setColor(ThemeColors.DAY_TEXT_COLOR);
						readLayout.setBackgroundResource(R.drawable.read_book_light_bg);
						bottomBar.setBackgroundResource(R.color.touming);
						progressText.setTextColor(ThemeColors.DAY_TEXT_COLOR);
						leftButton.setBackgroundResource(R.drawable.toleft);
						rightButton.setBackgroundResource(R.drawable.toright);
					}else{
						pageFactory.background = BitmapFactory.decodeResource(resources, R.drawable.read_book_dark_bg);
						pageFactory.paint.setColor(ThemeColors.NIGHT_TEXT_COLOR);
						readLayout.setBackgroundResource(R.drawable.read_book_dark_bg);
						bottomBar.setBackgroundResource(R.color.bottom1);
						progressText.setTextColor(ThemeColors.NIGHT_TEXT_COLOR);
						leftButton.setBackgroundResource(R.drawable.toleft1);
						rightButton.setBackgroundResource(R.drawable.toright1);
					}
					
					// PageView fills the top pageHeight pixels at index 0, and the bottom bar is
					// stacked above it at index 1, pinned to the bottom.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							pageHeight);
					lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					pageView.setLayoutParams(lp);
					readLayout.addView(pageView, 0);
					lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							bottomBarHeight);
					lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					bottomBar.setLayoutParams(lp);
					readLayout.addView(bottomBar, 1);
				}
			}
		}
		
	}

	/**
	 * Clearing app.currentBook makes the next open load the book from BookDao again. Release
	 * errors are only logged, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		
		if(app != null)
			app.currentBook = null;
		try
		{
			if(pageView != null)
				pageView.release();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		pageView = null;
		
		try {
			if(pageFactory != null)
				pageFactory.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageFactory = null;

		super.onDestroy();
	}

	/**
	 * Volume up and down turn pages the same way as the arrows. Menu toggles the popup, and Back
	 * closes the menu first and finishes on a second press.
	 */
	@Override
	@SuppressLint("WrongCall")
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP: // 点击音量上键
			if (menuShowing)
				hideMenu();
			else
			{
				// Same backward turn as the left arrow, including the stop with a toast before the
				// first chapter.
				if(pageFactory.prePage()){
					app.currentBook.readedChapter--;
					if(app.currentBook.readedChapter < 0){
						showToast("已是首页");
						app.currentBook.readedChapter++;
						break;
					}else{
						try {
							pageFactory.loadChapter(app.currentBook.getReadChapterVo().eLenght);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
							finish();
							break;
						}
						loadChapterData();
						pageFactory.prePage();
					}
				}
				pageFactory.drawPage(pageView.getBitmaps());
				pageView.setBitmaps(true);
				pageView.prepareTurn();
				pageView.startTurn(true);
				progressText.setText(buildProgressText());
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 点击音量下键
			if (menuShowing)
				hideMenu();
			else
			{
				// Same forward turn as the right arrow, including the stop with a toast after the
				// last chapter.
				if(pageFactory.nextPage()){
					app.currentBook.readedChapter++;
					if(app.currentBook.chapterCount <= app.currentBook.readedChapter){
						showToast("已是末页");
						app.currentBook.readedChapter--;
						break;
					}else{
						try {
							pageFactory.loadChapter(0);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
							finish();
							break;
						}
						loadChapterData();
						pageFactory.nextPage();
					}
				}
				pageFactory.drawPage(pageView.getBitmaps());
				pageView.setBitmaps(true);
				pageView.prepareTurn();
				pageView.startTurn(false);
				progressText.setText(buildProgressText());
			}
			break;
		case KeyEvent.KEYCODE_MENU: // 点击menu键，弹出设置面板
			if (menuShowing)
				hideMenu();
			else
			showMenu();
			break;
		case KeyEvent.KEYCODE_BACK: // 点击回退按钮，退出阅读activity返回起始页面
			if(menuShowing)
				hideMenu();
			else
				finish();
			break;
		}
		// Returns true for every key code, including ones no case handles.
		return true;
	}
	
	/**
	 * Saves the current page start and the time, so onResume and onActivityResult reopen at the
	 * same page.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		app.currentBook.readedPosition = pageFactory.startPosition;
		app.currentBook.readtime = System.currentTimeMillis();
		BookDao bd = new BookDao(context);
		bd.update(app.currentBook);
		bd.close();
	}

	/**
	 * Runs for every change, including ones set from code, because fromUser is not checked.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar4://页码进度调整
			
			// Reads the position from the progress bar, sets startPosition from it, then relays
			// out and redraws the page in place.
			int lp = progressSeek.getProgress();
			progressLabel.setText(lp + "%");
			// 100 is mapped to 99.9 so the start offset stays inside the chapter. Example: a
			// length of 5000 gives 4995 at 100% and 2000 at 40%.
			float rate = (lp == 100 ? 99.9f : lp) / 100.0f;
			pageFactory.startPosition = (int) (rate*pageFactory.getChapterLength());
			pageFactory.rebuildPage();
			pageFactory.drawPage(pageView.getBitmaps());
			pageView.setBitmaps(false);
			pageView.prepareTurn();
			pageView.postInvalidate();
			progressText.setText(buildProgressText());
			break;

		case R.id.seekBar1://字体大小调整
			// Size is 15 plus the progress. The page is relaid out from the current startPosition
			// at the new size.
			app.settings.setFontSize(15+fontSizeSeek.getProgress());
			fontSizeText.setText(String.valueOf(app.settings.fontSize));
			pageFactory.setFontSize(app.settings.fontSize);
			pageFactory.rebuildPage();
			pageFactory.drawPage(pageView.getBitmaps());
			pageView.setBitmaps(false);
			pageView.prepareTurn();
			pageView.postInvalidate();
			progressText.setText(buildProgressText());
			break;
		// Stores the setting and applies it to the window right away.
		case R.id.seekBar2://亮度调整

			app.settings.setBrightness(brightnessSeek.getProgress());
			applyBrightness();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs after onCreate and on every return. It reloads the chapter at the saved position, so
	 * changes made in other screens show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The data1 and data2 extras default to 0 when absent and are handed to PageFactory before
		// the chapter loads.
		pageFactory.data1 = getIntent().getIntExtra("data1", 0);
		pageFactory.data2 = getIntent().getIntExtra("data2", 0);
		try {
			pageFactory.loadChapter(app.currentBook.readedPosition);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "打开电子书失败！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		loadChapterData();
		// The font size is set before rebuildPage so the layout uses the stored size.
		pageFactory.setFontSize(app.settings.fontSize);
		pageFactory.rebuildPage();
		pageFactory.drawPage(pageView.getBitmaps());
		pageView.setBitmaps(false);
		pageView.prepareTurn();
			pageView.postInvalidate();
			progressText.setText(buildProgressText());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	
	/**
	 * Handles touches on both the floating mark button and the page. The result tells Android
	 * whether the event was consumed.
	 */
	@SuppressLint("WrongCall")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean r = false;
		
		// While the menu is open, a new touch only closes it, on both views.
		if(event.getAction() == MotionEvent.ACTION_DOWN && menuShowing){
			hideMenu();
			return false;
		}
		
		if(v == markButton){

			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// The raw down point is written into settings.markPoint and later compared with
				// the release point to tell a tap from a drag.
				app.settings.markPoint.x = (int)event.getRawX();
				app.settings.markPoint.y = (int)event.getRawY();
				
				touchOffset[0] = app.settings.markPoint.x-v.getLeft();
				touchOffset[1] = app.settings.markPoint.y-v.getTop();
				break;
			case MotionEvent.ACTION_MOVE:
				
				// The button follows the finger while it stays inside the page. x is kept within 0
				// to widthPixels minus its width, and y within 0 to pageHeight minus its height.
				int x = (int)event.getRawX() - touchOffset[0]; //当前窗体应该放置的x坐标
				int y = (int)event.getRawY() - touchOffset[1]; //当前窗体应该放置的y坐标
				int vw = v.getWidth();
				int vh = v.getHeight();
				
				//防止移出边界
				if(x < 0)
					x = 0;
				// Example: on a 1080 px screen a 100 px button can go no further right than 980.
				if(x > MyApplication.displayMetrics.widthPixels - vw)
					x = MyApplication.displayMetrics.widthPixels - vw;
				if(y < 0)
					y = 0;
				if(y > pageHeight - vh)
					y = pageHeight - vh;
				
				pageView.postInvalidate();

				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) markButton.getLayoutParams();
				lp.x = x;
				lp.y = y;
				markButton.setLayoutParams(lp);
				r = true;
				break;
			case MotionEvent.ACTION_UP:
				// 移动到最左边or最右边
				int moveX = (int)event.getRawX() - touchOffset[0];
				int moveY = (int)event.getRawY() - touchOffset[1];
				int markWidth = v.getWidth();
				int markHeight = v.getHeight();
				// On release the button snaps to a side. A release left of a quarter of the width
				// goes to the left edge, otherwise to the right edge. Example: 1080 px wide gives
				// 270, so x 200 goes to 0 and x 500 goes to 1080 minus the button width.
				int srcX = (MyApplication.displayMetrics.widthPixels >> 2);
				int srcY = 0;
				int desX = 0, desY = 0;

				if (moveX < srcX)
					desX = 0;
				else
					desX = MyApplication.displayMetrics.widthPixels - markWidth;

				// 不能越过上下边
				if (moveY < srcY)
					moveY = 0;
				// The release height is clamped to 0 through pageHeight minus the button height
				// and kept as it is.
				srcY = pageHeight - markHeight;
				if (moveY > srcY)
					moveY = srcY;
				desY = moveY;

				lp = (AbsoluteLayout.LayoutParams) markButton
						.getLayoutParams();
				lp.x = desX;
				lp.y = desY;
				markButton.setLayoutParams(lp);

				// 判断点击事件，删除书签
				int preX = app.settings.markPoint.x - touchOffset[0];
				int preY = app.settings.markPoint.y - touchOffset[1];
				// preX and preY rebuild the button's top-left corner at touch-down from the saved
				// raw point and offset. setMarkPosition stores the snapped position for onCreate
				// to restore.
				app.settings.setMarkPosition(desX, desY);
				// If the final position is more than 10 pixels from the button's position at
				// touch-down on either axis, it was a drag and nothing else happens. Otherwise it
				// counts as a tap and removes the mark added last, using bookmarkId.
				if (preX > (desX + 10) || preX < (desX - 10)
						|| preY > (desY + 10) || preY < (desY - 10))
					;
				else {
					BookmarkDao bdb = new BookmarkDao(context);
					bdb.delete(bookmarkId);
					bdb.close();
					// After the delete, the chapter's bookmarks are read again from the database
					// so PageFactory's list no longer holds the removed one.
					loadChapterData();
					bookmarkIndex = -1;
					bookmarkId = -1;
					markButton.setVisibility(View.GONE);
					Toast.makeText(context, "书签已删除", Toast.LENGTH_SHORT).show();
					pageView.postInvalidate();
				}
				r = true;
				break;
				}
			
			}else {if(v == pageView){
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				float downX = event.getX();
				float downY = event.getY();
				// In translate mode, DOWN goes straight to PageView without the menu zone or a
				// turn, and turns wait for ACTION_UP.
				if(app.settings.translateMode){
					r = pageView.handleTouch(event);
				}
				else{
					// A DOWN inside the center zone opens the menu. The break leaves the switch
					// with r true and no page turn.
					if(this.centerXRange[0] < downX 
						&& centerXRange[1] > downX
						&& centerYRange[0] < downY
						&& centerYRange[1] > downY){
					showMenu();
					this.menuTouched = true;
					r=true;
					break;
					}
					// Any other DOWN turns the page, backward in PageView's previous area and
					// forward elsewhere.
					this.menuTouched = false;
					
					
					if(pageView.isPrevArea(downX, downY)){
						
						// Prepares the previous page as the arrows do, but starts no turn itself.
						// The event is passed to handleTouch, which follows the finger.
						if(pageFactory.prePage()){
							app.currentBook.readedChapter--;
							if(app.currentBook.readedChapter < 0){
								showToast("已是首页");
								app.currentBook.readedChapter++;
								// At the first chapter the break returns false, having drawn
								// nothing and passed nothing to PageView.
								break;
							}else{
								try {
									pageFactory.loadChapter(app.currentBook.getReadChapterVo().eLenght);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
									finish();
									break;
								}
								loadChapterData();
								pageFactory.prePage();
							}
						}
						pageFactory.drawPage(pageView.getBitmaps());
						pageView.setBitmaps(true);
						pageView.prepareTurn();
						progressText.setText(buildProgressText());
						r = pageView.handleTouch(event);
						break;
					}
					// Prepares the next page the same way, and handleTouch receives the same DOWN.
					if(pageFactory.nextPage()){
						app.currentBook.readedChapter++;
						if(app.currentBook.readedChapter >= app.currentBook.chapterCount){
							showToast("已是末页");
							app.currentBook.readedChapter--;
							break;
						}else{
							try {
								pageFactory.loadChapter(0);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
								finish();
								break;
							}
							loadChapterData();
							pageFactory.nextPage();
						}
					}
					
					pageFactory.drawPage(pageView.getBitmaps());
					pageView.setBitmaps(true);
					pageView.prepareTurn();
					progressText.setText(buildProgressText());
					r = pageView.handleTouch(event);
				
				}
				break;
				
			// MOVE and UP events of a gesture whose DOWN opened the menu are consumed here and not
			// passed on.
			case MotionEvent.ACTION_MOVE:
				if(this.menuTouched){
					r = true;
					break;
				}else{
					r = pageView.handleTouch(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				// In normal mode UP only ends the gesture in PageView, because the page was
				// prepared on DOWN.
				if(!app.settings.translateMode){
					if(this.menuTouched){
						r = true;
						break;
					}else{
						r = pageView.handleTouch(event);
					}
				}else{
					// In translate mode, an UP outside PageView's turn area is passed to PageView
					// without a turn. Inside it, the page turns backward or forward by area, as
					// DOWN does in normal mode.
					float upX = event.getX();
					float upY = event.getY();
					if(!pageView.isTurnArea(upX, upY)){
						r = pageView.handleTouch(event);
					}else{
						// Previous area: the same chapter stepping as on DOWN, with a stop and
						// toast at the first chapter.
						if(pageView.isPrevArea(upX, upY)){
							if(pageFactory.prePage()){
								app.currentBook.readedChapter--;
								if(app.currentBook.readedChapter < 0){
									showToast("已是首页");
									app.currentBook.readedChapter++;
									break;
								}else{
									try {
										pageFactory.loadChapter(app.currentBook.getReadChapterVo().eLenght);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
										finish();
										break;
									}
									loadChapterData();
									pageFactory.prePage();
								}
							}
							pageFactory.drawPage(pageView.getBitmaps());
							pageView.setBitmaps(true);
							pageView.prepareTurn();
							progressText.setText(buildProgressText());
							r = pageView.handleTouch(event);
							break;
						}
						// Rest of the turn area: the forward turn, stepping to the next chapter at
						// the end of this one.
						if(pageFactory.nextPage()){
							app.currentBook.readedChapter++;
							if(app.currentBook.readedChapter >= app.currentBook.chapterCount){
								showToast("已是末页");
								app.currentBook.readedChapter--;
								break;
							}else{
								try {
									pageFactory.loadChapter(0);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, "打开电子书失败", Toast.LENGTH_SHORT).show();
									finish();
									break;
								}
								loadChapterData();
								pageFactory.nextPage();
							}
						}
						
						pageFactory.drawPage(pageView.getBitmaps());
						pageView.setBitmaps(true);
						pageView.prepareTurn();
						progressText.setText(buildProgressText());
						r = pageView.handleTouch(event);
					}
				}
				break;
			}
			}
		}
		
		// True only where a branch consumed the event, either itself or through
		// PageView.handleTouch.
		return r;
	}
}
