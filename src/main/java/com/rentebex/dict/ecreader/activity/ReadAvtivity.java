/*
 * Displays one book as rendered pages and lets the reader turn pages by tapping, swiping, pressing
 * the volume keys or using the bottom-bar arrows, and opens a popup menu for contents, mode
 * toggles, font size, brightness, chapter position and bookmarks. The book being read is the
 * application's shared currentBook. onCreate loads and validates it, onResume loads the chapter at
 * readedPosition through the page renderer, and onPause writes the renderer's readStart back with
 * BookDao. Every page turn follows one sequence: when the renderer's nextPage or prevPage returns
 * true, readedChapter moves by one, the neighbouring chapter is loaded, refreshChapterState
 * reloads marks and words, and the page is drawn into the PageWidget's bitmaps. The handler is
 * given to the renderer, the page widget and the mark dialog, and lets them request a jump to a
 * mark, show the floating mark button, or redraw.
 */
package com.rentebex.dict.ecreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.ecreader.bookview.PageWidget;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.MarkVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.db.BookDao;
import app.db.BookWordDao;
import app.db.MarkDao;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MipmapRes;

import app.reader.page.PageRenderer;
import reader.dialog.MarkDialog;
import util.BookValidator;
import settings.ReadSettings;

/**
 * The activity is its own click, seek-bar and touch listener, and each callback dispatches on the
 * view's id or identity. A view this code does not recognise falls through and returns without
 * side effects.
 */
@SuppressLint("WrongCall")
public class ReadAvtivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,View.OnTouchListener 
{
	private Context context;
	public MyApplication app;
	/**
	 * Renderer that holds the chapter text, the readStart/readEnd window of the visible page, and
	 * the marks and words lists. onDestroy compares it with PageRenderer.getInstance to decide
	 * whether this activity still owns it.
	 */
	private PageRenderer pageLoader;
	private Window window;
	/**
	 * Window attributes cached in onCreate, so that applyBrightness can change screenBrightness
	 * and write them back.
	 */
	private WindowManager.LayoutParams windowParams;
	private FrameLayout readRoot;
	/**
	 * Created in onCreate with the screen width and pageHeight. The renderer draws into the
	 * bitmaps this widget exposes through getBitmaps.
	 */
	private PageWidget pageWidget;
	private TextView chapterInfoText;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private LinearLayout bottomBar;
	private PopupWindow popupWindow;
	private LinearLayout popMenuLayout;
	private TableLayout popMenuTable;
	private LinearLayout marksPanel;
	/**
	 * Chapter-position slider in percent. It is only created, together with the rest of the popup,
	 * on the first showMenu call.
	 */
	private SeekBar progressSeekBar;
	private TextView progressText;
	private SeekBar brightnessSeekBar;
	/**
	 * Slider progress is the font size minus 15. showMenu and onProgressChanged both apply that
	 * offset.
	 */
	private SeekBar fontSizeSeekBar;
	private TextView fontSizeText;
	private TextView marksButtonText;
	private ImageButton addMarkButton;
	private ImageButton showMarksButton;
	private TextView translateToggleText;
	private TextView pageTurnToggleText;
	private TextView wordLookupText;
	//书签按钮
	private ImageButton markButton;
	//弹出菜单后暂时屏蔽pageWidget后续的触屏事件
	private boolean touchSuppressed=false;	
	/**
	 * Screen height minus the bottom bar's height. It sizes the page and renderer and is the lower
	 * limit when the mark button is dragged.
	 */
	private int pageHeight;
	//菜单呼叫区域-->点击后会呼叫菜单:[SX,EX] [SY,EY]
	private int[] menuRangeX=new int[2];
	private int[] menuRangeY=new int[2];
	//菜单是否显示
	private boolean menuShowing=false;
	//调整按钮位置时使用的偏移量
	private int[] touchOffset=new int[2];
	//书签按钮绑定的id
	private int markId=-1;
	//按钮绑定的书签位置
	private int markPosition=-1;
	private final int startFlag=1;
	
