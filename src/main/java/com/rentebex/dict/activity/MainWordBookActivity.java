/*
 * Shows one of three word lists from the application's shared word book, chosen by the word book's
 * listType: saved words filtered by group, search history, or words collected while reading a
 * book. The list is rebuilt from that shared state in every onResume. The title-bar buttons cycle
 * a selection mode and delete checked rows from both the database and the in-memory lists, and
 * tapping a row opens a meaning screen. The options menu re-sorts or toggles meaning display
 * through WordList's static state, and an operation dialog leads to import/export or to backing up
 * or restoring saved words through a remote service, both of which need a logged-in user. The
 * adapter's choice mode, the list view's choice mode and selectionMode are always changed
 * together, and onPause and onResume reset all three to normal mode.
 */
package com.rentebex.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.MyApplication;
import com.rentebex.dict.android.adapter.ListAdapter;
import com.rentebex.dict.android.ui.BaseActivity;
import com.rentebex.dict.viewholder.MainWordBookViewHolder;
import com.rentebex.utils.DateHelper;
import com.rentebex.vo.BookWordVo;
import com.rentebex.vo.GroupVo;
import com.rentebex.vo.WordVo;

import app.dict.WordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.NetworkUtil;
import response.NoteApi;
import net.WordBackup;

import http.HttpRequestTask;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import app.db.BookDao;
import app.db.BookWordDao;
import app.db.SearchWordDao;
import app.db.WordDao;
import app.db.WordGroupDao;

import app.res.IdRes;
import app.res.LayoutRes;

