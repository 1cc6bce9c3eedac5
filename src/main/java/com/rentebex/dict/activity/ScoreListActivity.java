/*
 * Shows the current user's score records one page at a time in a list, with the total in the
 * title. loadScores asks the server for ten records at the offset given by pageIndex. Its reply
 * handler appends them to the adapter and either advances paging or ends it. onCreate starts the
 * first load, and later loads come only from onScrollStateChanged when the list stops at its last
 * row. pageIndex and requesting are shared by the scroll handler and the reply handler, and
 * together they allow one request at a time until a short or empty page ends loading.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.ScoreListViewHolder;

import http.HttpRequestTask;

import app.res.IdRes;
import app.res.LayoutRes;

import response.ScoreListResponse;

import app.dict.StatusBarHelper;

public class ScoreListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	private Context context;
	public MyApplication app;

	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarLayout;
	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;

	private ListView listView;
	private ListAdapter adapter;

	/**
	 * The page to request next; -1 means the last page has arrived and no more loads happen.
	 */
	int pageIndex = 0;
	/**
	 * True once a reply has come back, so another page may be requested; false while a request is
	 * outstanding.
	 */
	boolean requesting = false;

	private void loadScores()
	{
		HttpRequestTask task = new HttpRequestTask(context, false)
		{
			@Override
			public void onResult(Integer result)
			{
				// This is set before the code check, so a failed reply also re-enables loading.
				// pageIndex stays put in that case, and the next scroll to the end asks for the
				// same page again.
				requesting = true;
				ScoreListResponse rs = new ScoreListResponse();
				rs.parse(responseText);
				if (rs.code != 1)
				{
					Toast.makeText(ScoreListActivity.this.context, rs.message, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the first page appends the total to the title and clears the adapter; later
				// pages add to the existing rows.
				if (pageIndex <= 0)
				{
					titleView.append(String.valueOf(rs.total));
					adapter.clearItems();
				}
				if (rs.items == null)
				{
					// A reply with no item list ends paging the same way a short page does.
					pageIndex = -1;
					return;
				}
				// a page holds 10 items; a shorter page means there is nothing more to load
				if (rs.items.size() < 10)
					pageIndex = -1;
				else
					pageIndex += 1;
				adapter.addAll(rs.items);
			}
		};
		// The user id is read from the shared current user, which must be non-null when this runs.
		task.addParam("userId", String.valueOf(MyApplication.currentUser.gu_id));
		// Offsets come from pageIndex: page 0 sends start 0 and end 10, and page 2 sends start 20
		// and end 30. For example, 10 items on page 0 move pageIndex to 1, then 4 items on page 1
		// set it to -1.
		task.addParam("start", String.valueOf(pageIndex * 10));
		task.addParam("end", String.valueOf(pageIndex * 10 + 10));
		task.url = "https://api.example/dict/service/Prize/GetPrizesByUser.svc";
		task.start();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == (IdRes.titlebar_left))
		{
			finish();
		}
		else if (v.getId() == (IdRes.titlebar_right))
		{
			Intent intent = new Intent(context, UpSuggestionActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		context = this;
		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_vertical_tv_listview);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		StatusBarHelper h = new StatusBarHelper(this);
		h.setStatusBarTintEnabled(true);
		h.setNavigationBarTintEnabled(false);

		MyApplication app = (MyApplication) getApplicationContext();
		h.setStatusBarTintResource(app.getSkin().titleBarRes);

		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		backgroundLayout = (LinearLayout) findViewById(IdRes.background);
		backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
		titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) findViewById(IdRes.titlebar_center);
		// The total is appended after this label when the first page arrives.
		titleView.setText("积分合计:");
		titleView.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		rightButton = (Button) findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		listView = (ListView) findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, ScoreListViewHolder.class);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
		listView.setDividerHeight(1);

		// Cleared before the first load so scrolling cannot start a second request until the first
		// reply sets it to true.
		requesting = false;
		loadScores();
	}

	/**
	 * Item taps and scroll position changes have no effect; only scroll state changes drive
	 * paging.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// The next page loads when the list rests at its end, one request at a time.
		if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() != view.getCount() - 1 || !requesting || pageIndex < 0)
			return;
		// Cleared before loading so later idle events at the end of the list are ignored until
		// this page's reply arrives.
		requesting = false;
		loadScores();
	}
}
