/*
 * Builds ranked lists of etymas (roots, prefixes and suffixes) for one chosen word set and shows
 * one band of them at a time, picked by five checkboxes. onCreate reads the word set, wires the
 * views and starts a worker thread that fills rootMap, prefixMap and postfixMap, copies their
 * entries into lists, sorts them and posts message 1 to refreshHandler. On the main thread the
 * handler sets loaded, restores the band saved under etyma_frequency_type and fills the adapter.
 * After that, onClick slices a new band from the same sorted lists, and the recite button and row
 * clicks hand etyma ids to EtymaRememberActivity and EtymaWordsActivity. The maps and lists are
 * shared between the worker and the main thread, and the worker writes them only before it posts
 * message 1, so every reader must wait until loaded is true.
 */
package com.rentebex.dict.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.rentebex.dict.viewholder.EtymaFrequencyHolder;
import com.rentebex.vo.EtymaVo;

import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.res.IdRes;
import app.res.LayoutRes;

/**
 * Acts as the click listener for the title buttons and the five band checkboxes, and as the row
 * listener for the list. The adapter's items are Integer etyma ids shown through
 * EtymaFrequencyHolder.
 */
public class EtymaFreqActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The activity itself, stored in onCreate and used for building Intents and looking up
     * colours.
     */
    private Context context;

    private LinearLayout backgroundLayout;
    private RelativeLayout titlebarLayout;
    private TextView titleView;
    private ImageButton leftButton;
    private Button rightButton;
    private ListView listView;
    /**
     * Holds the etyma ids of the band on screen; the recite button sends exactly these items.
     */
    private ListAdapter adapter;
    /**
     * The five boxes act as one exclusive choice: each handler sets all five states, and the
     * choice is saved as etyma_frequency_type 1 to 5 (root bands 1–3, prefixes, suffixes).
     */
    private CheckBox rootOneBox;
    private CheckBox rootTwoBox;
    private CheckBox rootThreeBox;
    private CheckBox prefixBox;
    private CheckBox postfixBox;

    public MyApplication app;

    /**
     * Comes from the "words_type" extra, default 1. It picks which id list the worker loads (1–9
     * through the dict reader, 20 and 21 through the subject arrays) and the title prefix.
     */
    int wordsType;

    /**
     * Keys are etyma ids. Values are lists of word ids that use the etyma, filled by collectWords,
     * except for wordsType 20 and 21, where every value is null. Only the worker writes these, and
     * only before it posts message 1.
     */
    public Map rootMap;
    public Map postfixMap;
    public Map prefixMap;
    /**
     * Entry snapshots of the three maps, sorted by the worker. They stay null until the worker
     * finishes, so any code that iterates them must run after loaded is set.
     */
    List rootList;
    List postfixList;
    List prefixList;
    /**
     * Set to true on the main thread when message 1 is handled. Until then, onClick ignores
     * checkbox clicks.
     */
    private boolean loaded;

    @Override
    public void runTask(Object... params) {

    }

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * Looper of the constructing thread, the main thread. This lets the worker hand its finished
     * lists to the UI. Only what == 1 does anything.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loaded = true;
                // Reads the band that onClick last saved. The default of 1 means a first visit
                // shows the top roots.
                int freqType = RootApplication.preferences.getInt("etyma_frequency_type", 1);
                // A CheckBox flips itself on click even while onClick is ignoring it, so all five
                // states are set here to match the saved choice once loading ends.
                if (freqType == 1) {
                    rootOneBox.setChecked(true);
                } else {
                    rootOneBox.setChecked(false);
                }

                if (freqType == 2) {
                    rootTwoBox.setChecked(true);
                } else {
                    rootTwoBox.setChecked(false);
                }

                if (freqType == 3) {
                    rootThreeBox.setChecked(true);
                } else {
                    rootThreeBox.setChecked(false);
                }

                if (freqType == 4) {
                    prefixBox.setChecked(true);
                } else {
                    prefixBox.setChecked(false);
                }

                if (freqType == 5) {
                    postfixBox.setChecked(true);
                } else {
                    postfixBox.setChecked(false);
                }

                // Etyma ids of the chosen band, in rank order, for the adapter.
                List<Integer> words = new ArrayList<Integer>();
                // Band 1 holds the first ranked roots, up to 100. Example: with 60 roots, size
                // becomes 60, entries 1–60 are added, and the loop breaks when index reaches 61.
                int size = 100;
                if (freqType == 1) {
                    if (rootMap.size() < size) {
                        size = rootMap.size();
                    }
                    int index = 0;
                    Iterator it = rootList.iterator();
                    while (it.hasNext()) {
                        // index is counted before next(), so when the loop breaks, the entry just
                        // past the cap is never read.
                        index++;
                        if (index > size) {
                            break;
                        }

                        Map.Entry entry = (Map.Entry) it.next();
                        int etymaId = (Integer) entry.getKey();
                        words.add(etymaId);
                    }
                } else if (freqType == 2) {
                    // Band 2 holds ranks 101 to 200, and the first 100 entries are read and
                    // skipped. Example: with 150 roots, size is 150 and the 50 ids at ranks
                    // 101–150 are added; with 100 or fewer roots, the band is empty.
                    size = 200;
                    if (rootMap.size() < size) {
                        size = rootMap.size();
                    }

                    int index = 0;
                    Iterator it = rootList.iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        index++;
                        if (index <= 100) {
                            continue;
                        }

                        if (index > size) {
                            break;
                        }

                        int etymaId = (Integer) entry.getKey();
                        words.add(etymaId);
                    }
                } else if (freqType == 3) {
                    // In this restore path, band 3 holds ranks 201 to at most 300. Example: with
                    // 250 roots, 50 ids are added.
                    size = 300;
                    if (rootMap.size() < size) {
                        size = rootMap.size();
                    }

                    int index = 0;
                    Iterator it = rootList.iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        index++;
                        if (index <= 200) {
                            continue;
                        }

                        if (index > size) {
                            break;
                        }

                        int etymaId = (Integer) entry.getKey();
                        words.add(etymaId);
                    }
                } else if (freqType == 4) {
                    // Prefixes are always capped at the first 30 ranked entries here, whatever
                    // wordsType is.
                    size = 30;
                    if (prefixMap.size() < size) {
                        size = prefixMap.size();
                    }

                    int index = 0;
                    Iterator it = prefixList.iterator();
                    while (it.hasNext()) {
                        index++;
                        if (index > size) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it.next();
                        int etymaId = (Integer) entry.getKey();
                        words.add(etymaId);
                    }
                } else {
                    // This branch serves freqType 5 and any other stored value, showing up to the
                    // first 30 ranked suffixes.
                    size = 30;
                    if (postfixMap.size() < size) {
                        size = postfixMap.size();
                    }

                    int index = 0;
                    Iterator it = postfixList.iterator();
                    while (it.hasNext()) {
                        index++;
                        if (index > size) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it.next();
                        int etymaId = (Integer) entry.getKey();
                        words.add(etymaId);
                    }
                }

                // Replaces the list contents. The title is not touched here, so it keeps the text
                // from onCreate until a box is clicked.
                adapter.setItems(words);
            }
            // Every message, handled or not, is still passed to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Credits wordId to every etyma loaded for the given id. Each etyma goes to a map by its type
     * (1 → postfixMap, 3 → prefixMap, any other → rootMap), and its word list is created on first
     * use. The length of each list is the frequency the worker's sort ranks by. It runs on the
     * worker thread, and the only caller here passes the same id for both arguments.
     */
    private void collectWords(int etymaId, int wordId) {
        List<EtymaVo> etymaList = new ArrayList<EtymaVo>();
        // Fills the shared static DictionaryIndex.currentEtymas for the id one above etymaId. If
        // nothing is loaded, the method adds nothing.
        app.getDictionaryIndex().loadEtymas(etymaId + 1);
        if (DictionaryIndex.currentEtymas.size() > 0) {
            // The shared static list is copied before the loop because the recursive call below
            // loads again into DictionaryIndex.currentEtymas. Walking the static list directly would
            // see it change partway through.
            etymaList.addAll(DictionaryIndex.currentEtymas);
            for (int i = 0; i < etymaList.size(); i++) {
                EtymaVo etyma = etymaList.get(i);

                if (etyma.getEtymaId() > 10000) {
                    // Ids above 10000 refer to another entry whose etymas are collected for the same word
                    collectWords(etyma.getEtymaId() - 12589, wordId);
                } else {
                    // Guards against duplicates, so a word counts once per etyma. Example: if word
                    // 7 reaches root 42 twice, once directly and once through the recursive call,
                    // rootMap[42] stays [7] with size 1. Each check scans the whole list, so the
                    // cost grows with the number of words already credited to that etyma.
                    boolean isAdded = false;
                    List<Integer> words;
                    if (etyma.getType() == 1) {
                        words = (List<Integer>) postfixMap.get(etyma.getEtymaId());
                        if (words == null) {
                            words = new ArrayList<Integer>();
                            postfixMap.put(etyma.getEtymaId(), words);
                        }

                        Iterator it = words.iterator();
                        while (it.hasNext()) {
                            int wId = (Integer) it.next();
                            if (wId == wordId) {
                                isAdded = true;
                                break;
                            }
                        }

                        if (isAdded) {
                            continue;
                        }
                    } else if (etyma.getType() == 3) {
                        words = (List<Integer>) prefixMap.get(etyma.getEtymaId());
                        if (words == null) {
                            words = new ArrayList<Integer>();
                            prefixMap.put(etyma.getEtymaId(), words);
                        }
                        Iterator it = words.iterator();
                        while (it.hasNext()) {
                            int wId = (Integer) it.next();
                            if (wId == wordId) {
                                isAdded = true;
                                break;
                            }
                        }
                        if (isAdded) {
                            continue;
                        }
                    } else {
                        words = (List<Integer>) rootMap.get(etyma.getEtymaId());
                        if (words == null) {
                            words = new ArrayList<Integer>();
                            rootMap.put(etyma.getEtymaId(), words);
                        }
                        Iterator it = words.iterator();
                        while (it.hasNext()) {
                            int wId = (Integer) it.next();
                            if (wId == wordId) {
                                isAdded = true;
                                break;
                            }
                        }
                        if (isAdded) {
                            continue;
                        }
                    }
                    // Reached only when wordId is not yet present. words is the list stored in the
                    // map, so this updates the map in place.
                    words.add(wordId);
                }
            }
        }
    }

    /**
     * Dispatches on the view id. Each checkbox branch saves its band, sets the five states, slices
     * the band from the sorted lists, fills the adapter and sets the title to a subject prefix
     * plus a band marker and a count. The right button starts recitation, and any other view
     * closes the screen.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Until the worker has built the lists, rootList and the others are null, so checkbox
        // clicks return here. The title buttons are still handled.
        if (!loaded && v instanceof CheckBox) {
            return;
        }
        if (v.getId() == IdRes.cbRoot1) {
            // commit writes the choice synchronously, so refreshHandler restores this band the
            // next time the screen loads.
            RootApplication.preferences
                    .edit()
                    .putInt("etyma_frequency_type", 1)
                    .commit();
            // A CheckBox toggles itself before this listener runs, so all five are set. Without
            // this, clicking the box that is already checked would leave nothing checked.
            rootOneBox.setChecked(true);
            rootTwoBox.setChecked(false);
            rootThreeBox.setChecked(false);
            prefixBox.setChecked(false);
            postfixBox.setChecked(false);
            List<Integer> words = new ArrayList<Integer>();
            int size = 100;
            if (rootMap.size() < size) {
                size = rootMap.size();
            }
            int index = 0;
            Iterator it = rootList.iterator();
            while (it.hasNext()) {
                index++;
                if (index > size) {
                    break;
                }

                Map.Entry entry = (Map.Entry) it.next();
                int etymaId = (Integer) entry.getKey();
                words.add(etymaId);
            }
            adapter.setItems(words);
            // For band 1, size after the cap equals the number of ids added. Example: with 80
            // roots, the title ends in "-1-80".
            String count = "-1-" + size;
            // A wordsType with no branch below leaves the title unchanged.
            if (wordsType == 1) {
                titleView.setText("高频词根" + count);
            } else if (wordsType == 2) {
                titleView.setText("四级词根" + count);
            } else if (wordsType == 3) {
                titleView.setText("六级词根" + count);
            } else if (wordsType == 4) {
                titleView.setText("考研词根" + count);
            } else if (wordsType == 5) {
                titleView.setText("托福词根" + count);
            } else if (wordsType == 6) {
                titleView.setText("雅思词根" + count);
            } else if (wordsType == 7) {
                titleView.setText("GRE词根" + count);
            } else if (wordsType == 8) {
                titleView.setText("高考词根" + count);
            } else if (wordsType == 9) {
                titleView.setText("专四词根" + count);
            } else if (wordsType == 20) {
                titleView.setText("医学词根" + count);
            } else if (wordsType == 21) {
                titleView.setText("化学词根" + count);
            }
        } else if (v.getId() == IdRes.cbRoot2) {
            RootApplication.preferences
                    .edit()
                    .putInt("etyma_frequency_type", 2)
                    .commit();
            rootOneBox.setChecked(false);
            rootTwoBox.setChecked(true);
            rootThreeBox.setChecked(false);
            prefixBox.setChecked(false);
            postfixBox.setChecked(false);
            List<Integer> words = new ArrayList<Integer>();
            int size = 200;
            if (rootMap.size() < size) {
                size = rootMap.size();
            }
            int index = 0;
            // In band 2, size is an end rank rather than an item count, so count tracks the ids
            // actually added. Example: with 150 roots, count is 50 and the title ends in "-2-50".
            int count = 0;
            Iterator it = rootList.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                index++;
                if (index <= 100) {
                    continue;
                }

                if (index > size) {
                    break;
                }

                int etymaId = (Integer) entry.getKey();
                words.add(etymaId);
                count++;
            }

            adapter.setItems(words);
            String countStr = "-2-" + count;
            if (wordsType == 1) {
                titleView.setText("高频词根" + countStr);
            } else if (wordsType == 2) {
                titleView.setText("四级词根" + countStr);
            } else if (wordsType == 3) {
                titleView.setText("六级词根" + countStr);
            } else if (wordsType == 4) {
                titleView.setText("考研词根" + countStr);
            } else if (wordsType == 5) {
                titleView.setText("托福词根" + countStr);
            } else if (wordsType == 6) {
                titleView.setText("雅思词根" + countStr);
            } else if (wordsType == 7) {
                titleView.setText("GRE词根" + countStr);
            } else if (wordsType == 8) {
                titleView.setText("高考词根" + countStr);
            } else if (wordsType == 9) {
                titleView.setText("专四词根" + countStr);
            } else if (wordsType == 20) {
                titleView.setText("医学词根" + countStr);
            } else if (wordsType == 21) {
                titleView.setText("化学词根" + countStr);
            }
        } else if (v.getId() == IdRes.cbRoot3) {
            RootApplication.preferences
                    .edit()
                    .putInt("etyma_frequency_type", 3)
                    .commit();
            rootOneBox.setChecked(false);
            rootTwoBox.setChecked(false);
            rootThreeBox.setChecked(true);
            prefixBox.setChecked(false);
            postfixBox.setChecked(false);
            List<Integer> words = new ArrayList<Integer>();
            // This band has no upper cap: it takes every ranked root from 201 to the end. Example:
            // with 450 roots, 250 ids are shown and the title ends in "-3-250". The restore path
            // in refreshHandler stops at rank 300 instead.
            int size = rootMap.size();

            int index = 0;
            int count = 0;
            Iterator it = rootList.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                index++;
                if (index <= 200) {
                    continue;
                }
                if (index > size) {
                    break;
                }

                int etymaId = (Integer) entry.getKey();
                words.add(etymaId);
                count++;
            }

            adapter.setItems(words);
            String countStr = "-3-" + count;
            if (wordsType == 1) {
                titleView.setText("高频词根" + countStr);
            } else if (wordsType == 2) {
                titleView.setText("四级词根" + countStr);
            } else if (wordsType == 3) {
                titleView.setText("六级词根" + countStr);
            } else if (wordsType == 4) {
                titleView.setText("考研词根" + countStr);
            } else if (wordsType == 5) {
                titleView.setText("托福词根" + countStr);
            } else if (wordsType == 6) {
                titleView.setText("雅思词根" + countStr);
            } else if (wordsType == 7) {
                titleView.setText("GRE词根" + countStr);
            } else if (wordsType == 8) {
                titleView.setText("高考词根" + countStr);
            } else if (wordsType == 9) {
                titleView.setText("专四词根" + countStr);
            } else if (wordsType == 20) {
                titleView.setText("医学词根" + countStr);
            } else if (wordsType == 21) {
                titleView.setText("化学词根" + countStr);
            }
        } else if (v.getId() == IdRes.cbPrefix) {
            RootApplication.preferences
                    .edit()
                    .putInt("etyma_frequency_type", 4)
                    .commit();
            rootOneBox.setChecked(false);
            rootTwoBox.setChecked(false);
            rootThreeBox.setChecked(false);
            prefixBox.setChecked(true);
            postfixBox.setChecked(false);

            List<Integer> words = new ArrayList<Integer>();
            // All prefixes are shown, except that wordsType 1 is capped at the first 30. Example:
            // 45 prefixes show all 45 under wordsType 3 but only 30 under wordsType 1.
            int size = prefixMap.size();
            if (wordsType == 1 && prefixMap.size() > 30) {
                size = 30;
            }

            int index = 0;
            int count = 0;
            Iterator it = prefixList.iterator();
            while (it.hasNext()) {
                index++;
                if (index > size) {
                    break;
                }
                Map.Entry entry = (Map.Entry) it.next();
                int etymaId = (Integer) entry.getKey();
                words.add(etymaId);
                count++;
            }
            adapter.setItems(words);
            String countStr = "-前缀-" + count;
            if (wordsType == 1) {
                titleView.setText("高频词根" + countStr);
            } else if (wordsType == 2) {
                titleView.setText("四级词根" + countStr);
            } else if (wordsType == 3) {
                titleView.setText("六级词根" + countStr);
            } else if (wordsType == 4) {
                titleView.setText("考研词根" + countStr);
            } else if (wordsType == 5) {
                titleView.setText("托福词根" + countStr);
            } else if (wordsType == 6) {
                titleView.setText("雅思词根" + countStr);
            } else if (wordsType == 7) {
                titleView.setText("GRE词根" + countStr);
            } else if (wordsType == 8) {
                titleView.setText("高考词根" + countStr);
            } else if (wordsType == 9) {
                titleView.setText("专四词根" + countStr);
            } else if (wordsType == 20) {
                titleView.setText("医学词根" + countStr);
            } else if (wordsType == 21) {
                titleView.setText("化学词根" + countStr);
            }
        } else if (v.getId() == IdRes.cbPostfix) {
            RootApplication.preferences
                    .edit()
                    .putInt("etyma_frequency_type", 5)
                    .commit();
            rootOneBox.setChecked(false);
            rootTwoBox.setChecked(false);
            rootThreeBox.setChecked(false);
            prefixBox.setChecked(false);
            postfixBox.setChecked(true);

            List<Integer> words = new ArrayList<Integer>();
            // Suffixes follow the same rule: all of them, or the first 30 when wordsType is 1.
            int size = postfixMap.size();
            if (wordsType == 1 && postfixMap.size() > 30) {
                size = 30;
            }
            int index = 0;
            int count = 0;
            Iterator it = postfixList.iterator();
            while (it.hasNext()) {
                index++;
                if (index > size) {
                    break;
                }
                Map.Entry entry = (Map.Entry) it.next();
                int etymaId = (Integer) entry.getKey();
                words.add(etymaId);
                count++;
            }
            adapter.setItems(words);
            String countStr = "-后缀-" + count;
            if (wordsType == 1) {
                titleView.setText("高频词根" + countStr);
            } else if (wordsType == 2) {
                titleView.setText("四级词根" + countStr);
            } else if (wordsType == 3) {
                titleView.setText("六级词根" + countStr);
            } else if (wordsType == 4) {
                titleView.setText("考研词根" + countStr);
            } else if (wordsType == 5) {
                titleView.setText("托福词根" + countStr);
            } else if (wordsType == 6) {
                titleView.setText("雅思词根" + countStr);
            } else if (wordsType == 7) {
                titleView.setText("GRE词根" + countStr);
            } else if (wordsType == 8) {
                titleView.setText("高考词根" + countStr);
            } else if (wordsType == 9) {
                titleView.setText("专四词根" + countStr);
            } else if (wordsType == 20) {
                titleView.setText("医学词根" + countStr);
            } else if (wordsType == 21) {
                titleView.setText("化学词根" + countStr);
            }
        } else if (v.getId() == IdRes.titlebar_right) {
            // The band now in the adapter is what gets recited.
            List<Integer> words = adapter.getItems();
            // Recitation needs at least four items in the current view; with fewer, the click does
            // nothing. etymaWords, which the quiz reads, is refilled before the new activity starts.
            if (words != null && words.size() >= 4) {
                // Replaces the shared DictionaryIndex.etymaWords with all three maps, etyma id to
                // word list. If the same key appears in more than one map, the later putAll wins.
                app.getDictionaryIndex().etymaWords.clear();
                app.getDictionaryIndex().etymaWords.putAll(rootMap);
                app.getDictionaryIndex().etymaWords.putAll(prefixMap);
                app.getDictionaryIndex().etymaWords.putAll(postfixMap);
                Intent intent = new Intent(context, EtymaRememberActivity.class);
                // Each adapter id is shifted down by one, the same offset onItemClick applies, and
                // sent as "etymas_array". Example: [12, 40, 7, 3] becomes [11, 39, 6, 2].
                int[] selWords = new int[words.size()];

                for (int i = 0; i < words.size(); i++) {
                    selWords[i] = words.get(i) - 1;
                }

                Bundle bundle = new Bundle();
                bundle.putIntArray("etymas_array", selWords);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            // Every other view that uses this listener, which is the left title button, closes the
            // screen.
            finish();
        }
    }

    /**
     * Reads the word set, applies the skin, wires the views and creates the empty maps, then
     * starts the worker. The maps must exist before the thread starts because the worker writes
     * into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordsType = getIntent().getIntExtra("words_type", 1);

        app = (MyApplication) getApplicationContext();
        context = this;
        setContentView(LayoutRes.activity_etyma_frequency);
        // The translucent status bar plus StatusBarHelper's tint draws the skin's title bar colour
        // behind the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = ((MyApplication)getApplicationContext());
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

        backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titlebarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);

        titleView = (TextView) findViewById(IdRes.titlebar_center);
        // Only wordsType 1, 20 and 21 get a title here. Other word sets keep the view's existing
        // text until a box is clicked.
        if (wordsType == 1) {
            titleView.setText("高频词根");
        } else if (wordsType == 20) {
            titleView.setText("医学词根");
        } else if (wordsType == 21) {
            titleView.setText("化学词根");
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

        listView = (ListView) findViewById(IdRes.ListView1);
        adapter = new ListAdapter(this, listView, EtymaFrequencyHolder.class);
        // Single choice is set on both the list and the adapter, so they agree on selection
        // behaviour.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        rootOneBox = (CheckBox) findViewById(IdRes.cbRoot1);
        rootOneBox.setOnClickListener(this);
        rootTwoBox = (CheckBox) findViewById(IdRes.cbRoot2);
        rootTwoBox.setOnClickListener(this);
        rootThreeBox = (CheckBox) findViewById(IdRes.cbRoot3);
        rootThreeBox.setOnClickListener(this);
        prefixBox = (CheckBox) findViewById(IdRes.cbPrefix);
        prefixBox.setOnClickListener(this);
        postfixBox = (CheckBox) findViewById(IdRes.cbPostfix);
        postfixBox.setOnClickListener(this);
        // For wordsType 21 only band 1, prefixes and suffixes stay visible.
        if (wordsType == 21) {
            rootTwoBox.setVisibility(View.GONE);
            rootThreeBox.setVisibility(View.GONE);
        }
        // These must be created before the thread below starts. The worker is their only writer
        // until message 1.
        rootMap = new HashMap<>();
        postfixMap = new HashMap<>();
        prefixMap = new HashMap<>();

        // The night skin gives the five boxes a fixed text colour.
        if (app.getSkin().isNightMode()) {
            rootOneBox.setTextColor(0xffcccccc);
            rootTwoBox.setTextColor(0xffcccccc);
            rootThreeBox.setTextColor(0xffcccccc);
            prefixBox.setTextColor(0xffcccccc);
            postfixBox.setTextColor(0xffcccccc);
        }
        listView.setBackgroundResource(app.getSkin().getBackgroundRes());
        titlebarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

        // Runs off the main thread because collectWords loads data once per id. The worker picks
        // the id list, fills the maps, snapshots and sorts them, then posts message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DictionaryIndex index = null;
                int[] etymas = null;
                MyApplication app = (MyApplication) getApplicationContext();

                // wordsType 1–9 each read an int array of ids from the dict reader. A value with
                // no branch leaves etymas null, so the maps stay empty and every band is empty.
                if (wordsType == 1) {
                    etymas = app.getDictReader().listFlaggedIds();
                } else if (wordsType == 2) {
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
                } else if (wordsType == 20 || wordsType == 21) {
                    // Subject mode uses the fixed id arrays on DictionaryIndex. Each etyma is
                    // placed by its type (2 → rootMap, 3 → prefixMap, any other → postfixMap), and
                    // no word lists are collected.
                    index = app.getDictionaryIndex();
                    int[] words = null;
                    if (wordsType == 20) {
                        words = index.medicalEtymas;
                    } else {
                        words = index.chemicalEtymas;
                    }
                    for (int i = 0; i < words.length; i++) {
                        EtymaVo etyma = index.getEtyma(words[i]);
                        Map map = null;
                        if (etyma.getType() == 2) {
                            map = rootMap;
                        } else if (etyma.getType() == 3) {
                            map = prefixMap;
                        } else {
                            map = postfixMap;
                        }

                        // The null value only marks presence. A repeated id collapses into one
                        // key.
                        map.put(etyma.getEtymaId(), null);
                    }
                }

                if (etymas != null) {
                    for (int i = 0; i < etymas.length; i++) {
                        // Each id is passed as both arguments, so it is the id whose etymas get
                        // credited.
                        collectWords(etymas[i], etymas[i]);
                    }
                }

                // The entries are copied into lists so they can be sorted and sliced by rank. Each
                // entry still refers to its map's value.
                rootList = new ArrayList<Map.Entry>(rootMap.entrySet());
                postfixList = new ArrayList<Map.Entry>(postfixMap.entrySet());
                prefixList = new ArrayList<Map.Entry>(prefixMap.entrySet());

                if (wordsType == 20 || wordsType == 21) {
                    // Subject lists have no word counts, so they are ordered by etyma id
                    Collections.sort(rootList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            // The sort is ascending by key and reads only keys, so the null values
                            // from subject mode are never touched. Example: keys 15, 3, 9 sort to
                            // 3, 9, 15.
                            int id1 = (Integer) entry1.getKey();
                            int id2 = (Integer) entry2.getKey();
                            if (id1 > id2) {
                                return 1;
                            } else if (id1 == id2) {
                                return 0;
                            }

                            return -1;
                        }
                    });

                    // Suffixes get the same ascending id order.
                    Collections.sort(postfixList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            int id1 = (Integer) entry1.getKey();
                            int id2 = (Integer) entry2.getKey();
                            if (id1 > id2) {
                                return 1;
                            } else if (id1 == id2) {
                                return 0;
                            }

                            return -1;
                        }
                    });

                    // Prefixes get the same ascending id order, so every band in subject mode is
                    // ranked by id.
                    Collections.sort(prefixList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            int id1 = (Integer) entry1.getKey();
                            int id2 = (Integer) entry2.getKey();
                            if (id1 > id2) {
                                return 1;
                            } else if (id1 == id2) {
                                return 0;
                            }

                            return -1;
                        }
                    });
                } else {
                    // Most frequent etymas (largest word lists) first
                    Collections.sort(rootList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            List words1 = (List) entry1.getValue();
                            List words2 = (List) entry2.getValue();

                            // Returning 1 when the first list is shorter puts longer lists first.
                            // Example: a root used by 9 words ranks above one used by 5.
                            // Collections.sort is stable, so ties keep the HashMap's iteration
                            // order.
                            if (words1.size() < words2.size()) {
                                return 1;
                            } else if (words1.size() == words2.size()) {
                                return 0;
                            }

                            return -1;
                        }
                    });

                    // Suffixes use the same count comparator, so bands 4 and 5 rank like the root
                    // bands.
                    Collections.sort(postfixList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            List words1 = (List) entry1.getValue();
                            List words2 = (List) entry2.getValue();

                            if (words1.size() < words2.size()) {
                                return 1;
                            } else if (words1.size() == words2.size()) {
                                return 0;
                            }

                            return -1;
                        }
                    });

                    // Prefixes use the same count comparator.
                    Collections.sort(prefixList, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            Map.Entry entry1 = (Map.Entry) obj1;
                            Map.Entry entry2 = (Map.Entry) obj2;

                            List words1 = (List) entry1.getValue();
                            List words2 = (List) entry2.getValue();

                            if (words1.size() < words2.size()) {
                                return 1;
                            } else if (words1.size() == words2.size()) {
                                return 0;
                            }

                            return -1;
                        }
                    });
                }

                // Posted only after all three lists are built and sorted, so the handler never
                // sees a partial ranking. 1 is the only what value handleMessage acts on.
                Message msg = new Message();
                msg.what = 1;
                refreshHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Opens the word list for the tapped row. The etyma id is shifted down by one, as for the
     * recite button, and sent as "etymaId". Example: id 42 is sent as 41.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Integer ids, unboxed by the subtraction below.
        Integer etyma = (Integer) adapter.getItem(position);
        Intent intent = new Intent(context, EtymaWordsActivity.class);
        intent.putExtra("etymaId", etyma - 1);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
