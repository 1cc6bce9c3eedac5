/*
 * Shows a paged list of the current user's exam records, in one of two modes chosen by the caller
 * through the "type" extra. It selects the service path and the title from that mode. loadRecords
 * fetches 20 records at a time into a generic ListAdapter, and onScrollStateChanged asks for the
 * next page at the bottom of the list. pageIndex and hasMore work the same way as on the exam
 * library screen. Tapping a record reopens that passage with its saved result.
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

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.WordCardExamRecordListViewHolder;
import com.rentebex.vo.PassageByTypeVo;

import androidx.core.content.ContextCompat;

import app.api.RecordListResponse;
import app.dict.StatusBarHelper;
import http.HttpRequestTask;
import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardExamRecordListActivity extends Activity
		implements
			AbsListView.OnScrollListener,
	        View.OnClickListener,
			AdapterView.OnItemClickListener {

	public MyApplication app;
	private Context context;
	
	private LinearLayout background;
	private RelativeLayout titlebar;
	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;
	private ListView recordList;
	private ListAdapter adapter;
	
	/**
	 * 0 for the first mode, any other value for the second. It picks both the title and the
	 * service path.
	 */
	private int recordType;
	int pageIndex = 0;
	boolean hasMore = false;// 正在加载标志位
	
	private void loadRecords() {
		// Asynchronous request for one page of records. The callback clears the adapter for page
		// 0, then appends the page and moves pageIndex forward, or sets it to -1 when fewer than
		// 20 records come back.
		HttpRequestTask request = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer integer) {
				// Set first, so a failed response still lets a later scroll retry.
				hasMore = true;
				RecordListResponse response = new RecordListResponse();
				response.parse((String) this.responseText);
				if (response.code != 1) {
					Toast.makeText(WordCardExamRecordListActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
					return;
				}
				if (pageIndex <= 0) {
					adapter.clearItems();
				}
				if (null == response.records) {
					pageIndex = -1;// 无更多
					return;
				}
				if (response.records.size() < 20) {
					pageIndex = -1;// 无更多
				} else {
					pageIndex++;// 下一页
				}
				adapter.addAll(response.records);
			}
		};
		// Reads MyApplication.currentUser, so a user must be set before this screen loads.
		// pageIndex 1 sends start=20 and end=40.
		request.addParam("user_id", String.valueOf(MyApplication.currentUser.gu_id));
		request.addParam("start", String.valueOf(pageIndex * 20));
		request.addParam("end", String.valueOf(pageIndex * 20 + 20));
		// Mode 0 asks the first service and every other mode asks the second, on the same host.
		request.url = String.format("http://192.168.1.121:83/service/Qdb/%s", (recordType == 0 ? "GetMyExams.svc" : "GetMyErrorExams.svc"));
		request.start();
	}

	@Override
	public void onClick(View v) {
		// Every click, whether from the back button or from the hidden right button, closes the
		// screen.
		v.getId();
		finish();
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to mode 0 when the starting intent carries no "type".
		recordType = this.getIntent().getIntExtra("type", 0);
		
		app = (MyApplication) this.getApplicationContext();
		context = this;

		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarHelper statusBar = new StatusBarHelper(this);
		statusBar.setLightMode(true);
		statusBar.setTranslucent(false);
		MyApplication myapp = (MyApplication) this.getApplicationContext();
		statusBar.setStatusBarTintResource(myapp.getSkin().titleBarRes);
		getWindow().setNavigationBarColor(ContextCompat.getColor(context, myapp.getSkin().navigationBarColor));

		background = (LinearLayout) this.findViewById(IdRes.background);
		background.setBackgroundResource(myapp.getSkin().getBackgroundRes());

		titlebar = (RelativeLayout)findViewById(IdRes.titlebar_bg);
		titlebar.setBackgroundResource(myapp.getSkin().titleBarRes);
		titleText = (TextView)findViewById(IdRes.titlebar_center);
		titleText.setText(recordType == 0 ? "刷题记录" : "错题本");
		titleText.setVisibility(View.VISIBLE);
		backButton = (ImageButton)findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (Button)findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(myapp.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		this.recordList = (ListView) this.findViewById(IdRes.ListView1);
		// The adapter builds each row with WordCardExamRecordListViewHolder. loadRecords fills it
		// through clearItems and addAll.
		this.adapter = new ListAdapter(WordCardExamRecordListActivity.this, this.recordList, WordCardExamRecordListViewHolder.class);
		this.recordList.setAdapter(this.adapter);
		this.recordList.setDivider(getResources().getDrawable(myapp.getSkin().titleBarRes));
		this.recordList.setDividerHeight(1);
		this.recordList.setOnItemClickListener(this);
		this.recordList.setOnScrollListener(this);
		
		this.hasMore = false;
		loadRecords();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PassageByTypeVo passage = (PassageByTypeVo) this.adapter.getItem(position);
		Class<?> clazz;
		// Type 3 passages use WordCardExam1Activity and all other types use WordCardExamActivity,
		// as on the library screen.
		if (passage.passage_type == 3) {
			clazz = WordCardExam1Activity.class;
		} else {
			clazz = WordCardExamActivity.class;
		}
		Intent intent = new Intent(context, clazz);
		intent.putExtra("p_id", passage.passage_id);
		// Opened as a finished exam, passing the stored result so that the earlier answers can be
		// shown.
		intent.putExtra("isFinish", true);
		intent.putExtra("title", passage.passage_title);
		intent.putExtra("er_result", passage.er_result);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		// Loads the next page only when all of these hold: the last row is visible, scrolling has
		// stopped, no request is pending and pageIndex is not -1.
		if (view.getLastVisiblePosition() != (view.getCount() - 1)) {//不是最后一项
			return;
		}
		if (scrollState != SCROLL_STATE_IDLE) {//非静止
			return;
		}
		if (!hasMore) {//正在更新
			return;
		}
		if (pageIndex < 0) {//无更多
			return;
		}
		hasMore = false;
		loadRecords();
	}

}
