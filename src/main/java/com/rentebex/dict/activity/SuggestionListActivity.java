/*
 * Shows the current user's submitted feedback as a paged list, fetched 20 items per request from
 * the feedback service and appended to a ListAdapter that draws each row with
 * SuggestionListViewHolder. onCreate builds the skinned title bar and list, then makes the first
 * request; onScrollStateChanged asks for the next page when the list comes to rest on its last
 * row. pageIndex and loading are shared between the scroll handler and the request callback. The
 * callback advances pageIndex, or sets it to -1 when there is no further page, and sets loading so
 * that a later scroll may start the next request. The mail button opens UpSuggestionActivity to
 * write new feedback.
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
import com.rentebex.dict.viewholder.SuggestionListViewHolder;

import response.ListResponse;

import http.HttpRequestTask;

import com.rentebex.dict.R;
import app.dict.StatusBarHelper;

public class SuggestionListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    public MyApplication app;
    private LinearLayout backgroundLayout;
    private Context context;
    private ListAdapter adapter;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private RelativeLayout titlebarLayout;
    private ListView listView;

    /**
     * Zero-based page of 20 items to request next, or -1 once a short or missing page shows there
     * is nothing more, which blocks further loads. A value of 0 also makes the callback clear the
     * adapter before adding rows.
     */
    int pageIndex = 0;

    /**
     * Set true by each response callback and back to false just before a scroll-triggered request,
     * so onScrollStateChanged starts at most one request per response. It starts false, so
     * scrolling does nothing until the first response arrives.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication)getApplication();
        this.context = this;
        setContentView(R.layout.activity_titlebar_imgbtn_tv_imgbtn_listview);
        // FLAG_TRANSLUCENT_STATUS
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With the status bar translucent, StatusBarHelper paints the skin's title bar resource
        // behind it, so the status bar matches the title bar; navigation bar tinting stays off and
        // the window's navigation colour is set directly instead.
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication)getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, app.getSkin().navigationBarColor));
        this.backgroundLayout = (LinearLayout)findViewById(R.id.background);
        this.backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        this.titlebarLayout = (RelativeLayout)findViewById(R.id.titlebar_bg);
        this.titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        this.titleText = (TextView)findViewById(R.id.titlebar_center);
        this.titleText.setText("意见与建议");
        this.titleText.setVisibility(View.VISIBLE);
        this.leftButton = (ImageButton)findViewById(R.id.titlebar_left);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (ImageButton)findViewById(R.id.titlebar_right);
        this.rightButton.setImageResource(R.drawable.mail);
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setOnClickListener(this);
        this.listView = (ListView)findViewById(R.id.ListView1);
        // The adapter is tied to the list view and builds every row with SuggestionListViewHolder.
        this.adapter = new ListAdapter(this, this.listView, SuggestionListViewHolder.class);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
        this.listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        this.listView.setDividerHeight(1);
        this.loading = false;
        // The first request uses pageIndex 0, so it asks for start 0 and end 20.
        loadFeedbacks();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.titlebar_left) {
            finish();
        } else if (vid == R.id.titlebar_right) {
            Intent intent = new Intent(this.context, UpSuggestionActivity.class);
            // Type 0 makes UpSuggestionActivity show its default hint with an empty input, and the
            // same type is sent with the post.
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    /**
     * Tapping a row takes no action.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastIndex works out to getCount(), so lastIndex - 1 is the position of the final row;
        // with 40 rows loaded the check passes only when position 39 is visible. scrollState 0 is
        // the idle state, so the test runs when scrolling stops, and it also needs a response to
        // have arrived since the last request and pageIndex not to be -1.
        int itemsLastIndex = view.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        int lastVisibleItemPosition = view.getLastVisiblePosition();
        // load the next page once the list rests on its last item
        if (lastVisibleItemPosition != lastIndex -1 || scrollState != 0 || !this.loading || this.pageIndex < 0) {
            return;
        }
        // Cleared before the call so a second idle event before the reply cannot start another
        // request.
        this.loading = false;
        loadFeedbacks();
    }

    @Override
    public void onScroll(AbsListView view, int i, int i1, int i2) {

    }

    private void loadFeedbacks() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(this.context, false) {
            @Override
            public void onResult(Integer result) {
                // Set before the code check, so a failed response also re-enables loading;
                // pageIndex is left unchanged then, so the next scroll asks for the same page
                // again.
                SuggestionListActivity.this.loading = true;
                ListResponse listResponse = new ListResponse();
                listResponse.parse(responseText);
                if (listResponse.code != 1) {
                    Toast.makeText(SuggestionListActivity.this.context, listResponse.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On the first page the old rows are dropped before adding, so they are replaced
                // rather than duplicated; later pages append.
                if (SuggestionListActivity.this.pageIndex <= 0) {
                    SuggestionListActivity.this.adapter.clearItems();
                }
                // A missing list ends paging; on page 0 the list stays empty because it was just
                // cleared.
                if (listResponse.list == null) {
                    SuggestionListActivity.this.pageIndex = -1;
                    return;
                }
                // 20 is the page size that start and end also use: a full page moves on to the
                // next one, and anything shorter marks the end. For example, pages of 20 and then
                // 7 take pageIndex from 0 to 1 and then to -1, showing 27 rows.
                if (listResponse.list.size() < 20) {
                    SuggestionListActivity.this.pageIndex = -1;
                } else {
                    SuggestionListActivity.this.pageIndex ++;
                }
                SuggestionListActivity.this.adapter.addAll(listResponse.list);
            }
        };
        // currentUser is a static shared across activities; its id and type pick whose feedback is
        // listed.
        httpRequestTask.addParam("userId", String.valueOf(MyApplication.currentUser.gu_id));
        httpRequestTask.addParam("userType", String.valueOf(MyApplication.currentUser.gu_type));
        // The range comes from pageIndex before the reply changes it; page 2 asks for start 40 and
        // end 60.
        httpRequestTask.addParam("start", String.valueOf(this.pageIndex * 20));
        httpRequestTask.addParam("end", String.valueOf((this.pageIndex * 20) + 20));
        httpRequestTask.url = "https://www.app-service.example/dict/service/UserCenter/GetFeedBacks.svc";
        httpRequestTask.start();
    }
}
