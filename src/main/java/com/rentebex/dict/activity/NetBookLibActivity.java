/*
 * Lists downloadable books in three tabs, each keyed to a server book type, and opens a book's
 * detail screen when a row is tapped. Each tab keeps its own page, in-flight flag and book list in
 * a BookTab, so switching tabs swaps the adapter to that tab's list without losing loaded pages.
 * loadBooks fetches the next page of one tab and shows the result only if that tab is still
 * selected. The first tab is loaded in onCreate. Other tabs load the first time they are chosen,
 * and every tab loads further pages when its list is scrolled to the bottom.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.NetBookLibViewHolder;
import com.rentebex.vo.NetBookVo;

import java.util.ArrayList;
import java.util.List;

import response.BookListResponse;

import http.HttpRequestTask;

import app.dict.StatusBarHelper;

import app.res.IdRes;
import app.res.LayoutRes;

public class NetBookLibActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	public MyApplication app;

	private Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;
	private RadioGroup tabGroup;
	private ListView listView;
	private ListAdapter adapter;

	/**
	 * Holds the three tabs, indexed to match radio0, radio1 and radio2; currentTab is the one
	 * whose books the adapter shows.
	 */
	private BookTab[] tabs;
	private BookTab currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The array order, not the type id, picks the tab: radio1 maps to type 3 and radio2 maps
		// to type 2.
		tabs = new BookTab[3];
		tabs[0] = new BookTab(1);
		tabs[1] = new BookTab(3);
		tabs[2] = new BookTab(2);

		app = (MyApplication) this.getApplicationContext();
		context = this;

        setContentView(LayoutRes.activity_netbooklib);

		// The status bar is made translucent and then tinted with the skin's title-bar color, so
		// the title bar seems to extend under it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper bar = new StatusBarHelper(this);
		bar.setStatusBarTintEnabled(true);
		bar.setNavigationBarTintEnabled(false);
        bar.setStatusBarTintResource(app.getSkin().titleBarRes);

		getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

		background = (LinearLayout) this.findViewById(IdRes.background);
		background.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBar = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) this.findViewById(IdRes.titlebar_center);
		titleView.setText("下载");

        titleView.setVisibility(View.VISIBLE);

        leftButton = (ImageButton) this.findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) this.findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        tabGroup = (RadioGroup) this.findViewById(IdRes.radioGroup1);
        tabGroup.setOnCheckedChangeListener(this);

		listView = (ListView) this.findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, NetBookLibViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
		listView.setDivider(this.getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

		tabGroup.setBackgroundResource(app.getSkin().buttonBackground);
		currentTab = tabs[0];

		// loaded is false while a request for the tab is pending and becomes true once any
		// response arrives; scroll paging waits for true.
		currentTab.loaded = false;
		loadBooks(currentTab);
	}

	/**
	 * Requests the next page of the given tab and, in the callback, sets its loaded flag, updates
	 * its page counter and list, and refreshes the adapter if the tab is still selected; the tab
	 * is captured so a late reply updates the tab that sent the request.
	 */
	private void loadBooks(final BookTab tab) {
        HttpRequestTask task = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer result) {
                tab.loaded = true;

                BookListResponse response = new BookListResponse();
                response.parse(responseText);

                if (response.code != 1) {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A reply for page 0 or below replaces the tab's list instead of appending to it.
                if (tab.page <= 0) {
                    tab.books.clear();
                }
                if (response.data == null) {
                    tab.page = -1;
                    return;
                }

                // A reply with fewer than 10 books marks the tab finished with -1, while a longer
                // one moves to the next page, e.g. 20 books move page 0 to 1.
                if (response.data.size() < 10) {
                    tab.page = -1;
                } else {
                    tab.page++;
                }

                tab.books.addAll(response.data);

                // Replies for a tab the user has left still fill that tab's list, but only the
                // selected tab is pushed to the adapter.
                if (tab != currentTab) {
                    return;
                }

                adapter.setItems(tab.books);
            }
        };
        task.addParam("type_id", String.valueOf(tab.typeId));
        // Each request asks for a window of 20, e.g. page 1 sends start 20 and end 40.
        task.addParam("start", String.valueOf(tab.page * 20));
        task.addParam("end", String.valueOf(tab.page * 20 + 20));
        task.url = "https://www.wordbook.example/dict/service/Dict/GetBooks.svc";
        task.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when the last row is visible and scrolling has stopped, the current
		// tab has no pending request, and the tab is not finished.
		if (view.getLastVisiblePosition() != (view.getCount() - 1)) {
			return;
		}

		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}

		BookTab tab = currentTab;
		if (tab.loaded == false) {
			return;
		}

		if (tab.page < 0) {
			return;
		}

		// Marked pending before the request so further scroll events cannot fetch the same page
		// twice.
		tab.loaded = false;
		loadBooks(tab);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Both title-bar buttons use this listener, and any click closes the screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tapped row's book is passed whole under the key "NetBookVo", which the download
		// screen reads back.
		NetBookVo netbook = (NetBookVo) adapter.getItem(position);
		Intent intent = new Intent(context, NetBookLibDownActivity.class);
		intent.putExtra("NetBookVo", netbook);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		BookTab tab;

		// An unknown checked id leaves currentTab unchanged, and the adapter simply shows that
		// tab's list again.
		if (checkedId == IdRes.radio0) {
			tab = tabs[0];
			currentTab = tab;
		} else if (checkedId == IdRes.radio1) {
			tab = tabs[1];
			currentTab = tab;
		} else if (checkedId == IdRes.radio2) {
			tab = tabs[2];
			currentTab = tab;
		}

		adapter.setItems(currentTab.books);

		// A fetch happens only for a tab never loaded (page 0) with no request pending; a tab
		// whose first request failed keeps page 0, so choosing it again retries.
		if (currentTab.page != 0 || currentTab.loaded == false) {
			return;
		}

		currentTab.loaded = false;
		loadBooks(currentTab);
	}

	/**
	 * Paging state for one book type: page is the next page to fetch or -1 when finished, loaded
	 * is false while a request is pending, and books collects every page received.
	 */
	final class BookTab {
		public int page = 0;
		/**
		 * Starts true so the tab's first selection can start a load.
		 */
		public boolean loaded = true;
		public List books = new ArrayList();

		public int typeId;

		public BookTab(int typeid) {
			this.typeId = typeid;
		}
	}
}
