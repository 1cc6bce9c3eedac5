/*
 * Lets the user paste free text, pull English word tokens out of it, preview them with dictionary
 * meanings, save them into the word book, or copy the current word book back into the text box.
 * Each button click runs a regex over the edit text again. The preview button switches between
 * filling and clearing the list through the added flag. The import button looks each token up in
 * the app's dictionary reader, stores word rows and review cards, records etyma sources found
 * through the dictionary index, and then reloads the app's word book, which the fill button reads.
 * onCreate must run first because it binds every view and the adapter that onClick uses.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.viewholder.WordBookOperationViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;
import app.dict.WordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.db.EtymaCardDao;
import app.db.WordCardDao;
import app.db.WordDao;

import app.res.IdRes;
import app.res.LayoutRes;

public class WordBookImportActivity extends Activity implements View.OnClickListener {
    public MyApplication app;

    private Context context;

    private LinearLayout backgroundLayout;

    private RelativeLayout titlebarLayout;

    private TextView titleText;

    private ImageButton titleLeftButton;

    private Button titleRightButton;

    private EditText inputText;

    private Button addButton;

    private Button importButton;

    private Button fillButton;

    private ListView listView;

    private ListAdapter wordAdapter;

    /**
     * True while the list holds a preview from the last add click, so the next add click clears
     * the list instead of adding rows again.
     */
    private boolean added = false;
    private boolean loaded = false;

    private String lastText = null;

    /**
     * Returns the first section of the dictionary entry for the lowercased word, or "" when there
     * is no exact match or no word bytes at that offset. The text is cut at the first "<hr>" only
     * when it appears after position 0, so "a b<hr>c" gives "a b" while "<hr>x" is kept whole. The
     * bytes are decoded with the platform default charset.
     */
    private String lookupMeaning(String word) {
        String meaning = "";
        // A negative offset means no exact match; lowercasing means a capitalized token is looked
        // up in its lowercase form.
        int offset = app.getDictReader().findExactWord(word.toLowerCase().getBytes());
        if (offset < 0) {
            return meaning;
        }

        byte[] bytes = app.getDictReader().getWord(offset);
        // getWord only serves as a presence check here; its bytes are replaced by the meaning
        // bytes on the next line.
        if (bytes == null) return meaning;

        bytes = app.getDictReader().getMeaning(offset);
        if (bytes != null) {
            meaning = new String(bytes);
            int p = meaning.indexOf("<hr>");
            if (p > 0) {
                meaning = meaning.substring(0, p);
            }
        }

        return meaning;
    }

    @Override
    public void onClick(View view) {
        // Every button and the back button reach this one method, because onCreate registers the
        // activity as their click listener; the view id selects the branch.
        if (view.getId() == IdRes.titlebar_left) {
            finish();
        }
        else if (view.getId() == IdRes.titlebar_right) {
            // Clearing resets the text, the list and the flags, so the next add click builds a
            // fresh preview.
            lastText = "";
            added = false;
            loaded = false;
            inputText.setText("");
            wordAdapter.clearAll();
        }
        else if (view.getId() == IdRes.button1) {
            String text = inputText.getText().toString();

            // Tokens are runs of ASCII letters and hyphens bounded by word boundaries, and
            // duplicates are kept; for "Re-use it, 2x" the tokens are "Re-use" and "it", and "2x"
            // yields nothing because no boundary separates the digit from the letter.
            Pattern pattern = Pattern.compile("\\b[A-Za-z-]+\\b");
            Matcher matcher = pattern.matcher(text);
            List<String> tokens = new ArrayList<String>();
            while (matcher.find()) {
                String token = matcher.group();
                tokens.add(token);
            }

            // With no preview shown, each token that is not ignored becomes its own row in group
            // 0, dated yyyy-MM-dd, with a meaning that may be empty when lookupMeaning finds
            // nothing.
            if (added == false) {
                int count = tokens.size();
                for (int i=0; i< count; i++) {
                    if (StringUtils.isIgnoredWord(tokens.get(i))) continue;

                    WordVo item = new WordVo();
                    item.group_id = 0;
                    item.word = tokens.get(i);
                    item.meaning = lookupMeaning(item.word);

                    DateHelper dateHelper = new DateHelper();
                    item.inDate = dateHelper.format2("yyyy-MM-dd");

                    wordAdapter.addItem(item);
                }
                wordAdapter.notifyDataSetChanged();
                added = true;
            }
            else {
                // A second press removes the preview rather than appending the same tokens again.
                wordAdapter.clearAll();
                added = false;
            }
        }
        else if (view.getId() == IdRes.button3) {
            // Import tokenizes the same way, but here the token is looked up as typed rather than
            // lowercased, and tokens with no exact match are dropped.
            String text = inputText.getText().toString();

            Pattern pattern = Pattern.compile("\\b[A-Za-z-]+\\b");
            Matcher matcher = pattern.matcher(text);
            List<String> tokens = new ArrayList<String>();
            while (matcher.find()) {
                String token = matcher.group();
                tokens.add(token);
            }

            WordDao wordDao = new WordDao(context);

            WordCardDao wordCardDao = new WordCardDao(context);
            // MyApplication.currentUser is dereferenced, so a current user must be set before
            // import is pressed.
            int user_id = MyApplication.currentUser.gu_id;

            DictReader dict = app.getDictReader();
            DictionaryIndex index = app.getDictionaryIndex();
            List<WordVo> words = new ArrayList<WordVo>();
            // Filled by collectEtyma across all tokens; only its keys are read later, and repeated
            // etyma collapse onto one key.
            Map<Integer, Integer[]> ids = new HashMap<Integer, Integer[]>();

            WordList wordList = app.getWordBook();

            for (int i=0; i<tokens.size(); i++) {
                if (StringUtils.isIgnoredWord(tokens.get(i))) continue;

                int offset = dict.findExactWord(tokens.get(i).getBytes());
                if (offset >= 0) {
                    int word_pos = dict.getOffset(offset);
                    String meaning = new String(dict.readMeaningBytes(offset));

                    WordVo item = new WordVo();
                    // New words join the current word book's group only when listType is 0 and
                    // groupId is not -1; in every other case they go to group 0.
                    if (wordList.listType == 0 && wordList.groupId != -1) {
                        item.group_id = wordList.groupId;
                    }
                    else {
                        item.group_id = 0;
                    }
                    item.word = tokens.get(i);
                    item.meaning = meaning;
                    // srcwid and the card's word_pos both hold the position from dict.getOffset,
                    // which links the stored word and card to the dictionary entry.
                    item.srcwid = word_pos;

                    DateHelper dateHelper = new DateHelper();
                    item.inDate = dateHelper.format2("yyyy-MM-dd");
                    words.add(item);

                    index.collectEtyma(offset, offset, ids);

                    // A card is inserted only when the stored count for this user and position is
                    // zero; a new card starts with every counter and date at 0.
                    if (wordCardDao.countByPos(user_id, word_pos) <= 0) {
                        WordCardVo wordCard = new WordCardVo();
                        wordCard.user_id = user_id;
                        wordCard.word_pos = word_pos;
                        wordCard.remember_times = 0;

                        DateHelper dateHelper2 = new DateHelper();
                        dateHelper2.getMillis();
                        wordCard.next_date = 0;
                        wordCard.rem_date = 0;
                        wordCard.err_date = 0;
                        wordCard.wc_status = 0;
                        wordCard.t_count = 0;
                        wordCard.r_count = 0;
                        wordCard.e_count = 0;
                        wordCard.wc_word = tokens.get(i);
                        wordCard.wc_meaning = meaning;
                        wordCardDao.insert(wordCard);
                    }
                }
            }
            // Word rows are written in one batch after the loop, whereas cards are inserted one at
            // a time inside it.
            wordDao.insertNewWords(words);

            EtymaCardDao etymaCardDao = new EtymaCardDao(context);
            // The set of known source ids is read once before the loop and is not updated as
            // sources are added.
            Set<Integer> sourceIds = etymaCardDao.getSourceIds();
            Iterator<Map.Entry<Integer, Integer[]>> iter = ids.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Integer[]> entry = iter.next();
                int parentId = entry.getKey();
                // Each key is read as one greater than its index position, so key 5 reads entry 4;
                // the entry's source id is added only when it is not already in the stored set.
                EtymaVo etyma = index.getEtyma(parentId - 1);
                int srcId = (int)etyma.getSrcId();
                if (sourceIds.contains(srcId)) continue;
                etymaCardDao.addSource(etyma.getSrcId());
            }

            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();

            // Reloading lets the word book, and therefore the fill button, see the words just
            // inserted.
            app.reloadWordBook();
        }
        else if (view.getId() == IdRes.button4) {
            // Fill replaces the text with the whole word book, one line per entry, with the word
            // and its meaning appended back to back with no separator.
            lastText = "";
            added = false;
            loaded = false;
            inputText.setText("");

            int count = app.getWordBook().words.size();
            for (int i=0; i<count; i++) {
                WordVo item = (WordVo) app.getWordBook().words.get(i);

                inputText.append(item.word);
                inputText.append(item.meaning);
                inputText.append("\n");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication) this.getApplication();
        this.context = this;

        setContentView(LayoutRes.activity_wordbookoperation);
        // The status bar is made translucent and then tinted through StatusBarHelper with the
        // skin's title bar resource, so it matches the title bar.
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
        titleText.setText("导入/导出");
        titleText.setVisibility(View.VISIBLE);

        titleLeftButton = (ImageButton)findViewById(IdRes.titlebar_left);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(this);

        titleRightButton = (Button)findViewById(IdRes.titlebar_right);
        titleRightButton.setBackgroundResource(application.getSkin().buttonBackground);
        titleRightButton.setText("清  空");
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(this);

        inputText = (EditText)findViewById(IdRes.editText1);

        addButton = (Button)findViewById(IdRes.button1);
        addButton.setBackgroundResource(application.getSkin().buttonBackground);
        addButton.setOnClickListener(this);

        importButton = (Button)findViewById(IdRes.button3);
        importButton.setBackgroundResource(application.getSkin().buttonBackground);
        importButton.setOnClickListener(this);

        fillButton = (Button)findViewById(IdRes.button4);
        fillButton.setBackgroundResource(application.getSkin().buttonBackground);
        fillButton.setOnClickListener(this);

        listView = (ListView)findViewById(IdRes.listView1);
        // The adapter creates a WordBookOperationViewHolder for each row it shows.
        wordAdapter = new ListAdapter(this, listView, WordBookOperationViewHolder.class);
        listView.setAdapter(wordAdapter);
        listView.setDivider(getResources().getDrawable(application.getSkin().getDividerRes()));
        listView.setDividerHeight(1);

        // In night mode the edit box gets a plain gray background in place of its layout
        // background.
        if (application.getSkin().isNightMode()) {
            inputText.setBackgroundColor(Color.GRAY);
        }
    }
}
