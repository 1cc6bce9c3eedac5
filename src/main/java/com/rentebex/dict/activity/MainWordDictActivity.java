/*
 * Runs the dictionary search screen: text in the search box drives a list that shows dictionary
 * entries found from the lowercased, trimmed keyword or, when the box is empty, the words of the
 * word book. Every text change goes through refreshWordList, which records where the first page of
 * entries starts and how many rows it holds, so that onScrollStateChanged can append pages of
 * twenty when the list is scrolled to its end. A first tap on a row checks it and a second tap
 * opens WordMeaning. A long press offers adding the word to the word book and a word card, playing
 * a cached or downloaded pronunciation, or viewing it. The popup menu's checkboxes are handled by
 * onCheckedChanged, which sets the language, filters and star bits on the shared DictReader,
 * rebuilds its index and searches again.
 */
package com.rentebex.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.viewholder.MainWordDictViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.utils.Md5Util;
import com.rentebex.utils.NetworkUtils;
import com.rentebex.utils.StringUtils;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.WordCardVo;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.WordList;

import net.DownloadTask;

import popup.DictMenuPopup;

import app.db.WordCardDao;
import app.db.WordDao;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the text, scroll, context-menu, click, item-click and checked-change listeners
 * itself, so every callback below reads and writes the same fields.
 */