public class MainWordBookActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Root activity from getRootActivity; used as the context for dialogs, intents and every DAO
     * created here.
     */
    private Context context;
    /**
     * Cycles 0, 1, 2, 0 on the left title button: 1 is multiple choice with an empty selection,
     * and 2 keeps multiple choice with every row checked and the delete button shown.
     */
    private int selectionMode = 0;// 0：正常模式，1、2：编辑模式

    public MyApplication app;

    /**
     * Row last tapped in normal mode, or -1 before any tap; a second tap on the same row opens its
     * meaning.
     */
    public int lastClickedPosition = -1;

    private LinearLayout backgroundLayout;
    private RelativeLayout titleBarLayout;
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton menuButton;
    private ListView wordListView;
    private ListAdapter wordAdapter;

    /**
     * Binds the title bar, the menu button and the list, applies the skin, and starts in normal
     * mode; the list itself stays empty until onResume fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) this.getApplicationContext();
        context = getRootActivity();
        this.setContentView(LayoutRes.acitivity_wordbook);
        backgroundLayout = (LinearLayout) this.findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarLayout = (RelativeLayout) this
                .findViewById(IdRes.titlebar_bg);
        titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        titleText = (TextView) this.findViewById(IdRes.titlebar_center);
        titleText.setOnClickListener(this);
        leftButton = (ImageButton) this.findViewById(IdRes.titlebar_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageButton) this.findViewById(IdRes.titlebar_right);
        rightButton.setOnClickListener(this);
        menuButton = (ImageButton) this.findViewById(IdRes.ImageButton1);
        menuButton.setOnClickListener(this);
        wordListView = (ListView) this.findViewById(IdRes.ListView1);
        // The choice mode is set on the adapter as well as the list view because onItemClick
        // decides its behaviour from the adapter's choiceMode field.
        wordAdapter = new ListAdapter(this, wordListView,
                MainWordBookViewHolder.class);
        wordListView.setAdapter(wordAdapter);
        wordListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        wordAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The divider uses the title bar resource here; onResume replaces it with the skin's
        // divider resource.
        wordListView
                .setDivider(getResources().getDrawable(app.getSkin().titleBarRes));
        wordListView.setDividerHeight(1);
        wordListView.setOnItemClickListener(this);
    }

    /**
     * 显示操作列表
     */
    public void showOperationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(true);
        builder.setTitle("操作");
        String[] operations = new String[]{"导入/导出", "备份（覆盖服务器）",
                "恢复（覆盖本地）", "更多...", "取消"};
        // The tapped index matches the operations array; index 4 (cancel) matches no case and only
        // dismisses the dialog.
        builder.setItems(operations, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder;
                switch (which) {
                    case 0:// 导入/导出
                        startActivity(new Intent(context,
                                WordBookImportActivity.class));
                        break;
                    case 1:// 备份
                        // Backup asks for confirmation first; confirm is wired to the negative
                        // button and cancel to the positive button, whose null listener just
                        // closes the dialog.
                        builder = new AlertDialog.Builder(
                                MainWordBookActivity.this.context);
                        builder.setCancelable(true);
                        builder.setTitle("确认备份？");
                        builder.setNegativeButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MainWordBookActivity.this.backupToServer();
                                    }
                                });
                        builder.setPositiveButton("取消", null);
                        builder.show();
                        break;
                    case 2:// 恢复
                        builder = new AlertDialog.Builder(
                                MainWordBookActivity.this.context);
                        builder.setCancelable(true);
                        builder.setTitle("确认恢复？");
                        builder.setNegativeButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MainWordBookActivity.this
                                                .restoreFromServer();
                                    }
                                });
                        builder.setPositiveButton("取消", null);
                        builder.show();
                        break;
                    case 3:// 更多...
                        // Opens the options menu, whose items are built fresh in
                        // onPrepareOptionsMenu.
                        MainWordBookActivity.this.openOptionsMenu();
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.titlebar_center) {// 生词本目录
            startActivity(new Intent(context,
                    WordBookGroupActivity.class));
        } else if (viewId == IdRes.titlebar_left) {// 切换编辑模式
            // Moving from mode 1 to mode 2 checks every row first, so mode 2 means everything is
            // selected and ready for deletion.
            if (selectionMode == 1) {
                wordAdapter.checkAll();
            }
            selectionMode++;
            if (selectionMode > 2) {
                selectionMode = 0;
            }
            if (selectionMode > 0) {// 编辑模式
                if (selectionMode == 1) {
                    wordAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    wordListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                } else {
                    // Returning here skips clearChecked below, which would otherwise undo the
                    // checkAll just made.
                    rightButton.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                wordAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
                wordListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                rightButton.setVisibility(View.GONE);
            }
            // On entering mode 1 or going back to mode 0, any earlier checks are dropped.
            wordAdapter.clearChecked();
        } else if (viewId == IdRes.titlebar_right) {// 删除选中的项
            // Checked positions are turned into WordVo objects before anything is removed, so
            // deletion goes by object rather than by positions that the removals would shift.
            Iterator<Integer> it = wordAdapter.checkedItems.keySet()
                    .iterator();
            List<WordVo> deleteList = new ArrayList<WordVo>();
            while (it.hasNext()) {
                int position = it.next();
                deleteList.add((WordVo) wordAdapter.getItem(position));
            }
            for (WordVo wordVo : deleteList) {
                // For each word, the current list decides where it is deleted: listType 0 uses
                // WordDao and the words list, 1 uses SearchWordDao and historyWords, and any other
                // value uses BookWordDao plus the book's word count.
                if (app.getWordBook().listType == 0) {// 当前是生词本
                    WordDao wordDao = new WordDao(context);
                    wordDao.deleteById(wordVo.id);
                    app.getWordBook().words.remove(wordVo);
                    this.wordAdapter.removeItem(wordVo);
                    // The title count is recomputed after each removal: groupId -1 is all words, 0
                    // is the system group, and any other id is looked up by name; if that group is
                    // not found, the title is left unchanged.
                    if (app.getWordBook().groupId == -1) {// 在所有生词列表
                        titleText.setText("生词本-全部 [ "
                                + wordAdapter.getCount() + " ] >");
                    } else if (app.getWordBook().groupId == 0) {
                        titleText.setText("生词本-系统 [ "
                                + wordAdapter.getCount() + " ] >");
                    } else {// 在其他分组，要更新一下标题
                        WordGroupDao groupDao = new WordGroupDao(context);
                        GroupVo groupVo = (GroupVo) groupDao
                                .getGroup(app.getWordBook().groupId);
                        if (groupVo != null) {
                            this.titleText.setText("生词本-" + groupVo.name + " [ "
                                    + this.wordAdapter.getCount() + " ] >");
                        }
                    }
                } else if (app.getWordBook().listType == 1) {// 当前是查询历史
                    SearchWordDao searchWordDao = new SearchWordDao(context);
                    searchWordDao.deleteSearchWord(wordVo.id);
                    app.getWordBook().historyWords.remove(wordVo);
                    this.wordAdapter.removeItem(wordVo);
                    titleText.setText("查询历史" + " [ " + wordAdapter.getCount()
                            + " ] >");
                } else {// 当前是阅读
                    BookWordDao bookWordDao = new BookWordDao(context);
                    bookWordDao.deleteById(wordVo.id);
                    BookDao bookDao = new BookDao(context);
                    // Finds the book through the word's book_code and adds -1 to its word count,
                    // so deleting three words from one book lowers its count by three.
                    bookDao.addWordCount(-1, bookDao.getByNetId(wordVo.book_code).getId());
                    this.wordAdapter.removeItem(wordVo);
                    titleText.setText("阅读" + " [ " + wordAdapter.getCount()
                            + " ] >");
                }
            }
            // After a deletion the screen always returns to normal mode with no checks and the
            // delete button hidden.
            selectionMode = 0;
            wordAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
            wordListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            rightButton.setVisibility(View.GONE);
            wordAdapter.clearChecked();
            wordAdapter.notifyDataSetChanged();
        } else if (viewId == IdRes.ImageButton1) {
            showOperationDialog();
        }
    }

    /**
     * Left empty; this activity starts no task through runTask.
     */
    @Override
    public void runTask(Object... params) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // In normal mode a first tap only marks the row and redraws it, and a second tap on the
        // same row opens the meaning screen: tapping row 3, then row 5, only moves the mark, and
        // tapping row 5 again opens it. When WordList.showMeaning is on, the first tap opens it.
        int mode = wordAdapter.choiceMode;
        if (mode == ListView.CHOICE_MODE_NONE) {// 正常模式
            if (this.lastClickedPosition == position || WordList.showMeaning) {
                this.lastClickedPosition = position;
                Intent intent = new Intent(context, WordMeaning.class);
                intent.putExtra("insertIntoDao", false);
                if (app.getWordBook().listType == 0) {
                    // For the word book and search history, wordId is the row's index in the
                    // matching in-memory list, not its database id. For reading words it is the
                    // index that getDictReader().getRank gives for the word's dict_pos.
                    intent.putExtra("wordId", app.getWordBook().words.indexOf(
                            wordAdapter.getItem(position)));
                    // meaningType pairs with wordId to tell the meaning screen which list the
                    // index refers to: 3 for the word book, 4 for search history and 5 for reading
                    // words.
                    intent.putExtra("meaningType", 3);
                } else if (app.getWordBook().listType == 1) {
                    intent.putExtra("wordId", app.getWordBook().historyWords.indexOf(wordAdapter.getItem(position)));
                    intent.putExtra("meaningType", 4);
                } else {// 阅读列表中的生词
                    // If the rank lookup throws, nothing is opened, but lastClickedPosition has
                    // already been set to this row.
                    try {
                        WordVo wordVo = (WordVo) wordAdapter.getItem(position);
                        intent.putExtra("wordId",
                                app.getDictReader().getRank(wordVo.dict_pos));
                        intent.putExtra("meaningType", 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                startActivity(intent);
            } else {
                this.lastClickedPosition = position;
                wordAdapter.notifyDataSetChanged();
            }
        } else if (ListView.CHOICE_MODE_MULTIPLE == mode) {// 选择模式
            // In either edit mode a tap toggles the row, and the delete button stays visible only
            // while at least one row is checked.
            wordAdapter.toggleChecked(position);
            Map<?, ?> checkedMap = wordAdapter.checkedItems;
            if (checkedMap != null && checkedMap.size() > 0) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 match the items added in onPrepareOptionsMenu, and id 5 opens the operation
        // dialog; any other id returns without a redraw.
        int id = item.getItemId();
        if (id == 1) {// 排序
            // switchSortType advances the shared sort type, and the word book is then sorted to
            // match: 1 by letter, 2 randomly, anything else by time.
            WordList.switchSortType();
            if (WordList.getSortType() == 1) {
                app.getWordBook().sortByLetter();
            } else if (WordList.getSortType() == 2) {
                app.getWordBook().sortRandomly();
            } else {
                app.getWordBook().sortByTime();
            }
            // Rebuilds the rows from the sorted words list, keeping only the current group, or
            // every word when groupId is -1; the sort item is only offered for listType 0, so this
            // list is the right source.
            wordAdapter.clearItems();
            int wordCount = app.getWordBook().words.size();
            for (int i = 0; i < wordCount; i++) {
                WordVo wordVo = (WordVo) app.getWordBook().words.get(i);
                if (app.getWordBook().groupId == -1
                        || app.getWordBook().groupId == wordVo.group_id) {
                    wordAdapter.addItem(wordVo);
                }
            }
        } else if (id == 2) {// 显示/隐藏含义
            WordList.toggleShowMeaning();
        } else if (id == 5) {// 更多操作
            showOperationDialog();
            return true;
        } else {
            return true;
        }
        wordAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onPause() {
        // Leaving the screen in an edit mode drops the selection, so checks never carry over to
        // the next visit.
        super.onPause();
        if (this.selectionMode > 0) {
            selectionMode = 0;
            wordAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
            wordListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            rightButton.setVisibility(View.GONE);
            wordAdapter.clearChecked();
            wordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt every time it opens, so the sort label always names the current sort
        // type and the meaning item names the action its toggle will take.
        menu.clear();
        String sortTypeName = "时间排序";
        if (WordList.getSortType() == 1) {
            sortTypeName = "字母排序";
        } else if (WordList.getSortType() == 2) {
            sortTypeName = "随机排序";
        } else {
            sortTypeName = "时间排序";
        }
        // Sorting is offered only for the word book, because onOptionsItemSelected re-sorts and
        // reloads only the words list.
        if (app.getWordBook().listType == 0) {
            menu.add(0, 1, 0, sortTypeName);
        }
        menu.add(0, 2, 0, WordList.showMeaning ? "隐藏含义"
                : "显示含义");
        return true;
    }

    @Override
    public void onResume() {
        // The skin is reapplied because it may have changed while another screen was showing;
        // after that, the selection is reset and the rows are reloaded for the current listType.
        super.onResume();
        backgroundLayout.setBackgroundResource(app.getSkin().getBackgroundRes());
        titleBarLayout.setBackgroundResource(app.getSkin().titleBarRes);
        wordListView.setBackgroundResource(app.getSkin().getBackgroundRes());
        wordListView
                .setDivider(getResources().getDrawable(app.getSkin().getDividerRes()));
        wordListView.setDividerHeight(1);
        wordAdapter.notifyDataSetChanged();

        selectionMode = 0;
        wordAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
        wordListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        rightButton.setVisibility(View.GONE);
        wordAdapter.clearChecked();
        wordAdapter.clearItems();
        if (app.getWordBook().listType == 0) {
            this.updateTitle();
        } else if (app.getWordBook().listType == 1) {
            this.wordAdapter.setItems(app.getWordBook().historyWords);
            titleText.setText("查询历史" + " [ " + wordAdapter.getCount()
                    + " ] >");
        } else {// book
            // Reading words are loaded by the word book's bookCode and copied into WordVo rows,
            // each given a meaning from the dictionary.
            BookWordDao bookWordDao = new BookWordDao(context);
            List<BookWordVo> voList = bookWordDao.getByBookCode(app.getWordBook().bookCode);
            int len = voList.size();
            String meaning;
            BookWordVo bookWordVo;
            byte[] m;
            int position;
            for (int i = 0; i < len; i++) {
                bookWordVo = voList.get(i);
                // dict_pos is converted to a rank before the meaning is fetched, and the bytes are
                // decoded with the platform default charset.
                position = app.getDictReader().getRank(bookWordVo.dict_pos);
                m = app.getDictReader().getMeaning(position);
                if (m != null) {
                    meaning = new String(m);
                    // Keeps only the text before the first "<hr>"; for example "abc<hr>def"
                    // becomes "abc". The index > 0 test keeps a meaning whole when it has no
                    // "<hr>" (-1) or begins with one (0).
                    int index = meaning.indexOf("<hr>");
                    if (index > 0) {
                        meaning = meaning.substring(0, index);
                    }
                } else {
                    meaning = "";
                }
                WordVo wordVo = new WordVo();
                wordVo.id = bookWordVo.id;
                wordVo.word = bookWordVo.word;
                wordVo.book_code = bookWordVo.book_code;
                wordVo.dict_pos = bookWordVo.dict_pos;
                wordVo.meaning = meaning;
                this.wordAdapter.addItem(wordVo);
            }
            titleText.setText("阅读" + " [ " + wordAdapter.getCount()
                    + " ] >");
        }
        this.wordAdapter.notifyDataSetChanged();
    }

    /**
     * 备份生词本到服务器
     */
    private void backupToServer() {
        final Context context = this.context;
        // A gu_id of zero or less means no user is logged in; the login screen opens and nothing
        // is sent.
        if (MyApplication.currentUser.gu_id <= 0) {
            // 未登录
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // 将用户生词按组分类
        Map<Integer, List<String>> wordMap = new HashMap<Integer, List<String>>();
        int len = app.getWordBook().words.size();
        for (int i = 0; i < len; i++) {
            WordVo wordVo = (WordVo) app.getWordBook().words.get(i);
            List<String> wordList = wordMap.get(wordVo.group_id);
            if (wordList == null) {
                wordList = new ArrayList<String>();
                wordMap.put(wordVo.group_id, wordList);
            }
            wordList.add(wordVo.word);
        }
        // 获取所有组
        Map<Integer, CharSequence> groupMap = new HashMap<Integer, CharSequence>();
        WordGroupDao wordGroupDao = new WordGroupDao(context);
        List<GroupVo> groupList = wordGroupDao.getGroups();
        len = groupList.size();
        for (int i = 0; i < len; i++) {
            GroupVo groupVo = groupList.get(i);
            groupMap.put(groupVo.id, groupVo.name);
        }
        groupMap.put(0, "系统生词");// 不指定分组的为系统生词
        // 将整理好的数据转换为json字符串
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<Integer> keyIt = groupMap.keySet().iterator();
            int key;
            JSONObject wordBookTypeObject;
            List<String> wordList;
            int wordList_size;
            StringBuffer words;
            // Only ids present in groupMap are sent, and groups with no words are skipped, so
            // every object in the array has at least one word.
            while (keyIt.hasNext()) {
                wordBookTypeObject = new JSONObject();
                key = keyIt.next();
                wordList = wordMap.get(key);
                if (wordList == null) {
                    continue;
                }
                // wb_type_type：组类型, 0：系统，1：用户自建组
                wordBookTypeObject.put("wb_type_type",
                        key == 0 ? 0 : 1);
                wordBookTypeObject.put("wb_type_name", groupMap.get(key));
                words = new StringBuffer();
                wordList_size = wordList.size();
                // Each word is preceded by a comma and substring(1) drops the first one, so [a, c]
                // becomes ",a,c" and then "a,c".
                for (int wi = 0; wi < wordList_size; wi++) {
                    words.append(",");
                    words.append(wordList.get(wi));
                }
                wordBookTypeObject.put("wb_words", words.length() > 0 ? words
                        .substring(1).toString() : "");
                jsonArray.put(wordBookTypeObject);
            }
            // The payload has the form {"types": [{"wb_type_type", "wb_type_name", "wb_words"},
            // ...]}, and any JSON error ends the backup with a failure toast.
            jsonObject.put("types", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "备份失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 将数据提交到服务器
        HttpRequestTask httpRequestTask = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer resultCode) {
                NoteApi noteApi = new NoteApi();
                noteApi.parse(responseText);
                if (noteApi.code != 1) {
                    Toast.makeText(MainWordBookActivity.this.context, noteApi.message, Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    Toast.makeText(MainWordBookActivity.this.context, "备份成功", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The user id and the JSON payload are sent as the form parameters userId and datas;
        // start() then runs the request.
        httpRequestTask.addParam("userId",
                String.valueOf(MyApplication.currentUser.gu_id));
        httpRequestTask.addParam("datas", jsonObject.toString());
        httpRequestTask.url = "https://www.wordservice.example/dict/service/Dict/UpLoadUserWords.svc";
        httpRequestTask.start();
    }

    /**
     * 从服务器恢复生词本
     */
    private void restoreFromServer() {
        final Context context = this.context;
        // Same login check as for backup: without a user, the login screen opens and nothing is
        // requested.
        if (MyApplication.currentUser.gu_id <= 0) {
            // 未登录
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // 向服务器请求备份数据
        HttpRequestTask httpRequestTask = new HttpRequestTask(context, false) {
            @Override
            public void onResult(Integer resultCode) {
                // NetworkUtil parses the response; only code 1 continues, and its body is parsed
                // by WordBackup into a map from group name to word list.
                NetworkUtil networkUtil = new NetworkUtil();
                networkUtil.parse(responseText);
                if (networkUtil.code != 1) {
                    Toast.makeText(
                            MainWordBookActivity.this.context,
                            networkUtil.message,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    WordBackup wordBackup = new WordBackup();
                    try {
                        wordBackup.parse(networkUtil.body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainWordBookActivity.this.context,
                                "恢复失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty backup leaves the local groups and words untouched.
                    if (wordBackup.words.size() <= 0) {
                        Toast.makeText(MainWordBookActivity.this.context,
                                "服务器无备份", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // From here on, all local groups and words are deleted before the backup
                        // is inserted, so the backup fully replaces local data.
                        WordGroupDao wordGroupDao = new WordGroupDao(
                                MainWordBookActivity.this.context);
                        WordDao wordDao = new WordDao(
                                MainWordBookActivity.this.context);
                        // 清除原生词分组
                        wordGroupDao.clearGroups();
                        // 清除原生词
                        wordDao.deleteAll();
                        int groupId;
                        List<WordVo> wordList;
                        List<String> words;
                        int wordLen;
                        WordVo wordVo;
                        byte[] m;
                        String meaning;
                        int index;
                        int pos;
                        for (String groupName : (Set<String>) wordBackup.words.keySet()) {
                            // 创建分组
                            groupId = 0;
                            // The group name "0" maps to the system group 0; every other name
                            // creates a new group and uses the id that addGroup returns.
                            if (!groupName.equals("0")) {
                                groupId = wordGroupDao.addGroup(groupName);
                            }
                            // 添加生词到数据库
                            wordList = new ArrayList<WordVo>();
                            words = (List<String>) wordBackup.words.get(groupName);
                            wordLen = words.size();
                            for (int i = 0; i < wordLen; i++) {
                                wordVo = new WordVo();
                                wordVo.group_id = groupId;
                                wordVo.word = words.get(i);
                                // Each word is looked up in lower case; words the dictionary
                                // cannot find (pos < 0) or that have no entry at pos are dropped,
                                // so fewer words can come back than the backup held.
                                pos = MainWordBookActivity.this.app.getDictReader().findExactWord(
                                        wordVo.word.toLowerCase().getBytes());
                                if (pos < 0)
                                    continue;
                                if (MainWordBookActivity.this.app.getDictReader().getWord(pos) == null)
                                    continue;
                                // srcwid stores the dictionary offset, and the meaning is cut at
                                // the first "<hr>" by the same rule onResume uses.
                                wordVo.srcwid = MainWordBookActivity.this.app.getDictReader().getOffset(pos);
                                m = MainWordBookActivity.this.app.getDictReader().getMeaning(pos);
                                if (m != null) {
                                    meaning = new String(m);
                                    index = meaning.indexOf("<hr>");
                                    if (index > 0) {
                                        meaning = meaning.substring(0, index);
                                    }
                                } else {
                                    meaning = "";
                                }
                                wordVo.meaning = meaning;
                                // Every restored word gets the current date as inDate in
                                // yyyy-MM-dd form.
                                wordVo.inDate = new DateHelper().format2("yyyy-MM-dd");
                                wordList.add(wordVo);
                            }
                            // Words are inserted one batch per group.
                            wordDao.insertNewWords(wordList);
                        }
                        // The in-memory list is reloaded from the database. Only when the word
                        // book is showing is selectGroup called, the adapter cleared and the rows
                        // refilled through updateTitle; other lists keep their current rows.
                        MainWordBookActivity.this.app.getWordBook().words = wordDao.getAllWords();
                        if (MainWordBookActivity.this.app.getWordBook().listType == 0) {
                            MainWordBookActivity.this.app.getWordBook().selectGroup(0, -1, null);
                            MainWordBookActivity.this.wordAdapter
                                    .clearItems();
                            MainWordBookActivity.this.updateTitle();
                        }
                        Toast.makeText(MainWordBookActivity.this.context,
                                "恢复成功", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        };
        httpRequestTask.addParam("userId",
                String.valueOf(MyApplication.currentUser.gu_id));
        httpRequestTask.url = "https://www.wordservice.example/dict/service/Dict/DownLoadUserWords.svc";
        httpRequestTask.start();
    }

    /**
     * 按当前分组填充生词列表并更新标题
     */
    private void updateTitle() {
        // Besides setting the title, this adds every word of the current group (or all words when
        // groupId is -1) to the adapter. It never clears the adapter, so callers clear items
        // first, as onResume and the restore path do, or rows would appear twice.
        int wordCount = app.getWordBook().words.size();
        for (int i = 0; i < wordCount; i++) {
            WordVo wordVo = (WordVo) app.getWordBook().words.get(i);
            if ((app.getWordBook().groupId == -1)
                    || this.app.getWordBook().groupId == wordVo.group_id) {
                this.wordAdapter.addItem(wordVo);
            }
        }
        // The title shows the label for the current group and the adapter's count; if a named
        // group no longer exists, the old title text stays.
        if (app.getWordBook().groupId == -1) {// 在所有生词列表
            titleText.setText("生词本-全部 [ " + wordAdapter.getCount() + " ] >");
        } else if (app.getWordBook().groupId == 0) {
            titleText.setText("生词本-系统 [ " + wordAdapter.getCount() + " ] >");
        } else {// 在其他分组，要更新一下标题
            WordGroupDao groupDao = new WordGroupDao(context);
            GroupVo groupVo = (GroupVo) groupDao.getGroup(this.app.getWordBook().groupId);
            if (groupVo != null) {
                this.titleText.setText("生词本-" + groupVo.name
                        + " [ " + this.wordAdapter.getCount()
                        + " ] >");
            }
        }
        this.wordAdapter.notifyDataSetChanged();
    }
}
