/*
 * Shows a single-choice list of word libraries and, once the user confirms a row, fills the
 * current user's word-card and etyma-card tables from that library on a background task, then
 * closes. onCreate builds fifteen rows in a fixed order: nine exam lists whose counts come from
 * the dictionary reader's flag counters, then three medical lists, then the word-book,
 * custom-import and clear-records rows marked with type 1, 2 and 3. onItemClick turns the tapped
 * row into an action, and its list position doubles as the selector that WordLibTask switches on,
 * so the row order here and the cases there must stay aligned. Both tasks use the shared wordIdMap
 * to gather etyma, shuffle the words, skip positions the user already has, insert in bulk, and
 * then reset learning and record the library name in preferences.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.viewholder.WordCardLibChooseViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.WordCardLibChooseVo;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.dict.WordList;

import app.db.EtymaCardDao;
import app.db.WordCardDao;

import app.res.IdRes;
import app.res.LayoutRes;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The activity is its own listener for the title-bar buttons and the list rows, so onClick and
 * onItemClick receive every event from those views.
 */
public class WordCardLibChooseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Both tasks use this to reach the dictionary reader, the word book, the dictionary index and
     * the medical finders.
     */
    public MyApplication    app;
    /**
     * The activity itself; it is the Context for dialogs, DAOs and the tasks' progress dialogs.
     */
    private Context         context;

    /**
     * Holds the rows and their checked state; its positions are the values stored under
     * "last_choose" and passed to WordLibTask.
     */
    private ListAdapter     adapter;
    // 控件
    private LinearLayout    backgroundLayout;
    private RelativeLayout  titleBarLayout;    // 标题栏
    private TextView        titleText;
    private ImageButton     leftButton;         // 标题栏左侧按钮
    private Button          rightButton;        // 标题栏右侧按钮
    private ListView        listView;

    /**
     * Filled by DictionaryIndex.collectEtyma while words are read. Its keys are treated as
     * one-based etyma indexes, because every loop that reads it subtracts one before calling
     * getEtyma. A collection pass clears it first, so it holds only the roots of the library being
     * added.
     */
    public Map              wordIdMap;

    @Override
    public void onClick(View view) {
        // Any click from either title-bar button closes the activity. The right button is hidden
        // in onCreate, so in practice only the left button reaches this.
        switch (view.getId()) {
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();
        context = this;

        setContentView(LayoutRes.activity_titlebar_imgbtn_tv_btn_vertical_tv_listview);
        // The status bar is made translucent and tinted with the skin's title-bar resource. The
        // navigation bar colour also comes from the skin.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication) this.getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        this.getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));

        /*================获取控件=====================*/
        backgroundLayout = findViewById(IdRes.background);
        // 设置样式
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarLayout = findViewById(IdRes.titlebar_bg);

        // titlebar
        titleText = findViewById(IdRes.titlebar_center);
        titleText.setText("选择词库");
        titleText.setVisibility(View.VISIBLE);
        leftButton = findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        // The right button is blanked and hidden, but it stays wired to onClick.
        rightButton.setText("");
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        listView = findViewById(IdRes.ListView1);
        // Single choice is set on both the ListView and the adapter, because the adapter keeps its
        // own checked state, which isChecked and toggleChecked read later.
        adapter = new ListAdapter(this, listView, WordCardLibChooseViewHolder.class);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // 标题栏颜色
        titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

        wordIdMap = new HashMap();

        // Index order is significant: positions 0–8 must match the flag-list cases 0–8 in
        // WordLibTask, and positions 9–11 must match its three medical finders.
        String MyWordLibName[] = {
                "大学英语四级", "大学英语六级", "专业四级", "专业八级", "研究生英语入学考试",
                "托福", "GRE", "高考", "雅思",
                "医学词汇必备", "Medical Terminology", "The Language of Medical" };
        // Parallel to the names by index. The first nine sizes are read from the dictionary
        // reader's counters. The last three are literal counts that are only displayed and are not
        // checked against the finders.
        int MyWordLibSize[] = {
                app.getDictReader().flag16Count, app.getDictReader().flag8Count, app.getDictReader().flag4Count,
                app.getDictReader().flag2Count, app.getDictReader().flag20Count, app.getDictReader().flag80Count,
                app.getDictReader().flag40Count, app.getDictReader().flag200Count, app.getDictReader().flag100Count,
                11538, 1899, 2277 };

        // These rows leave type unset. onItemClick treats type 0 as a plain library, which goes
        // through WordLibTask.
        for (int ii = 0; ii < MyWordLibName.length; ii++) {
            WordCardLibChooseVo vo = new WordCardLibChooseVo();
            // 名称
            vo.title = MyWordLibName[ii];
            // 单词数
            vo.count = MyWordLibSize[ii];

            adapter.addItem(vo);
        }
        // 生词本vo
        WordCardLibChooseVo vo_newWord = new WordCardLibChooseVo();
        vo_newWord.title = "生词本(全部)";
        vo_newWord.count = 0;
        vo_newWord.type = 1;
        adapter.addItem(vo_newWord);
        // 自定义vo
        WordCardLibChooseVo vo_custom = new WordCardLibChooseVo();
        vo_custom.title = "自定义";
        vo_custom.count = 0;
        vo_custom.type = 2;
        adapter.addItem(vo_custom);

        // 清空记录
        WordCardLibChooseVo vo_clear = new WordCardLibChooseVo();
        vo_clear.title = "清空记录";
        vo_clear.count = 0;
        vo_clear.type = 3;
        adapter.addItem(vo_clear);

        // 上次选中的词库
        int last = RootApplication.preferences.getInt("last_choose", -1);
        adapter.toggleChecked(last);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // 当前点击内容
        final WordCardLibChooseVo libVo = (WordCardLibChooseVo) adapter.getItem(position);

        // 已经选中
        if (adapter.isChecked(position)) {
            // 普通词库
            if (libVo.type == 0)
                return;
        }
        // 删除全部
        AlertDialog.Builder builder = null;
        // The clear branch neither checks the row nor changes the saved position before
        // confirmation. Only the positive button resets the preferences.
        if (libVo.type == 3) {
            builder = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle("确定清除全部背单词和词根记录么?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 背单词
                            new WordCardDao(context).deleteByUser(MyApplication.currentUser.gu_id);

                            // 词根
                            new EtymaCardDao(context).clearAll();

                            // 清除更新记录
                            RootApplication.preferences.edit().putString("update_wordcard", "")
                                    .commit();

                            // 清除选中的词库
                            RootApplication.preferences.edit().putString("update_wordcard", "")
                                    .putString("WordCardLibChoose_Name", "")
                                    .putInt("last_choose", -1).commit();
                        }
                    });
        }
        else {
            // 选中了该条目
            adapter.toggleChecked(position);
            // The row is checked and its position saved before any dialog, so cancelling the
            // confirmation still leaves it checked and remembered.
            RootApplication.preferences.edit().putInt("last_choose", position).commit();
            // 自定义词库
            if (libVo.type == 2) {
                // This branch returns before builder is used, so the shared negative-button call
                // below never runs for the custom row.
                Intent intent = new Intent(context, WordCardImportActivity.class);
                startActivity(intent);
                return;
            }
            // 生词本
            if (libVo.type == 1) {
                builder = new AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setTitle("确定将生词本添加到词库么?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 0 passed here is never read; NewWordBookTask takes
                                // everything from the word book and from libVo.
                                new NewWordBookTask(libVo).execute(0);
                            }
                        });
            }
            else {
                // 普通词库
                builder = new AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setTitle("确定添加词库么?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row position becomes params[0] in WordLibTask, where it
                                // selects the word list.
                                new WordLibTask(libVo).execute(position);
                            }
                        });
            }
        }

        // Every branch that does not return has assigned builder by this point, so all
        // confirmation dialogs share one cancel button that only dismisses.
        builder.setNegativeButton("取消", null).show();

    }

    // 生词本列表
    class NewWordBookTask extends AsyncTask {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        ProgressDialog         progressDialog;
        // 词库
        WordCardLibChooseVo    libVo;

        // 生词本词库
        public NewWordBookTask(WordCardLibChooseVo vo) {
            libVo = vo;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread. Its steps are: rank the word-book words, collect and save
            // their etyma, shuffle, drop words the user already has, then build and insert the
            // cards.
            final DictReader reader = app.getDictReader();
            final WordList wordBook = app.getWordBook();
            final DictionaryIndex index = app.getDictionaryIndex();
            // word_id列表
            final int size = wordBook.words.size();
            // The row's count becomes the full word-book size, including words the reader cannot
            // rank.
            libVo.count = size;
            wordIdMap.clear();
            int word_id[] = new int[size];
            for (int ii = 0; ii < size; ii++) {
                // 词典表示中的id
                int swId = ((WordVo) wordBook.words.get(ii)).srcwid;
                // getRank maps the word book's source id to the reader's entry index. A negative
                // rank means the word is missing from the dictionary, so its slot is set to -1 and
                // the insert loop skips it.
                int id = reader.getRank(swId);
                if (id >= 0) {
                    // 保存词典表示中的id
                    word_id[ii] = swId;
                    // 保存对应的索引
                    index.collectEtyma(id, id, wordIdMap);
                }
                else {
                    word_id[ii] = -1;
                }
            }

            // Etyma pass: each collected index is turned into a source id, and ids the etyma table
            // already has are skipped, so one addSources call adds only new roots.
            EtymaCardDao edao = new EtymaCardDao(context);
            List etyma_list = new ArrayList();
            Set already_card = edao.getSourceIds();
            for (Map.Entry entry : (Set<Map.Entry>) wordIdMap.entrySet()) {
                // The key is one-based: for example, key 5 reads getEtyma(4).
                short etymaId = index.getEtyma((int) entry.getKey() - 1).getSrcId();
                // 词根已经存在
                if (already_card.contains((int) etymaId)) {
                    continue;
                }
                etyma_list.add((int) etymaId);
            }
            // 保存词根
            edao.addSources(etyma_list);

            // 乱序
            Random ran = new Random();
            // Each slot swaps with a random slot anywhere in the array, which makes the insertion
            // order of the cards random. The -1 slots are shuffled too and are dropped later.
            for (int ii = 0; ii < word_id.length; ii++) {
                int r = ran.nextInt(word_id.length);
                int temp = word_id[ii];
                word_id[ii] = word_id[r];
                word_id[r] = temp;
            }
            // 所有的单词记录
            // 已经存在的记录不在保存，这样就不会对已有的背单词记录进行覆盖
            WordCardDao dao = new WordCardDao(context);
            // The user's existing positions are loaded, and each new position is added to the set
            // as it is used. This skips both words already on cards and repeats within the word
            // book, so existing learning records are never overwritten.
            Set wordPosSet = dao.getWordPositions(MyApplication.currentUser.gu_id);
            List listVo = new ArrayList();
            for (int ii = 0; ii < word_id.length; ii++) {
                int wc_id = word_id[ii];
                // 单词不存在
                if (wc_id < 0)
                    continue;
                // In this task word_pos is the source id itself. WordLibTask instead stores the
                // reader offset from getOffset.
                int word_pos = wc_id;
                if (wordPosSet.contains(word_pos))
                    continue;
                else
                    wordPosSet.add(word_id[ii]);
                // Word-book cards start with wc_status 2, t_count and e_count at 1, r_count at 0,
                // and both rem_date and err_date set to now. WordLibTask gives plain-library cards
                // an all-zero start.
                WordCardVo vo = new WordCardVo();
                vo.user_id = MyApplication.currentUser.gu_id;
                vo.word_pos = word_id[ii];
                vo.remember_times = 0;
                long now = new DateHelper().getMillis();
                vo.next_date = 0;
                vo.rem_date = now;
                vo.err_date = now;

                vo.wc_status = 2;
                vo.t_count = 1;
                vo.r_count = 0;
                vo.e_count = 1;

                // The source id is ranked again to get the entry index that getWord and getMeaning
                // expect.
                int wordId = reader.getRank(vo.word_pos);
                byte[] wordByte = app.getDictReader().getWord(wordId);
                // The bytes are decoded with the platform default charset, then lowercased and
                // trimmed.
                String word = new String(wordByte).toLowerCase().trim();
                byte[] meanByte = app.getDictReader().getMeaning(wordId);
                String mean = new String(meanByte);
                int pos = mean.indexOf("<hr>");
                // The meaning is cut at the first "<hr>". The test is pos > 0, so an "<hr>" at
                // index 0 is left in place.
                if (pos > 0) {
                    mean = mean.substring(0, pos);
                }
                String uk = "";
                // A leading British phonetic is split off first, then an American one. For
                // example, "英[a]美[b]n. word\n" gives uk "英[a]", us "美[b]" and mean "n. word\n".
                if (mean.startsWith("英[")) {
                    int i = mean.indexOf("]") + 1;
                    // i is greater than 0 only when a "]" exists. Without one, the text is left as
                    // it is and the phonetic stays empty.
                    if (i > 0) {
                        uk = mean.substring(0, i);
                        mean = mean.substring(i);
                    }
                }
                String us = "";
                if (mean.startsWith("美[")) {
                    int i = mean.indexOf("]") + 1;
                    if (i > 0) {
                        us = mean.substring(0, i);
                        mean = mean.substring(i);
                    }
                }
                // A trailing "<<...>>" block is removed from its last "<<". If that "<<" is at
                // index 0, the whole meaning is kept.
                if (mean.endsWith(">>")) {
                    int i = mean.lastIndexOf("<<");
                    if (i > 0) {
                        mean = mean.substring(0, i);
                    }
                }
                // Only one trailing newline is removed, so "n. word\n" from the example above
                // becomes "n. word".
                int newline = mean.length() - 1;
                if (newline >= 0 && mean.lastIndexOf("\n") == newline) {
                    mean = mean.substring(0, newline);
                }

                vo.wc_word = word;
                vo.wc_meaning = mean;
                // Both phonetics are stored together, British first. For the example this is
                // "英[a]美[b]", and it is empty when neither prefix was present.
                vo.wc_phone = uk + us;

                listVo.add(vo);

            }

            // 保存记录
            dao.insertAll(listVo);

            // This task returns true on every path that completes.
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts, so it covers the whole insert.
            progressDialog = ProgressDialog.show(context, "添加词库",
                    "正在添加词库，会有些慢，请稍等...");
        }

        @Override
        protected void onPostExecute(Object result) {

            progressDialog.dismiss();

            if (((Boolean) result).booleanValue()) {
                // resetLearning runs for the same user after the insert. The row's title is then
                // saved as the chosen library name.
                WordCardDao dao = new WordCardDao(context);
                // 处理背单词
                dao.resetLearning(MyApplication.currentUser.gu_id);
                // 记录选中的词库名称
                RootApplication.preferences.edit().putString("WordCardLibChoose_Name", libVo.title).commit();

            }
            else {
                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
            }

            // The activity closes whatever the result, returning the user to the caller.
            finish();
        }

    }

    /**
     * Builds cards for the twelve fixed libraries, chosen by list position: entry ids from the
     * dictionary flag lists for positions 0–8, or ready-made cards from a medical finder for
     * positions 9–11.
     */
    class WordLibTask extends AsyncTask {

        ProgressDialog         progressDialog;
        // 词库
        WordCardLibChooseVo    libVo;

        // 词库
        public WordLibTask(WordCardLibChooseVo vo) {
            libVo = vo;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "添加词库",
                    "正在添加词库，会有些慢，请稍等...");
        }

        @Override
        protected Object doInBackground(Object... params) {
            // This is the adapter position boxed by execute(position) in onItemClick.
            int position = ((Integer) params[0]).intValue();
            // vo列表
            WordCardVo[] wordVo = null;
            // word_id列表
            int wc_id[] = null;
            // 使用固定的词库
            boolean useID = false;
            // Cases 0–8 follow the same order as the names and sizes in onCreate and only fetch id
            // arrays. The cards for them are built after the switch, where useID is true.
            switch (position) {
                case 0:
                    wc_id = app.getDictReader().listFlag16Ids();
                    useID = true;
                    break;
                case 1:
                    wc_id = app.getDictReader().listFlag8Ids();
                    useID = true;
                    break;
                case 2:
                    wc_id = app.getDictReader().listFlag4Ids();
                    useID = true;
                    break;

                case 3:
                    wc_id = app.getDictReader().listFlag2Ids();
                    useID = true;
                    break;
                case 4:
                    wc_id = app.getDictReader().listFlag20Ids();
                    useID = true;
                    break;
                case 5:
                    wc_id = app.getDictReader().listFlag80Ids();
                    useID = true;
                    break;

                case 6:
                    wc_id = app.getDictReader().listFlag40Ids();
                    useID = true;
                    break;
                case 7:
                    wc_id = app.getDictReader().listFlag200Ids();
                    useID = true;
                    break;
                case 8:
                    wc_id = app.getDictReader().listFlag100Ids();
                    useID = true;
                    break;
                // Each medical record holds an id and a "word----meaning" text. The three medical
                // cases differ only in which finder they read.
                case 9: // 医学词汇必备
                {
                    ByteSearcher finder = app.getMedicalIndex();
                    DictionaryIndex index = app.getDictionaryIndex();
                    if (finder != null) {
                        wordIdMap.clear();
                        int size = finder.count;
                        wordVo = new WordCardVo[size];
                        for (int ii = 0; ii < size; ii++) {
                            String id = new String(finder.getIdBytes(ii));
                            byte[] swBytes = finder.readAt(ii);
                            String wordMean[] = new String(swBytes).split("----");
                            String word = wordMean[0];
                            String mean[] = wordMean[1].split("<br>");
                            WordCardVo vo = new WordCardVo();
                            // The stored id is one-based. For example, an id of "12" becomes wc_id
                            // 11, and an id of "0" becomes -1, which the insert loop skips.
                            int wordId = Integer.valueOf(id).intValue() - 1;
                            vo.wc_id = wordId;
                            vo.wc_word = word;
                            // Only the part before the first "<br>" is kept: "abc----x<br>y" gives
                            // the word "abc" and the meaning "x". No phonetic is set for medical
                            // cards.
                            vo.wc_meaning = mean[0];

                            wordVo[ii] = vo;

                            index.collectEtyma(wordId, wordId, wordIdMap);
                        }
                        // 不需要单独处理，直接就是VO了
                        useID = false;
                    }
                }
                    break;
                // Same record layout and parsing as case 9, read from the medical-terminology
                // finder.
                case 10: {  // medical terminology
                    ByteSearcher finder = app.getMedicalTerminologyFinder();
                    DictionaryIndex index = app.getDictionaryIndex();
                    if (finder != null) {
                        wordIdMap.clear();
                        int size = finder.count;
                        wordVo = new WordCardVo[size];
                        for (int ii = 0; ii < size; ii++) {
                            String id = new String(finder.getIdBytes(ii));
                            byte[] swBytes = finder.readAt(ii);
                            String wordMean[] = new String(swBytes).split("----");
                            String word = wordMean[0];
                            String mean[] = wordMean[1].split("<br>");
                            WordCardVo vo = new WordCardVo();
                            int wordId = Integer.valueOf(id).intValue() - 1;
                            vo.wc_id = wordId;
                            vo.wc_word = word;
                            vo.wc_meaning = mean[0];

                            wordVo[ii] = vo;

                            index.collectEtyma(wordId, wordId, wordIdMap);
                        }
                        // 不需要单独处理，直接就是VO了
                        useID = false;
                    }
                }
                    break;
                // Same record layout and parsing as case 9, read from the medical-language finder.
                case 11: { // the language of medical
                    ByteSearcher finder = app.getMedicalLanguageFinder();
                    DictionaryIndex index = app.getDictionaryIndex();
                    if (finder != null) {
                        wordIdMap.clear();
                        int size = finder.count;
                        wordVo = new WordCardVo[size];
                        for (int ii = 0; ii < size; ii++) {
                            String id = new String(finder.getIdBytes(ii));
                            byte[] swBytes = finder.readAt(ii);
                            String wordMean[] = new String(swBytes).split("----");
                            String word = wordMean[0];
                            String mean[] = wordMean[1].split("<br>");
                            WordCardVo vo = new WordCardVo();
                            int wordId = Integer.valueOf(id).intValue() - 1;
                            vo.wc_id = wordId;
                            vo.wc_word = word;
                            vo.wc_meaning = mean[0];

                            wordVo[ii] = vo;

                            index.collectEtyma(wordId, wordId, wordIdMap);
                        }
                        // 不需要单独处理，直接就是VO了
                        useID = false;
                    }
                }
                    break;
            }
            // Only for cases 0–8. The ids are already entry indexes, so no getRank is needed, and
            // the meaning is trimmed exactly as in NewWordBookTask.
            if (useID) {
                wordVo = new WordCardVo[wc_id.length];
                wordIdMap.clear();
                final DictionaryIndex index = app.getDictionaryIndex();
                for (int ii = 0; ii < wc_id.length; ii++) {
                    byte[] wordByte = app.getDictReader().getWord(wc_id[ii]);
                    String word = new String(wordByte).toLowerCase().trim();
                    byte[] meanByte = app.getDictReader().getMeaning(wc_id[ii]);
                    String mean = new String(meanByte);
                    int pos = mean.indexOf("<hr>");
                    if (pos > 0) {
                        mean = mean.substring(0, pos);
                    }
                    String uk = "";
                    if (mean.startsWith("英[")) {
                        int i = mean.indexOf("]") + 1;
                        if (i > 0) {
                            uk = mean.substring(0, i);
                            mean = mean.substring(i);
                        }
                    }
                    String us = "";
                    if (mean.startsWith("美[")) {
                        int i = mean.indexOf("]") + 1;
                        if (i > 0) {
                            us = mean.substring(0, i);
                            mean = mean.substring(i);
                        }
                    }
                    if (mean.endsWith(">>")) {
                        int i = mean.lastIndexOf("<<");
                        if (i > 0) {
                            mean = mean.substring(0, i);
                        }
                    }
                    int newline = mean.length() - 1;
                    if (newline >= 0 && mean.lastIndexOf("\n") == newline) {
                        mean = mean.substring(0, newline);
                    }
                    WordCardVo vo = new WordCardVo();
                    // wc_id holds the entry index. It feeds collectEtyma here and getOffset in the
                    // insert loop.
                    vo.wc_id = wc_id[ii];
                    vo.wc_word = word;
                    vo.wc_meaning = mean;
                    vo.wc_phone = uk + us;

                    wordVo[ii] = vo;

                    index.collectEtyma(vo.wc_id, vo.wc_id, wordIdMap);
                }
            }

            // The etyma pass is the same as in NewWordBookTask and runs before the null check, so
            // roots are saved even when no cards follow.
            final DictionaryIndex index = app.getDictionaryIndex();
            EtymaCardDao edao = new EtymaCardDao(context);
            List etyma_list = new ArrayList();
            Set already_card = edao.getSourceIds();
            for (Map.Entry entry : (Set<Map.Entry>) wordIdMap.entrySet()) {
                short etymaId = index.getEtyma((int) entry.getKey() - 1).getSrcId();
                // 词根已经存在
                if (already_card.contains((int) etymaId)) {
                    continue;
                }
                etyma_list.add((int) etymaId);
            }
            // 保存词根
            edao.addSources(etyma_list);
            // 词库不可用
            if (wordVo == null) {
                // wordVo is still null when the position has no case or the selected medical
                // finder is missing. onPostExecute then shows the failure toast.
                return false;
            }
            // 乱序
            Random ran = new Random();
            // Shuffles in place by swapping each slot with a random slot, so the cards are
            // inserted in random order.
            for (int ii = 0; ii < wordVo.length; ii++) {
                int r = ran.nextInt(wordVo.length);
                WordCardVo temp = wordVo[ii];
                wordVo[ii] = wordVo[r];
                wordVo[r] = temp;
            }
            // 所有的单词记录
            // 已经存在的记录不在保存，这样就不会对已有的背单词记录进行覆盖
            WordCardDao dao = new WordCardDao(context);
            // Positions are compared as reader offsets. Adding each one as it is used also drops
            // duplicates within the library, so existing cards keep their progress.
            Set wordPosSet = dao.getWordPositions(MyApplication.currentUser.gu_id);
            List listVo = new ArrayList();
            for (int ii = 0; ii < wordVo.length; ii++) {
                WordCardVo vo = wordVo[ii];
                // 单词不存在
                if (vo.wc_id < 0)
                    continue;
                // getOffset turns the entry index into the value stored as word_pos. That value is
                // both the dedupe key and the card's link back to the dictionary.
                int word_pos = app.getDictReader().getOffset(vo.wc_id);
                if (wordPosSet.contains(word_pos))
                    continue;
                else
                    wordPosSet.add(word_pos);
                vo.user_id = MyApplication.currentUser.gu_id;
                vo.word_pos = word_pos;
                vo.remember_times = 0;
                // Plain-library cards start with every date and count at zero and wc_status 0.
                vo.next_date = 0;
                vo.rem_date = 0;
                vo.err_date = 0;

                vo.wc_status = 0;
                vo.t_count = 0;
                vo.r_count = 0;
                vo.e_count = 0;

                listVo.add(vo);

            }

            // 保存记录
            dao.insertAll(listVo);

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {

            progressDialog.dismiss();

            // The result is false only when no word array was produced. In that case a toast is
            // shown, and learning is not reset nor the library name saved.
            if (((Boolean) result).booleanValue()) {
                WordCardDao dao = new WordCardDao(context);
                // 处理背单词
                dao.resetLearning(MyApplication.currentUser.gu_id);
                // 记录选中的词库名称
                RootApplication.preferences.edit().putString("WordCardLibChoose_Name", libVo.title).commit();

            }
            else {
                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
            }

            // Closes on success and on failure alike, so a failed add also leaves the screen.
            finish();
        }
    }
}
