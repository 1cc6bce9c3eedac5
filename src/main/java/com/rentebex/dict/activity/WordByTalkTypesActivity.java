/*
 * Shows a paged list of article accounts fetched from a web service, headed by a fixed entry with
 * id 0, and saves the user's choice to shared preferences before closing. onCreate adds the fixed
 * entry, restores the check mark from the saved id and requests the first page; scrolling to the
 * end while idle requests the next one. loadAccounts' callback and the scroll handler share
 * pageIndex and loaded: loaded is false while a request is running, and pageIndex is -1 once no
 * further pages exist. The saved id is the same preference key that WordByTalksActivity reads in
 * onResume.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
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
import com.rentebex.dict.viewholder.WordByTalkTypesViewHolder;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.WxArticleAccountVO;

import protocol.AccountListResponse;

import net.DownloadTask;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.dict.StatusBarHelper;

public class WordByTalkTypesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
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
     * Zero-based page of 20 accounts, set to -1 after a short or empty page so that no more
     * requests are made.
     */
    int pageIndex = 0;
    /**
     * False while a request is running; the scroll handler will not start another until the
     * callback sets it back to true.
     */
    boolean loaded = false;

    /**
     * Requests the items from pageIndex*20 up to pageIndex*20+20, so page 2 sends start 40 and end
     * 60. The callback sets loaded back to true even when the status shows an error, leaving
     * pageIndex unchanged so the same page can be requested again by scrolling.
     */
    private void loadAccounts() {
        DownloadTask task = new DownloadTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                WordByTalkTypesActivity.this.loaded = true;

                AccountListResponse response = new AccountListResponse();
                response.parse(responseText);
                if (response.status != 1) {
                    Toast.makeText(WordByTalkTypesActivity.this.context, response.message,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.items == null) {
                    WordByTalkTypesActivity.this.pageIndex = -1;
                }
                else {
                    // A page shorter than 20 is taken as the last; when the last page holds
                    // exactly 20, one more request runs and its empty or null result then sets
                    // pageIndex to -1.
                    if (response.items.size() < 20) {
                        WordByTalkTypesActivity.this.pageIndex = -1;
                    }
                    else {
                        WordByTalkTypesActivity.this.pageIndex++;
                    }
                    // Accounts are appended after the fixed entry added in onCreate, so the list
                    // keeps that entry first.
                    WordByTalkTypesActivity.this.adapter.addAll(response.items);
                }
            }
        };
        task.addParam("start", String.valueOf(this.pageIndex * 20));
        task.addParam("end", String.valueOf(this.pageIndex * 20 + 20));
        task.url = "https://www.service.example/dict/service/Dict/GetWxArticleAccount.svc";
        task.start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.titlebar_left) {
            finish();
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
        titleText.setText("类别");
        titleText.setVisibility(View.VISIBLE);

        leftButton = (ImageButton)findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (ImageButton) findViewById(IdRes.titlebar_right);
        rightButton.setImageResource(MipmapRes.bt_next_1);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        listView = (ListView)findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, WordByTalkTypesViewHolder.class);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setDivider(getResources().getDrawable(application.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

        // A local entry with ac_id 0; 0 is also the default when no id is saved, so this entry is
        // the one checked the first time.
        WxArticleAccountVO item = new WxArticleAccountVO();
        item.ac_id = 0;
        item.ac_title = "全部";
        adapter.addItem(item);

        int ac_id = RootApplication.preferences.getInt("GetWxArticleAccount_ac_id", 0);
        // The check is set by account id from the saved preference, before any accounts have
        // loaded.
        this.adapter.toggleChecked(ac_id);

        this.loaded = false;
        loadAccounts();
    }

    /**
     * Tapping the entry that is already checked does nothing. Otherwise the new id is checked and
     * saved with commit, which writes synchronously, so the value is stored before finish and the
     * article list sees it in its onResume.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        WxArticleAccountVO item = (WxArticleAccountVO)this.adapter.getItem(i);
        if (this.adapter.isChecked(item.ac_id)) return;

        this.adapter.toggleChecked(item.ac_id);

        RootApplication.preferences.edit().putInt("GetWxArticleAccount_ac_id", item.ac_id).commit();

        finish();
    }

    /**
     * A new page loads only when the last row is visible, scrolling has stopped, the network is
     * up, no request is running and more pages remain.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (absListView.getLastVisiblePosition() != absListView.getCount() - 1) return;
        if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        if (NetworkUtils.isNetworkAvailable(this.context) == false) return;
        if (this.loaded == false) return;
        if (this.pageIndex < 0) return;

        this.loaded = false;

        loadAccounts();
    }

    /**
     * Paging relies on scroll state changes alone, so this callback has nothing to do.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }
}
