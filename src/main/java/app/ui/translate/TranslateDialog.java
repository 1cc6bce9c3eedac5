/*
 * A dialog that looks up one word in a background task and shows it in the lower half of the
 * screen. The caller sets word and sectionIndex before showing it; onCreate sizes the window,
 * binds the views, prefills the reader's earlier sections and starts LookupTask, whose result
 * replaces word, wordId and meaning and fills the headword and meaning views. Buttons play cached
 * or downloaded audio, open the full meaning screen, or add the word to the word book and card
 * tables. The static translateShowing flag is set in onCreate and cleared in onStop, and the
 * player is released there too.
 */
package app.ui.translate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.activity.WebReader;
import com.rentebex.dict.activity.WordMeaning;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.vo.EcSectionVo;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StyleRes;

import com.rentebex.utils.StringUtils;

import app.db.EtymaCardDao;
import app.db.WordCardDao;
import app.db.WordDao;

import net.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranslateDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Cache file path for the current word's audio: soundDir plus the md5 of the audio URL. It is
     * recomputed on each voice click and set to an empty string when hashing throws.
     */
    String audioPath;
    /**
     * Created on first playback and reset before each later one. Both the cached-file path and the
     * download callback use it; onStop releases it.
     */
    MediaPlayer player = null;

    /**
     * True from onCreate until onStop of the most recently shown instance.
     */
    static public boolean translateShowing;

    /**
     * The activity is kept for application lookups and starting activities, and is cast to
     * WebReader whenever section text is read.
     */
    public TranslateDialog(Activity activity) {
        super(activity, StyleRes.trunslatedialog);
        this.activity = activity;
    }

    /**
     * Called after a word is added. It creates a word card for srcwid if this user has none, then
     * collects the etyma reachable from et_id, registers source ids the etyma card table lacks,
     * and marks every collected etyma wrong.
     */
    void recordWordCard(int et_id, int srcwid, String wc_word, String wc_meaning) {

        MyApplication mContext = ((MyApplication) (activity.getApplication()));
        mContext.getDictReader();

        DictionaryIndex di = mContext.getDictionaryIndex();

        WordCardDao wcDao = new WordCardDao(activity);
        EtymaCardDao ecDao = new EtymaCardDao(activity);

        // A count of zero or less means the user has no card at this position, so adding the same
        // word twice never creates a second card.
        int cnt = wcDao.countByPos(MyApplication.currentUser.gu_id, srcwid);
        if (cnt <= 0) {
            WordCardVo wcv = new WordCardVo();
            wcv.user_id = MyApplication.currentUser.gu_id;
            wcv.wc_word = wc_word;
            wcv.wc_meaning = wc_meaning;
            wcv.word_pos = srcwid;
            wcv.remember_times = 0;
            // A new card starts as an error: rem_date and err_date are now, next_date is 0,
            // t_count and e_count are 1, and r_count is 0.
            long milli = new DateHelper().getMillis();
            wcv.next_date = 0L;
            wcv.rem_date = milli;
            wcv.err_date = milli;
            wcv.wc_status = 2;
            wcv.t_count = 1;
            wcv.r_count = 0;
            wcv.e_count = 1;
            wcDao.insert(wcv);
        }

        Map<Integer, Integer> etmap = new HashMap<Integer, Integer>();
        List<Integer> ecwords = new ArrayList<Integer>();

        // Fills etmap with etyma numbers as keys. The keys are 1-based, which is why getEtyma is
        // called with key - 1; for example, key 5 reads getEtyma(4).
        di.collectEtyma(et_id, et_id, etmap);

        // This snapshot is taken once, so any source id already present is skipped and only new
        // ones reach addSources.
        Set<Integer> scids = ecDao.getSourceIds();

        for (Map.Entry<Integer, Integer> e : etmap.entrySet()) {
            EtymaVo ev = di.getEtyma(((int) e.getKey()) - 1);
            int srcid = ev.getSrcId();
            if (scids.contains(srcid)) {
                continue;
            }
            ecwords.add(srcid);
        }

        ecDao.addSources(ecwords);

        // Runs after addSources, so the loop covers both sources that were already known and the
        // ones just added.
        if (etmap.size() > 0) {
            for (Map.Entry<Integer, Integer> e : etmap.entrySet()) {
                EtymaVo ev = di.getEtyma(((int) e.getKey()) - 1);
                System.out.println("3---" + ev.getSrcId());
                ecDao.markWrong(ev.getSrcId());
            }
        }
    }

    /**
     * The host must run inside MyApplication, and must be a WebReader whenever sectionIndex is 0
     * or more.
     */
    private Activity activity;

    /**
     * Set by the caller before show, because LookupTask reads it; onPostExecute then replaces it
     * with the dictionary's form.
     */
    public String word;
    public int wordId;
    /**
     * Null until the lookup succeeds; the word-click and add handlers return early while it is
     * null or empty.
     */
    private String meaning;

    private RadioButton meaningTab;
    private RadioButton sectionTab;
    private TextView wordView;
    private TextView wordTranslationView;
    private TextView sectionView;
    public ImageButton addButton;
    private ImageButton voiceButton;
    private ImageButton escButton;
    private FrameLayout contentFrame;
    /**
     * Index into WebReader.sections, read in onCreate, so it must be set before show. A negative
     * value hides the section tab. Left at its default of 0, the tab stays visible.
     */
    public int sectionIndex;
    /**
     * Makes sure the current and later sections are appended only on the first switch to the
     * section tab.
     */
    private boolean sectionsAppended;

    private LinearLayout translationPanel;
    private ScrollView sectionScroll;

    /**
     * The meaning tab swaps the scroll view out for the translation panel. The first check of the
     * section tab appends the current section in colour plus every later section, then scrolls so
     * the current section sits at the top.
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        if (arg0.getId() == IdRes.radioButton1) {
            if (arg1) {
                sectionScroll.setVisibility(View.GONE);
                translationPanel.setVisibility(View.VISIBLE);
            }
        } else if (arg0.getId() == IdRes.radioButton2) {
            if (arg1) {
                if (sectionIndex < 0) {
                    return;
                }
                sectionScroll.setVisibility(View.VISIBLE);
                translationPanel.setVisibility(View.GONE);
                if (sectionsAppended) {
                    return;
                }
                sectionsAppended = true;
                // Measured before appending. The prefill ends with a newline, so the last line is
                // where the current section begins. Two one-line earlier sections give "a\nb\n": 3
                // lines, lastline 2.
                final int lastline = sectionView.getLineCount() - 1;
                WebReader app = (WebReader) activity;
                String section = ((EcSectionVo) app.sections.get(sectionIndex)).chinese_section;

                // Dark red highlight for the current section, or black in night mode.
                int displayColor = Color.rgb(160, 0, 0);
                if (((MyApplication) activity.getApplication()).getSkin().isNightMode()) {
                    displayColor = Color.rgb(0, 0, 0);
                }
                SpannableStringBuilder style = new SpannableStringBuilder(section);
                style.setSpan(new ForegroundColorSpan(displayColor), 0, section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sectionView.append(style);
                sectionView.append("\n");

                for (int i = sectionIndex + 1, l = app.sections.size(); i < l; i++) {
                    EcSectionVo esv = (EcSectionVo) app.sections.get(i);
                    sectionView.append(esv.chinese_section);
                    sectionView.append("\n");
                }
                // Posted so the scroll runs after the appended text is laid out. Scrolling now
                // would clamp to the old, shorter content.
                sectionScroll.post(new Runnable() {

                    @Override
                    public void run() {
                        sectionScroll.scrollTo(0,
                                lastline * TranslateDialog.this.sectionView.getLineHeight());
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens WordMeaning only after a lookup has produced a non-empty meaning, passing the
        // resolved wordId along with the fixed meaningType and insert flags.
        if (v.getId() == IdRes.TextViewword) {
            if ("".equals(word)) {
                return;
            }
            if (meaning == null) {
                return;
            }
            if (meaning.length() <= 0) {
                return;
            }

            Intent intent = new Intent(activity, WordMeaning.class);
            intent.putExtra("wordId", wordId);
            intent.putExtra("insertIntoDao", true);

            intent.putExtra("meaningType", 5);
            activity.startActivity(intent);

        } else if (v.getId() == IdRes.imageButtonEsc) {
            this.dismiss();
        } else if (v.getId() == IdRes.imageButtonVoice) {
            if (word == null || word.length() == 0) {
                return;
            }
            // The cache folder letter is the lowercased first character, so "Apple" gives "a".
            String dir = word.substring(0, 1).toLowerCase();
            String fn = "http://audio.example:81/dictmp3/" + dir + "/" + this.word + ".mp3";

            try {
                audioPath = RootApplication.soundDir + Md5Util.md5(fn.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                audioPath = "";
            }

            if (StringUtils.isEmpty(audioPath)) {
                return;
            }

            boolean audioExists = new File(audioPath).exists();
            // If the first URL's cache file is missing, the second host's URL and its hash are
            // tried. fn stays as the second URL, and that URL is downloaded when neither file
            // exists.
            if (!audioExists) {
                fn = "http://www.dicts.cn/dictmp3/" + dir + "/"
                        + this.word + ".mp3";

                // 生成md5
                try {
                    audioPath = RootApplication.soundDir + Md5Util.md5(fn.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioPath = "";
                }

                if (StringUtils.isEmpty(audioPath)) {
                    return;
                }
                audioExists = new File(audioPath).exists();
            }

            if (!audioExists) {
                // Without a network connection, an uncached word plays nothing and shows no
                // message.
                if (!NetworkUtils.isNetworkAvailable(this.activity)) {
                    return;
                }

                // The callback plays from savePath only when the result is 1, using the same
                // reset-and-prepare sequence as the cached branch.
                DownloadTask d = new DownloadTask(activity, false) {
                    @Override
                    public void onResult(Integer result) {
                        if (result != 1) {
                            return;
                        }

                        if (player == null) {
                            player = new MediaPlayer();
                        } else {
                            player.reset();
                        }

                        try {
                            FileInputStream fis = new FileInputStream(savePath);
                            try {
                                // The player is given the descriptor, and the stream is closed in
                                // finally once setDataSource returns.
                                player.setDataSource(fis.getFD());
                            } finally {
                                fis.close();
                            }
                            // prepare runs synchronously; any failure here is only printed.
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Errors are silenced, and the file is saved under the same hashed path the next
                // click will check, so a second tap plays from the cache.
                d.showErrors = false;
                d.savePath = audioPath;
                d.url = fn;
                d.start();

            } else {
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    player.reset();
                }

                try {
                    FileInputStream fis = new FileInputStream(audioPath);
                    try {
                        player.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == IdRes.imageButtonAdd) {
            // Adding needs a non-empty word and a meaning from a finished lookup.
            if ("".equals(word)) {
                return;
            }

            MyApplication mContext = ((MyApplication) (activity.getApplication()));

            if (meaning == null) {
                return;
            }
            if (meaning.length() <= 0) {
                return;
            }

            WordDao dao = new WordDao(activity);
            // The dictionary offset of wordId is the key for the duplicate check and is stored as
            // srcwid.
            int srcwordId = mContext.getDictReader().getOffset(wordId);

            int cnt = dao.countBySource(srcwordId);
            // A duplicate shows a short toast and returns before anything is written, so no card
            // is touched either.
            if (cnt > 0) {
                Toast.makeText(activity, "无法进行重复添加", Toast.LENGTH_SHORT).show();
                return;
            }

            WordVo vo = new WordVo();
            vo.srcwid = srcwordId;

            vo.word = word;
            String newmeaning = "";
            if (meaning != null) {
                newmeaning = new String(meaning);

                // Only the text before the first "<hr>" is stored, so "abc<hr>def" becomes "abc".
                // A "<hr>" at index 0 leaves the meaning whole.
                int boundaryBegin = newmeaning.indexOf("<hr>");
                if (boundaryBegin > 0) {
                    newmeaning = newmeaning.substring(0, boundaryBegin);
                }
            }
            vo.meaning = newmeaning;
            vo.inDate = new DateHelper().format2("yyyy-MM-dd");

            // In group mode 0 the word joins the current group, with -1 stored as 0; any other
            // mode stores group 0.
            if (mContext.getWordBook().groupMode == 0) {
                vo.group_id = mContext.getWordBook().groupId == -1 ? 0 : mContext.getWordBook().groupId;
            } else {
                vo.group_id = 0;
            }

            dao.insert(vo);
            // Prepended to the in-memory list so the word book shows it first without reloading.
            mContext.getWordBook().words.add(0, vo);

            // Passes the same truncated meaning that was stored in the word row.
            recordWordCard(wordId, srcwordId, word, newmeaning);
            Toast.makeText(activity, "已经添加到生词本", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translateShowing = true;
        setCancelable(true);
        setContentView(LayoutRes.dialog_translate);
        Window wd = this.getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is half the screen height, and the window's y is set to the same half.
        // onTouchEvent uses lap.y + lap.height as the window's bottom edge.
        lp.height = RootApplication.displayMetrics.heightPixels / 2;

        lp.y = RootApplication.displayMetrics.heightPixels / 2;
        wd.setAttributes(lp);

        contentFrame = (FrameLayout) findViewById(IdRes.FrameLayout);
        meaningTab = (RadioButton) findViewById(IdRes.radioButton1);
        sectionTab = (RadioButton) findViewById(IdRes.radioButton2);

        translationPanel = (LinearLayout) findViewById(IdRes.LinearLayouttranword);
        sectionScroll = (ScrollView) findViewById(IdRes.ScrollView);

        wordView = (TextView) findViewById(IdRes.TextViewword);
        wordTranslationView = (TextView) findViewById(IdRes.TextViewwordTran);
        sectionView = (TextView) findViewById(IdRes.TextView);

        addButton = (ImageButton) findViewById(IdRes.imageButtonAdd);
        voiceButton = (ImageButton) findViewById(IdRes.imageButtonVoice);
        escButton = (ImageButton) findViewById(IdRes.imageButtonEsc);

        addButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        escButton.setOnClickListener(this);
        wordView.setOnClickListener(this);

        meaningTab.setOnCheckedChangeListener(this);
        sectionTab.setOnCheckedChangeListener(this);

        wordView.setTextSize(18);
        wordTranslationView.setTextSize(18);
        sectionView.setTextSize(18);

        // Day mode uses black text and the light background. Night mode uses light grey text, the
        // dark background and white tab text.
        if (!((MyApplication) activity.getApplication()).getSkin().isNightMode()) {
            wordView.setTextColor(Color.BLACK);
            wordTranslationView.setTextColor(Color.BLACK);
            sectionView.setTextColor(Color.BLACK);

            contentFrame.setBackgroundResource(DrawableRes.td_l_back);
            meaningTab.setBackgroundResource(DrawableRes.td_night_left_selector);
            sectionTab.setBackgroundResource(DrawableRes.td_night_middle_selector);
            ColorStateList csl = activity.getResources().getColorStateList(DrawableRes.td_light_textselector);
            meaningTab.setTextColor(csl);
            sectionTab.setTextColor(csl);
        } else {
            wordView.setTextColor(Color.rgb(200, 200, 200));
            wordTranslationView.setTextColor(Color.rgb(200, 200, 200));
            sectionView.setTextColor(Color.rgb(200, 200, 200));

            contentFrame.setBackgroundResource(DrawableRes.td_n_back);
            meaningTab.setBackgroundResource(DrawableRes.td_night_left_selector);
            sectionTab.setBackgroundResource(DrawableRes.td_night_middle_selector);
            ColorStateList csl = activity.getResources().getColorStateList(android.R.color.white);
            meaningTab.setTextColor(csl);
            sectionTab.setTextColor(csl);
        }

        addButton.setBackgroundResource(DrawableRes.td_night_middle_selector);
        voiceButton.setBackgroundResource(DrawableRes.td_night_middle_selector);
        escButton.setBackgroundResource(DrawableRes.td_night_right_selector);

        wordTranslationView.setText("");

        // Only the sections before sectionIndex are added here; the current and later ones wait
        // for the first section-tab check.
        if (sectionIndex >= 0) {
            sectionTab.setClickable(true);
            sectionTab.setVisibility(View.VISIBLE);

            WebReader app = (WebReader) activity;
            for (int i = 0; i < sectionIndex; i++) {
                EcSectionVo esv = (EcSectionVo) app.sections.get(i);
                sectionView.append(esv.chinese_section);
                sectionView.append("\n");
            }
        } else {
            sectionTab.setClickable(false);
            sectionTab.setVisibility(View.GONE);
        }

        // The visibilities are also set directly, so the starting state does not depend on whether
        // setChecked fires the listener.
        meaningTab.setChecked(true);
        translationPanel.setVisibility(View.VISIBLE);
        sectionScroll.setVisibility(View.INVISIBLE);

        // The argument is ignored by doInBackground.
        LookupTask mainThreadHandler = new LookupTask();
        mainThreadHandler.execute(1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back dismisses the dialog, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        translateShowing = false;
        if (player != null) {
            player.release();
        }
    }

    /**
     * Runs the dictionary lookup off the main thread. The result array holds the word at 0, the
     * meaning at 1 and the id as text at 2, and onPostExecute applies it on the main thread.
     */
    class LookupTask extends AsyncTask<Integer, Integer, String[]> {

        @Override
        protected String[] doInBackground(Integer... params) {
            MyApplication mContext = (MyApplication) TranslateDialog.this.activity.getApplication();
            return mContext.getDictReader().lookup(word);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Any exception, such as a non-numeric id or a short array, is printed, and the views
            // keep whatever was already set.
            try {
                if (result != null) {
                    word = result[0];
                    wordId = Integer.valueOf(result[2]);
                    meaning = result[1];
                    String phoneUe = "";
                    String phoneUa = "";
                    // Strips a leading 英[...] segment and then a 美[...] segment into separate
                    // strings. "英[a]美[b]n. x" gives phoneUe "英[a]", phoneUa "美[b]" and meaning "n.
                    // x". The idx > 0 check skips a segment with no "]".
                    if (meaning.startsWith("英[")) {
                        int idx = meaning.indexOf("]") + 1;
                        if (idx > 0) {
                            phoneUe = meaning.substring(0, idx);
                            meaning = meaning.substring(idx);
                        }
                    }

                    if (meaning.startsWith("美[")) {
                        int idx = meaning.indexOf("]") + 1;
                        if (idx > 0) {
                            phoneUa = meaning.substring(0, idx);
                            meaning = meaning.substring(idx);
                        }
                    }

                    // Drops one trailing newline.
                    if (meaning.endsWith("\n")) {
                        meaning = meaning.substring(0, meaning.length() - 1);
                    }

                    String displayedWord = word;

                    int wordLen = displayedWord.length();
                    if (phoneUe.length() > 0) {
                        // When showLanguage is 2, the leading 英 character is dropped from the
                        // displayed phonetic.
                        if (DictReader.showLanguage == 2 && phoneUe.startsWith("英")) {
                            phoneUe = phoneUe.substring(1);
                        }

                        displayedWord += " " + phoneUe;
                    }
                    if (phoneUa.length() > 0) {
                        displayedWord += "   " + phoneUa;
                    }

                    int lenWithPhone = displayedWord.length();
                    // The phonetic tail, from wordLen to the end, is drawn grey at 0.8 size. For
                    // "go [g]", the span runs from 2 to 6.
                    if (lenWithPhone > wordLen) {
                        SpannableString ss = new SpannableString(displayedWord);
                        ss.setSpan(new ForegroundColorSpan(Color.rgb(128, 128, 128)), wordLen,
                                lenWithPhone, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new RelativeSizeSpan(0.8f), wordLen, lenWithPhone, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        wordView.setText(ss);
                    } else {
                        wordView.setText(displayedWord);
                    }

                    // Removes a trailing segment that starts at the last "<<" and ends with ">>":
                    // "n. x<<y>>" becomes "n. x". A "<<" at index 0 is kept.
                    if (meaning.endsWith(">>")) {
                        int ed = meaning.lastIndexOf("<<");
                        if (ed > 0) {
                            meaning = meaning.substring(0, ed);
                        }
                    }

                    DictionaryIndex di = ((MyApplication) TranslateDialog.this.activity.getApplication()).getDictionaryIndex();
                    // fills DictionaryIndex.currentEtymas for this word
                    di.loadEtymas(wordId + 1);

                    // Per-entry offsets into ms. mi equals se, so the grey span from mi to me
                    // covers " : " plus the etyma meaning.
                    int size = DictionaryIndex.currentEtymas.size();
                    int[] si = new int[size];
                    int[] se = new int[size];
                    int[] mi = new int[size];
                    int[] me = new int[size];

                    // Two newlines separate the etyma list from the word's own meaning.
                    String ms = "" + "\n\n";
                    for (int i = 0; i < size; i++) {
                        EtymaVo ev = (EtymaVo) DictionaryIndex.currentEtymas.get(i);

                        // 单词过程所得到的是词源，id大于10000
                        if (ev.getEtymaId() > 10000) {

                            // The word and meaning are read from the dictionary at the etyma id
                            // minus a fixed offset, and cleaned the same way as the main meaning.
                            ev.setWord(((MyApplication) TranslateDialog.this.activity.getApplication()).getDictReader().getWord(ev.getEtymaId() - 12589));
                            String etymaMeaning = new String(((MyApplication) TranslateDialog.this.activity.getApplication()).getDictReader().getMeaning(ev.getEtymaId() - 12589));

                            if (etymaMeaning.endsWith(">>")) {
                                int ed = etymaMeaning.lastIndexOf("<<");
                                if (ed > 0) {
                                    etymaMeaning = etymaMeaning.substring(0, ed);
                                }
                            }

                            if (etymaMeaning.endsWith("\n")) {
                                etymaMeaning = etymaMeaning.substring(0, etymaMeaning.length() - 1);
                            }

                            ev.setMeaning(etymaMeaning.getBytes());
                        }

                        si[i] = ms.length();

                        ms += new String(ev.getWord());
                        se[i] = ms.length();
                        mi[i] = ms.length();
                        ms += " : ";
                        ms += new String(ev.getMeaning());
                        me[i] = ms.length();

                        ms += "\n";
                    }

                    // The etyma offsets were measured inside ms, so each span is shifted by mpos,
                    // the length of the meaning. For a 10-character meaning and mi = 7, the span
                    // starts at 17.
                    SpannableString ss = new SpannableString(meaning + ms);

                    int mpos = meaning.length();

                    for (int i = 0; i < size; i++) {
                        ss.setSpan(new ForegroundColorSpan(Color.rgb(128, 128, 128)), mi[i] + mpos,
                                me[i] + mpos,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ss.setSpan(new RelativeSizeSpan(0.8f), mi[i] + mpos, me[i]
                                + mpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    wordTranslationView.setText(ss);
                } else {
                    wordView.setText(word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raw screen Y of the previous touch event, used to compute the drag distance.
     */
    private int lasty = 0;

    /**
     * A touch at or below the window's bottom edge dismisses the dialog. Otherwise each event
     * moves the window by the change in raw Y: from 800 to 820 moves it down 20.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams lap = this.getWindow().getAttributes();
        int y = (int) event.getRawY();
        if (y >= lap.y + lap.height) {
            this.dismiss();
        }

        event.getY();
        int action = event.getAction();

        // Resetting on ACTION_DOWN makes the first delta 0, so a new touch does not jump the
        // window by the distance from the last gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            lasty = (int) event.getRawY();
        }

        y = (int) event.getRawY();
        int df = y - lasty;
        lap.y += df;
        this.getWindow().setAttributes(lap);
        lasty = y;

        return super.onTouchEvent(event);
    }

}
