/*
 * Lists articles from a web service, either across all accounts (account id 0) or for the account
 * chosen in WordByTalkTypesActivity, caching them in a local article table and tracking which ones
 * have been read. onResume reads the saved account id and shows cached rows at once. It fetches
 * the first page when the account has changed or the last fetch is more than five minutes old, and
 * reaching the end of the list by scrolling fetches later pages. Both loaders share pageIndex,
 * loaded and accountId with the resume and scroll handlers, and each callback drops its result
 * when accountId no longer matches the account it was loading. Tapping a row marks it read and
 * opens it in Browser.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordByTalksViewHolder;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.WxArticleVO;

import java.util.Iterator;
import java.util.List;

import protocol.ArticleListResponse;

import http.HttpRequestTask;

import app.db.WxArticleDao;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.dict.StatusBarHelper;

public class WordByTalksActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    public MyApplication app;

    private Context context;

    private LinearLayout backgroundLayout;

    private RelativeLayout titlebarLayout;

    private TextView titleText;

    private ImageButton leftButton;

    private ImageButton rightButton;

    private ListView listView;

    private ListAdapter adapter;

    /**
     * -1 means no account has been loaded yet, so the first onResume always goes on to load.
     */
    int accountId = -1;
    /**
     * Zero-based page of 20 articles; -1 once a short or empty page shows there are no more.
     */
    int pageIndex = 0;
    boolean loaded = false;

    /**
     * Fetches a page across all accounts and sends user_id only when the current user's gu_id is
     * positive. The callback is dropped without resetting loaded when the account has changed from
     * 0 while the request was running.
     */
    private void loadAllArticles() {
        HttpRequestTask task = new HttpRequestTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                if (WordByTalksActivity.this.accountId != 0) return;
                WordByTalksActivity.this.loaded = true;

                ArticleListResponse response = new ArticleListResponse();
                response.parse(responseText);
                if (response.status != 1) {
                    Toast.makeText(WordByTalksActivity.this.context, response.message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // On the first page the rows onResume showed from the cache are cleared, so the
                // server's rows replace them instead of appearing twice.
                if (WordByTalksActivity.this.pageIndex <= 0) {
                    WordByTalksActivity.this.adapter.clearItems();
                }

                if (response.items == null) {
                    WordByTalksActivity.this.pageIndex = -1;
                }
                else {
                    if (response.items.size() < 20) {
                        WordByTalksActivity.this.pageIndex = -1;
                    }
                    else {
                        WordByTalksActivity.this.pageIndex++;
                    }

                    WxArticleDao wxArticleDao = new WxArticleDao(WordByTalksActivity.this.context);
                    // ids of articles already marked as read
                    List<String> ids = wxArticleDao.getReadIds();
                    Iterator<WxArticleVO> iter = response.items.iterator();
                    for (int i=0; iter.hasNext(); i++) {
                        WxArticleVO item = iter.next();

                        // Articles whose ids are among the stored read ids are marked read and
                        // updated; the rest are inserted only if no row with that id exists yet.
                        // Every item is added to the list either way.
                        if (ids.contains(item.a_id)) {
                            item.read_type = 1;
                            wxArticleDao.update(item);
                        }
                        else {
                            if (wxArticleDao.countById(item.a_id) <= 0) {
                                wxArticleDao.insert(item);
                            }
                        }
                        WordByTalksActivity.this.adapter.addItem(item);
                    }

                    WordByTalksActivity.this.adapter.notifyDataSetChanged();

                    // Records when the last fetch completed; onResume compares it with the current
                    // time to decide whether to fetch again. Both loaders write the same key.
                    WordByTalksActivity.this.app.preferences.edit().putLong("WxArticlelastTime", System.currentTimeMillis()).commit();
                }
            }
        };
        int gu_id = MyApplication.currentUser.gu_id;
        if (gu_id > 0) {
            task.addParam("user_id", String.valueOf(gu_id));
        }
        task.addParam("start", String.valueOf(this.pageIndex * 20));
        task.addParam("end", String.valueOf(this.pageIndex * 20 + 20));
        task.url = "https://www.service.example/dict/service/Dict/GetWxArticles.svc";
        task.start();
    }

    private void loadAccountArticles() {
        // The account id is captured so that the callback can tell whether the user switched
        // accounts while the request was running.
        final int requestAccountId = this.accountId;
        HttpRequestTask task = new HttpRequestTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                if (WordByTalksActivity.this.accountId != requestAccountId) return;
                WordByTalksActivity.this.loaded = true;

                ArticleListResponse response = new ArticleListResponse();
                response.parse(responseText);
                if (response.status != 1) {
                    Toast.makeText(WordByTalksActivity.this.context, response.message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (WordByTalksActivity.this.pageIndex <= 0) {
                    WordByTalksActivity.this.adapter.clearItems();
                }

                if (response.items == null) {
                    WordByTalksActivity.this.pageIndex = -1;
                }
                else {
                    if (response.items.size() < 20) {
                        WordByTalksActivity.this.pageIndex = -1;
                    }
                    else {
                        WordByTalksActivity.this.pageIndex++;
                    }

                    WxArticleDao wxArticleDao = new WxArticleDao(WordByTalksActivity.this.context);
                    // ids of articles already marked as read
                    List<String> ids = wxArticleDao.getReadIds();
                    Iterator<WxArticleVO> iter = response.items.iterator();
                    for (int i=0; iter.hasNext(); i++) {
                        WxArticleVO item = iter.next();

                        if (ids.contains(item.a_id)) {
                            item.read_type = 1;
                            wxArticleDao.update(item);
                        }
                        else {
                            if (wxArticleDao.countById(item.a_id) <= 0) {
                                wxArticleDao.insert(item);
                            }
                        }
                        WordByTalksActivity.this.adapter.addItem(item);
                    }

                    WordByTalksActivity.this.adapter.notifyDataSetChanged();

                    WordByTalksActivity.this.app.preferences.edit().putLong("WxArticlelastTime", System.currentTimeMillis()).commit();
                }
            }
        };
        // Same start and end paging as loadAllArticles, with the account id added.
        task.addParam("ac_id", String.valueOf(this.accountId));
        task.addParam("start", String.valueOf(this.pageIndex * 20));
        task.addParam("end", String.valueOf(this.pageIndex * 20 + 20));
        task.url = "https://www.service.example/dict/service/Dict/GetWxArticlesByAccount.svc";
        task.start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.titlebar_left) {
            finish();
        }
        else if (view.getId() == IdRes.titlebar_right) {
            // Opens the account picker; the account chosen there is applied in onResume when this
            // screen returns.
            Intent intent = new Intent(this.context, WordByTalkTypesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication) this.getApplication();
        this.context = this;

        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_imgbtn_listview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);

        MyApplication application = (MyApplication)this.getApplicationContext();

        statusBarHelper.setStatusBarTintResource(application.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, application.getSkin().navigationBarColor));

        backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(application.getSkin().getBackgroundRes());

        titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titlebarLayout.setBackgroundResource(application.getSkin().titleBarRes);

        titleText = (TextView)findViewById(IdRes.titlebar_center);
        titleText.setText("词汇杂谈");
        titleText.setVisibility(View.VISIBLE);

        leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
        rightButton.setImageResource(MipmapRes.bt_next_1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        listView = (ListView)findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, WordByTalksViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setDivider(getResources().getDrawable(application.getSkin().getDividerRes()));
        listView.setDividerHeight(1);
    }

    /**
     * The row is marked read in memory and in the table before Browser opens, and
     * notifyDataSetChanged redraws it in its read state.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        WxArticleVO item = (WxArticleVO)this.adapter.getItem(i);

        WxArticleDao wxArticleDao = new WxArticleDao(this.context);
        item.read_type = 1;
        wxArticleDao.update(item);

        this.adapter.notifyDataSetChanged();

        Intent intent = new Intent(this.context, Browser.class);
        intent.putExtra("url", item.a_url);
        intent.putExtra("title", "词汇杂谈");
        intent.putExtra("wx_share_title", "");
        startActivity(intent);
    }

    /**
     * Does nothing when the saved account matches the one already shown. When the account changed
     * from an earlier one, the list is cleared, pageIndex goes back to 0 and lastTime is forced to
     * 0 so that a fetch is certain. Cached rows are then trimmed and loaded for the account; a
     * fetch follows only when the network is up and more than 300000 ms have passed, so a last
     * fetch ten minutes ago triggers one and a fetch three minutes ago does not.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int accountId = RootApplication.preferences.getInt("GetWxArticleAccount_ac_id", 0);
        if (this.accountId == accountId && this.accountId != -1) return;

        long lastTime = app.preferences.getLong("WxArticlelastTime", 0);
        if (this.accountId != accountId && this.accountId != -1) {
            this.adapter.clearItems();

            this.pageIndex = 0;
            this.loaded = true;

            lastTime = 0;
        }
        this.accountId = accountId;

        WxArticleDao wxArticleDao = new WxArticleDao(this.context);
        wxArticleDao.trimOldArticles();

        List<WxArticleVO> articles = wxArticleDao.getArticlesByCategory(this.accountId);
        this.adapter.setItems(articles);
        // Set to true after the cached rows are shown so scrolling may page; a fetch below sets it
        // back to false until its callback runs.
        this.loaded = true;

        if (NetworkUtils.isNetworkAvailable(this.context) == false) return;

        if (System.currentTimeMillis() - lastTime > 5 * 60 * 1000) { // 5min
            this.loaded = false;
            if (this.accountId == 0) {
                loadAllArticles();
            }
            else {
                loadAccountArticles();
            }
        }
    }

    /**
     * Same five guards as the account list; the loader is chosen by whether account 0 (all
     * accounts) is shown.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (absListView.getLastVisiblePosition() != absListView.getCount() - 1) return;
        if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        if (NetworkUtils.isNetworkAvailable(this.context) == false) return;
        if (this.loaded == false) return;
        if (this.pageIndex < 0) return;

        this.loaded = false;

        if (this.accountId == 0) {
            loadAllArticles();
        }
        else {
            loadAccountArticles();
        }
    }

    /**
     * Paging uses only scroll state changes, so this callback stays empty.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }
}
