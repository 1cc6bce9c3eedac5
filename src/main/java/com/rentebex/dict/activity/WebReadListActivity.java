/*
 * Shows a paged news list that first comes from the local NewsDao store and is then refreshed from
 * a web service twenty items at a time. onCreate trims old rows and shows the stored items. It
 * calls loadNews when the network is up and the last successful fetch is more than five minutes
 * old. loadNews merges each returned item with the locally read ids, appends it to the adapter and
 * moves pageIndex on, while onScrollStateChanged asks for the next page once the last row is
 * visible and scrolling has stopped. The ready flag is cleared before each request and set again
 * when its result arrives, so only one request runs at a time.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WebReadListViewHolder;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.NewsVO;

import java.util.List;

import app.db.NewsDao;
import app.dict.StatusBarHelper;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import parser.NewsListResponse;

import http.HttpRequestTask;

/**
 * 每日读一读
 */
public class WebReadListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public MyApplication app;
	private Context context;
	private LinearLayout backgroundLayout;
	private RelativeLayout titleBarLayout;
	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Zero-based page to request next; -1 means there are no more pages and stops further loading
	 * on scroll.
	 */
	int pageIndex = 0;
	/**
	 * True when no request is outstanding; onScrollStateChanged loads only while it is true.
	 */
	boolean ready = false;
 
	private void loadNews(){
		final HttpRequestTask task = new HttpRequestTask(context, false){
			@Override
			public void onResult(Integer result) {
				// Set before the status check so that a failed response still lets a later scroll
				// retry, and pageIndex is left unchanged on that path.
				ready = true;  
				
				NewsListResponse response = new NewsListResponse();
				response.parse(responseText);
				if(response.status != 1){
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Page 0 replaces the stored items shown by onCreate with the server list; later
				// pages only append.
				if(pageIndex <= 0){ 
					adapter.clearItems();//当第一页进来时，后面的要删掉
				}
				
				if(response.list==null){
					pageIndex = -1;
					return;
				}
				// A short page is the last one. From pageIndex 0, a full page of 20 makes it 1, so
				// the next request asks for 20 to 40, while 7 items set it to -1.
				if (response.list.size()<20){ 
					pageIndex = -1;	//加载完了
				}else{
					pageIndex++;	//没加载完，可以加载下一页
				}
				
				// 合并
				NewsDao newsDao = new NewsDao(context);
				List<String> readIds = newsDao.getReadIds(); //本地已读的
				// Items already read locally get read_type 1 and are written back; unread ones are
				// inserted only when no row with that gn_id exists, so repeated pages add no
				// duplicate rows.
				for(NewsVO v : (List<NewsVO>) response.list){
					//已读
					if(readIds.contains(v.gn_id)){
						v.read_type = 1;
						newsDao.updateNews(v);
					}else{
						//不在数据库中
						if(newsDao.countNews(v.gn_id) <=0){
							newsDao.addNews(v);
						}
					}
					
					adapter.addItem(v);
				}
				adapter.notifyDataSetChanged();
				// Stored only after a page is merged, this time drives the five-minute refresh
				// check in onCreate.
				app.preferences.edit().putLong("wrllastTime", System.currentTimeMillis()).commit();
			}
		};
		task.addParam("typeId", String.valueOf(-1));
		// Offsets follow pageIndex, so pageIndex 2 asks for items 40 to 60.
		task.addParam("start", String.valueOf(pageIndex*20));
		task.addParam("end", String.valueOf(pageIndex*20+20));
		task.url="https://news.example/service/Cms/GetNewses.svc";
		task.start();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.titlebar_left) {
			finish();
		} 
	}
 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each guard returns early, so loading happens only when the last row is visible,
		// scrolling has stopped, the network is up, no request is running and more pages exist.
		if (view.getLastVisiblePosition() != view.getCount() - 1) {
			return;
		}
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		if (!ready) {
			return;
		}
		if (pageIndex < 0) {
			return;
		}
		
		// Cleared before the call so that further idle events at the bottom do not start a second
		// request.
		ready = false;
		loadNews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		app = (MyApplication) getApplication();
		
		context = this;

		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
		MyApplication app = (MyApplication) getApplicationContext();
		statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		titleView.setText("每日读一读");
		titleView.setVisibility(View.VISIBLE);

		leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
		rightButton.setImageResource(MipmapRes.bt_next_1);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, WebReadListViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);
		
		// Defaults to 0 when never saved, so the first launch with a network always fetches.
		long lastTime = RootApplication.preferences.getLong("wrllastTime", 0);
		NewsDao newsDao = new NewsDao(context);
		newsDao.trimOldNews();//删除很老的数据
		List<NewsVO> temp = newsDao.getAllNews();
		adapter.setItems(temp);
		// Lets scroll paging start even when no fetch is made below.
		ready = true;

		// 加载网络
		if (NetworkUtils.isNetworkAvailable(context)) {
			// 5*60*1000 is 300000 ms, five minutes since the last merged page.
			if(System.currentTimeMillis() - lastTime > 5*60*1000){
				ready = false;
				loadNews();
			}
		}  
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		NewsVO vo = (NewsVO) adapter.getItem(arg2);
		
		NewsDao newsDao = new NewsDao(context);
		// The read mark is written to NewsDao as well as to the shown item, so the change is kept
		// beyond this list.
		vo.read_type = 1;
		newsDao.updateNews(vo) ;
		adapter.notifyDataSetChanged();
		
		Intent intent = new Intent(context, WebReader.class);
		// WebReader reads this "url" extra in onCreate and depends on it being present.
		intent.putExtra("url", vo.gn_url);
		startActivity(intent);
	}
}
