/*
 * Shows the memory aids for one word, given by the wordId extra, in a list fetched once from the
 * remember service. onCreate builds the skinned title bar and the list, opens a cancelable
 * progress dialog and starts the request. The response text travels in a Message to handler, which
 * closes the dialog and parses the XML into rows. Tapping a row opens the first link of its
 * link_id in Browser.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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
import com.rentebex.dict.viewholder.WordRememberViewHolder;
import com.rentebex.vo.RememberVo;

import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

import http.HttpRequestTask;
import parser.XmlParser;

import java.util.List;

public class WordRememberActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The word whose aids are fetched, sent as the wordId request parameter; a missing extra reads
     * as 0.
     */
    private int wordId;
    private String etymaIds;
    private LinearLayout background;

    private RelativeLayout titleBarLayout;
    private ImageButton titleBarLeft;
    private Button titleBarRight;
    private TextView titleBarCenter;
    private Context context;

    private ListView listView;
    private ListAdapter adapter;
    public MyApplication app;
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {
        // 标题栏按钮都关闭页面
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The starting intent must carry extras, since they are read here without a null check.
        Bundle extras = getIntent().getExtras();
        wordId = extras.getInt("wordId");
        etymaIds = extras.getString("etymaIds");
        app = (MyApplication) this.getApplicationContext();
        context = this;
        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_listview);

        // 设置状态栏与导航栏颜色
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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
        titleBarCenter.setText("助记方法");
        titleBarCenter.setVisibility(View.VISIBLE);

        titleBarLeft = (ImageButton) findViewById(IdRes.titlebar_left);
        titleBarLeft.setVisibility(View.VISIBLE);
        titleBarLeft.setOnClickListener(this);

        titleBarRight = (Button) findViewById(IdRes.titlebar_right);
        titleBarRight.setBackgroundResource(app.getSkin().buttonBackground);
        titleBarRight.setText("");
        // Hidden, though it shares onClick, which closes the page for any view.
        titleBarRight.setVisibility(View.GONE);
        titleBarRight.setOnClickListener(this);

        listView = (ListView) findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, WordRememberViewHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Indeterminate and cancelable, so back can dismiss it before the response; handler
        // dismisses it once the response is handled.
        progressDialog = ProgressDialog.show(context, null, "请稍候...", true, true);
        HttpRequestTask task = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer result) {
                // The raw response, which may be null or empty, rides in the message bundle under
                // the key xml and is handled in handleMessage.
                Message msg = handler.obtainMessage();
                msg.getData().putString("xml", responseText);
                handler.sendMessage(msg);
            }
        };
        task.addParam("wordId", String.valueOf(wordId));
        task.url = "https://www.wordservice.example/dict/service/Dict/GetWordRemembers.svc";
        task.start();
    }

    /**
     * Created without a Looper argument while the activity is constructed, so its messages run on
     * the main thread, where the dialog and the adapter can be touched.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Bundle data = msg.getData();
            String xml = data.getString("xml");
            // Null or empty text is treated as a network failure and only shows a toast; the list
            // keeps whatever it had.
            if (xml == null || "".equals(xml)) {
                Toast.makeText(WordRememberActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
            } else {
                List list = XmlParser.parse(xml);
                // A null or empty parse result leaves the list as it was.
                if (list != null && list.size() != 0)
                    adapter.setItems(list);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        RememberVo row = (RememberVo) adapter.getItem(position);
        if (row == null) {
            return;
        }
        // 跳转到单词助记详情
        String link_id = row.link_id;
        // Only a non-empty link_id opens Browser; with several comma-separated links, such as
        // "a,b", only "a" is used.
        if (link_id != null && link_id.length() > 0) {
            String[] link_ids = link_id.split(",");
            if (link_ids.length > 1) {
                link_id = link_ids[0];
            }
            Intent intent = new Intent(context, Browser.class);
            intent.putExtra("url", link_id);
            intent.putExtra("title", "");
            intent.putExtra("wx_share_title", "");
            startActivity(intent);
        }
    }
}
