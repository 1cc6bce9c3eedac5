/*
 * Runs a sentence-spelling drill over the current user's word cards: each card's word is looked up
 * in the dictionary reader, an example sentence containing it is taken from the sentence index,
 * and the sentence's words are shown as buttons to be tapped in order. onCreate loads and orders
 * the cards, builds the skinned views, and waits for the first layout pass so the usable width is
 * known before calling showWord(0). showWord resets the shared per-word state (inputs, wrongs,
 * wordMap, the placement cursor) and adds one button per distinct word, each positioned by place
 * once it has been measured. The click listener checks every tap against wordMap by position, and
 * offers hint, undo and next; next calls showWord again with the following index.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.db.WordCardDao;
import app.dict.DictReader;
import app.dict.StatusBarHelper;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.rentebex.dict.MyApplication;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.SentenceVO;
import com.rentebex.vo.WordCardVo;

import search.SentenceIndex;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import parser.SentenceParser;

public class WordCardSpellSentenceActivity extends Activity implements View.OnClickListener {

    /**
     * Position of the card now shown in wordCards; the click listener reads it to move on to the
     * next card.
     */
    int wordIndex;
    /**
     * Captured before any reordering, so the shuffle branch, which empties the original list, does
     * not change it; it is used as the total in the title.
     */
    private int wordCount = 0;
    private boolean reviewFlag;
    Random random = new Random();
    private int scope;
    private int sortType;

    SentenceIndex si;
    /**
     * Cards from the DAO, possibly reversed or shuffled in onCreate; entries are cast to
     * WordCardVo when shown.
     */
    private List wordCards;

    private WordCardDao wsd;

    DictReader re;

    String trueSentence;

    MyApplication application;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout backgroundLayout;
    private RelativeLayout titleBarLayout;
    private TextView title;
    private ImageButton backView;
    private Button rightButton;
    private TextView tv, tv1;
    private RelativeLayout layout;

    private Button btn1, btn2, btn3;

    /**
     * Words the user has entered so far, in order; its size is the position of the next expected
     * word in wordMap.
     */
    private List inputs = new ArrayList();
    /**
     * Integer positions in inputs whose word did not match wordMap; while it is non-empty the
     * sentence cannot be completed.
     */
    private List wrongs = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a positive user id the screen closes before the intent extras are read or any
        // layout is set.
        if (MyApplication.currentUser.gu_id <= 0) {
            finish();
            return;
        }

        Intent extra = this.getIntent();
        scope = extra.getIntExtra("type_fanwei", 0);
        sortType = extra.getIntExtra("type_paixu", 0);
        reviewFlag = extra.getBooleanExtra("type", false);

        application = (MyApplication) getApplication();
        context = this;
        inflater = LayoutInflater.from(this);

        re = application.getDictReader();
        si = application.getSentenceIndex();

        wsd = new WordCardDao(context);

        // The scope extra selects which category of cards the DAO returns for this user; an empty
        // result closes the screen with a toast.
        wordCards = wsd.getCardsByCategory(MyApplication.currentUser.gu_id, scope);
        wordCount = wordCards.size();
        if (wordCount < 1) {
            Toast.makeText(context, "少于一道题无法使用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // sortType 1 reverses the DAO order, 2 draws cards at random without replacement, and any
        // other value keeps the DAO order.
        if (sortType == 1) {
            List wo = new ArrayList();
            for (int index = wordCards.size() - 1; index >= 0; index--) {
                wo.add(wordCards.get(index));
            }
            wordCards = wo;
        } else if (sortType == 2) {
            List wo = new ArrayList();
            Random r = new Random();
            while (wordCards.size() > 0) {
                int position = r.nextInt(wordCards.size());
                wo.add(wordCards.get(position));
                wordCards.remove(position);
            }
            wordCards = wo;
        }

        setContentView(LayoutRes.activity_wordcardspellsentence);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintEnabled(false);
        MyApplication app = (MyApplication) getApplicationContext();
        statusBarHelper.setStatusBarTintResource(app.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, app.getSkin().navigationBarColor));
        backgroundLayout = findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarLayout = findViewById(IdRes.titlebar_bg);
        titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        title = (TextView) findViewById(IdRes.titlebar_center);
        title.setText("单词背句");
        title.setVisibility(View.VISIBLE);
        backView = findViewById(IdRes.titlebar_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        rightButton = (Button) findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(app.getSkin().buttonBackground);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        tv = (TextView) findViewById(IdRes.TextView1);
        tv1 = (TextView) findViewById(IdRes.TextView2);

        layout = (RelativeLayout) findViewById(IdRes.RelativeLayout);
        btn1 = (Button) findViewById(IdRes.Button1);
        btn1.setBackgroundResource(app.getSkin().buttonBackground);
        btn1.setOnClickListener(click);
        btn2 = (Button) findViewById(IdRes.Button2);
        btn2.setBackgroundResource(app.getSkin().buttonBackground);
        btn2.setOnClickListener(click);
        btn3 = (Button) findViewById(IdRes.Button3);
        btn3.setBackgroundResource(app.getSkin().buttonBackground);
        btn3.setOnClickListener(click);

        // The container has no width until it is laid out, so the first word is shown only after
        // the first layout pass; the listener removes itself so later layouts do not restart the
        // drill.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Keeps one margin free on the right, so place wraps a button that would touch the
                // edge.
                contentWidth = layout.getWidth() - margin;
                showWord(0);
            }
        });

    }

    private int contentWidth;

    /**
     * Gap in pixels used both between buttons in a row and between rows.
     */
    private int margin = 10;
    /**
     * Placement cursor shared by every call to place; showWord resets it to the top left before
     * adding a new word's buttons.
     */
    private int currentX = 0;
    private int currentY = 0;

    /**
     * Maps each word's position in the sentence (0, 1, 2, ...) to the word, including repeats, so
     * its size is the number of taps needed to finish.
     */
    private Map wordMap = new HashMap();

    // Places buttons left to right, wrapping to a new row when the width is exceeded
    private void place(final Button button) {
        // Width and height are only meaningful after the button has been measured, which is why
        // place is called from each button's layout listener.
        int buttonWidth = button.getWidth();
        int buttonHeight = button.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // Example with contentWidth 300, button width 80, margin 10: buttons land at leftMargin 10
        // and 100, then 190 since 180+80+10=270 fits, and the fourth wraps because 270+80+10=360
        // exceeds 300, dropping currentY by the height plus 10.
        if (contentWidth < (currentX + buttonWidth + margin)) {
            currentX = 0;
            currentY = currentY + buttonHeight + margin;
        }
        params.leftMargin = currentX + margin;
        params.topMargin = currentY;
        button.setLayoutParams(params);
        currentX = params.leftMargin + buttonWidth;
    }

    /**
     * Each dead end (no dictionary word, no sentence index, no index match, an entry with no
     * parsed sentences) calls showWord with the next index, so unusable cards are skipped until
     * one works or the list ends.
     */
    private void showWord(int index) {
        if (index >= wordCards.size()) {
            Toast.makeText(context, "恭喜您，完成今天的目标了！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        wordIndex = index;

        WordCardVo wc = (WordCardVo) wordCards.get(index);
        // The card's text is resolved to a dictionary position, and the stored dictionary form of
        // the word is what gets searched in the sentence index.
        wc.word_pos = application.getDictReader().findExactWord(wc.wc_word.getBytes());

        byte[] word = re.getWord(wc.word_pos);
        if (word == null) {
            showWord(wordIndex + 1);
            return;
        }
        if (si == null) {
            showWord(wordIndex + 1);
            return;

        }
        // findIndex gives one matching entry, or -1 when the word has none; neighbouring entries
        // may match the same word.
        int firstPosition = si.findIndex(word);

        if (firstPosition == -1) {
            showWord(wordIndex + 1);
            return;
        }

        // Walks forward from the first match, then backward, over every entry of the word
        int position = firstPosition;
        byte[] sentenceBytes;
        SentenceVO vo = null;
        boolean flag = true;
        // Scans forward from firstPosition while matchesAt holds, then restarts at firstPosition-1
        // and scans backward; vo is overwritten for every entry visited, so the sentence used
        // comes from the last entry reached.
        while (true) {
            sentenceBytes = si.readAt(position);
            try {
                String sentenceString = new String(sentenceBytes, "utf-8");

                // Carriage returns become the tag text before parsing, so an entry's line breaks
                // reach the parser as tags.
                sentenceString = sentenceString.replaceAll("\r", "</br>");

                SentenceParser sp = new SentenceParser();
                try {
                    sp.parse(sentenceString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sp.sentences != null && sp.sentences.size() > 0) {
                    // A random sentence among those parsed from this entry, so the same word can
                    // give a different sentence on each visit.
                    vo = (SentenceVO) sp.sentences.get(random.nextInt(sp.sentences.size()));
                } else {
                    showWord(wordIndex + 1);
                    return;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (flag)
                position++;
            else
                position--;
            if (!si.matchesAt(position, word)) {
                if (flag) {
                    flag = false;
                    position = firstPosition - 1;
                    if (!si.matchesAt(position, word))
                        break;
                    continue;
                } else
                    break;
            }

        }

        // Holds the word itself; the click handlers compare entered words against it to colour the
        // studied word green.
        currentSentence = new String(word);
        title.setText(currentSentence);
        title.append("-");
        title.append(String.valueOf(wordIndex + 1));
        title.append("/");
        title.append(String.valueOf(wordCount));

        currentX = 0;
        currentY = 0;

        inputs.clear();
        wrongs.clear();
        wordMap.clear();
        // Removes childCount-1 views from the front, leaving only the last child; the previous
        // word's buttons, inserted at the front, are among those removed.
        for (int i = layout.getChildCount() - 1; i >= 1; i--) {
            layout.removeViewAt(0);
        }
        tv.setText("");

        String sentence = trueSentence = vo.e;
        // Only the lower-cased copy is split into buttons; trueSentence keeps the original text
        // for display once the sentence is finished.
        sentence = sentence.toLowerCase().trim();
        tv1.setText(vo.c);

        // The set gives one button per distinct word, so a repeated word is tapped again on the
        // same button; button order follows the set's iteration order, not the sentence.
        Set<String> setWords = new HashSet<>();

        // Splits the sentence into words made of letters and apostrophes
        int between = 0;
        int lastIndex = sentence.length() - 1;
        int index3 = 0;
        // A run of letters and apostrophes ends at any other character; for "i'm fine." this
        // yields "i'm" at position 0 and "fine" at position 1.
        for (int index2 = 0; index2 <= lastIndex; index2++) {
            char currentWord = sentence.charAt(index2);

            if ((currentWord >= 'a' && currentWord <= 'z') || (currentWord >= 'A' && currentWord <= 'Z') || (currentWord == '\'')) {
                // When the text ends with a letter the index is pushed past the end, so the final
                // word is cut out below before the loop exits.
                if (index2 == lastIndex) {
                    index2++;
                } else
                    continue;
            }

            // Two separators in a row (", ") leave an empty span, which is skipped rather than
            // stored as a word.
            if (between != index2) {
                String s = sentence.substring(between, index2);
                wordMap.put(index3, s);
                index3++;
                setWords.add(s);
            }
            between = index2 + 1;
        }

        Button button;
        int childIndex = 0;
        // Word buttons are inserted at child indices 0, 1, ..., ahead of the views kept from the
        // layout.
        for (String w : setWords) {
            button = (Button) inflater.inflate(LayoutRes.layout_wordcardspellsentencebtn, null);
            final Button finalButton = button;
            button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    finalButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    place(finalButton);
                }
            });
            button.setText(w);
            button.setBackgroundResource(application.getSkin().buttonBackground);
            button.setOnClickListener(click);

            layout.addView(button, childIndex);

            childIndex++;

        }

        // btn2 is placed after the word buttons' layout callbacks, continuing the same cursor
        // flow.
        btn2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                btn2.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                place(btn2);
            }
        });
    }

    /**
     * Set once the whole sentence is entered without open mistakes; it blocks every button except
     * btn3 until the next word.
     */
    private boolean completeFlag = false;

    private String currentSentence;

    /**
     * Shared by btn1 (hint), btn2 (undo), btn3 (next) and every word button; any other view is
     * treated as a word button.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public synchronized void onClick(View v) {

            // Next is checked before completeFlag, so it works whether or not the sentence is
            // finished.
            if (btn3 == v) {
                showWord(wordIndex + 1);
                completeFlag = false;
                return;
            }

            if (completeFlag)
                return;

            // Appends the expected word at the current position as if tapped; a null lookup means
            // the sentence is already fully entered.
            if (btn1 == v) { // 提示
                String w = (String) wordMap.get(inputs.size());

                if (w == null) {
                    return;
                }

                inputs.add(w);

                tv.append(" ");

                // Only the word matching the studied word is shown in green; others are appended
                // as plain text after a space.
                if (StringUtils.isEqual(currentSentence, w)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(w);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.GREEN);

                    builder.setSpan(redSpan, 0, w.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.append(builder);
                } else {
                    tv.append(w);
                }

                // A hint never completes a sentence that still holds a wrong entry; the user has
                // to undo it first.
                if (wrongs.size() > 0) {
                    return;
                }
                if (wordMap.size() == inputs.size()) {
                    completeFlag = true;
                    tv.setText(trueSentence);
                    Toast.makeText(context, "请记住哦！", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (btn2 == v) { // 撤销
                // Undo drops the last entry and, if that position was recorded as wrong, its entry
                // in wrongs too.
                int index = inputs.size() - 1;
                if (index < 0)
                    return;
                String w = (String) inputs.remove(index);
                wrongs.remove(Integer.valueOf(index));

                if (w == null)
                    return;
                CharSequence sequece = tv.getText();
                if (sequece.length() <= 0)
                    return;
                // Every entry was appended as a space plus the word, so the text is cut by word
                // length plus one; for " i'm fine" (length 9) and "fine", 9-1-4=4 keeps " i'm".
                index = sequece.length() - 1 - w.length();
                if (index < 0)
                    return;
                sequece = sequece.subSequence(0, index);
                tv.setText(sequece);
                return;
            }

            Button btn = (Button) v;
            String ca = btn.getText().toString().trim();

            // Null when more words are tapped than the sentence has, so the tap is then recorded
            // as wrong.
            String ra = (String) wordMap.get(inputs.size());
            inputs.add(ca);
            // A wrong tap is stored and shown in red, and the button's background is left
            // unchanged.
            if (!StringUtils.isEqual(ca, ra)) {
                wrongs.add(Integer.valueOf(inputs.size() - 1));
                tv.append(" ");

                SpannableStringBuilder builder = new SpannableStringBuilder(ca);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);

                builder.setSpan(redSpan, 0, ca.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.append(builder);
                return;
            }
            // Only correct taps switch the button to the selected background.
            btn.setBackgroundResource(DrawableRes.setting_ibtn_bg_selector_4);
            tv.append(" ");

            if (StringUtils.isEqual(currentSentence, ca)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(ca);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.GREEN);

                builder.setSpan(redSpan, 0, ca.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.append(builder);
            } else {
                tv.append(ca);
            }

            if (wrongs.size() > 0)
                return;
            // Completion needs one entry per sentence position and no open mistakes; the text
            // field is then replaced by the original sentence.
            if (wordMap.size() == inputs.size()) {
                completeFlag = true;
                tv.setText(trueSentence);
                Toast.makeText(context, "答对啦！", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onClick(View v) {

        // The back arrow closes the screen; the right title button is hidden in onCreate and its
        // branch does nothing.
        if (v.getId() == IdRes.titlebar_left) {
                finish();
        } else if (v.getId() == IdRes.titlebar_right) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
