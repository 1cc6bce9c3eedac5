/*
 * Shows the notes for one word in two lists picked by a pair of radio buttons: one loaded with an
 * empty user id and one loaded for the signed-in user. onResume decides whether to reload, resets
 * paging for both lists and fetches only the list whose radio is checked, while each scroll
 * listener fetches the next page of ten when scrolling stops on the last row. Each list keeps a
 * page counter and a flag that is cleared before a request and set again in its result callback,
 * so at most one scroll-triggered load per list runs at a time. Results also update local database
 * tables, and the title bar's right button leads to login or to the add-note screen.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordNoteViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.vo.WordMeanCountVo;
import com.rentebex.vo.WordNoteVo;

import app.db.NoteUserDao;
import app.db.WordMeanCountDao;

import app.res.DimenRes;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.dict.StatusBarHelper;

import response.NoteListResponse;

import http.HttpRequestTask;

public class WordNoteActivity  extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	public MyApplication app;
	private Context context;
	private LinearLayout background;
    private RelativeLayout titleBar;
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private RadioButton localRadio;
    private RadioButton remoteRadio;
    private ListView localList;
    private ListView remoteList;
    private ListAdapter localAdapter;
    private ListAdapter remoteAdapter;
    /**
     * Set once in onCreate: imageWidth from a dimension resource, columnWidth as a quarter of the
     * screen width, e.g. a 1080 px wide screen gives 270.
     */
    public int imageWidth;
    public int columnWidth;
    
    
    /**
     * Both come from the launching Intent, with wordId defaulting to 0 when the extra is absent;
     * they are sent with every note request and passed on to the add-note screen.
     */
    private int wordId;
    private String word;
    /**
     * Millisecond time of the last load; onResume skips reloading within five minutes of it, and
     * resetting it to 0 forces the next resume to reload.
     */
    long lastLoadTime = 0;
    /**
     * Public so other code can set it; the next onResume then only clears it and returns without
     * reloading.
     */
    public boolean skipNextResume = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (MyApplication)this.getApplication();
        context = this;
        wordId = getIntent().getIntExtra("wordId", 0);
        word = getIntent().getStringExtra("word");
        
        imageWidth = (int) this.getResources().getDimension(DimenRes.wordnote_iv_w);
        columnWidth = RootApplication.displayMetrics.widthPixels / 4; 
        
        this.setContentView(LayoutRes.activity_wordnote);
        
        
	    Window window = getWindow();
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
	    StatusBarHelper statusBar = new StatusBarHelper(this) ;  
	    //状态栏变色  
	    statusBar.setStatusBarTintEnabled( true ) ;  
	    statusBar.setNavigationBarTintEnabled(false) ;
	    
	    MyApplication app = (MyApplication)this.getApplicationContext();
	    statusBar.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        
        background = (LinearLayout)findViewById(IdRes.background);
        background.setBackgroundResource(app.getSkin().getBackgroundRes());
        
	    titleBar = (RelativeLayout)findViewById(IdRes.titlebar_bg);
	    titleBar.setBackgroundResource(app.getSkin().titleBarRes);
	    
        titleView = (TextView)findViewById(IdRes.titlebar_center);
        titleView.setText("单词笔记");
        titleView.setVisibility( View.VISIBLE );
        
        leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        rightButton = (ImageButton)findViewById(IdRes.titlebar_right);
        rightButton.setImageResource(MipmapRes.bt_add_1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        
        localRadio = (RadioButton)findViewById(IdRes.radio0);
        remoteRadio = (RadioButton)findViewById(IdRes.radio1);
        
        localRadio.setOnCheckedChangeListener( this );
        remoteRadio.setOnCheckedChangeListener( this );
        
        localList = (ListView)findViewById(IdRes.listView1);
        localAdapter = new ListAdapter(this, localList, WordNoteViewHolder.class);
        localList.setAdapter(localAdapter);
        localList.setOnItemClickListener(localItemClickListener);
        localList.setOnScrollListener(localScrollListener);
        
        remoteList = (ListView)findViewById(IdRes.listView2);
        remoteAdapter = new ListAdapter(this, remoteList, WordNoteViewHolder.class);
        remoteList.setAdapter(remoteAdapter);
        remoteList.setOnItemClickListener(remoteItemClickListener);
        remoteList.setOnScrollListener(remoteScrollListener);

        // setDividerHeight has to follow setDivider, because setting a divider drawable resets the
        // height to the drawable's own height.
        localList.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        localList.setDividerHeight(1);
        
        remoteList.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        remoteList.setDividerHeight(1);
    }
    
    
	@Override
    protected void onResume() 
	{
		super.onResume();
		// Consumes the flag so only one resume is skipped.
		if ( skipNextResume )
		{
			skipNextResume = false;
			return;
		}
        DateHelper dateHelper = new DateHelper();
		// Reload at most once every five minutes
		if ( dateHelper.getMillis() - lastLoadTime < 300000
				&& !( remoteRadio.isChecked() && MyApplication.currentUser.gu_id > 0 && remoteAdapter.getCount() <= 0 ) )
		{
			return;
		}
		
		// Stamped before the request, so resumes in the next five minutes do not refetch even if
		// the request is still pending; the success callbacks stamp it again.
		lastLoadTime = dateHelper.getMillis();
		
		// Both lists are cleared even though only one is loaded, so the hidden tab refetches when
		// selected, because onCheckedChanged loads only an empty adapter.
		remotePage = 0;
		localPage = 0;
		remoteHasMore = true;
		localHasMore = true;
		localAdapter.clearAll();
		remoteAdapter.clearAll();
		
		if ( localRadio.isChecked() )
		{
			localList.setVisibility(View.VISIBLE);
			remoteList.setVisibility(View.GONE);
			// Cleared before loading so the scroll listener starts no second request until the
			// result callback sets it back to true.
			localHasMore = false;
			loadLocalNotes();
		}
		else if ( MyApplication.currentUser.gu_id <=0 )
		{
			startActivity(new Intent(context, LoginActivity.class));
		}
		else
		{
			remoteList.setVisibility(View.VISIBLE);
			localList.setVisibility(View.GONE);
			remoteHasMore = false;
			loadRemoteNotes();
		}
    }
    
    
	/**
	 * Only notes with nb_type 3 react to a tap; they open their nb_url in Browser with empty
	 * titles, and other types are ignored.
	 */
	AdapterView.OnItemClickListener localItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			WordNoteVo vo = (WordNoteVo) localAdapter.getItem(position);
			
			if ( vo.nb_type == 3 )
			{
				Intent intent = new Intent(context, Browser.class);
				intent.putExtra("url", vo.nb_url);
				intent.putExtra("title", "");
				intent.putExtra("wx_share_title", "");
				
				startActivity(intent);
			}
		}
	};
	
    /**
     * localPage is the next page of ten to request, or -1 once a short or null page arrived;
     * localHasMore is false while a request is in flight.
     */
    int localPage = 0;
    boolean localHasMore = false;
	AbsListView.OnScrollListener localScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (view.getLastVisiblePosition() != view.getCount() - 1) {
	            // If the last visible position is not count - 1 then it is not at the end
	            return;
	        }
	        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            // If the view is still scrolling, return
	            return;
	        }
	        if (!localHasMore) {
	            // If a request is still in progress, return
	            return;
	        }
	        // A page of -1 means the last page was already received.
	        if ( localPage < 0 )
	        {
	        	return;
	        }
	        localHasMore = false;
	        loadLocalNotes();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};
	
	private void loadLocalNotes()
	{
		HttpRequestTask task = new HttpRequestTask(context, false )
		{
			@Override
			public void onResult(Integer result)
			{
				// Re-enabled first, whatever the response code, so scrolling can retry after an
				// error.
				localHasMore = true;
				
				NoteListResponse responseLocal = new NoteListResponse();
				responseLocal.parse((String)this.responseText);
				if ( responseLocal.code == 1 )
				{
					// localPage is still the page just requested here, so page 0 replaces whatever
					// the list held.
					if ( localPage <=0 )
					{
						localAdapter.clearItems();
					}
					if ( responseLocal.list == null )
					{
						localPage = -1;
						return;
					}
					// A full page advances the counter, fewer than ten ends paging: page 0 with 10
					// items moves to page 1, page 1 with 7 items sets -1.
					localPage = responseLocal.list.size()<10? -1:(localPage+1);
					
					localAdapter.addAll(responseLocal.list);
					
					DateHelper dateHelper = new DateHelper();
					//加载成功，更新时间
					lastLoadTime = dateHelper.getMillis();
					
					//更新单词笔记数
					if ( localPage < 0 )
					{
						WordMeanCountDao dao = new WordMeanCountDao(context);
						WordMeanCountVo vo = new WordMeanCountVo();
						vo.id = wordId-1;
						vo.word = word;
						vo.note_count = localAdapter.getCount();
						
						dao.updateNoteCount(vo);
					}
				}
				else
				{
					// Reset so the next onResume retries instead of waiting five minutes.
					lastLoadTime = 0;
					Toast.makeText(context, responseLocal.message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		String key = "YOUR_SIGNING_SALT";
        DateHelper dateHelper = new DateHelper();
        // Timestamp as yyyyMMddHHmmss; it is sent in clear as pubkey and also hashed with the key
        // into securities.
        String pubkey = dateHelper.format2("yyyyMMddHHmmss");
        
        // Request is signed with salted MD5 hashes of the timestamp and the word
        String rawStr = key + pubkey;
        String word_sign = word+key;
        task.addParam("version", "1");
        
        try
		{
        	String secstr = Md5Util.md5(rawStr.getBytes());
			task.addParam( "securities", secstr );
			
        	word_sign = Md5Util.md5(word_sign.getBytes());
			task.addParam( "word", word_sign );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        task.addParam( "pubkey", pubkey );
        // Empty user id, unlike the remote load, which sends the signed-in user's id.
        task.addParam( "userId", "");
        task.addParam( "wordId", String.valueOf(wordId));
        // Page n asks for items n*10 up to n*10+10, e.g. page 2 gives start 20 and end 30.
        task.addParam( "start", String.valueOf(localPage*10));
        task.addParam( "end", String.valueOf(localPage*10+10));
	        
        task.url="https://www.wordbook.example/dict/service/Dict/GetNotes.svc";
	        
        task.start();
	}
	
	/**
	 * Same behaviour as the local list: only nb_type 3 notes open in Browser.
	 */
	AdapterView.OnItemClickListener remoteItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			WordNoteVo vo = (WordNoteVo) remoteAdapter.getItem(position);
			
			if ( vo.nb_type == 3 )
			{
				Intent intent = new Intent(context, Browser.class);
				intent.putExtra("url", vo.nb_url);
				intent.putExtra("title", "");
				intent.putExtra("wx_share_title", "");
				
				startActivity(intent);
			}
		}
	};
	
    /**
     * Same meaning as localPage and localHasMore, for the signed-in user's list.
     */
    int remotePage = 0;
    boolean remoteHasMore = false;
	AbsListView.OnScrollListener remoteScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (view.getLastVisiblePosition() != view.getCount() - 1) {
	            // If the last visible position is not count - 1 then it is not at the end
	            return;
	        }
	        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            // If the view is still scrolling, return
	            return;
	        }
	        if (!remoteHasMore) {
	            // If a request is still in progress, return
	            return;
	        }
	        if ( remotePage < 0 )
	        {
	        	return;
	        }
	        
	        // Further pages are fetched only while a user is signed in.
	        if ( MyApplication.currentUser.gu_id <=0 )
	        {
	        	return;
	        }
	        
	        remoteHasMore = false;
	        loadRemoteNotes();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
		}
	};
	
	private void loadRemoteNotes()
	{
		// Handles the response like the local load, but stores a note for the user instead of a
		// note count.
		HttpRequestTask taskRemote = new HttpRequestTask(context, false )
		{
			@Override
			public void onResult(Integer result)
			{
				remoteHasMore = true;
				
				NoteListResponse responseLocal = new NoteListResponse();
				responseLocal.parse((String)this.responseText);
				if ( responseLocal.code == 1 )
				{
					if ( remotePage <=0 )
					{
						remoteAdapter.clearItems();
					}
					if ( responseLocal.list == null )
					{
						remotePage = -1;
						return;
					}
					remotePage = responseLocal.list.size()<10? -1:(remotePage+1);
					
					remoteAdapter.addAll(responseLocal.list);
					
					DateHelper dateHelper = new DateHelper();
					//加载成功，更新时间
					lastLoadTime = dateHelper.getMillis();
					
					// Only the first note of each non-empty page is saved through NoteUserDao,
					// tagged with wordId - 1 and the word.
					if ( responseLocal.list.size() > 0 )
					{
						WordNoteVo vo = (WordNoteVo) responseLocal.list.get(0);
						vo.word_id = wordId-1;
						vo.word = word;
						
						NoteUserDao dao = new NoteUserDao(context);
						dao.saveNoteUser( vo );
					}
				}
				else
				{
					lastLoadTime = 0;
					Toast.makeText(context, responseLocal.message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// This request sends the user id and a hashed word but no version, pubkey or securities
		// parameters.
		taskRemote.addParam("userId", String.valueOf(MyApplication.currentUser.gu_id));
		taskRemote.addParam( "wordId", String.valueOf(wordId));
		
        String key = "YOUR_SIGNING_SALT";
        String word_sign = word+key;
		try
		{
			word_sign = Md5Util.md5(word_sign.getBytes());
			
			taskRemote.addParam( "word", word_sign );
		}
		catch (Exception e)
		{
			// If hashing throws, the plain word is sent instead.
			taskRemote.addParam( "word", word );
		}
		
		taskRemote.addParam( "start", String.valueOf(remotePage*10));
		taskRemote.addParam( "end", String.valueOf(remotePage*10+10));
	        
		taskRemote.url="https://www.wordbook.example/dict/service/Dict/GetNotes.svc";
		
		taskRemote.start();
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The button being unchecked also fires with false; only the newly checked one is handled.
		if ( isChecked == false )
		{
			return;
		}
		
		if ( button.getId() == IdRes.radio0 )
		{
			localList.setVisibility(View.VISIBLE);
			remoteList.setVisibility(View.GONE);
			
			// Loads only when the list is empty, so switching tabs back and forth keeps already
			// fetched pages.
			if ( localAdapter.getCount() <=0 )
			{
				localPage = 0;
				localHasMore = false;
				loadLocalNotes();
			}
		}
		else if ( button.getId() == IdRes.radio1 )
		{
			remoteList.setVisibility(View.VISIBLE);
			localList.setVisibility(View.GONE);
			
			// Without a signed-in user the empty remote list stays visible and a dialog offers
			// login; cancelling leaves it empty.
			if ( MyApplication.currentUser.gu_id <=0 )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
    			builder.setCancelable(true);
    			builder.setTitle("未登录");
    			builder.setMessage("是否登录？");
    			builder.setPositiveButton("登录", new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						startActivity(new Intent(context, LoginActivity.class));
					}
				});
    			builder.setNegativeButton("取消", null);
    			builder.show();
			}
			else
			{
				if ( remoteAdapter.getCount() <=0 )
				{
					remotePage = 0;
					remoteHasMore = false;
					loadRemoteNotes();
				}
			}
		}
		
	}

	@Override
	public void onClick(View view)
	{
		if ( view.getId() == IdRes.titlebar_left )
		{
			finish();
		}
		else if ( view.getId() == IdRes.titlebar_right )
		{
			
			Intent intent = null;
			// Adding a note needs a signed-in user; otherwise login opens instead of the add-note
			// screen.
			if ( MyApplication.currentUser.gu_id <= 0 )
			{
				intent = new Intent(context, LoginActivity.class);
			}
			else
			{
				intent = new Intent(context, WordNoteAddActivity.class);
				intent.putExtra("wordId", wordId);
				intent.putExtra("word", word);
			}
			
			startActivity(intent);
		}
	}
	

}
