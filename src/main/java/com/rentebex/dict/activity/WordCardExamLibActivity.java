/*
 * Shows a paged, grouped list of exams (type 5), each expandable to its passages, and opens an
 * exam screen when a passage is tapped. loadExams sends a request for one page of 20 exams, and
 * its callback appends the result to GroupedExamAdapter's list. onScrollStateChanged calls
 * loadExams again when the user stops scrolling at the last row. pageIndex and hasMore are shared
 * between these two methods: hasMore keeps a second request from starting while one is in flight,
 * and pageIndex turns to -1 once the server runs out of exams. The two bottom buttons open the
 * record list in mode 0 or mode 1.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.ExamVo;
import com.rentebex.vo.PassageVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

import app.api.ExamListResponse;
import app.dict.StatusBarHelper;
import http.HttpRequestTask;
import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardExamLibActivity extends Activity
		implements
			AbsListView.OnScrollListener,
			View.OnClickListener,
			ExpandableListView.OnChildClickListener {

	public MyApplication app;
	private Context context;
	private LayoutInflater inflater;

	private LinearLayout background;

	private RelativeLayout titlebar;
	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;
	private ExpandableListView examList;
	private GroupedExamAdapter adapter;
	/**
	 * Index of the next page to fetch, counted from 0; -1 means the last page has arrived and
	 * paging stops.
	 */
	int pageIndex = 0;
	/**
	 * Cleared before each request and set again when the response arrives, so onScrollStateChanged
	 * starts a load only while it is true.
	 */
	boolean hasMore = false;// 正在加载标志位
	
	/**
	 * Builds an asynchronous request whose onResult callback parses the page and updates the
	 * adapter. The parameters are computed from pageIndex when the request is built, and pageIndex
	 * is changed only in the callback.
	 */
	private void loadExams() {
		HttpRequestTask request = new HttpRequestTask(context, false) {
			@Override
			public void onResult(Integer integer) {
				// Set before any check, so an error response still lets the next scroll try again.
				hasMore = true;
				ExamListResponse response = new ExamListResponse();
				response.parse((String) this.responseText);
				if (response.code != 1) {
					Toast.makeText(WordCardExamLibActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
					return;
				}
				// Page 0 replaces the list instead of adding to it, so a fresh first load never
				// shows old exams twice.
				if (pageIndex <= 0) {
					adapter.exams.clear();
				}
				if (null == response.exams) {
					pageIndex = -1;// 无更多
					return;
				}
				// A page with fewer than 20 exams is taken as the last one. For example, 13
				// results set pageIndex to -1, while a full 20 move it from 2 to 3.
				if (response.exams.size() < 20) {
					pageIndex = -1;// 无更多
				} else {
					pageIndex++;// 下一页
				}
				adapter.exams.addAll(response.exams);
				adapter.notifyDataSetChanged();
			}
		};
		// The start and end values cover a half-open window of 20: pageIndex 2 sends start=40 and
		// end=60.
		request.addParam("e_type", String.valueOf(5));
		request.addParam("start", String.valueOf(pageIndex * 20));
		request.addParam("end", String.valueOf(pageIndex * 20 + 20));
		request.url = "http://192.168.1.121:83/service/Qdb/GetExams.svc";
		request.start();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Finds the exam and the passage for the tapped row. The combined title is built from both
		// of them.
		ExamVo exam = this.adapter.getGroup(groupPosition);
		PassageVo passage = this.adapter.getChild(groupPosition, childPosition);
		Class<?> clazz;
		// Passages of type 3 open WordCardExam1Activity, and every other type opens
		// WordCardExamActivity.
		if (passage.p_type == 3) {
			clazz = WordCardExam1Activity.class;
		} else {
			clazz = WordCardExamActivity.class;
		}
		Intent intent = new Intent(context, clazz);
		intent.putExtra("p_id", passage.p_id);
		// Started from the library, so the exam is marked not finished and carries an empty
		// previous result.
		intent.putExtra("isFinish", false);
		intent.putExtra("title", exam.e_title + "-" + passage.p_title);
		intent.putExtra("er_result", "");
		startActivity(intent);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// button1 opens the record list in mode 0 and button2 in mode 1. Any other click,
		// including the back button, closes this screen.
		if (v.getId() == IdRes.button1) {
			intent = new Intent(context, WordCardExamRecordListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v.getId() == IdRes.button2) {
			intent = new Intent(context, WordCardExamRecordListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) this.getApplicationContext();
		context = this;
		inflater = LayoutInflater.from(this);

		setContentView(LayoutRes.activity_wordcardexamlib);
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
		titleText.setText("选择题库");
		titleText.setVisibility(View.VISIBLE);
		backButton = (ImageButton)findViewById(IdRes.titlebar_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton = (Button)findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(myapp.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		Button button1 = (Button) this.findViewById(IdRes.button1);
		button1.setBackgroundResource(myapp.getSkin().buttonBackground);
		button1.setOnClickListener(this);
		Button button2 = (Button) this.findViewById(IdRes.button2);
		button2.setBackgroundResource(myapp.getSkin().buttonBackground);
		button2.setOnClickListener(this);

		examList = (ExpandableListView) this.findViewById(IdRes.ExpandableListView1);
		// Removes the built-in expand arrow. getGroupView shows the state with its own icon
		// instead.
		examList.setGroupIndicator(null);
		adapter = new GroupedExamAdapter();
		examList.setAdapter(adapter);
		examList.setOnChildClickListener(this);
		examList.setOnScrollListener(this);
		examList.setBackgroundResource(myapp.getSkin().getBackgroundRes());
		examList.setDivider(getResources().getDrawable(myapp.getSkin().titleBarRes));
		examList.setChildDivider(getResources().getDrawable(myapp.getSkin().titleBarRes));
		examList.setDividerHeight(1);
		
		// Makes sure the first scroll cannot start a second load before the first response is
		// handled.
		this.hasMore = false;
		loadExams();
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		// A new page is requested only when all four hold: the last row is visible, scrolling has
		// stopped, no request is pending and pages remain.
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
		// Cleared before the request starts so that further scroll events in the meantime are
		// ignored.
		hasMore = false;
		loadExams();
	}
	
	/**
	 * Backs the expandable list. Groups are ExamVo items in exams, children are each exam's
	 * passages, and expandedState remembers which groups are open.
	 */
	public class GroupedExamAdapter extends BaseExpandableListAdapter {
		List exams = new ArrayList();
		/**
		 * Maps a group position to Boolean true or false. A missing entry is treated as collapsed.
		 */
		Map expandedState = new HashMap();
		
		@Override
		public PassageVo getChild(int gp, int cp) {
			// Assumes the exam has a passages list. getChildrenCount reports 0 when that list is
			// null, so no child is requested in that case.
			ExamVo ex = (ExamVo) this.exams.get(gp);
			return ex.passages.get(cp);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = inflater.inflate(LayoutRes.item_son, null);
				holder.title = (TextView)convertView.findViewById(IdRes.TextView1);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			PassageVo ex = getChild(groupPosition, childPosition);
			holder.title.setText(ex.p_title);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ExamVo ex = (ExamVo) this.exams.get(groupPosition);
			return (ex.passages == null ? 0 : ex.passages.size());
		}

		@Override
		public ExamVo getGroup(int groupPosition) {
			return (ExamVo) this.exams.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.exams.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, which is why hasStableIds reports false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(LayoutRes.item_far, null);
				holder.title = (TextView)convertView.findViewById(IdRes.TextView1);
				holder.icon = (ImageView)convertView.findViewById(IdRes.ImageView1);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// Image level 1 marks a collapsed group and level 0 an expanded one, so the icon
			// follows the callbacks below.
			Boolean state = (Boolean)this.expandedState.get(groupPosition);
			if ((state == null) || (state == false)) {//为空或为false
				holder.icon.setImageLevel(1);//收起状态
			} else {
				holder.icon.setImageLevel(0);//展开状态
			}
			
			ExamVo ex = getGroup(groupPosition);
			holder.title.setText(ex.e_title);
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
			// The state is stored by position, so getGroupView can draw the right icon when the
			// row is rebuilt or recycled.
			this.expandedState.put(groupPosition, false);// 更新状态集合
			
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			this.expandedState.put(groupPosition, true);// 更新状态集合
		}
		
		class ChildViewHolder {
			public TextView title;
		}

		class GroupViewHolder {
			TextView title;
			ImageView icon;
		}
	}
	
	
}
