/*
 * Shows the user's word notes in a paged list, filled first from the local note cache and then
 * from a remote notes service. Each resume reapplies the current skin, fills an empty list from
 * the database, and refetches from the network at most once every five minutes. loadNotes fetches
 * ten notes at a time into the adapter and, for the first page, replaces the cached notes with the
 * reply. Scrolling to the bottom and stopping calls loadNotes again while more pages remain. The
 * fields page and hasMore are shared by onResume, the reply callback and the scroll listener to
 * track progress and block overlapping requests.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.viewholder.MainWordNoteViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.WordNoteVo;

import java.util.List;

import app.db.NoteDao;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.LayoutRes;

import response.NoteListResponse;

import http.HttpRequestTask;

public class MainWordNoteActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	// -----------------自定义变量-----------------//
	public MyApplication app;

	private Context context;

	private LinearLayout background;
	private RelativeLayout titleBar;
	private TextView titleView;
	private ImageButton leftButton;
	private Button rightButton;
	private ListView listView;
	private ListAdapter adapter;

	// 图片宽度
	public int imageWidth;
	// 每列宽度
	public int columnWidth;

	/**
	 * Time in milliseconds of the last network load, used by onResume to skip a refetch within
	 * five minutes; 0 means no load has happened yet.
	 */
	long lastLoadTime = 0;
    /**
     * When true, the next onResume only reapplies the skin and then clears the flag, so no cache
     * read or network load happens for that resume.
     */
    public boolean skipResume = false;

	@Override
	public void runTask(Object... params) {
	}

	@Override
	public void onClick(View v) {
		// Only the left title-bar button registers this listener, so any click here closes the
		// screen.
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        app = (MyApplication) this.getApplicationContext();
        context = getRootActivity();

		// Half of the note image dimension, and a quarter of the screen width, e.g. 1080 px wide
		// gives a columnWidth of 270.
		imageWidth = (int) this.getResources().getDimension(DimenRes.wordnote_iv_w) / 2;
		columnWidth = RootApplication.displayMetrics.widthPixels / 4;

        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);

		background = (LinearLayout) this.findViewById(IdRes.background);
		background.setBackgroundResource(app.getSkin().getBackgroundRes());

		titleBar = (RelativeLayout) this.findViewById(IdRes.titlebar_bg);
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);

		titleView = (TextView) this.findViewById(IdRes.titlebar_center);
		titleView.setText("单词笔记");
		titleView.setVisibility(View.VISIBLE);

        leftButton = (ImageButton) this.findViewById(IdRes.titlebar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

        rightButton = (Button) this.findViewById(IdRes.titlebar_right);
		rightButton.setBackgroundResource(app.getSkin().buttonBackground);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);

		listView = (ListView) this.findViewById(IdRes.ListView1);
		adapter = new ListAdapter(this, listView, MainWordNoteViewHolder.class);
		listView.setAdapter(adapter);
        listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		WordNoteVo item = (WordNoteVo) adapter.getItem(position);

		// Only notes of type 3 open the in-app browser on their URL; tapping any other note type
		// does nothing.
		if (item.nb_type == 3) {
			Intent intent = new Intent(context, Browser.class);
			intent.putExtra("url", item.nb_url);
			intent.putExtra("title", "");
			intent.putExtra("wx_share_title", "");
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 1 is the single entry added in onPrepareOptionsMenu; it toggles the skin mode,
		// stores it in the shared preferences and repaints both backgrounds right away.
		if (item.getItemId() == 1) {
			app.getSkin().switchMode(RootApplication.preferences);
			background.setBackgroundResource(app.getSkin().getBackgroundRes());
            listView.setBackgroundResource(app.getSkin().getBackgroundRes());
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		int day_night = app.getSkin().getBackgroundRes();
		// The menu is rebuilt on each open, so the label follows the current mode: the first text
		// is shown while the background is the gray resource, otherwise the second.
		menu.add(0, 1, 0, (day_night == ColorRes.gray) ? "普通模式" : "护眼模式");
		return true;
    }

	@Override
	public void onResume() {
		super.onResume();

		// The skin is reapplied on every resume, so a mode switch made while this screen was
		// hidden shows when it returns.
		background.setBackgroundResource(app.getSkin().getBackgroundRes());
		titleBar.setBackgroundResource(app.getSkin().titleBarRes);
		listView.setDivider(this.getResources().getDrawable(app.getSkin().titleBarRes));

        if(skipResume){
            skipResume = false;
            return;
        }

		// A cache read happens only when the list is empty, so notes already shown, including
		// later pages, are not replaced by the cached first page.
		if (adapter.getCount() <= 0) {
			NoteDao notedao = new NoteDao(context);
            List<WordNoteVo> noteList = notedao.getNotesByType(0);
            adapter.setItems(noteList);
		}

		DateHelper dh = new DateHelper();
		// Throttle: if the last load was under 300000 ms ago, the network is not asked again, e.g.
		// a resume 2 minutes after a load shows the list as it is.
		if ((dh.getMillis() - lastLoadTime) < 5 * 60 * 1000) {
			return;
		}
		lastLoadTime = dh.getMillis();

		// read notes from network
		page = 0;
		// Clearing hasMore blocks scroll paging until the reply to this first-page request
		// arrives.
		hasMore = false;

		loadNotes();
	}

    /**
     * Sends one request for the slice given by page and, in the callback, updates page, hasMore,
     * the adapter and the database; callers must set page and clear hasMore before calling.
     */
    private void loadNotes() {
        HttpRequestTask task = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer result) {
                // Set on any reply, even a failed one, so scroll paging can try again after an
                // error.
                hasMore = true;

                NoteListResponse response = new NoteListResponse();
                response.parse(responseText);

                if (response.code != 1) {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A first-page load replaces the list, while later pages are appended below.
                if (page <= 0) {
                    adapter.clearItems();
                }

                // A reply with no list ends paging by setting page to -1, which the scroll
                // listener checks.
                if (response.list == null) {
                    page = -1;
                    return;
                }

                // save to database
                if (page == 0) {
                    // Only the first page is cached: the notes of type 0 are deleted and rewritten
                    // from this reply, so the cache holds at most the newest ten notes.
                    NoteDao notedao = new NoteDao(context);
                    notedao.deleteNotesByType(0);

                    for (WordNoteVo note : (List<WordNoteVo>) response.list) {
                        notedao.addNote(note, 0);
                    }
                }

                // Ten is the page size: a short page such as 7 notes marks the end with -1, while
                // a full page of 10 moves page on to the next slice.
                if (response.list.size() < 10) {
                    page = -1;
                } else {
                    page++;
                }

                adapter.addAll(response.list);

                lastLoadTime = new DateHelper().getMillis();
            }
        };

        task.addParam("userId", "");
        task.addParam("wordId", "");
        // The slice bounds come from page, e.g. page 0 asks for 0 to 10 and page 2 asks for 20 to
        // 30.
        task.addParam("start", String.valueOf(page * 10));
        task.addParam("end", String.valueOf(page * 10 + 10));
        task.url = "https://www.wordbook.example/dict/service/Dict/GetNotes.svc";
        task.start();
    }

	/**
	 * Page index for the next request, or -1 once the server has no more notes; hasMore is false
	 * while a request is in flight.
	 */
	int page = 0;
	boolean hasMore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging runs only when the last row is visible and scrolling has stopped, no request is
		// pending, and the end has not been reached.
		if (view.getLastVisiblePosition() != (view.getCount() - 1)) {
			return;
		}

		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}

		if (hasMore == false) {
			return;
		}

		if (page < 0) {
			return;
		}

		// Cleared before the request so repeated scroll events cannot start a second load for the
		// same page.
		hasMore = false;
		loadNotes();
	}
}
