/*
 * Shows server notices in a list that loads 20 at a time, fetching the next page when the user
 * scrolls to the bottom and the list comes to rest. pageIndex is shared by the request builder and
 * the response handler, and -1 marks that no pages remain. loading is cleared before each request
 * and set again when a response arrives, so the scroll handler sends only one request at a time. A
 * tap copies a notice's title, or opens a browser for type 4 notices.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.NoticesViewHolder;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.NoticeVO;

import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import response.NoticesResponse;

import http.HttpRequestTask;

public class NoticesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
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
    int pageIndex = 0;
    boolean loading = false;
    /**
     * Requests one page as a range. For example, pageIndex 2 sends start 40 and end 60. user_id is
     * sent only when the current user's gu_id is positive.
     */
    private void loadNotices()
    {
    	HttpRequestTask d = new HttpRequestTask(context, false)
		{
			@Override
			public void onResult(Integer returnCode)
			{
				// This is set before the status check, so a failed response also allows the next
				// scroll-triggered load.
				loading = true;
				NoticesResponse r = new NoticesResponse();
				r.parse(responseText);
				if (r.status != 1)
				{
					Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show();
					return;
				}
				// Page 0 replaces the list contents; later pages are added to the end.
				if(pageIndex <= 0)
				{
					adapter.clearItems();
				}
				// The first notice of page 0 has its id and title saved to the app preferences;
				// commit writes them synchronously.
				if(pageIndex == 0 && r.notices != null && r.notices.size() > 0)
				{
					NoticeVO vo = (NoticeVO)r.notices.get(0);
					app.preferences.edit().putInt("GetNewestNotice_lastId2", vo.nt_id)
					.putString("GetNewestNotice_lastTitle", vo.nt_title).commit();
				}
				// A null notice list ends paging without touching the adapter or the saved fetch
				// time.
				if (r.notices == null)
				{
					pageIndex = -1;
					return;
				}
				// A page with fewer than 20 notices is the last one. For example, 13 notices set
				// pageIndex to -1, and the scroll handler stops. A full page of 20 moves pageIndex
				// from 0 to 1, so the next request starts at 20.
				if(r.notices.size() < 20)
				{
					pageIndex = -1;
				}
				else
				{
					pageIndex ++;
				}
				adapter.addAll(r.notices);
				// The time of the last successful load is stored next to the saved notice id and
				// title.
				app.preferences.edit().putLong("GetNewestNotice_lastTime",System.currentTimeMillis()).commit();
			}
		};
		int gu = MyApplication.currentUser.gu_id;
		if (gu > 0)
		{
			d.addParam("user_id", String.valueOf(gu));
		} 

		d.addParam("start", String.valueOf((pageIndex)*20));
		d.addParam("end", String.valueOf(pageIndex*20+20));
		d.url = "https://www.appserver.example/dict/service/Cms/GetNotices.svc";
		d.start();
    }
    
	/**
	 * Only the left title button closes the activity; the right one is hidden.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == IdRes.titlebar_left)
		{
			finish();
		}
	}
	
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		context = this;
		int layoutId = LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview;
		setContentView(layoutId);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper=new StatusBarHelper(this);
		statusBarHelper.setLightMode(true);
		statusBarHelper.setFitsSystemWindows(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context,app.getSkin().navigationBarColor));
		backgroundLayout = (LinearLayout)findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
		
		titleBarLayout = (RelativeLayout)findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
		
		titleText = (TextView)findViewById(IdRes.titlebar_center);
	    titleText.setText("通知（点击可复制）");
	    titleText.setVisibility(View.VISIBLE);
	    leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
	    leftButton.setVisibility(View.VISIBLE);
	    leftButton.setOnClickListener(this);

	    rightButton = (ImageButton)findViewById(IdRes.titlebar_right);
	    rightButton.setImageResource(MipmapRes.bt_next_1);
	    rightButton.setVisibility(View.GONE);
	    rightButton.setOnClickListener(this);
	    listView = (ListView)findViewById(IdRes.ListView1);
	    adapter = new ListAdapter(this, listView, NoticesViewHolder.class);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	    listView.setOnScrollListener(this);
	    listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		// This is cleared before the first request, like every later one, so a scroll cannot start
		// a second request until the response handler sets it again.
		loading = false;
		loadNotices();
	}
	
	
	/**
	 * A notice whose type is not 4 has its nt_title copied to the clipboard as plain text. A type
	 * 4 notice opens Browser with nt_content as the "url" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		NoticeVO vo = (NoticeVO)this.adapter.getItem(position);
		if(vo.nt_type != 4)
		{
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", vo.nt_title);
			cmb.setPrimaryClip(clip);
			Toast.makeText(context, "内容已复制。", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			Intent intent = new Intent(context, Browser.class);
			intent.putExtra("url", vo.nt_content);
			intent.putExtra("title", "通知");
			intent.putExtra("wx_share_title","");
			startActivity(intent);
		}
	}
	
	/**
	 * Paging is decided only in onScrollStateChanged, so this callback has no work.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}
	
	/**
	 * Loads the next page only when all checks pass in order: the last row is visible, the scroll
	 * state is 0 (SCROLL_STATE_IDLE), the network is available, the previous response has arrived,
	 * and pageIndex is not -1.
	 */
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState)
	{
		//排除1没滚到最底部的状况
		if(listView.getLastVisiblePosition()!=listView.getCount()-1)
		return;
		//排除2当不处于静止状态
		if(scrollState!=0)
		return;
		//排除没有网络
		if (!NetworkUtils.isNetworkAvailable(context)) 
		return;
		//排除上次请求未返回
		if(!loading)
		return;
		//排除没有更多
		if(pageIndex < 0)
		return;
		// Clearing loading blocks further scroll loads until onResult sets it again.
		loading = false;
		loadNotices();
	}
}
