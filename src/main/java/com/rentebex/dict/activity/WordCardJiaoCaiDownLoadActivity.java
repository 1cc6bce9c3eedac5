/*
 * Shows an expandable list of textbooks fetched from a remote service in pages of 20, each group a
 * book and each child one of its lessons, labelled from 1. Tapping a lesson stores the book with
 * that lesson index in the local database, at most once per book and lesson pair. learnedLessons
 * maps book ids to saved lesson indexes; onCreate seeds it from the database, each new save adds
 * to it, and the adapter uses it to color saved books and lessons red. pageIndex and canLoadMore
 * are shared by the scroll listener and the request callback: canLoadMore is cleared before each
 * request and set again when a response arrives, so only one page is requested at a time, and
 * pageIndex -1 marks the end.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.BookLessonVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import parser.LessonResponse;
import http.HttpRequestTask;

import app.db.BookLessonDao;
import app.dict.StatusBarHelper;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardJiaoCaiDownLoadActivity extends Activity implements AbsListView.OnScrollListener,
		View.OnClickListener, ExpandableListView.OnChildClickListener
{
    public MyApplication app;
	private Context context;
	/**
	 * Used by the adapter to inflate group and child rows.
	 */
	private LayoutInflater inflater;

	private LinearLayout backgroundLayout;
	private RelativeLayout titlebarBg;
	private TextView titlebarCenter;
	private ImageButton titlebarLeft;
	private Button titlebarRight;

	private ExpandableListView listView;
	private LessonAdapter adapter;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        app = (MyApplication) getApplicationContext();

		context = this;
		inflater = LayoutInflater.from(this);

		setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_vertical_tv_expandablelistview);

		if (true) {
			// Translucent status bar
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            StatusBarHelper asdf = new StatusBarHelper(this);
            asdf.setStatusBarTintEnabled(true);
            asdf.setNavigationBarTintEnabled(false);

            MyApplication app = (MyApplication) getApplicationContext();
            asdf.setStatusBarTintResource(app.getSkin().titleBarRes);


            // Navigation bar color
			getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		}

		backgroundLayout = this.findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());

		titlebarBg = this.findViewById(IdRes.titlebar_bg);
		titlebarBg.setBackgroundResource(app.getSkin().titleBarRes);
		titlebarCenter = this.findViewById(IdRes.titlebar_center);
		titlebarCenter.setText("选择教材");
		titlebarCenter.setVisibility(View.VISIBLE);
		titlebarLeft = this.findViewById(IdRes.titlebar_left);
		titlebarLeft.setVisibility(View.VISIBLE);
		titlebarLeft.setOnClickListener(this);
		titlebarRight = this.findViewById(IdRes.titlebar_right);
		titlebarRight.setBackgroundResource(app.getSkin().buttonBackground);
		titlebarRight.setText("");
		titlebarRight.setVisibility(View.GONE);
		titlebarRight.setOnClickListener(this);

		listView = this.findViewById(IdRes.ExpandableListView1);
		// Removes the built-in indicator; the adapter draws its own arrow through image levels.
		listView.setGroupIndicator(null);

		adapter = new LessonAdapter();
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnScrollListener(this);

        listView.setBackgroundResource(app.getSkin().getBackgroundRes());

		listView.setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
		listView.setChildDivider(getResources().getDrawable(app.getSkin().titleBarRes));
		listView.setDividerHeight(1);

		// Mark the lessons already saved locally
		BookLessonDao dao = new BookLessonDao(context);
		List<BookLessonVo> list = dao.getAll();
		for (int i = 0; i < list.size(); i++) {
			BookLessonVo v = list.get(i);
			Set<Integer> searchRelations = adapter.learnedLessons.get(v.wwb_id);
			if (searchRelations == null) {
				searchRelations = new HashSet<Integer>();
				adapter.learnedLessons.put(v.wwb_id, searchRelations);
			}
			searchRelations.add(v.now_lesson);
		}

		// Cleared before the first request so a scroll cannot start a second load before the
		// reply.
		canLoadMore = false;
		loadLessons();
	}

	/**
	 * Page to request next, starting at 0; set to -1 once a page comes back empty or short.
	 */
	int pageIndex = 0;
	/**
	 * True only while no page request is pending.
	 */
	boolean canLoadMore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the last row is visible, scrolling has stopped, no request
		// is pending and pages remain.
		if (view.getLastVisiblePosition() != view.getCount() - 1) {
			return;
		}

		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}

		if (canLoadMore == false) {
			return;
		}

		if (pageIndex < 0) {
			return;
		}

		canLoadMore = false;
		loadLessons();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// The group's now_lesson is overwritten with the tapped child index, and that object is
		// what gets inserted.
		BookLessonVo group = adapter.getGroup(groupPosition);
		group.now_lesson = childPosition;

		Set<Integer> searchRelations = adapter.learnedLessons.get(group.wwb_id);
		if (searchRelations == null) {
			searchRelations = new HashSet<Integer>();
			adapter.learnedLessons.put(group.wwb_id, searchRelations);
		} else {
			// An already-saved pair returns without inserting, which keeps duplicate records out;
			// returning true consumes the click.
			if (searchRelations.contains(childPosition)) {
				return true;
			}
		}

		BookLessonDao dao = new BookLessonDao(context);
		dao.insert(group);
		searchRelations.add(childPosition);
		// Redraws so the lesson and its book title turn red.
		adapter.notifyDataSetChanged();

		return true;
	}

	// --------------------------------------------------------------
	// Developer Code
	// --------------------------------------------------------------

	private void loadLessons() {
		HttpRequestTask task = new HttpRequestTask(context, false) {

			@Override
			public void onResult(Integer result) {
				// Set before checking the result, so after an error code a later scroll retries
				// the same page, since pageIndex is left unchanged.
				canLoadMore = true;
				LessonResponse response = new LessonResponse();
				response.parse(responseText);
				if (response.code != 1) {
					Toast.makeText(WordCardJiaoCaiDownLoadActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the first page (index 0) replaces the existing groups; later pages are
				// appended.
				if (pageIndex <= 0) {
					adapter.groups.clear();
				}

				// A missing lesson list ends paging without changing the displayed groups.
				if (response.lessons == null) {
					pageIndex = -1;
					return;
				}

				// A full page of 20 may have more behind it; page 0 returning 20 moves pageIndex
				// to 1, so the next request asks for 20 to 40.
				if (response.lessons.size() < 20) {
					// 没有更多教材库了
					pageIndex = -1;
				} else {
					pageIndex++;
				}

				adapter.groups.addAll(response.lessons);
				adapter.notifyDataSetChanged();
			}

		};
		// Requests the range [pageIndex × 20, pageIndex × 20 + 20); pageIndex 2 asks for 40 to 60.
		task.addParam("start", String.valueOf(pageIndex * 20));
		task.addParam("end", String.valueOf(pageIndex * 20 + 20));
		task.url = "https://lessons.example/dict/service/Dict/GetModules.svc";
		task.start();
	}

	/**
	 * Groups are the fetched books; children are plain lesson indexes 0 to wwb_total − 1 with no
	 * data of their own. groupExpanded remembers the expanded state per group position for the
	 * arrow icon.
	 */
	public class LessonAdapter extends BaseExpandableListAdapter {

		Map<Integer, Set<Integer>> learnedLessons = new HashMap<Integer, Set<Integer>>();
		Map<Integer, Boolean> groupExpanded = new HashMap<Integer, Boolean>();

		List<BookLessonVo> groups = new ArrayList<BookLessonVo>();

		public LessonAdapter() {
		}

		@Override
		public Integer getChild(int groupPosition, int childPosition) {
			// The child is only its index; getChildView shows it plus one, so index 0 reads as
			// lesson 1.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LessonViewHolder holder = null;
			if (convertView == null) {
				holder = new LessonViewHolder();
				convertView = inflater.inflate(LayoutRes.item_son, null);
				holder.lessonText = convertView.findViewById(IdRes.TextView1);
				convertView.setTag(holder);
			} else {
				holder = (LessonViewHolder) convertView.getTag();
			}

			BookLessonVo group = this.getGroup(groupPosition);
			Integer lesson = this.getChild(groupPosition, childPosition);

			Set<Integer> searchRelations = learnedLessons.get(group.wwb_id);
			// Red when this lesson index is saved for the book, black otherwise.
			if (searchRelations == null || searchRelations.contains(lesson) == false) {
				holder.lessonText.setTextColor(Color.BLACK);
			} else {
				holder.lessonText.setTextColor(Color.RED);
			}
			holder.lessonText.setText("第");
			holder.lessonText.append(String.valueOf(lesson + 1));
			holder.lessonText.append("课");
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each book shows as many lessons as its wwb_total.
			return groups.get(groupPosition).wwb_total;
		}

		@Override
		public BookLessonVo getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(LayoutRes.item_far, null);
				holder.titleText = convertView.findViewById(IdRes.TextView1);
				holder.arrowIcon = convertView.findViewById(IdRes.ImageView1);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// Level 0 for an expanded group, level 1 otherwise; a group with no recorded state
			// counts as collapsed.
			Boolean wasExpanded = groupExpanded.get(groupPosition);
			if (wasExpanded != null && wasExpanded == true) {
				holder.arrowIcon.setImageLevel(0);
			} else {
				holder.arrowIcon.setImageLevel(1);
			}

			BookLessonVo group = this.getGroup(groupPosition);
			Set<Integer> searchRelations = learnedLessons.get(group.wwb_id);
			// A book title turns red once any lesson of it is saved, because a set exists for its
			// id.
			if (searchRelations == null) {
				holder.titleText.setTextColor(Color.BLACK);
			} else {
				holder.titleText.setTextColor(Color.RED);
			}
			holder.titleText.setText(group.wwb_name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which shift when pages are reloaded, so they are not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			// Records the state so getGroupView picks the matching arrow level when the row is
			// drawn again.
			groupExpanded.put(groupPosition, false);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			groupExpanded.put(groupPosition, true);
		}

		class GroupViewHolder {
			TextView titleText;
			ImageView arrowIcon;
		}

		class LessonViewHolder {
			public TextView lessonText;
		}

	}

}
