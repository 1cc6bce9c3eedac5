/*
 * Lists the synonyms of one word, in groups, under a title naming that word; both come from the
 * "synonyms" and "word" intent extras. onCreate splits the synonyms string into groups and adds a
 * numbered title row for each group. Under each title it adds one row for every word the app's
 * dictionary reader can find, and records the found word ids per group in the groups map.
 * onItemClick uses that map to find the group holding a tapped word, then opens WordMeaning with
 * the group's id list and the word's position in it. Both title bar buttons close the screen, and
 * the right one is hidden.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.SynonymTitleViewHolder;
import com.rentebex.dict.viewholder.SynonymWordViewHolder;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.VO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.rentebex.dict.R;
import app.dict.StatusBarHelper;

public class SynonymListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public MyApplication app;
    private LinearLayout backgroundLayout;
    private Context context;
    private ListAdapter adapter;
    private ImageButton leftButton;
    private Button rightButton;
    private TextView titleText;
    private RelativeLayout titlebarLayout;
    private ListView listView;

    /**
     * Raw map from the 0-based group index, in split order, to the list of dictionary ids found in
     * that group. Only ids that got a row are stored, so each list matches the word rows under its
     * group's title.
     */
    private Map groups;

    private String word;

    private String synonyms;

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.titlebar_left) {
            finish();
        } else if (vid == R.id.titlebar_right) {
            finish();
        }
    }

    public SynonymListActivity() {
        // The map exists before onCreate fills it.
        this.groups = new HashMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "synonyms" extra must be present, because it is split below without a null check.
        this.synonyms = getIntent().getStringExtra("synonyms");
        this.word = getIntent().getStringExtra("word");
        this.app = (MyApplication)getApplicationContext();
        this.context = this;
        setContentView(R.layout.activity_titlebar_imgbtn_tv_btn_listview);
        // FLAG_TRANSLUCENT_STATUS
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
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
        this.titleText.setText("同义词-");
        // The title is the fixed prefix followed by the word from the intent.
        this.titleText.append(this.word);
        this.titleText.setVisibility(View.VISIBLE);
        this.leftButton = (ImageButton)findViewById(R.id.titlebar_left);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (Button)findViewById(R.id.titlebar_right);
        this.rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        this.rightButton.setText("");
        this.rightButton.setVisibility(View.GONE);
        this.rightButton.setOnClickListener(this);
        this.listView = (ListView)findViewById(R.id.ListView1);
        this.adapter = new ListAdapter(this, this.listView, 2);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        this.listView.setDividerHeight(1);
        // groups are separated by ';', words within a group by ','
        String[] synonymGroups = this.synonyms.split(";");

        // For example, "a,b;c" gives groups 0 and 1 with titles "1" and "2": rows a and b go under
        // the first and c under the second, each only if the dictionary finds it.
        for(int i = 0;i < synonymGroups.length;i ++) {
            // Each index comes up once in this loop, so the lookup finds nothing and a new list is
            // stored for it.
            List<Integer> words = (List<Integer>)this.groups.get(i);
            if (words == null) {
                words = new ArrayList<>();
                this.groups.put(i, words);
            }

            // Titles are numbered from 1, although the map keys start at 0.
            this.adapter.addItemWithType(String.valueOf(i + 1), SynonymTitleViewHolder.class);
            String[] ws = synonymGroups[i].split(",");
            for(int k = 0;k < ws.length;k ++) {
                // The word is matched by the bytes of String.getBytes(), which uses the platform
                // default charset; a negative id means there is no exact match.
                int wordId = app.getDictReader().findExactWord(ws[k].getBytes());
                // A synonym that the dictionary does not hold gets no row.
                if (wordId < 0) continue;
                // The entry is loaded without its meaning and stamped with its id, which
                // onItemClick later searches for in groups.
                VO entry = app.getDictReader().getVoWithoutMeaning(wordId);
                entry.id = wordId;
                this.adapter.addItemWithType(entry, SynonymWordViewHolder.class);
                words.add(wordId);
            }
        }

        // The list is refreshed once, after all rows have been added.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Title rows and items that are not DictVo are ignored.
        Class<?> cls = this.adapter.getItemClass(i);
        if (cls != SynonymWordViewHolder.class) {
            return;
        }
        Object obj = this.adapter.getItem(i);
        if (!(obj instanceof DictVo)) {
            return;
        }
        DictVo dictVo = (DictVo)obj;
        int position = -1;
        ArrayList wordGroup = null;
        Iterator iterator = this.groups.keySet().iterator();
        // find the group holding the clicked word and its position in it
        while (true) {
            // If no group holds the id, wordGroup ends up null and position keeps -1, from the
            // last indexOf or from its initial value when the map is empty; both are still sent.
            if (!iterator.hasNext()) {
                wordGroup = null;
                break;
            }
            Object next = iterator.next();
            wordGroup = (ArrayList)this.groups.get(next);
            position = wordGroup.indexOf(dictVo.id);
            if (position != -1) {
                break;
            }
        }
        Intent intent = new Intent(this.context, WordMeaning.class);
        // "wordId" carries the index within src_list, not the dictionary id; tapping the second
        // word of a group sends 1 together with that group's id list.
        intent.putExtra("wordId", position);
        intent.putExtra("insertIntoDao", false);
        intent.putIntegerArrayListExtra("src_list", wordGroup);
        // meaningType 6 and insertIntoDao false are passed to WordMeaning as they are.
        intent.putExtra("meaningType", 6);
        startActivity(intent);
    }
}
