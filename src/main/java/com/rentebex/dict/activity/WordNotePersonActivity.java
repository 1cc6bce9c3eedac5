/*
 * Shows one user's word notes: the header carries the name and avatar passed in the intent, and
 * the list is filled page by page from the note service, ten rows per request. onCreate builds the
 * views and shows cached notes if the user is the signed-in one, then calls loadNotes for page 0.
 * The scroll listener calls loadNotes again when the list comes to rest at its last row. Each
 * response appends rows and either advances pageIndex or ends paging; on the first page it also
 * refreshes the local cache for the signed-in user.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordNotePersonViewHolder;
import com.rentebex.utils.ImageLoadTask;
import com.rentebex.vo.WordNoteVo;

import app.db.NoteDao;
import app.dict.StatusBarHelper;
import app.res.DimenRes;
import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;

import response.NoteListResponse;

import http.HttpRequestTask;

public class WordNotePersonActivity extends Activity implements View.OnClickListener {

    private LinearLayout background;

    private RelativeLayout titleBarLayout;
    private ImageButton titleBarLeft;
    private ImageButton titleBarRight;
    private TextView titleBarCenter;
    private Context context;
    public MyApplication app;

    /**
     * Pixel size read from the wordnote_iv_w dimension, used for both sides of the avatar view and
     * for the avatar image request.
     */
    public int avatarSize;
    /**
     * A quarter of the screen width in pixels, set in onCreate.
     */
    public int columnWidth;
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Taken from the user_id extra, 0 when absent; it is compared with the signed-in user's gu_id
     * to pick the endpoint and to decide whether to use the cache.
     */
    public int userId;
    public String userName;
    public String userAvatar;

    private ListView listView;
    private ListAdapter adapter;

    @Override
    public void onClick(View v) {
        // Only the back button closes the page; the right button is hidden in onCreate and has no
        // branch here.
        if (v.getId() == IdRes.titlebar_left) {
            finish();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            WordNoteVo item = (WordNoteVo) adapter.getItem(position);
            // Only notes of type 3 react to a tap, opening their nb_url in Browser with an empty
            // title and share title; other types do nothing.
            if (item.nb_type == 3) {
                Intent intent = new Intent(context, Browser.class);
                intent.putExtra("url", item.nb_url);
                intent.putExtra("title", "");
                intent.putExtra("wx_share_title", "");
                startActivity(intent);
            }
        }
    };

    /**
     * 页面请求序号，-1 表示没有更多数据
     **/
    int pageIndex = 0;

    /**
     * True once a response has arrived and the next page may be requested: onResult sets it, and
     * the scroll listener clears it before calling loadNotes, so only one request is pending at a
     * time.
     */
    boolean loading = false;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when the list rests with its last row visible, a response has been
            // handled since the last request, and pages remain (pageIndex is not -1).
            if (view.getLastVisiblePosition() != view.getCount() - 1) {
                return; // not the last item
            }
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            if (!loading) {
                return;
            }
            if (pageIndex < 0) {
                return;
            }

            // Cleared before the request starts, so further scroll stops cannot start a second
            // load until onResult sets it again.
            loading = false;
            WordNotePersonActivity.this.loadNotes();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private void loadNotes() {
        HttpRequestTask task = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer status) {
                // Set before the error check, so after a failed page the next scroll retries with
                // the same pageIndex.
                WordNotePersonActivity.this.loading = true;
                NoteListResponse response = new NoteListResponse();
                response.parse(responseText);
                // Any code other than 1 shows the server message and leaves the list, the page
                // index and the cache untouched.
                if (response.code != 1) {
                    Toast.makeText(WordNotePersonActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 请求第一页时清空数据重新加入，防止数据重复
                if (pageIndex <= 0) {
                    // On page 0 this also drops the cached rows shown by onCreate, so the network
                    // result replaces them.
                    adapter.clearItems();
                }

                // 没有数据时不再请求
                if (response.list == null) {
                    // -1 stops the scroll listener from requesting more.
                    pageIndex = -1;
                    return;
                }

                // Captured before pageIndex changes below, because the cache step needs to know
                // that this was page 0.
                boolean firstPage = pageIndex == 0;

                /**
                 * 当数据没有达到10行时，重置页码为-1，不再请求数据
                 **/
                if (response.list.size() >= 10) {
                    // A full page moves page 0 to 1, so the next request asks for rows 10 to 20; a
                    // reply of 7 rows ends paging.
                    pageIndex++;
                } else {
                    pageIndex = -1;
                }

                adapter.addAll(response.list);

                // 用户自己的单词笔记要缓存下来
                if (firstPage && userId == MyApplication.currentUser.gu_id) {
                    // Type 1 marks this user's own notes in the local store; the old set is
                    // deleted and each row of the first page is written back, so the cache then
                    // holds just this page.
                    NoteDao db = new NoteDao(WordNotePersonActivity.this.context);
                    db.deleteNotesByType(1);
                    for (WordNoteVo noteVo : (List<WordNoteVo>) response.list) {
                        db.addNote(noteVo, 1);
                    }
                }
            }
        };
        task.addParam("userId", String.valueOf(userId));
        task.addParam("wordId", "");
        // start and end bound a ten-row window: pageIndex 2 sends start 20 and end 30.
        task.addParam("start", String.valueOf(pageIndex * 10));
        task.addParam("end", String.valueOf(pageIndex * 10 + 10));

        // 本人笔记与他人笔记使用不同的服务接口
        if (MyApplication.currentUser.gu_id > 0 && userId == MyApplication.currentUser.gu_id) {
            task.url = "https://www.dict-service.example/dict/service/Dict/GetNotes.svc";
        } else {
            task.url = "https://www.dict-service.example/dict/service/Dict/GetSysNotesByUser.svc";
        }
        task.start();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) this.getApplication();
        context = this;

        userId = getIntent().getIntExtra("user_id", 0);
        userName = getIntent().getStringExtra("user_name");
        userAvatar = getIntent().getStringExtra("user_avatar");
        avatarSize = (int) getResources().getDimension(DimenRes.wordnote_iv_w);
        columnWidth = RootApplication.displayMetrics.widthPixels / 4;

        setContentView(LayoutRes.activity_wordnoteperson);

        // 设置状态栏与导航栏颜色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar is made translucent and a view behind it is tinted with the skin's title
        // bar resource, so the bar matches the title bar.
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);

        MyApplication app = (MyApplication) getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);

        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

        background = (LinearLayout) findViewById(IdRes.background);
        background.setBackgroundResource(app.getSkin().getBackgroundRes());

        titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);

        titleBarCenter = (TextView) findViewById(IdRes.titlebar_center);
        titleBarCenter.setText("单词笔记");
        titleBarCenter.setVisibility(View.VISIBLE);

        titleBarLeft = (ImageButton) findViewById(IdRes.titlebar_left);
        titleBarLeft.setVisibility(View.VISIBLE);
        titleBarLeft.setOnClickListener(this);

        titleBarRight = (ImageButton) findViewById(IdRes.titlebar_right);
        titleBarRight.setImageResource(MipmapRes.bt_next_1);
        titleBarRight.setVisibility(View.GONE);
        titleBarRight.setOnClickListener(this);

        avatarView = (ImageView) this.findViewById(IdRes.ImageView01);
        // Resizing the existing LayoutParams before the first layout pass makes the avatar a
        // square of avatarSize.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        lp.width = avatarSize;
        lp.height = avatarSize;
        nameView = (TextView) this.findViewById(IdRes.TextView01);

        listView = (ListView) this.findViewById(IdRes.listView1);
        // Rows are drawn by WordNotePersonViewHolder; the same adapter receives the cached rows
        // and every fetched page.
        adapter = new ListAdapter(this, listView, WordNotePersonViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

        nameView.setText(userName);

        // Requests the avatar at avatarSize square; onLoaded falls back to the default photo when
        // no bitmap was produced.
        new ImageLoadTask(context, userAvatar, avatarSize, avatarSize, 0) {
            @Override
            public void onLoaded() {
                if (bitmap == null) {
                    avatarView.setImageResource(MipmapRes.default_photo);
                } else {
                    avatarView.setImageBitmap(bitmap);
                }
            }
        }.execute();

        // 加载用户自己的单词笔记的缓存，让页面迅速显示出来,接着再联网获取覆盖本地缓存
        if (userId == MyApplication.currentUser.gu_id) {
            NoteDao db = new NoteDao(context);
            // Shown at once; the first page from loadNotes then clears and replaces these rows.
            List rows = db.getNotesByType(1);
            adapter.setItems(rows);
        }

        // Starts false so scrolling cannot trigger a second request before this first one answers.
        loading = false;
        this.loadNotes();
    }

}
