/*
 * Shows the word roots, prefixes and suffixes (etymas) linked to a chosen set of dictionary words,
 * as an expandable list with one group per etyma and its words as children. onCreate builds the
 * themed screen and starts a worker thread. That thread picks word ids by wordsType, files each
 * word under its etymas through addWordToEtymas into three maps, then builds and sorts one key
 * list per tab. It posts message 1 to updateHandler, which marks the data loaded and fills
 * EtymaAdapter with the roots tab. The check boxes then swap the adapter's keys and maps between
 * tabs, the right button passes the current groups to EtymaRememberActivity, and tapping a word
 * opens WordMeaning.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordCardVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.db.WordCardDao;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;

public class EtymaListActivity extends Activity implements
        View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Holds this activity so the worker Runnable and the click handler can build DAOs and intents
     * without an outer-class reference.
     */
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout backgroundLayout;
    private RelativeLayout titleBar;
    private TextView titleView;
    private ImageButton leftButton;
    private Button rightButton;
    private ExpandableListView listView;
    private EtymaAdapter adapter;
    /**
     * Read from the "words_type" extra, default 1; it picks both the title and the source of word
     * ids in the worker thread.
     */
    private int wordsType;
    private CheckBox rootCheckBox, root1CheckBox, prefixCheckBox, postfixCheckBox;
    public MyApplication app;
    /**
     * Set only by updateHandler once the worker has finished; until then onClick ignores every
     * button except the back button.
     */
    private boolean loaded;
    /**
     * Each map goes from an etyma id to the list of word ids filed under it, one map per etyma
     * type; the worker thread fills them before it posts its message.
     */
    public Map rootWordMap, postfixWordMap, prefixWordMap;
    /**
     * Group keys per tab. rootIds and root1Ids split the keys of rootWordMap between them, while
     * prefixIds and postfixIds hold every key of their own map.
     */
    public List rootIds, root1Ids, postfixIds, prefixIds;
    /**
     * Files wordId under each etyma that the dictionary index lists for etymaId + 1. Entries with
     * an id above 10000 are not filed; instead the method recurses with the shifted id and the
     * same word. All other entries go by type into the postfix, prefix or root map, and their list
     * is created on first use.
     */
    private void addWordToEtymas(int etymaId, int wordId) {
        List etymas = new ArrayList();
        app.getDictionaryIndex().loadEtymas(etymaId + 1);
        List children = null;
        if (DictionaryIndex.currentEtymas.size() > 0) {
            // Copies the shared static list so this loop keeps its own entries, since the
            // recursive call below loads etymas again through the same index.
            etymas.addAll(DictionaryIndex.currentEtymas);
            for (int i = 0; i < etymas.size(); i++) {
                EtymaVo etyma = (EtymaVo) etymas.get(i);
                if (etyma.getEtymaId() > 10000) {
                    addWordToEtymas(etyma.getEtymaId() - 12589, wordId);
                } else {
                    // Type 1 goes to the postfix map and type 3 to the prefix map; every other
                    // type, including any unknown one, is counted as a root.
                    if (etyma.getType() == 1) {
                        children = (List) postfixWordMap.get(etyma.getEtymaId());
                        if (children == null) {
                            children = new ArrayList();
                            postfixWordMap.put(etyma.getEtymaId(), children);
                        }
                    } else if (etyma.getType() == 3) {
                        children = (List) prefixWordMap.get(etyma.getEtymaId());
                        if (children == null) {
                            children = new ArrayList();
                            prefixWordMap.put(etyma.getEtymaId(), children);
                        }
                    } else {
                        children = (List) rootWordMap.get(etyma.getEtymaId());
                        if (children == null) {
                            children = new ArrayList();
                            rootWordMap.put(etyma.getEtymaId(), children);
                        }
                    }
                    // Linear scan so each word is listed at most once per etyma, even when one
                    // word reaches the same etyma twice, such as through a recursive entry or a
                    // duplicate id in the input.
                    boolean exist = false;
                    for (Iterator j = children.iterator(); j.hasNext(); ) {
                        Integer id = (Integer) j.next();
                        if (id.intValue() == wordId) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        children.add(wordId);
                    }
                }
            }
        }
    }
    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
     * and touches the views and the adapter there after the worker is done.
     */
    public Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loaded = true;
                // The second roots tab is filled only when there are more than 150 roots, so its
                // check box is hidden when nothing was moved there.
                if (root1Ids.size() <= 0) {
                    root1CheckBox.setVisibility(View.GONE);
                }
                // Shows the roots tab first, matching rootCheckBox, which onCreate already
                // checked.
                adapter.groupKeys.addAll(rootIds);
                adapter.groupChildren.putAll(rootWordMap);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Opens the word page for the tapped child's word id and always returns true to mark the click
     * as handled.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Integer dictId = (Integer) adapter.getChild(groupPosition, childPosition);
        if (dictId == null) {
            return true;
        }
        Intent intent = new Intent(this, WordMeaning.class);
        intent.putExtra("wordId", dictId);
        intent.putExtra("insertIntoDao", false);
        intent.putExtra("meaningType", 5);
        startActivity(intent);
        return true;
    }
    public void onClick(View v) {
        int etymas[];
        // Before loading ends, a tapped check box is reset so that only the roots box stays
        // checked, and the other buttons are ignored. If the worker never posts, for example when
        // no ids were found, this stays in force and only the back button works.
        if (!loaded && v != leftButton) {
            if (v instanceof CheckBox) {
                ((CheckBox) v).setChecked(v == rootCheckBox);
            }
            return;
        }
        // Each tab branch checks its own box, clears the rest, and replaces the adapter's keys and
        // child map with that tab's data before refreshing.
        if (v.getId() == IdRes.cbRoot) {
            rootCheckBox.setChecked(true);
            root1CheckBox.setChecked(false);
            prefixCheckBox.setChecked(false);
            postfixCheckBox.setChecked(false);
            adapter.groupKeys.clear();
            adapter.groupChildren.clear();
            adapter.groupKeys.addAll(rootIds);
            adapter.groupChildren.putAll(rootWordMap);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == IdRes.cbRoot1) {
            root1CheckBox.setChecked(true);
            rootCheckBox.setChecked(false);
            prefixCheckBox.setChecked(false);
            postfixCheckBox.setChecked(false);
            adapter.groupKeys.clear();
            adapter.groupChildren.clear();
            adapter.groupKeys.addAll(root1Ids);
            // The single-word roots come from rootWordMap too, so this tab reuses the root map
            // with the root1Ids keys.
            adapter.groupChildren.putAll(rootWordMap);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == IdRes.cbPrefix) {
            rootCheckBox.setChecked(false);
            root1CheckBox.setChecked(false);
            prefixCheckBox.setChecked(true);
            postfixCheckBox.setChecked(false);
            adapter.groupKeys.clear();
            adapter.groupChildren.clear();
            adapter.groupKeys.addAll(prefixIds);
            adapter.groupChildren.putAll(prefixWordMap);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == IdRes.cbPostfix) {
            rootCheckBox.setChecked(false);
            root1CheckBox.setChecked(false);
            prefixCheckBox.setChecked(false);
            postfixCheckBox.setChecked(true);
            adapter.groupKeys.clear();
            adapter.groupChildren.clear();
            adapter.groupKeys.addAll(postfixIds);
            adapter.groupChildren.putAll(postfixWordMap);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == IdRes.titlebar_right) {
            // Recital needs at least four groups in the current tab; with fewer, the tap does
            // nothing.
            if (adapter.groupKeys != null && adapter.groupKeys.size() >= 4) {
                app.getDictionaryIndex().etymaWords.clear();
                // Hands the current tab's etyma-to-words map to the shared dictionary index, where
                // the recital screen can reach it.
                app.getDictionaryIndex().etymaWords.putAll(adapter.groupChildren);
                etymas = new int[adapter.groupKeys.size()];
                for (int i = 0; i < adapter.groupKeys.size(); i++) {
                    // Keys were stored one above the index used by the dictionary index
                    // (getGroupView reads getEtyma(key - 1)), so 1 is taken off here; key 42 goes
                    // into the array as 41.
                    etymas[i] = ((Integer) adapter.groupKeys.get(i)).intValue() - 1;
                }
                Intent intent = new Intent(context, EtymaRememberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntArray("etymas_array", etymas);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            // Reached by the back button, the only other view given this listener.
            finish();
        }
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordsType = getIntent().getIntExtra("words_type", 1);
        app = (MyApplication) getApplicationContext();
        context = this;
        inflater = LayoutInflater.from(this);
        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_expandablelistview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication) getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBar = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titleBar.setBackgroundResource(app.getSkin().titleBarRes);
        titleView = (TextView) findViewById(IdRes.titlebar_center);
        // Types without a case, including the default 1, keep the layout's own title text.
        switch (wordsType) {
            case 2:
                titleView.setText("四级词根");
                break;
            case 3:
                titleView.setText("六级词根");
                break;
            case 4:
                titleView.setText("考研词根");
                break;
            case 5:
                titleView.setText("托福词根");
                break;
            case 6:
                titleView.setText("雅思词根");
                break;
            case 7:
                titleView.setText("GRE词根");
                break;
            case 8:
                titleView.setText("高考词根");
                break;
            case 9:
                titleView.setText("专四词根");
                break;
            case 20:
                titleView.setText("词根表");
                break;

            case 21:
                titleView.setText("今日词根表");
                break;
        }
        titleView.setVisibility(View.VISIBLE);
        leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setText("背诵");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rootCheckBox = (CheckBox) findViewById(IdRes.cbRoot);
        rootCheckBox.setOnClickListener(this);
        rootCheckBox.setChecked(true);
        root1CheckBox = (CheckBox) findViewById(IdRes.cbRoot1);
        root1CheckBox.setOnClickListener(this);
        prefixCheckBox = (CheckBox) findViewById(IdRes.cbPrefix);
        prefixCheckBox.setOnClickListener(this);
        postfixCheckBox = (CheckBox) findViewById(IdRes.cbPostfix);
        postfixCheckBox.setOnClickListener(this);
        if (app.getSkin().isNightMode()) {
            rootCheckBox.setTextColor(Color.LTGRAY);
            root1CheckBox.setTextColor(Color.LTGRAY);
            prefixCheckBox.setTextColor(Color.LTGRAY);
            postfixCheckBox.setTextColor(Color.LTGRAY);
        }
        listView = (ExpandableListView) findViewById(IdRes.ExpandableListView1);
        listView.setBackgroundResource(app.getSkin().getBackgroundRes());
        // The title-bar drawable also serves as the one-pixel divider between groups and between
        // children.
        listView.setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
        listView.setChildDivider(getResources().getDrawable(app.getSkin().titleBarRes));
        listView.setDividerHeight(1);
        listView.setGroupIndicator(null);
        adapter = new EtymaAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        // The maps and lists are created before the worker starts, because the worker fills them
        // and the handler and comparators read them.
        rootWordMap = new HashMap();
        postfixWordMap = new HashMap();
        prefixWordMap = new HashMap();
        rootIds = new ArrayList();
        root1Ids = new ArrayList();
        prefixIds = new ArrayList();
        postfixIds = new ArrayList();
        // Loads ids off the UI thread. It fills the maps and sorted key lists and then posts to
        // updateHandler, and nothing reads them before that message.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int etymas[] = null;
                MyApplication app = (MyApplication) getApplicationContext();
                // Type 20 takes the user's cards of type 10 and turns each card's word position
                // into a word index.
                if (wordsType == 20) {
                    WordCardDao wordCardDao = new WordCardDao(context);
                    List cardVos = wordCardDao.getCardsByType(MyApplication.currentUser.gu_id, 10);
                    if (cardVos != null && cardVos.size() > 0) {
                        etymas = new int[cardVos.size()];
                        for (int i = 0; i < cardVos.size(); i++) {
                            WordCardVo vo = (WordCardVo) cardVos.get(i);
                            etymas[i] = app.getDictReader().getWordIndex(vo.word_pos);
                        }
                    }
                } else if (wordsType == 21) {
                    WordCardDao wordCardDao = new WordCardDao(context);
                    List cardVos = wordCardDao.getCardsByMode(MyApplication.currentUser.gu_id, 1);
                    // Type 21 joins the cards of mode 1 with the cards due now; a word in both
                    // lists appears twice in the array, but addWordToEtymas files it only once per
                    // etyma.
                    cardVos.addAll(wordCardDao.getDueCards(MyApplication.currentUser.gu_id, new DateHelper().getMillis()));
                    if (cardVos.size() > 0) {
                        etymas = new int[cardVos.size()];
                        for (int i = 0; i < cardVos.size(); i++) {
                            WordCardVo vo = (WordCardVo) cardVos.get(i);
                            etymas[i] = app.getDictReader().getWordIndex(vo.word_pos);
                        }
                    }
                } else if (wordsType == 2) {
                    // Types 2 to 9 each take a fixed id list from the dictionary reader; any other
                    // type leaves etymas null.
                    etymas = app.getDictReader().listFlag16Ids();
                } else if (wordsType == 3) {
                    etymas = app.getDictReader().listFlag8Ids();
                } else if (wordsType == 4) {
                    etymas = app.getDictReader().listFlag20Ids();
                } else if (wordsType == 5) {
                    etymas = app.getDictReader().listFlag80Ids();
                } else if (wordsType == 6) {
                    etymas = app.getDictReader().listFlag100Ids();
                } else if (wordsType == 7) {
                    etymas = app.getDictReader().listFlag40Ids();
                } else if (wordsType == 8) {
                    etymas = app.getDictReader().listFlag200Ids();
                } else if (wordsType == 9) {
                    etymas = app.getDictReader().listFlag4Ids();
                }
                // With a null array no message is posted, so loaded stays false and the list stays
                // empty.
                if (etymas != null) {
                    // sort the word ids in descending order
                    int length = etymas.length;
                    for (int i = 0; i < length; i++) {
                        int maxIndex = i;
                        // Any larger value is swapped straight into slot i, so after pass i that
                        // slot holds the largest remaining value. Example [3, 7, 5]: pass 0 swaps
                        // 7 in to give [7, 3, 5]; pass 1 swaps 5 in to give [7, 5, 3].
                        for (int j = i + 1; j < length; j++) {
                            if (etymas[j] > etymas[maxIndex]) {
                                int temp = etymas[maxIndex];
                                etymas[maxIndex] = etymas[j];
                                etymas[j] = temp;
                            }
                        }
                    }
                    for (int i = 0; i < etymas.length; i++) {
                        int id = etymas[i];
                        // The word id is passed as both the lookup id and the word to file, and
                        // because ids now run high to low, each etyma's word list is built in
                        // descending id order.
                        addWordToEtymas(id, id);
                    }
                    // with more than 150 roots, roots having a single word go to the second list
                    Iterator iterator = rootWordMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        List list = (List) entry.getValue();
                        // The test uses the full map size, so the split is all or nothing. With
                        // 200 roots, a root with one word goes to root1Ids and one with two goes
                        // to rootIds; with 120 roots, every root goes to rootIds.
                        if (rootWordMap.size() > 150 && list.size() <= 1) {
                            root1Ids.add((Integer) entry.getKey());
                        } else {
                            rootIds.add((Integer) entry.getKey());
                        }
                    }
                    iterator = postfixWordMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        postfixIds.add((Integer) entry.getKey());
                    }
                    iterator = prefixWordMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        prefixIds.add((Integer) entry.getKey());
                    }
                    if (root1Ids.size() > 0) {
                        // Every tab uses the same order: more words first, then the lower etyma id
                        // first on a tie. A 5-word root comes before a 3-word one, and two 3-word
                        // roots with ids 8 and 12 are ordered 8, 12.
                        Collections.sort(root1Ids, new Comparator<Integer>() {
                            public int compare(Integer arg0, Integer arg1) {
                                List children0 = (List) rootWordMap.get(arg0);
                                List children1 = (List) rootWordMap.get(arg1);
                                if (children0.size() < children1.size()) {
                                    return 1;
                                } else if (children0.size() == children1.size()) {
                                    if (arg0 < arg1) {
                                        return -1;
                                    } else if (arg0 == arg1) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }
                    Collections.sort(rootIds, new Comparator<Integer>() {
                        public int compare(Integer arg0, Integer arg1) {
                            List children0 = (List) rootWordMap.get(arg0);
                            List children1 = (List) rootWordMap.get(arg1);
                            if (children0.size() < children1.size()) {
                                return 1;
                            } else if (children0.size() == children1.size()) {
                                if (arg0 < arg1) {
                                    return -1;
                                } else if (arg0 == arg1) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            } else {
                                return -1;
                            }
                        }
                    });
                    Collections.sort(prefixIds, new Comparator<Integer>() {
                        public int compare(Integer arg0, Integer arg1) {
                            List children0 = (List) prefixWordMap.get(arg0);
                            List children1 = (List) prefixWordMap.get(arg1);
                            if (children0.size() < children1.size()) {
                                return 1;
                            } else if (children0.size() == children1.size()) {
                                if (arg0 < arg1) {
                                    return -1;
                                } else if (arg0 == arg1) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            } else {
                                return -1;
                            }
                        }
                    });
                    Collections.sort(postfixIds, new Comparator<Integer>() {
                        public int compare(Integer arg0, Integer arg1) {
                            List children0 = (List) postfixWordMap.get(arg0);
                            List children1 = (List) postfixWordMap.get(arg1);
                            if (children0.size() < children1.size()) {
                                return 1;
                            } else if (children0.size() == children1.size()) {
                                if (arg0 < arg1) {
                                    return -1;
                                } else if (arg0 == arg1) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            } else {
                                return -1;
                            }
                        }
                    });
                    // Message 1 is the only signal updateHandler acts on; it is sent only after
                    // all four key lists are sorted.
                    Message message = new Message();
                    message.what = 1;
                    updateHandler.sendMessage(message);
                }
            }
        });
        thread.start();
    }
    /**
     * Returns false so the list still expands or collapses the group itself; the refresh redraws
     * the group indicators.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        adapter.notifyDataSetChanged();
        return false;
    }
    /**
     * Serves whichever tab onClick or updateHandler has loaded. groupKeys gives the group order,
     * and groupChildren gives each key's word ids.
     */
    public class EtymaAdapter extends BaseExpandableListAdapter {
        /**
         * Maps a group position to whether it is expanded; it is keyed by position, not by etyma
         * id, and the group views read it to set their arrow.
         */
        Map expandedState = new HashMap();
        List groupKeys = new ArrayList();
        Map groupChildren = new HashMap();
        /**
         * Resolves the position to an etyma key and then to the word id at childPosition in that
         * key's list.
         */
        public Integer getChild(int groupPosition, int childPosition) {
            Integer key = (Integer) groupKeys.get(groupPosition);
            return (Integer) ((List) groupChildren.get(key)).get(childPosition);
        }
        public Integer getGroup(int groupPosition) {
            return (Integer) groupKeys.get(groupPosition);
        }
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        /**
         * Reuses the recycled view and holder when there is one. The night colours are set only
         * when a new row is inflated, since a recycled row keeps them.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View v;
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                v = inflater.inflate(LayoutRes.item_son, null);
                holder.text = (TextView) v.findViewById(IdRes.TextView1);
                v.setTag(holder);
                if (app.getSkin().isNightMode()) {
                    v.setBackgroundColor(Color.DKGRAY);
                    holder.text.setTextColor(Color.WHITE);
                }
            } else {
                v = convertView;
                holder = (ChildViewHolder) v.getTag();
            }
            Integer dictId = getChild(groupPosition, childPosition);
            // Only the headword is needed, so the entry is read without its meaning and the word's
            // characters become the row text.
            DictVo word = app.getDictReader().getVoWithoutMeaning(dictId);
            holder.text.setText(new String(word.getWord()));
            return v;
        }
        /**
         * Returns 0 when the current map has no list for the key, instead of failing on a missing
         * entry.
         */
        public int getChildrenCount(int groupPosition) {
            Integer key = (Integer) groupKeys.get(groupPosition);
            List list = (List) adapter.groupChildren.get(key);
            return list == null ? 0 : list.size();
        }
        public int getGroupCount() {
            return groupKeys.size();
        }
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new GroupViewHolder();
                v = inflater.inflate(LayoutRes.item_far_pb, null);
                holder.title = (TextView) v.findViewById(IdRes.TextView1);
                holder.progressBar = (ProgressBar) v.findViewById(IdRes.processBar);
                holder.indicator = (ImageView) v.findViewById(IdRes.ImageView1);
                if (app.getSkin().isNightMode()) {
                    v.setBackgroundColor(Color.BLACK);
                    holder.title.setTextColor(Color.LTGRAY);
                }
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (GroupViewHolder) v.getTag();
            }
            // Image level 0 marks an expanded group and level 1 marks a collapsed group or one
            // with no state recorded yet.
            Boolean expand = (Boolean) expandedState.get(groupPosition);
            if (expand != null && expand) {
                holder.indicator.setImageLevel(0);
            } else {
                holder.indicator.setImageLevel(1);
            }
            // The row layout has a progress bar, but this list always hides it.
            holder.progressBar.setVisibility(View.INVISIBLE);
            Integer etymaId = getGroup(groupPosition);
            MyApplication app = (MyApplication) getApplicationContext();
            // Group keys sit one above the index that getEtyma expects.
            EtymaVo etyma = app.getDictionaryIndex().getEtyma(etymaId - 1);
            // Row text is the 1-based position, the word count in brackets, then the etyma word
            // and meaning; the third group with 7 words reads "3[7] : " followed by the word and
            // meaning.
            String text = (groupPosition + 1) + "[" + ((List) groupChildren.get(etymaId)).size() + "] : " + new String(etyma.getWord()) + new String(etyma.getMeaning());
            // Text over 30 characters is cut to its first 29 plus "...", so a 35-character line is
            // shown as 32 characters.
            if (text.length() > 30) {
                text = text.substring(0, 29) + "...";
            }
            // Parsed as HTML, so any markup in the etyma word or meaning is rendered rather than
            // shown as text.
            holder.title.setText(Html.fromHtml(text));
            return v;
        }
        public boolean hasStableIds() {
            return false;
        }
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        /**
         * Both hooks record the group's state by position so that getGroupView can pick the arrow
         * image on the next redraw.
         */
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            expandedState.put(groupPosition, false);
        }
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            expandedState.put(groupPosition, true);
        }
        class GroupViewHolder {
            TextView title;
            ProgressBar progressBar;
            ImageView indicator;
        }
        class ChildViewHolder {
            public TextView text;
        }
    }
}