	/**
	 * Public so the objects it is passed to can post to it. Message 1 jumps to a mark, 2 shows or
	 * hides the mark button, 3 redraws, and anything else is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler=new Handler(){
		//处理页面组件和书签对话框发来的消息
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch(msg.what)
			{
				// The mark may belong to another book, because the mark dialog lists marks from
				// every book. The book is therefore looked up again by the mark's bookId.
				case 1:{
					MarkVo vo=(MarkVo) b.getSerializable("MarkVo");
					BookDao bookDao=new BookDao(context);
					BookVo t=bookDao.getById(vo.bookId);
					bookDao.close();
					// The mark points to a book that is no longer stored, so the mark row is
					// deleted and nothing is redrawn.
					if(t==null){
						MarkDao dao=new MarkDao(context);
						dao.deleteMark(vo.id);
						dao.close();	
						Toast.makeText(context, "\u4e66\u7b7e\u5df2\u5931\u6548",Toast.LENGTH_SHORT).show();
						return;
					}
					// The chapter and position must be copied onto currentBook before setBook and
					// loadChapter, because loadChapter reads readedPosition and
					// refreshChapterState reads readedChapter.
					app.currentBook=t;
					app.currentBook.readedChapter=vo.readedChapter;
					app.currentBook.readedPosition=vo.readedPosition;
					if(!BookValidator.isValid(app.currentBook)){
						Toast.makeText(context, "book error or not exist", Toast.LENGTH_SHORT).show();
						finish();
						return ;
					}	
					pageLoader.setBook(app.currentBook);	
					try 
					{
						pageLoader.loadChapter(app.currentBook.readedPosition);
						refreshChapterState();
						pageLoader.refreshForward();
					} 
					catch (Exception e) 
					{						
						e.printStackTrace();
						Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
						finish();
					}		
				}break;
				// A markid of -1 hides the floating button. Any other id shows it and binds it to
				// that mark and list index. This case returns rather than breaking, so no redraw
				// happens.
				case 2:{
					markId=b.getInt("markid");
					markPosition=b.getInt("pos");				
					markButton.setVisibility(-1==markId?ImageButton.GONE:ImageButton.VISIBLE);					
				}return;
				case 3:{
					pageLoader.refreshForward();
				}break;
				default:
					return;
			}
			// Shared redraw for cases 1 and 3: draw into the widget's bitmaps, set them with
			// false, stop any scroll animation, invalidate from any thread, then refresh the
			// progress text.
			pageLoader.draw(pageWidget.getBitmaps());
			pageWidget.setBitmaps(false);
			pageWidget.stopScroll();
			pageWidget.postInvalidate();
			chapterInfoText.setText(buildProgressText());
		}
	};
	//书签界面Dialog
	private MarkDialog markDialog=null; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the contents screen started from the menu. On RESULT_OK the chapter is
		// reloaded from app.currentBook.readedPosition, so whatever position is held there on
		// return takes effect.
		if(1==requestCode){
    		if(Activity.RESULT_OK==resultCode){
    			try 
    			{
					pageLoader.loadChapter(app.currentBook.readedPosition);
				} 
    			catch (Exception e) 
    			{					
					e.printStackTrace();
					Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
					finish();
					return;	
				}	
    			refreshChapterState();
    			pageLoader.refreshForward();
    			pageLoader.draw(pageWidget.getBitmaps());
    			pageWidget.setBitmaps(false);
    			pageWidget.stopScroll();
    			pageWidget.postInvalidate();
    			chapterInfoText.setText(buildProgressText());
    			return;
    		}
    	}
	}
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {		
		// The progress text in the bottom bar doubles as a menu toggle.
		if(v.getId()==IdRes.mid){
			if(menuShowing) 
			{
				hideMenu();
				return;
			}	
			showMenu();
			return;
		}else if(v.getId()==IdRes.toleft){
			if(menuShowing) 
			{
				hideMenu();
				return;
			}	
			// A true result means the previous page lies outside the current chapter, so the code
			// steps back a chapter.
			if(pageLoader.prevPage()){
				// Example: at chapter 0 the decrement gives -1, so a throttled toast is shown, the
				// chapter is restored to 0, and the method returns without drawing.
				if(--app.currentBook.readedChapter<0){
						showThrottledToast("\u5df2\u662f\u9996\u9875");
						app.currentBook.readedChapter++;
					return;
				}	
				try 
				{
					// The previous chapter is loaded at offset eLenght, the same value
					// buildProgressText uses as the chapter length. The second prevPage call then
					// steps back from that end.
					pageLoader.loadChapter(app.currentBook.getReadChapterVo().eLenght);
				} 
				catch (Exception e) 
				{					
					e.printStackTrace();
					Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
					finish();
					return;	
				}	
				refreshChapterState();
				pageLoader.prevPage();
			}	
			// Page turns differ from in-place redraws: they set the bitmaps with true and animate
			// through flipPage, where true means backwards. Both branches then fall through to the
			// progress-text update at the bottom of the method.
			pageLoader.draw(pageWidget.getBitmaps());
			pageWidget.setBitmaps(true);
        	pageWidget.stopScroll();
			pageWidget.flipPage(true);
		}else if(v.getId()==IdRes.toright){			
			if(menuShowing) 
			{
				hideMenu();
				return;
			}	
			// Mirror of the backward case: true means the page after this one belongs to the next
			// chapter, which is loaded from offset 0.
			if(pageLoader.nextPage())
			{
				// Example: with chapterCount 5 and readedChapter 4, the increment gives 5, which
				// is not below 5. The index is rolled back to 4 and the end-of-book toast is
				// shown.
				if(app.currentBook.chapterCount<=++app.currentBook.readedChapter){		
					
					showThrottledToast("\u5df2\u662f\u672b\u9875");
					app.currentBook.readedChapter--;
					return;
				}	
				
				try 
				{
					pageLoader.loadChapter(0);
				} 
				catch (Exception e) 
				{					
					e.printStackTrace();
					Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
					finish();
					return;	
				}	
				refreshChapterState();
				pageLoader.nextPage();
			}	
			pageLoader.draw(pageWidget.getBitmaps());
			pageWidget.setBitmaps(true);
        	pageWidget.stopScroll();
			pageWidget.flipPage(false);
		}else if(v.getId()==IdRes.LinearLayoutPop){
			hideMenu();
			return;
		}else if(v.getId()==IdRes.bookBtncontents){
			hideMenu();
			startActivityForResult(new Intent(context,ContentsActivity.class), 1);
			return;
		}else if(v.getId()==IdRes.bookBtnshake){
			hideMenu();
			Intent i=new Intent(context,SpecialWordActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the task and
			// closes the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("File", app.currentBook.path);
			// pos is the cEnd of the last entry in chapterList, found by indexing with
			// chapterCount minus 1.
			i.putExtra("pos", app.currentBook.chapterList.get(app.currentBook.chapterCount-1).cEnd);
			startActivity(i);
			return;
		}else if(v.getId()==IdRes.bookBtntran){
			hideMenu();
			pageWidget.postInvalidate();
			// settings.nightMode is used here as the reading/translate mode switch, not for
			// colours; the colours follow app.getSkin(). pageWidget.selecting mirrors the flag,
			// and onTouch changes how taps are handled when it is set.
			app.settings.setNightMode(!app.settings.nightMode);
			pageWidget.selecting = app.settings.nightMode;
			Toast.makeText(context, pageWidget.selecting?"\u7ffb\u8bd1\u6a21\u5f0f":"\u9605\u8bfb\u6a21\u5f0f",Toast.LENGTH_SHORT).show();
			return;
		}else if(v.getId()==IdRes.bookBtnturn){
			// Only mode 0 switches to 1. Any other value, including 1, is reset to 0.
			if(pageWidget.pageMode==0){
				pageWidget.pageMode=1;
				Toast.makeText(context, "\u6a2a\u7ffb\u9875\u6548\u679c",Toast.LENGTH_SHORT).show();
			}else{
				pageWidget.pageMode=0;
				Toast.makeText(context, "\u65e0\u7ffb\u9875\u6548\u679c",Toast.LENGTH_SHORT).show();
			}
			return;
		}else if(v.getId()==IdRes.bookBtn3){
			// Swaps the menu grid for the bookmark panel inside the same popup. showMenu swaps
			// them back each time it opens.
			popMenuTable.setVisibility(TableLayout.GONE);
			marksPanel.setVisibility(LinearLayout.VISIBLE);
			return;
		}else if(v.getId()==IdRes.imageBtn3_1){
			pageWidget.setBitmaps(false);
			//添加书签
			MarkVo v1=new MarkVo();
			v1.bookId=app.currentBook.id;
			v1.readedChapter=app.currentBook.readedChapter;
			// A mark records the renderer's readStart, which is the start offset of the visible
			// page, together with the current chapter.
			v1.readedPosition = pageLoader.readStart;
			v1.lineText=pageLoader.getTitle();
			SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm ss");    
			String date = sDateFormat.format(new    Date());
			v1.markTime=date;
			MarkDao dao=new MarkDao(context);
			// The id returned by addMark is bound to the floating button, so a later tap on the
			// button deletes this row.
			markId=dao.addMark(v1);
			dao.close();
			pageLoader.marks.add(v1);
			// markPosition indexes into pageLoader.marks. refreshChapterState replaces that list,
			// so the index is only meaningful until the next chapter load.
			markPosition=pageLoader.marks.size()-1;
			markButton.setVisibility(ImageButton.VISIBLE);
			hideMenu();
			return;
		}else if(v.getId()==IdRes.imageBtn3_2){
			//显示书签列表	
				MarkDao dao=new MarkDao(context);
				// The dialog is shown only when at least one mark exists in any book. Otherwise a
				// toast is shown and the menu stays open.
				List<MarkVo> marks=dao.getAllMarks();
				dao.close();
				if(marks.size()>0){	
					hideMenu();
					markDialog=new MarkDialog(this,marks,handler);
					markDialog.show();
				}else{
					Toast.makeText(this, "\u60a8\u8fd8\u6ca1\u6709\u4e66\u7b7e",Toast.LENGTH_SHORT).show();
				}
			return;
		}else{
			return;
		}
		// Reached only by the left and right arrow branches; every other branch returns first.
		chapterInfoText.setText(buildProgressText());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// A missing BookVoId extra yields -1, and the activity closes before any view or window
		// setup.
		int bookId=getIntent().getIntExtra("BookVoId", -1);
		if(bookId<0)
		{
			Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u7535\u5b50\u4e66", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		app=(MyApplication) getApplication();
		// The shared book is reused when its id already matches, keeping its in-memory chapter and
		// position. Otherwise it is reloaded from the database.
		if(app.currentBook==null||app.currentBook.id!=bookId)
		{
			BookDao bookDao=new BookDao(context);
			BookVo t=bookDao.getById(bookId);
			bookDao.close();
			if(t==null)
			{
				Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u7535\u5b50\u4e66", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			app.currentBook=t;
		}
		// A book whose file has disappeared is removed from the database before the activity
		// closes.
		if(!app.currentBook.file.exists())
		{
			BookDao bookDao=new BookDao(context);
			bookDao.deleteById(app.currentBook.id);
			bookDao.close();
			Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u7535\u5b50\u4e66", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if(!BookValidator.isValid(app.currentBook))
		{
			Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u7535\u5b50\u4e66", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		
		//活动窗口页面渲染
		window = getWindow();
		// Must be assigned before applyBrightness, which writes into these parameters.
		windowParams = window.getAttributes();
		applyBrightness();
		// Android requires requestWindowFeature before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Drawable i=getResources().getDrawable(MipmapRes.to_right);
		// The bottom bar is as tall as the arrow drawable plus 24 dp. Everything above it is page
		// area.
		int bottomHeight=i.getMinimumHeight()+NetworkUtils.dpToPx(context, 24);
		pageHeight=RootApplication.displayMetrics.heightPixels-bottomHeight;
		// The menu tap zone is the middle third in each direction. Example: width 1080 gives x in
		// (360, 720), and pageHeight 1800 gives y in (600, 1200).
		menuRangeX[0]=RootApplication.displayMetrics.widthPixels/3;
		menuRangeX[1]=menuRangeX[0]*2;
		menuRangeY[0]=pageHeight/3;
		menuRangeY[1]=menuRangeY[0]*2;
		setContentView(LayoutRes.activity_read);		
		readRoot=(FrameLayout)findViewById(IdRes.FrameLayoutRead);
		//悬浮按钮
		markButton=(ImageButton)findViewById(IdRes.imageButtonMark);
		// The floating mark button is restored to its saved position from the settings.
		AbsoluteLayout.LayoutParams p=(AbsoluteLayout.LayoutParams) markButton.getLayoutParams();
		p.x=app.settings.buttonPosition.x;
		p.y=app.settings.buttonPosition.y;
		markButton.setLayoutParams(p);
		markButton.setOnTouchListener(this);
		//页面容器初始化
		pageLoader = PageRenderer.create(RootApplication.displayMetrics.widthPixels, pageHeight, handler);
		pageLoader.setBook(app.currentBook);		
		pageWidget = new PageWidget(this,RootApplication.displayMetrics.widthPixels, pageHeight);
		pageWidget.handler=handler;
		pageWidget.setOnTouchListener(this);
		// Touch handling in onTouch and the widget's selecting flag must agree with
		// settings.nightMode from the start.
		pageWidget.selecting = app.settings.nightMode;
		bottomBar=  (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes.layout_bottom  , null);	
		chapterInfoText  = (TextView) bottomBar.findViewById(IdRes.mid);	
		leftButton  = (ImageButton) bottomBar.findViewById(IdRes.toleft);	
		rightButton  = (ImageButton) bottomBar.findViewById(IdRes.toright);	
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		chapterInfoText.setOnClickListener(this);
		Resources res=getResources();
		// Colours and backgrounds follow the skin's night mode, which is separate from
		// settings.nightMode. The renderer, root, bottom bar and arrows are set together so they
		// match.
		if(!app.getSkin().isNightMode()){
			pageLoader.background=BitmapFactory.decodeResource(res, ReadSettings.dayBackground);
			pageLoader.textPaint.setColor(ReadSettings.dayTextColor);
			readRoot.setBackgroundResource(ReadSettings.dayBackground);
			bottomBar.setBackgroundResource(ColorRes.touming);
			chapterInfoText
					.setTextColor(ReadSettings.dayTextColor);
			leftButton.setBackgroundResource(MipmapRes.toleft);
			rightButton.setBackgroundResource(MipmapRes.toright);
		}
		else{
			pageLoader.background=BitmapFactory.decodeResource(res, ReadSettings.nightBackground);
			pageLoader.textPaint.setColor(ReadSettings.nightTextColor);
			readRoot.setBackgroundResource(ReadSettings.nightBackground);
			bottomBar.setBackgroundResource(ColorRes.bottom1);
			chapterInfoText
					.setTextColor(ReadSettings.nightTextColor);
			leftButton.setBackgroundResource(MipmapRes.toleft1);
			rightButton.setBackgroundResource(MipmapRes.toright1);
		}
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,pageHeight);
		params.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		pageWidget.setLayoutParams(params);		
		// The page is added at index 0 and the bar at index 1, so the bar is drawn on top of the
		// page's bottom edge.
		readRoot.addView(pageWidget,0);
		params=new FrameLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, bottomHeight);
		params.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		bottomBar.setLayoutParams(params);	
		readRoot.addView(bottomBar,1);	
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared book makes the next onCreate reload it by id. A reader that a newer
		// one replaced (CLEAR_TOP from the key-word positions) leaves the shared state to it.
		boolean owner=PageRenderer.getInstance()==pageLoader;
		if(app!=null&&owner)app.currentBook=null;
		try
		{
			// The widget's bitmaps are recycled whichever activity owns the renderer, because each
			// activity creates its own PageWidget. The null checks cover onCreate finishing before
			// the views were built.
			if(null!=pageWidget)pageWidget.recycleBitmaps();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		pageWidget=null;	
		try {
			if(null!=pageLoader&&owner)pageLoader.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageLoader=null;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Every key is consumed, since every path returns true. Other keys, including BACK when
		// the menu is open, do not reach the default Activity handling.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				if(menuShowing) 
				{
					hideMenu();
					return true;
				}
				// Volume down turns forward and volume up turns back, using the same
				// chapter-boundary sequence as the arrow buttons.
				if(pageLoader.nextPage())
				{
					if(app.currentBook.chapterCount<=++app.currentBook.readedChapter){		
						showThrottledToast("\u5df2\u662f\u672b\u9875");
						app.currentBook.readedChapter--;
						return true;
					}	
					try 
					{
						pageLoader.loadChapter(0);
					} 
					catch (Exception e) 
					{					
						e.printStackTrace();
						Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}	
					refreshChapterState();
					pageLoader.nextPage();
				}	
				pageLoader.draw(pageWidget.getBitmaps());
				pageWidget.setBitmaps(true);
	        	pageWidget.stopScroll();
				pageWidget.flipPage(false);
				chapterInfoText.setText(buildProgressText());
			}return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				if(menuShowing) 
				{
					hideMenu();
					return true;
				}	
				if(pageLoader.prevPage()){
					if(--app.currentBook.readedChapter<0){
							showThrottledToast("\u5df2\u662f\u9996\u9875");
							app.currentBook.readedChapter++;
						return true;
					}	
					try 
					{
						pageLoader.loadChapter(app.currentBook.getReadChapterVo().eLenght);
					} 
					catch (Exception e) 
					{					
						e.printStackTrace();
						Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}	
					refreshChapterState();
					pageLoader.prevPage();
				}	
				pageLoader.draw(pageWidget.getBitmaps());
				pageWidget.setBitmaps(true);
	        	pageWidget.stopScroll();
				pageWidget.flipPage(true);
				chapterInfoText.setText(buildProgressText());
			}return true;	
			case KeyEvent.KEYCODE_MENU:
			{
				if(!menuShowing){
					showMenu();
					return true;
				}
				hideMenu();
			}return true;
			case KeyEvent.KEYCODE_BACK:
			{
				if(!menuShowing){
					finish();
					return true;
				}
				hideMenu();
			}return true;
			default:
			{
				return true;
			}
		}
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
		// The reading position saved is readStart, the first offset of the visible page. onResume
		// reloads from that value.
		app.currentBook.readedPosition=pageLoader.readStart;
		app.currentBook.readtime=System.currentTimeMillis();
		BookDao bookDao=new BookDao(context);
		bookDao.updateProgress(app.currentBook);
		bookDao.close();
	}
	/**
	 * 拖动事件处理
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		// Brightness is applied to the window only, so it returns without redrawing the page.
		if(seekBar.getId()==IdRes.seekBar2){
			app.settings.setBrightness(brightnessSeekBar.getProgress());
			applyBrightness();
			return;
		}else if(seekBar.getId()==IdRes.seekBar1){
			// Example: slider progress 0 gives font size 15, and progress 10 gives 25. The
			// renderer is resized and the page is redrawn below.
			app.settings.setFontSize(fontSizeSeekBar.getProgress()+15);
			fontSizeText.setText(String.valueOf(app.settings.fontSize));
			pageLoader.applyTextSize(app.settings.fontSize);
		}else if(seekBar.getId()==IdRes.seekBar4){		
			int progressI=progressSeekBar.getProgress();
			progressText.setText(progressI+"%");
			// 100 is capped at 99.9 percent so readStart stays inside the chapter. Example: for a
			// chapter length of 2000, progress 50 gives 1000 and progress 100 gives 1998.
			float percent = ((progressI==100)?99.9f:progressI)/100f;			
			pageLoader.readStart=(int) (pageLoader.getChapterLength()*percent);
		}else{
			return;
		}
		// The renderer lays the page out again from the new readStart or font size, and the result
		// is redrawn in place without a flip animation.
		pageLoader.refreshForward();
		pageLoader.draw(pageWidget.getBitmaps());
		pageWidget.setBitmaps(false);
		pageWidget.stopScroll();
		pageWidget.postInvalidate();	
		chapterInfoText.setText(buildProgressText());
	}
	
	@Override  
    protected void onResume()
	{  
        super.onResume();  
        // Selection bounds come from this activity's intent extras data1 and data2 on every
        // resume, and default to 0 when the extras are absent.
        pageLoader.selectionStart=getIntent().getIntExtra("data1", 0);
        pageLoader.selectionLength=getIntent().getIntExtra("data2", 0);
        try 
        {
			// The chapter is loaded on every resume, not only on first start, so changes to
			// readedPosition made while paused take effect.
			pageLoader.loadChapter(app.currentBook.readedPosition);
		} 
        catch (Exception e) 
        {					
			e.printStackTrace();
			Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
			finish();
			return;	
		}            
        refreshChapterState();
        // The saved font size is applied before refreshForward and draw, so the first page shown
        // after resuming uses it.
        pageLoader.applyTextSize(app.settings.fontSize);
        pageLoader.refreshForward();
		pageLoader.draw(pageWidget.getBitmaps());
		pageWidget.setBitmaps(false);
		pageWidget.stopScroll();
		pageWidget.postInvalidate();	
		chapterInfoText.setText(buildProgressText());
    }  
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	/**
	 * 书页拖动事件处理	 
	 */			
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{		
		// The first touch-down after the menu opens only closes the menu and reports the event as
		// unhandled.
		if(event.getAction()==MotionEvent.ACTION_DOWN&&menuShowing) 
		{
			hideMenu();
			return false;
		}
		//移动书签 或删除书签
		if(v==markButton){	
			int action=event.getAction();				
			// The button's starting position is stored in the settings fields directly, and the
			// finger's offset inside the button is kept so the button does not jump under the
			// finger while dragging.
			if(action==MotionEvent.ACTION_DOWN){
				app.settings.buttonPosition.x=v.getLeft();
				app.settings.buttonPosition.y=v.getTop();
				touchOffset[0]=(int)event.getRawX() - v.getLeft();
				touchOffset[1]=(int)event.getRawY() - v.getTop();
				return false;
			}else if(action==MotionEvent.ACTION_UP){				
				// On release the button snaps to the left or right edge, and its y is clamped into
				// the page area.
				int x = (int) event.getRawX()-touchOffset[0];
				int y = (int) event.getRawY()-touchOffset[1];
				int w = v.getWidth();
				int h = v.getHeight();
				//x轴判断:靠向左边或右边				
				int width = RootApplication.displayMetrics.widthPixels;
				// Example: with width 1080 the threshold is 1080 >> 2 = 270. x = 200 snaps to 0,
				// and x = 500 snaps to 1080 minus the button width.
				if (x < width >> 2)
				{
					x = 0;									
				} 
				else
				{
		                x = width - w;
				}	
				//y轴判断
				if (y < 0)  y = 0;  
				int ph = pageHeight;  
		        if (y > ph - h) y = ph - h;
				AbsoluteLayout.LayoutParams p=(AbsoluteLayout.LayoutParams) markButton.getLayoutParams();
				p.x=x;
				p.y=y;
				markButton.setLayoutParams(p);
				int buttonX = app.settings.buttonPosition.x;
				int buttonY = app.settings.buttonPosition.y;
				app.settings.setButtonPosition(x, y);
				//删除书签
				if(buttonX<=x+10 && buttonX>= x-10  
						&& buttonY<=y+10 && buttonY >=y-10	){	
					 MarkDao dao=new MarkDao(context);
					 dao.deleteMark(markId);
					 dao.close();					 
					 // Removes the mark from the renderer's list by the index bound through the
					 // handler or the add-mark button. The button is then unbound by setting both
					 // markPosition and markId back to -1.
					 pageLoader.marks.remove(markPosition);
					 markPosition=-1;
					 markId=-1;
					 markButton.setVisibility(ImageButton.GONE);
					 Toast.makeText(context, "\u4e66\u7b7e\u5df2\u5220\u9664",Toast.LENGTH_SHORT).show();
					 pageWidget.postInvalidate();
				}
				return true;
			} else  if(action==MotionEvent.ACTION_MOVE){
				//获取当前移动坐标
				int x = (int) event.getRawX()-touchOffset[0];
				int y = (int) event.getRawY()-touchOffset[1];
				int w = v.getWidth();
				int h = v.getHeight();
				//边框判断 
	                if (x < 0)  x = 0;  
	          
	                int pw = RootApplication.displayMetrics.widthPixels;  
	                if (x > pw - w) x = pw - w;   
				if (y < 0)  y = 0;  
				int ph = pageHeight;  
		        if (y > ph - h) y = ph - h;
		        pageWidget.postInvalidate();
				AbsoluteLayout.LayoutParams p=(AbsoluteLayout.LayoutParams) markButton.getLayoutParams();
				p.x=x;
				p.y=y;
				markButton.setLayoutParams(p);				
		        return true;
			}
		}		
		//翻页功能
		if(v==pageWidget){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					float x=event.getX();
					float y=event.getY();
					//该模式下由页面控件自行处理触摸
					if(app.settings.nightMode)
						return pageWidget.handleTouch(event);
					// The bounds are strict, so a tap exactly on a zone boundary turns a page
					// instead of opening the menu.
					if(menuRangeX[0]<x&&	//判断是否所属范围	
						menuRangeX[1]>x&&
						menuRangeY[0]<y&&
						menuRangeY[1]>y)	
					{
						//弹出菜单
						showMenu();
						//屏蔽本次触摸后续的移动和抬起事件
						touchSuppressed=true;
						return true;
					}
					touchSuppressed=false;
					//改变view滚动方向
					if(!pageWidget.updateDirection(x,y))
					{
						if(pageLoader.nextPage())
						{
							if(app.currentBook.chapterCount<=++app.currentBook.readedChapter)
							{			
								showThrottledToast("\u5df2\u662f\u672b\u9875");
								app.currentBook.readedChapter--;
								return false;
							}		
							try 
							{
								pageLoader.loadChapter(0);
							} 
							catch (Exception e) 
							{					
								e.printStackTrace();
								Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
								finish();
								return false;
							}	
							refreshChapterState();
							pageLoader.nextPage();
						}	
					}
					else
					{						
						if(pageLoader.prevPage())
						{
							if(--app.currentBook.readedChapter<0)
							{
								showThrottledToast("\u5df2\u662f\u9996\u9875");
								app.currentBook.readedChapter++;
								return false;
							}	
							try 
							{
								pageLoader.loadChapter(app.currentBook.getReadChapterVo().eLenght);
							} 
							catch (Exception e) 
							{					
								e.printStackTrace();
								Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
								finish();
								return false;
							}	
							refreshChapterState();
							pageLoader.prevPage();
						}						
					}
					// No flipPage here: after break, the event is passed to handleTouch at the end
					// of the method, which drives the drag animation over the prepared bitmaps.
					pageLoader.draw(pageWidget.getBitmaps());
					pageWidget.setBitmaps(true);
					pageWidget.stopScroll();
		        	chapterInfoText.setText(buildProgressText());	
				}break;
				case MotionEvent.ACTION_MOVE:{
					 // Moves belonging to a touch that opened the menu are swallowed so the page
					 // does not follow the finger.
					 if (touchSuppressed)
						 return true;
				}return pageWidget.handleTouch(event);
				case MotionEvent.ACTION_UP:	{
					float x=event.getX(), y=event.getY();
					//非该模式下交给页面控件处理
					if(!app.settings.nightMode){
						if (touchSuppressed)
							return true;
						return pageWidget.handleTouch(event);
					}
					//只有边缘区域点击才翻页
					if(!pageWidget.isInEdgeZone(x,y))return pageWidget.handleTouch(event);	
					if(!pageWidget.updateDirection(x,y))
					{
						if(pageLoader.nextPage())
						{
							if(app.currentBook.chapterCount<=++app.currentBook.readedChapter)
							{		
								showThrottledToast("\u5df2\u662f\u672b\u9875");
								app.currentBook.readedChapter--;
								return false;
							}	
							try 
							{
								pageLoader.loadChapter(0);
							} 
							catch (Exception e) 
							{					
								e.printStackTrace();
								Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
								finish();
								return false;
							}	
							refreshChapterState();
							pageLoader.nextPage();
						}	
					}
					else
					{	
						
						if(pageLoader.prevPage())
						{
							if(--app.currentBook.readedChapter<0)
							{
								showThrottledToast("\u5df2\u662f\u9996\u9875");
								app.currentBook.readedChapter++;
								return false;
							}	
							try 
							{
								pageLoader.loadChapter(app.currentBook.getReadChapterVo().eLenght);
							} 
							catch (Exception e) 
							{					
								e.printStackTrace();
								Toast.makeText(context, "\u6253\u5f00\u7535\u5b50\u4e66\u5931\u8d25", Toast.LENGTH_SHORT).show();
								finish();
								return false;
							}	
							refreshChapterState();
							pageLoader.prevPage();
						}						
					}	
					pageLoader.draw(pageWidget.getBitmaps());
					pageWidget.setBitmaps(true);
					pageWidget.stopScroll();
		        	chapterInfoText.setText(buildProgressText());	
				}break;
				default:
					return false;
			}
			// Reached after the touch-down or release branches prepared a page. The widget then
			// handles the event as part of its drag.
			return pageWidget.handleTouch(event);	
				
		}		
		return false;
	}

	private String buildProgressText() {
		// On the chapter's last page readEnd is used, so progress can reach 100 percent. Example:
		// length 4000, readStart 1000 and readEnd 1800 give 25.0; readEnd 4000 gives 100.0.
		int displayPos=pageLoader.readEnd >= pageLoader.chapter.eLenght?pageLoader.readEnd:pageLoader.readStart;
		float percent =displayPos*1.0f/pageLoader.chapter.eLenght;
		// The text holds the 1-based chapter number, from readedChapter + 1, and the percentage
		// with one decimal.
		return new StringBuffer().append("\u7b2c").append(pageLoader.book.readedChapter+1).append("\u7ae0 ").append(new DecimalFormat("#0.0").format(percent*100)+"%").append(" ").toString();
	}
	
	/** 隐藏菜单并清除强制非全屏标志。*/
	private void hideMenu() {
		// Undoes the flag that showMenu adds, so the window goes back to full screen. The popup is
		// dismissed only if it has been built.
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if(popupWindow != null) {
			popupWindow . dismiss();
		}
		menuShowing = false;
	}

	/** 将当前亮度设置应用到窗口属性，最低为 0.01。*/
	private void applyBrightness() {
		// Example: brightness 5 gives 0.5, and brightness 0 gives 0, which is raised to 0.01.
		float brightness = app.settings.brightness / 10.0f;
		windowParams.screenBrightness = brightness < 0.01f ? 0.01f : brightness;
		window . setAttributes(windowParams);
	}

	/** 加载章节后调用：重新从数据库加载书签和特殊词标注。*/
	private void refreshChapterState() {
		MarkDao markDao = new MarkDao(context);
		// Marks are selected by the local book id and the current chapter, so this must run after
		// readedChapter has been updated for the newly loaded chapter.
		pageLoader.marks = markDao.getMarks(app.currentBook.id,app.currentBook.readedChapter);
		markDao . close();
		BookWordDao wDao = new BookWordDao(context);
		// Words are keyed by the book's netBookId rather than its local id.
		pageLoader.words = wDao.getByBookCodeAndChapter(app.currentBook.netBookId,app.currentBook.readedChapter);
		wDao . close();
	}

	/** 节流 Toast：1 秒内多次调用只显示一次。*/
	private long lastToastTime = 0;
	private void showThrottledToast(String msg){
		long now = System.currentTimeMillis();
		// lastToastTime moves only when a toast is shown. Example: calls at 0, 500 and 1200 ms
		// show at 0, skip at 500, and show at 1200.
		if(now - lastToastTime < 1000) return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		lastToastTime = now;
	}

	/** 构建 PopupWindow 主菜单，绑定所有按钮事件。*/
	public void showMenu(){
		// The popup and all its views are inflated and wired once. Later calls reuse them and only
		// refresh their values.
		if(popupWindow == null){
			View view = getLayoutInflater().inflate(LayoutRes.pop_menu, null);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
			popMenuLayout = (LinearLayout) view.findViewById(IdRes.LinearLayoutPop);
			popMenuTable = (TableLayout) view.findViewById(IdRes.TableLayout);					
			marksPanel = (LinearLayout) view.findViewById(IdRes.LinearLayoutmarks);
			view.findViewById(IdRes.bookBtncontents).setOnClickListener(this);
			translateToggleText = (TextView) view.findViewById(IdRes.bookBtntran);translateToggleText.setOnClickListener(this);
			pageTurnToggleText = (TextView) view.findViewById(IdRes.bookBtnturn);pageTurnToggleText.setOnClickListener(this);
			wordLookupText = (TextView) view.findViewById(IdRes.bookBtnshake);wordLookupText.setOnClickListener(this);				
			popMenuLayout . setOnClickListener(this);
			progressSeekBar = (SeekBar) view.findViewById(IdRes.seekBar4);
			progressText = (TextView) view.findViewById(IdRes.markEdit4);
			progressSeekBar.setOnSeekBarChangeListener(this);
			fontSizeSeekBar=(SeekBar) view.findViewById(IdRes.seekBar1);
			fontSizeText=(TextView) view.findViewById(IdRes.TextViewPoptextsize);fontSizeSeekBar.setOnSeekBarChangeListener(this);
			brightnessSeekBar = (SeekBar) view.findViewById(IdRes.seekBar2);brightnessSeekBar.setOnSeekBarChangeListener(this);
			marksButtonText = (TextView) view.findViewById(IdRes.bookBtn3);marksButtonText.setOnClickListener(this);
			addMarkButton = (ImageButton) view.findViewById(IdRes.imageBtn3_1);
			showMarksButton = (ImageButton) view.findViewById(IdRes.imageBtn3_2);
			addMarkButton.setOnClickListener(this);
			showMarksButton.setOnClickListener(this);
		}
		// Same position rule as buildProgressText: readEnd on the last page, otherwise readStart,
		// as a fraction of the chapter length.
		float percent =(float)((pageLoader.readEnd>=pageLoader.getChapterLength()?pageLoader.readEnd:pageLoader.readStart)*1.0/pageLoader.getChapterLength());
		DecimalFormat df=new DecimalFormat("000");
		progressText.setText(new StringBuffer().append(df.format(percent*100)).append("%").toString());
		// The listener is detached while the slider is set, so onProgressChanged does not
		// recompute readStart from the rounded percentage. Example: 0.254 formats as "025" and
		// sets progress 25.
		progressSeekBar.setOnSeekBarChangeListener(null);
		progressSeekBar.setProgress(Integer.parseInt(df.format(percent*100)));
		progressSeekBar.setOnSeekBarChangeListener(this);
		brightnessSeekBar.setProgress(app.settings.brightness);
		fontSizeText.setText(String.valueOf(app.settings.fontSize));
		fontSizeSeekBar.setProgress(app.settings.fontSize-15);
		// Forces the status bar to show while the menu is open. hideMenu clears this flag.
		window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		popMenuTable.setVisibility(TableLayout.VISIBLE);
		marksPanel.setVisibility(LinearLayout.GONE);
		popupWindow.showAtLocation(pageWidget, Gravity.BOTTOM, 0, 0);
		// The icon and label show the mode that a tap would switch to, chosen from
		// settings.nightMode.
		translateToggleText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(app.settings.nightMode?MipmapRes.modelview:MipmapRes.modeltra), null, null);
		translateToggleText.setText(app.settings.nightMode?"\u9605\u8bfb":"\u7ffb\u8bd1");
		wordLookupText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(MipmapRes.cihui), null, null);		
		menuShowing = true;
	}
}