public class MainWordDictActivity extends BaseActivity implements TextWatcher,
        AbsListView.OnScrollListener, View.OnCreateContextMenuListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Application object cast in onCreate; it supplies the shared DictReader, word book and skin
     * that the callbacks use.
     */
    public MyApplication app;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private Button searchButton;
    private ListView listView;

    private ListAdapter wordAdapter;
    private Context context;

    /**
     * startIndex is the dictionary index of the first row found for the current keyword, and
     * loadedCount is how many rows have been loaded since; onScrollStateChanged reads the next
     * page at their sum, e.g. 500 + 40 = 540.
     */
    private int startIndex;
    private int loadedCount;
    public String keyword;
    /**
     * Cache path of the last requested pronunciation; it is also given to the download task as its
     * save path, so a finished download lands where the next request for the same word looks.
     */
    private String audioPath;

    /**
     * 查询方式：0=按关键词查询词典，1=关键词为空时显示单词列表
     */
    public int searchMode;

    /**
     * Created by whichever of onClick or onPrepareOptionsMenu runs first; onCheckedChanged and
     * selectLanguage use it without a null check.
     */
    DictMenuPopup popupMenu;

    /**
     * One player serves every pronunciation: it is created on first use and reset before each new
     * source.
     */
    MediaPlayer mediaPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();
        context = getRootActivity();
        setContentView(LayoutRes.acitivity_titlebar_edt_img_btn_listview);

        searchLayout = (RelativeLayout) findViewById(IdRes.LinearLayoutSearch);
        searchEdit = (EditText) findViewById(IdRes.EditTextSearch);
        searchEdit.clearFocus();
        clearButton = (ImageView) findViewById(IdRes.ImageViewSearch);
        searchButton = (Button) findViewById(IdRes.ButtonSearch);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        listView = (ListView) findViewById(IdRes.ListView1);
        wordAdapter = new ListAdapter(this, listView, MainWordDictViewHolder.class);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        wordAdapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setAdapter(wordAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnScrollListener(this);

        // Restores the bookmarked word into the search box; because the text watcher was
        // registered above, setText runs refreshWordList and fills the list. With no bookmarked
        // word the box stays empty and the list stays unfilled until the text changes.
        byte[] bwd = app.getDictReader().getWord(app.getDictReader().getBookMark());
        if (bwd != null) {
            String w = new String(bwd);
            searchEdit.setText(w);
            // The cursor goes after the last character, so typing extends the restored word.
            searchEdit.setSelection(w.length());
        }

        // The keyboard is shown 500 ms after creation rather than at once. The Timer's thread hands
        // the task to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(MainWordDictActivity.this::focusSearchInput);
            }
        }, 500);
    }

    /**
     * Runs on the UI thread from the delayed timer tasks in onCreate and onResume; it makes the
     * box focusable again, since onCreate cleared its focus, and asks for the soft keyboard.
     */
    void focusSearchInput() {
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        // Clear icon: emptying the text fires onTextChanged, which switches the list to word-book
        // mode, and the keyboard is reopened for the next query.
        if (v.getId() == IdRes.ImageViewSearch) {
            searchEdit.setText("");
            clearButton.setVisibility(View.INVISIBLE);
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);

        } else if (v.getId() == IdRes.ButtonSearch) {
            if (popupMenu == null) {
                popupMenu = new DictMenuPopup(context, searchButton, this);
            }
            popupMenu.updateChecks(app);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit reruns the whole search and replaces the list with a new first page.
        refreshWordList();
    }

    /**
     * An empty text after lowercasing and trimming, so a box holding only spaces counts as empty,
     * sets searchMode 1 and lists the word book; any other text sets searchMode 0 and searches the
     * dictionary. In both cases the first row is checked and scrolled to when there is at least
     * one row.
     */
    private void refreshWordList() {
        String text = searchEdit.getText().toString().toLowerCase().trim();
        if (StringUtils.isEmpty(text)) {//关键词为空时，列出单词表
            searchMode = 1;
            List<DictVo> tmpMeaningRes = new ArrayList<DictVo>();
            app.getWordBook();
            WordList.refresh(1);
            // The word book is read after WordList.refresh(1), so shownWords reflects that
            // refresh.
            List<WordVo> wordLst = app.getWordBook().shownWords;
            for (WordVo wd : wordLst) {
                // Word-book rows carry only the word bytes and no entry id, which is why
                // onItemClick passes the row position instead of an id in this mode.
                DictVo vo = new DictVo();
                vo.word = wd.word.getBytes();
                tmpMeaningRes.add(vo);
            }
            wordAdapter.setItems(tmpMeaningRes);
            if (wordLst.size() > 0) {
                wordAdapter.toggleChecked(0);
                listView.setSelection(0);
            }

        } else {//按关键词查询词典
            searchMode = 0;
            int index = 0;
            byte[] bkeyword = text.getBytes();
            // isShowDesc is switched by the checkBoxnxjs box and selects findWordBackward instead
            // of findWord.
            if (app.getDictReader().isShowDesc()) {
                index = app.getDictReader().findWordBackward(bkeyword);
            } else {
                index = app.getDictReader().findWord(bkeyword);
            }

            List<DictVo> tmpMeaningRes = new ArrayList<DictVo>();
            // First page: up to 20 entries from the found index, stopping at the first null from
            // getVo; e.g. if getVo returns null at index + 5, the page holds 5 rows.
            for (int i = 0; i < 20; i++) {
                DictVo vo = app.getDictReader().getVo(index + i);
                if (vo != null) {
                    tmpMeaningRes.add(vo);
                } else {
                    break;
                }
            }

            // Saved for onScrollStateChanged, which continues from startIndex + loadedCount.
            this.startIndex = index;
            this.loadedCount = tmpMeaningRes.size();
            this.keyword = text;

            wordAdapter.setItems(tmpMeaningRes);
            if (tmpMeaningRes.size() > 0) {
                wordAdapter.toggleChecked(0);
                listView.setSelection(0);
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon is visible only while the box holds text.
        if (s.toString() != null && !"".equals(s.toString())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row comes from the long-pressed position; the item ids 0, 1 and 4 are the ones added
        // in onCreateContextMenu.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DictVo vo = (DictVo) wordAdapter.getItem(menuInfo.position);
        switch (item.getItemId()) {
            case 0:
                // 添加词语到生词本
                WordVo wordVo = new WordVo();
                wordVo.word = new String(vo.word);
                String meaning = "";
                if (vo.meaning != null) {
                    meaning = new String(vo.meaning);
                    // Only the text before the first "<hr>" is stored as the word-book meaning,
                    // e.g. "n. apple<hr>..." becomes "n. apple"; an "<hr>" at position 0 is not
                    // cut, so the whole text is kept.
                    int end = meaning.indexOf("<hr>");
                    if (end > 0) {
                        meaning = meaning.substring(0, end);
                    }
                }
                wordVo.meaning = meaning;
                wordVo.inDate = new DateHelper().format2("yyyy-MM-dd");
                // In groupMode 0 the word joins the current group, with groupId -1 stored as 0;
                // any other mode stores group 0.
                if (app.getWordBook().groupMode == 0) {
                    wordVo.group_id = app.getWordBook().groupId == -1 ? 0 : app.getWordBook().groupId;
                } else {
                    wordVo.group_id = 0;
                }
                WordDao dao = new WordDao(context);

                // Duplicates are found by word text in the table; only a new word gets its srcwid
                // from the offset of its exact dictionary index, is inserted, and is put at the
                // front of the in-memory word list, which is updated by hand alongside the table.
                if (dao.countByWord(wordVo.word) <= 0) {
                    wordVo.srcwid = app.getDictReader().getOffset(app.getDictReader().findExactWord(vo.word));
                    dao.insert(wordVo);
                    app.getWordBook().words.add(0, wordVo);

                    Toast.makeText(context, "生词本已添加", Toast.LENGTH_SHORT).show();

                    //添加生词到wordcard
                    long currentDate = new DateHelper().getMillis();
                    String keyStr[] = app.getDictReader().lookup(wordVo.word);
                    // The card's word position is the source id of the entry id in element 2 of the
                    // lookup result, as the word book's srcwid.
                    int wordPos = app.getDictReader().getOffset(Integer.parseInt(keyStr[2]));
                    WordCardDao cardDao = new WordCardDao(context);
                    // A card is created only when none exists for this user id and word position,
                    // so an existing card for that position is left unchanged.
                    int cardCount = cardDao.countByPos(MyApplication.currentUser.gu_id, wordPos);
                    if (cardCount <= 0) {//如果Wordcard表中不存在同uid和wpos的数据
                        // A new card starts as tested once and wrong once (t_count 1, e_count 1,
                        // r_count 0), with status 2, next_date 0 and both rem_date and err_date
                        // set to the current millis.
                        WordCardVo w = new WordCardVo();
                        w.user_id = MyApplication.currentUser.gu_id;
                        w.word_pos = wordPos;
                        w.remember_times = 0;
                        w.next_date = 0;
                        w.rem_date = currentDate;
                        w.err_date = currentDate;//新加的生词设为当前时间
                        w.wc_status = 2;
                        w.t_count = 1;
                        w.r_count = 0;
                        w.e_count = 1;
                        w.wc_word = wordVo.word;
                        w.wc_meaning = wordVo.meaning;
                        cardDao.insert(w);

                    }


                } else {
                    Toast.makeText(context, "单词已经存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // The remote file sits under a folder named by the word's lowercased first letter,
                // and the local cache name is the MD5 of the full URL under the sound directory,
                // so the same word always maps to the same cache file.
                String strWord = new String(vo.word);
                String addr = "http://dict.example:81/dictmp3/" + strWord.substring(0,1).toLowerCase() + "/" +strWord +  ".mp3";
                try {
                    audioPath = RootApplication.soundDir + "/" + Md5Util.md5(addr.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    audioPath = "";
                }

                // If MD5 fails, audioPath is empty and only a toast is shown.
                if(StringUtils.isEmpty(audioPath)){
                    Toast.makeText(getBaseContext(), "未知错误", Toast.LENGTH_SHORT).show();
                }else{
                    File file = new File(audioPath);
                    // A cached file plays at once; a player that already exists is reset rather
                    // than recreated.
                    if (file.exists()) {
                        if(mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        } else {
                            mediaPlayer.reset();
                        }
                        FileInputStream fs = null;
                        try {
                            fs = new FileInputStream(audioPath);
                            // The stream is closed right after setDataSource; the Android
                            // MediaPlayer allows closing the descriptor once that call returns, so
                            // prepare and start still work.
                            try {
                                mediaPlayer.setDataSource(fs.getFD());
                            } finally {
                                fs.close();
                            }
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a cached file the word is downloaded to audioPath with no
                        // progress display and no cancel, and onResult plays the saved file the
                        // same way; with no network only a toast is shown.
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            DownloadTask task = new DownloadTask(context, false){
                                @Override
                                public void onResult(Integer bytesDownloaded) {
                                    if(mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    } else {
                                        mediaPlayer.reset();
                                    }
                                    FileInputStream fs = null;
                                    try {
                                        fs = new FileInputStream(savePath);
                                        try {
                                            mediaPlayer.setDataSource(fs.getFD());
                                        } finally {
                                            fs.close();
                                        }
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            task.showProgress = false;
                            task.cancelable = false;
                            task.saveToFile = true;
                            task.savePath = audioPath;
                            task.url = addr;
                            task.start();
                        } else {
                            Toast.makeText(getBaseContext(), "无法连接到语音服务器.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            case 4:
                // View opens WordMeaning for the entry id with meaningType 1 and insertIntoDao
                // true, the same extras as a second tap in search mode.
                Intent intent4 = new Intent(context, WordMeaning.class);
                intent4.putExtra("wordId", vo.id);
                intent4.putExtra("insertIntoDao", true);
                intent4.putExtra("meaningType", 1);
                startActivity(intent4);

                break;
        }

        return super.onContextItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the popup: it is dismissed when showing, otherwise its checks are
        // refreshed. Returning false keeps the system options menu from appearing.
        if (popupMenu == null) {
            popupMenu = new DictMenuPopup(context, searchButton, this);
        }
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            popupMenu.updateChecks(app);
        }
        return false;
    }

    //修改显示类型，重新建立索引
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The language boxes act as a radio group. Checking one sets the static
        // DictReader.showLanguage and lets selectLanguage uncheck the others; unchecking the
        // active language checks it again and returns, and unchecking any other box, as
        // selectLanguage does, returns without a rebuild. Only a check reaches the rebuild at the
        // end.
        if (buttonView.getId() == IdRes.chkEnglish) {// 英译汉
            if (isChecked) {
                DictReader.showLanguage = 1;
                selectLanguage(1);

            } else {
                // showLanguage is static, so reading it through the reader instance sees the value
                // set by a check.
                if (app.getDictReader().showLanguage == 1) {
                    popupMenu.englishBox.setChecked(true);
                    return;
                } else {
                    return;
                }
            }
        } else if (buttonView.getId() == IdRes.chkFrench) {// 法译汉
            if (isChecked) {
                DictReader.showLanguage = 2;
                selectLanguage(2);
            } else {
                if (app.getDictReader().showLanguage == 2) {
                    popupMenu.frenchBox.setChecked(true);
                    return;
                } else {
                    return;
                }
            }
        }
        else if (buttonView.getId() == IdRes.chkSpain) {// 西译汉
            if (isChecked) {
                DictReader.showLanguage = 3;
                selectLanguage(3);
            } else {
                if (app.getDictReader().showLanguage == 3) {
                    popupMenu.spainBox.setChecked(true);
                    return;
                } else {
                    return;
                }

            }
        } else if (buttonView.getId() == IdRes.chkGerman) {// 德译汉
            if (isChecked) {
                DictReader.showLanguage = 4;
                selectLanguage(4);
            } else {
                if (app.getDictReader().showLanguage == 4) {
                    popupMenu.germanBox.setChecked(true);
                    return;
                } else {
                    return;
                }

            }
        }
        else if (buttonView.getId() == IdRes.checkBoxxszych) {
            if (isChecked) {
                popupMenu.zxskschBox.setChecked(false);
                app.getDictReader().setShowLevel(!isChecked);
            }
            app.getDictReader().setShowSpecial(isChecked);
        } else if (buttonView.getId() == IdRes.checkBoxChinese) {
            // This box flips showChinese whatever isChecked is.
            if (app.getDictReader().showChinese) {
                app.getDictReader().showChinese = false;
            } else {
                app.getDictReader().showChinese = true;
            }
        } else if (buttonView.getId() == IdRes.checkBoxxscz) {
            if (isChecked) {
                popupMenu.zxskschBox.setChecked(false);
                app.getDictReader().setShowLevel(!isChecked);
            }
            app.getDictReader().setShowPhrase(isChecked);
        } else if (buttonView.getId() == IdRes.checkBoxzxsksch) {
            if (isChecked) {
                popupMenu.xszychBox.setChecked(false);
                app.getDictReader().setShowSpecial(!isChecked);
                popupMenu.xsczBox.setChecked(false);
                app.getDictReader().setShowPhrase(!isChecked);
            }
            app.getDictReader().setShowLevel(isChecked);
        } else if (buttonView.getId() == IdRes.checkBoxgk) {
            // Each star filter box sets or clears one bit of showStar. For example, showStar 0x12
            // with the 0x10 box unchecked gives 0x12 & ~0x10 = 0x02, and checking it again gives
            // 0x12.
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x200 : app.getDictReader().showStar & 0xdff;
        } else if (buttonView.getId() == IdRes.checkBoxsj) {
            // Each star box owns one bit of showStar: 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100 or
            // 0x200.
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x10 : app.getDictReader().showStar & ~0x10;
        } else if (buttonView.getId() == IdRes.checkBoxsj) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x10 : app.getDictReader().showStar & ~0x10;
        } else if (buttonView.getId() == IdRes.checkBoxlj) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 8 : app.getDictReader().showStar & ~8;
        } else if (buttonView.getId() == IdRes.checkBoxzs) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 4 : app.getDictReader().showStar & ~4;
        } else if (buttonView.getId() == IdRes.checkBoxzb) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 2 : app.getDictReader().showStar & ~2;
        } else if (buttonView.getId() == IdRes.checkBoxky) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x20 : app.getDictReader().showStar & ~0x20;
        } else if (buttonView.getId() == IdRes.checkBoxys) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x100 : app.getDictReader().showStar & 0xeff;
        } else if (buttonView.getId() == IdRes.checkBoxtf) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x80 : app.getDictReader().showStar & ~0x80;
        } else if (buttonView.getId() == IdRes.checkBoxgre) {
            app.getDictReader().showStar = isChecked ? app.getDictReader().showStar | 0x40 : app.getDictReader().showStar & ~0x40;
        } else if (buttonView.getId() == IdRes.checkBoxnxjs) {
            // The reverse-lookup toggle changes which finder refreshWordList calls, so the index
            // is rebuilt and the list redone before returning.
            app.getDictReader().toggleDictDesc();
            app.getDictReader().rebuildIndex();
            refreshWordList();
            return;
        } else if (buttonView.getId() == IdRes.checkBoxxshy) {
            // After the meaning toggle the index is rebuilt and the current rows are redrawn, not
            // searched again; isShowMeaning also lets a single tap open a row in onItemClick.
            app.getDictReader().toggleMeaning();
            app.getDictReader().rebuildIndex();
            wordAdapter.notifyDataSetChanged();
            return;
        } else {
            return;
        }

        // Every branch that did not return ends here: the index is rebuilt from the new settings
        // and the current text is searched again.
        app.getDictReader().rebuildIndex();
        refreshWordList();
    }
    /**
     * Checks only the box among chkEnglish, chkFrench, chkSpain and chkGerman that matches the
     * value, and enables the filter, star and Chinese boxes only for 1; any other value, e.g. 0,
     * unchecks all four and disables them.
     */
    public void selectLanguage(int Language) {
        popupMenu.englishBox.setChecked((Language == 1) ? true : false);
        popupMenu.frenchBox.setChecked((Language == 2) ? true : false);
        popupMenu.spainBox.setChecked((Language == 3) ? true : false);
        popupMenu.germanBox.setChecked((Language == 4) ? true : false);
        if (Language == 1) {
            popupMenu.xszychBox.setEnabled(true);
            popupMenu.xsczBox.setEnabled(true);
            popupMenu.zxskschBox.setEnabled(true);
            popupMenu.gkBox.setEnabled(true);
            popupMenu.sjBox.setEnabled(true);
            popupMenu.ljBox.setEnabled(true);
            popupMenu.zsBox.setEnabled(true);
            popupMenu.zbBox.setEnabled(true);
            popupMenu.kyBox.setEnabled(true);
            popupMenu.ysBox.setEnabled(true);
            popupMenu.tfBox.setEnabled(true);
            popupMenu.greBox.setEnabled(true);
            popupMenu.chineseBox.setEnabled(true);

        } else {
            popupMenu.xszychBox.setEnabled(false);
            popupMenu.xsczBox.setEnabled(false);
            popupMenu.zxskschBox.setEnabled(false);
            popupMenu.gkBox.setEnabled(false);
            popupMenu.sjBox.setEnabled(false);
            popupMenu.ljBox.setEnabled(false);
            popupMenu.zsBox.setEnabled(false);
            popupMenu.zbBox.setEnabled(false);
            popupMenu.kyBox.setEnabled(false);
            popupMenu.ysBox.setEnabled(false);
            popupMenu.tfBox.setEnabled(false);
            popupMenu.greBox.setEnabled(false);
            popupMenu.chineseBox.setEnabled(false);

        }
    }

    /**
     * Required by BaseActivity; this screen does nothing here.
     */
    @Override
    public void runTask(Object... objs) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Checks the long-pressed row, then builds the menu with ids 0 (add), 1 (pronounce) and 4
        // (view); pronounce is offered only when bit 1 of the entry's level is set, e.g. level 3
        // shows it and level 2 does not.
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        DictVo wd = (DictVo) wordAdapter.getItem(pos);
        wordAdapter.toggleChecked(pos);

        menu.add(0, 0, 0, "加入生词本");
        if ((wd.level & 1) != 0) {
            menu.add(0, 1, 0, "发音");
        }
        menu.add(0, 4, 0, "查看");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an unchecked row only checks it and hides the keyboard; a tap on the checked
        // row, or any tap while meanings are shown, opens WordMeaning.
        if (wordAdapter.isChecked(position) || app.getDictReader().isShowMeaning()) {
            // 字典查询
            if (searchMode == 0) {
                DictVo vo = (DictVo) wordAdapter.getItem(position);
                // This bookmark is what onCreate reads to restore the search box on the next
                // start.
                app.getDictReader().setBookMark(app.getDictReader().getWordIndex(vo.id));
                // 进入释义页面
                Intent intent4 = new Intent(context, WordMeaning.class);
                intent4.putExtra("wordId", vo.id);
                intent4.putExtra("insertIntoDao", true);
                intent4.putExtra("meaningType", 1);
                startActivity(intent4);
            }
            // 单词列表
            else {
                // Word-book rows have no entry id, so the list position goes as wordId with
                // meaningType 4 and insertIntoDao false.
                Intent intent4 = new Intent(context, WordMeaning.class);
                intent4.putExtra("insertIntoDao", false);
                intent4.putExtra("wordId", position);
                intent4.putExtra("meaningType", 4);
                startActivity(intent4);
            }
        } else {
            wordAdapter.toggleChecked(position);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The skin is applied again on each resume, so a theme change made elsewhere shows when
        // the user returns.
        listView.setBackgroundResource(app.getSkin().getBackgroundRes());
        listView.setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        listView.setDividerHeight(1);
        wordAdapter.notifyDataSetChanged();
        searchLayout.setBackgroundResource(app.getSkin().titleBarRes);
        searchEdit.setBackgroundResource(app.getSkin().isNightMode() ? ColorRes.gray : ColorRes.white);

        // The keyboard is raised again only in search mode; in word-book mode it stays hidden.
        if (this.searchMode == 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(MainWordDictActivity.this::focusSearchInput);
                }
            }, 500);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Word-book mode loads all of its rows at once, so there is nothing to page.
        if (searchMode == 1) {
            return;
        }

        // A new page is read only when scrolling stops with the last row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            synchronized (this) {
                // Continues after the loaded rows, e.g. startIndex 500 with 20 loaded reads
                // indices 520 to 539, keeps the non-null entries, and grows loadedCount by the
                // number actually added.
                int startIdx = startIndex + loadedCount;
                List<DictVo> tmpMeaningRes = new ArrayList<DictVo>();
                for (int i = 0; i < 20; i++) {
                    DictVo vo = app.getDictReader().getVo(startIdx + i);
                    if (vo != null) {
                        tmpMeaningRes.add(vo);
                    }
                }

                loadedCount = loadedCount + tmpMeaningRes.size();
                wordAdapter.addAll(tmpMeaningRes);
            }
        }
    }

}
