/*
 * Shows a filterable list of the current user's word cards and opens a word's meaning page when a
 * row is tapped. onCreate applies the skin, wires four filter checkboxes and the title-bar buttons
 * to onClick, and fills the adapter with mode-2 cards. Each checkbox click saves the chosen level
 * in RootApplication.preferences, reloads the list from a new WordCardDao, and puts the card count
 * in the title. Every query reads MyApplication.currentUser.gu_id, so a current user must be set
 * before this activity starts.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.rentebex.dict.viewholder.WordCardWordListHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.WordCardVo;

import java.util.List;

import app.db.WordCardDao;

import app.dict.StatusBarHelper;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordCardWordListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public MyApplication app;
    private Context context;

    private LinearLayout backgroundLayout;
    private RelativeLayout titleBar;
    private TextView titleView;
    private ImageButton leftButton;
    private Button rightButton;
    private ListView listView;
    private ListAdapter adapter;
    private CheckBox unknownCheck;
    private CheckBox knownCheck;
    private CheckBox todayCheck;
    private CheckBox allCheck;

    @Override
    public void onClick(View v) {
        // Any clicked view other than the four filter checkboxes falls through to the final else
        // and closes the activity. That includes the left title-bar button; the right button is
        // also wired here but hidden.
        int id = v.getId();
        List<WordCardVo> items;
        // The selected filter is saved as word_card_show_level: 1 today, 2 unknown, 3 known, 4 all
        if (id == IdRes.cbWordUnknown) {
            // commit() writes the preference synchronously, so the level is stored before the list
            // is reloaded.
            RootApplication.preferences.edit().putInt("word_card_show_level", 2).commit();
            // A CheckBox toggles itself before onClick runs, so tapping the already-checked box
            // would turn it off. Each branch therefore sets all four states explicitly, leaving
            // only the tapped box checked.
            knownCheck.setChecked(false);
            unknownCheck.setChecked(true);
            todayCheck.setChecked(false);
            allCheck.setChecked(false);
            // The title shows its text followed by the size of the loaded list, so it always
            // matches what the adapter now holds.
            items = new WordCardDao(context).getCardsByMode(MyApplication.currentUser.gu_id, 2);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleView.setText("单词进度:" + items.size());
        } else if (id == IdRes.cbWordKnown) {
            RootApplication.preferences.edit().putInt("word_card_show_level", 3).commit();
            knownCheck.setChecked(true);
            unknownCheck.setChecked(false);
            todayCheck.setChecked(false);
            allCheck.setChecked(false);
            items = new WordCardDao(context).getCardsByMode(MyApplication.currentUser.gu_id, 3);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleView.setText("单词进度:" + items.size());
        } else if (id == IdRes.cbWordToday) {
            RootApplication.preferences.edit().putInt("word_card_show_level", 1).commit();
            unknownCheck.setChecked(false);
            knownCheck.setChecked(false);
            allCheck.setChecked(false);
            todayCheck.setChecked(true);
            // One DAO serves both queries here because this filter merges two result sets.
            WordCardDao dao = new WordCardDao(context);
            items = dao.getCardsByMode(MyApplication.currentUser.gu_id, 1);
            // Due cards are fetched with the current time in milliseconds as the cutoff and
            // appended after the mode-1 cards. For example, 5 mode-1 cards plus 3 due cards give a
            // list of 8, and the title shows 8.
            List<WordCardVo> itemsDue = dao.getDueCards(MyApplication.currentUser.gu_id, new DateHelper().getMillis());
            items.addAll(itemsDue);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleView.setText("单词进度:" + items.size());
        } else if (id == IdRes.cbWordAll) {
            RootApplication.preferences.edit().putInt("word_card_show_level", 4).commit();
            unknownCheck.setChecked(false);
            knownCheck.setChecked(false);
            todayCheck.setChecked(false);
            allCheck.setChecked(true);
            // This filter queries by type 10 through getCardsByType, not through getCardsByMode
            // like the other three.
            items = new WordCardDao(context).getCardsByType(MyApplication.currentUser.gu_id, 10);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            titleView.setText("单词进度:" + items.size());
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (MyApplication) getApplicationContext();
        context = this;
        setContentView(LayoutRes.activity_wordcard_wordlist);
        // The translucent status bar lets StatusBarHelper paint its tint with the skin's title-bar
        // resource, so the status bar matches the title bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper sbh = new StatusBarHelper(this);
        sbh.setStatusBarTintEnabled(true);
        sbh.setNavigationBarTintEnabled(false);

        MyApplication myapp = (MyApplication) getApplicationContext();
        sbh.setStatusBarTintResource(myapp.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, myapp.getSkin().navigationBarColor));

        backgroundLayout = findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(myapp.getSkin().getBackgroundRes());

        titleBar = findViewById(IdRes.titlebar_bg);
        titleBar.setBackgroundResource(myapp.getSkin().titleBarRes);
        titleView = findViewById(IdRes.titlebar_center);
        titleView.setText("单词进度");
        titleView.setVisibility(View.VISIBLE);
        leftButton = findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(myapp.getSkin().buttonBackground);
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        listView = (ListView) findViewById(IdRes.ListView1);
        // The adapter builds each row with WordCardWordListHolder. Single-choice mode is set on
        // both the ListView and the adapter so they agree on how a row is highlighted.
        adapter = new ListAdapter(this, listView, WordCardWordListHolder.class);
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
        // The screen always opens on the mode-2 list with only the unknown checkbox checked.
        List<WordCardVo> items = new WordCardDao(context).getCardsByMode(MyApplication.currentUser.gu_id, 2);
        adapter.setItems(items);
        unknownCheck.setChecked(true);
        knownCheck.setChecked(false);
        todayCheck.setChecked(false);
        allCheck.setChecked(false);
        titleView.setText("单词进度:" + items.size());

        // In night mode the checkbox labels are switched to light gray; otherwise they keep their
        // layout colors.
        if (myapp.getSkin().isNightMode()) {
            todayCheck.setTextColor(Color.LTGRAY);
            knownCheck.setTextColor(Color.LTGRAY);
            unknownCheck.setTextColor(Color.LTGRAY);
            allCheck.setTextColor(Color.LTGRAY);
        }
        listView.setBackgroundResource(myapp.getSkin().getBackgroundRes());
        titleBar.setBackgroundResource(myapp.getSkin().titleBarRes);
        listView.setDivider(getResources().getDrawable(myapp.getSkin().getDividerRes()));
        // ListView.setDivider resets the divider height to the drawable's intrinsic height, so the
        // 1-pixel height must be set after it.
        listView.setDividerHeight(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void runTask(Object... params) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's word_pos is sent as "wordId" to WordMeaning, together with insertIntoDao=true
        // and meaningType 7.
        WordCardVo item = (WordCardVo) adapter.getItem(position);
        Intent intent = new Intent(context, WordMeaning.class);
        intent.putExtra("wordId", item.word_pos);
        intent.putExtra("insertIntoDao", true);
        intent.putExtra("meaningType", 7);
        this.startActivity(intent);
    }

}
