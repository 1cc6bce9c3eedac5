/*
 * Shows the current user's etyma study cards filtered by one of four checkboxes, which behave as a
 * single choice. Each checkbox click commits a level to word_card_show_level (1 today, 2 unknown,
 * 3 known, 4 all), unchecks the other three, re-queries EtymaCardDao, replaces the adapter items
 * and puts the item count in the title. onCreate opens on the unknown filter with mode 2. Tapping
 * a card opens EtymaWordsActivity for that card's etyma.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.viewholder.EtymaCardListHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.WordCardVo;

import java.util.List;

import app.db.EtymaCardDao;
import app.res.IdRes;
import app.res.LayoutRes;
import app.dict.StatusBarHelper;

/**
 * 词根学习进度列表
 */
public class EtymaCardListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private LinearLayout background;
    private RelativeLayout titleBarBg;

    private TextView titleCenter;

    private ImageButton leftButton;

    private Button rightButton;

    private ListView listView;

    /**
     * The four checkboxes share this activity as click listener, and onClick sets their checked
     * states itself so that only one stays checked.
     */
    private CheckBox todayCheck, knownCheck, unknownCheck, allCheck;

    public MyApplication app;
    private ListAdapter adapter;

    private Context context;

    @Override
    public void onClick(View v) {
        EtymaCardDao dao;
        List<WordCardVo> items;
        // Unknown filter: level 2 is saved and the same number is passed to getCardsByMode.
        if (v.getId() == IdRes.cbWordUnknown) {
            RootApplication.preferences.edit().putInt("word_card_show_level", 2).commit();

            knownCheck.setChecked(false);
            unknownCheck.setChecked(true);
            todayCheck.setChecked(false);
            allCheck.setChecked(false);
            dao = new EtymaCardDao(context);
            items = dao.getCardsByMode(MyApplication.currentUser.gu_id, 2);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleCenter.setText("词根进度:" + items.size());
        } else if (v.getId() == IdRes.cbWordKnown) {

            // Known filter: level 3 is saved and the same number is passed to getCardsByMode.
            RootApplication.preferences.edit().putInt("word_card_show_level", 3).commit();
            knownCheck.setChecked(true);
            unknownCheck.setChecked(false);
            todayCheck.setChecked(false);
            allCheck.setChecked(false);
            dao = new EtymaCardDao(context);
            items = dao.getCardsByMode(MyApplication.currentUser.gu_id, 3);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleCenter.setText("词根进度:" + items.size());

        } else if (v.getId() == IdRes.cbWordToday) {

            RootApplication.preferences.edit().putInt("word_card_show_level", 1).commit();
            unknownCheck.setChecked(false);
            knownCheck.setChecked(false);
            allCheck.setChecked(false);
            todayCheck.setChecked(true);

            // Today filter: starts from the mode-1 cards and appends whatever getDueCards returns
            // for the current time from DateHelper.getMillis. addAll keeps both lists as they are,
            // so the title count is the sum of the two sizes.
            EtymaCardDao dao2 = new EtymaCardDao(context);
            items = dao2.getCardsByMode(MyApplication.currentUser.gu_id, 1);
            DateHelper dh = new DateHelper();
            long today = dh.getMillis();
            List<WordCardVo> items2 = dao2.getDueCards(today);
            items.addAll(items2);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleCenter.setText("词根进度:" + items.size());
        } else if (v.getId() == IdRes.cbWordAll) {
            RootApplication.preferences.edit().putInt("word_card_show_level", 4).commit();
            unknownCheck.setChecked(false);
            knownCheck.setChecked(false);
            todayCheck.setChecked(false);
            allCheck.setChecked(true);
            dao = new EtymaCardDao(context);
            // All filter: queries by status 10 instead of by mode, so unlike the other three
            // filters it does not pass currentUser.gu_id.
            items = dao.getCardsByStatus(10);


            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleCenter.setText("词根进度:" + items.size());
        } else {
            // Any other clicked view, such as the title bar's back button, closes the screen.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to MyApplication to get the current skin, which decides
        // the status bar, navigation bar, background and divider resources below.
        app = (MyApplication) getApplicationContext();

        context = this;
        setContentView(LayoutRes.activity_wordcard_wordlist);

        //背景和状态栏颜色

        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper sbh = new StatusBarHelper(this);
        sbh.setStatusBarTintEnabled(true);
        sbh.setNavigationBarTintEnabled(false);
        sbh.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context,app.getSkin().navigationBarColor));

        background = findViewById(IdRes.background);
        background.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarBg = findViewById(IdRes.titlebar_bg);
        titleBarBg.setBackgroundResource(app.getSkin().titleBarRes);

        titleCenter = findViewById(IdRes.titlebar_center);
        titleCenter.setText("词根进度");
        titleCenter.setVisibility(View.VISIBLE);
        leftButton = findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        listView = findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, EtymaCardListHolder.class);
        // Single choice mode is set on both the ListView and the adapter so the two agree on how a
        // selected row is handled.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        unknownCheck = findViewById(IdRes.cbWordUnknown);
        unknownCheck.setOnClickListener(this);
        knownCheck = findViewById(IdRes.cbWordKnown);
        knownCheck.setOnClickListener(this);
        todayCheck = findViewById(IdRes.cbWordToday);
        todayCheck.setOnClickListener(this);
        allCheck = findViewById(IdRes.cbWordAll);
        allCheck.setOnClickListener(this);
        EtymaCardDao dao = new EtymaCardDao(context);
        List<WordCardVo> items = null;
        // The first load uses mode 2, matching the unknown checkbox checked just below; the saved
        // word_card_show_level is not read here.
        items = dao.getCardsByMode(MyApplication.currentUser.gu_id, 2);
        adapter.setItems(items);

        unknownCheck.setChecked(true);
        knownCheck.setChecked(false);
        todayCheck.setChecked(false);
        allCheck.setChecked(false);
        titleCenter.setText("词根进度:" + items.size());

        // In night mode the checkbox labels are set to a fixed light colour so they stay readable
        // on the dark background.
        if (app.getSkin().isNightMode()) {
            todayCheck.setTextColor(0xffcccccc);
            knownCheck.setTextColor(0xffcccccc);
            unknownCheck.setTextColor(0xffcccccc);
            allCheck.setTextColor(0xffcccccc);
        }

        listView.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarBg.setBackgroundResource(app.getSkin().titleBarRes);
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped card's word_pos is turned into an etyma id through the dictionary index, and
        // EtymaWordsActivity receives that id as the etymaId extra.
        int groupId = app.getDictionaryIndex().getEtymaId(((WordCardVo) adapter.getItem(position)).word_pos);
        Intent etymaWords = new Intent(context, EtymaWordsActivity.class);
        etymaWords.putExtra("etymaId", groupId);
        startActivity(etymaWords);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * BaseActivity hook; this screen runs nothing through it.
     */
    @Override
    public void runTask(Object... params) {

    }

}
