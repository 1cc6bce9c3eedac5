/*
 * Shows an etymology tree around one dictionary word or etyma as buttons on an AbsoluteLayout:
 * ancestors (preWords) fan out to the left of the root and derived words (nextWords) to the right.
 * onCreate and the dialog's tree button run the same fixed pipeline on the shared rootWord: load
 * both sides recursively, count leaves, assign depths (columns) and diffCounts (rows), then place
 * buttons and 1-pixel connector lines. minDeep, filled by the depth pass, shifts every column so
 * the leftmost ancestor sits at x = 10. Tapping a node decodes its view id into a meaning dialog
 * that either rebuilds the tree around that node or opens a detail screen.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.MyApplication;
import com.rentebex.vo.DictVo;
import com.rentebex.vo.EtymaVo;
import com.rentebex.vo.WordVo;

import app.dict.DictReader;
import app.dict.DictionaryIndex;
import app.dict.StatusBarHelper;

import search.ByteSearcher;

import java.util.ArrayList;
import java.util.List;

import app.res.MipmapRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class EtymonyTreeActivity extends Activity implements View.OnClickListener {

    /**
     * Node box size and horizontal gap, in pixels as passed to AbsoluteLayout. A column step is
     * nodeWidth + nodeGap = 280, a row step is nodeHeight + 10 = 100, and connector stubs are
     * nodeGap / 2 = 15 long.
     */
    private static int nodeWidth = 250;
    private static int nodeHeight = 90;
    private static int nodeGap = 30;

    /**
     * Application object that supplies the dictionary reader, the dictionary index and the
     * derived-word searcher used by the load methods.
     */
    public MyApplication app;
    private Context context;

    // 0: word, 1: etyma
    private int wordType;
    /**
     * Root id from the intent: a word index when wordType is 0, or a 1-based etyma id (looked up
     * as wordId - 1) when wordType is 1.
     */
    private int wordId;

    /**
     * <code>backgroundLayout-LinearLayout</code>:屏幕的整个页面 <br>
     * <code>titleBarLayout-RelativeLayout</code>:包含title的行
     */
    private LinearLayout backgroundLayout;
    private RelativeLayout titleBarLayout;
    private TextView titleText;
    private ImageButton leftButton;

    private Button rightButton;

    private ScrollView scrollView;
    private AbsoluteLayout treeLayout;


    /**
     * Depth range relative to the root. minDeep goes negative as ancestors are added and is
     * subtracted from every depth, so columns start at x = 10.
     */
    private int minDeep;
    private int maxDeep;
    /**
     * Reused for every tree shown: the dialog's tree button overwrites its fields and clears its
     * children instead of creating a new object.
     */
    private WordVo rootWord;

    /**
     * Draws the children of wordVo and then recurses into each, so the subtree is drawn
     * depth-first. x comes from depth and y from diffCount. With minDeep -1, a child at depth 1
     * and diffCount 2 lands at x = 10 + 2*280 = 570 and y = 10 + 2*100 = 210.
     */
    void layoutNextTree(WordVo wordVo) {
        if (wordVo.nextWords != null) {
            int topDiff = 0;
            int posX = 0;
            int posY = 0;
            int topPosY = 0;
            for (WordVo w : wordVo.nextWords) {
                posX = 10 + (w.deep - minDeep)
                        * (nodeWidth + nodeGap);
                posY = 10 + (nodeHeight + 10) * w.diffCount;
                // Remembers the first child's y. posY is at least 10 for non-negative rows, so
                // zero means not yet set.
                if (topPosY == 0) {
                    topPosY = posY;
                }
                // After the loop this holds the last child's y minus the first child's y, which is
                // the height of the vertical bar joining the siblings.
                topDiff = posY - topPosY;
                String ws = w.word;
                // Labels over 18 characters are cut to their first 15 plus an ellipsis; labels of
                // 18 or fewer are shown whole.
                if (ws.length() > 18) {
                    ws = w.word.substring(0, 15) + "...";
                }

                Button b = new Button(context);
                b.setPadding(0, 0, 0, 0);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                b.setText(ws);
                // Encodes the node for onClick: id 123 with typeId 4 becomes 1234, decoded there
                // by % 10 and / 10. This only round-trips when typeId is a single digit.
                b.setId(w.id * 10 + w.typeId);

                // Word nodes (typeId 4) are pink and all other types grey.
                if (w.typeId == 4) {
                    b.setBackgroundColor(Color.rgb(250, 219, 243));
                } else {
                    b.setBackgroundColor(Color.rgb(235, 235, 235));
                }

                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                        nodeWidth, nodeHeight, posX, posY);
                treeLayout.addView(b, lp);
                b.setOnClickListener(this);

                // Left stub from the siblings' vertical bar, nodeGap / 2 left of the column, to
                // the node's vertical middle. A right stub is added below only when the node has
                // children of its own.
                ImageView iv = new ImageView(context);
                iv.setBackgroundColor(Color.rgb(150, 150, 150));
                lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                        - nodeGap / 2, posY + nodeHeight / 2);
                treeLayout.addView(iv, lp);

                if (w.nextWords != null && w.nextWords.size() > 0) {
                    iv = new ImageView(context);
                    iv.setBackgroundColor(Color.rgb(150, 150, 150));
                    lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                            + nodeWidth, posY + nodeHeight / 2);
                    treeLayout.addView(iv, lp);
                }

                layoutNextTree(w);
            }

            // Vertical bar from the first to the last child's middle, at the x of the left stubs.
            // All siblings share one depth, so the last child's posX is the column of all of them.
            // With a single child topDiff is 0 and the bar has no height.
            AbsoluteLayout.LayoutParams lp;
            ImageView iv = new ImageView(context);
            iv.setBackgroundColor(Color.rgb(150, 150, 150));
            lp = new AbsoluteLayout.LayoutParams(1, topDiff,
                    posX - nodeGap / 2, topPosY + nodeHeight / 2);
            treeLayout.addView(iv, lp);
        }
    }

    /**
     * Draws the root in the top row (y = 10, row 0) in its own blue colour. It gets a left stub
     * when it has ancestors and a right stub when it has derived words; the vertical bars come
     * from the two tree passes.
     */
    void layoutRootNode(WordVo wordVo) {
        int posX = 10 + (wordVo.deep - minDeep)
                * (nodeWidth + nodeGap);
        int posY = 10;
        String ws = wordVo.word;
        if (ws.length() > 18) {
            ws = wordVo.word.substring(0, 15) + "...";
        }
        Button b = new Button(context);
        b.setPadding(0, 0, 0, 0);
        b.setBackgroundColor(Color.rgb(219, 243, 250));
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
        b.setText(ws);
        b.setId(wordVo.id * 10 + wordVo.typeId);

        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                nodeWidth, nodeHeight, posX, posY);
        treeLayout.addView(b, lp);
        b.setOnClickListener(this);

        ImageView iv;
        if (wordVo.preWords != null) {
            iv = new ImageView(this);
            iv.setBackgroundColor(Color.rgb(150, 150, 150));
            lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                    - nodeGap / 2, 10 + nodeHeight / 2);
            treeLayout.addView(iv, lp);
        }
        if (wordVo.nextWords != null) {
            iv = new ImageView(this);
            iv.setBackgroundColor(Color.rgb(150, 150, 150));
            lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                    + nodeWidth, 10 + nodeHeight / 2);
            treeLayout.addView(iv, lp);
        }

    }

    /**
     * 画词源左侧树，以wordVo为根节点
     *
     * @param wordVo 根节点
     */
    void layoutPreTree(WordVo wordVo) {
        // Mirror of layoutNextTree. Ancestors have negative depths relative to the root, so posX
        // shrinks as the recursion goes further back.
        if (wordVo.preWords != null) {
            int topDiff = 0;
            int posX = 0;
            int posY = 0;
            int topPosY = 0;
            for (WordVo w : wordVo.preWords) {
                posX = 10 + (w.deep - minDeep)
                        * (nodeWidth + nodeGap);
                posY = 10 + (nodeHeight + 10) * w.diffCount;
                if (topPosY == 0) {
                    topPosY = posY;
                }
                topDiff = posY - topPosY;
                // Unlike layoutNextTree, the label is not shortened here.
                String ws = w.word;

                Button b = new Button(context);
                b.setPadding(0, 0, 0, 0);
                b.setId(w.id * 10 + w.typeId);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                b.setText(ws);
                if (w.typeId == 4) {
                    b.setBackgroundColor(Color.rgb(250, 219, 243));
                } else {
                    b.setBackgroundColor(Color.rgb(235, 235, 235));
                }

                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                        nodeWidth, nodeHeight, posX, posY);
                treeLayout.addView(b, lp);
                b.setOnClickListener(this);

                // Right stub toward the descendant column on the right; every ancestor has one.
                // The left stub only appears if the node has ancestors of its own.
                ImageView iv = new ImageView(context);
                iv.setBackgroundColor(Color.rgb(150, 150, 150));
                lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                        + nodeWidth, posY + nodeHeight / 2);
                treeLayout.addView(iv, lp);

                if (w.preWords != null) {
                    iv = new ImageView(context);
                    iv.setBackgroundColor(Color.rgb(150, 150, 150));
                    lp = new AbsoluteLayout.LayoutParams(nodeGap / 2, 1, posX
                            - nodeGap / 2, posY + nodeHeight / 2);
                    treeLayout.addView(iv, lp);
                }

                layoutPreTree(w);
            }

            // Vertical bar joining the siblings, placed nodeGap / 2 right of their column, where
            // their right stubs end.
            AbsoluteLayout.LayoutParams lp;
            ImageView iv = new ImageView(context);
            iv.setBackgroundColor(Color.rgb(150, 150, 150));
            lp = new AbsoluteLayout.LayoutParams(1, topDiff, posX + nodeWidth
                    + nodeGap / 2, topPosY + nodeHeight / 2);
            treeLayout.addView(iv, lp);
        }
    }

    /**
     * Fills nextWords recursively with derived words, each becoming a typeId 4 node. Words use the
     * derived searcher, typeId 5 nodes get no children, and any other type is treated as an etyma
     * whose words come from the dictionary index. An empty result leaves nextWords null, so later
     * passes treat the node as a leaf.
     */
    void loadNextWords(WordVo wordVo) {
        if (wordVo.typeId == 4) {
            String s = null;

            ByteSearcher bs = app.getDerivedSearcher();
            int pos = 0;
            if (bs != null) {
                // The searcher key is the 1-based id zero-padded to six digits: word index 41 is
                // looked up as 000042. When findIndex returns -1, s stays null and nextWords is
                // not touched.
                pos = bs.findIndex(String.format("%06d", wordVo.id + 1).getBytes());
                if (pos != -1) {
                    byte[] by = bs.readAt(pos);
                    s = new String(by);
                    System.out.println(s);
                }
            }

            if (s != null && s.length() > 0) {
                wordVo.nextWords = new ArrayList<WordVo>();
                // The record is a comma-separated list of 1-based word ids, each turned back into
                // a 0-based index with wordId - 1. A non-numeric entry makes Integer.valueOf throw
                // NumberFormatException.
                String[] ss = s.split(",");
                for (String as : ss) {
                    int wordId = Integer.valueOf(as);
                    DictVo dataVo = app.getDictReader()
                            .getVoWithoutMeaning(wordId - 1);
                    // Entries whose record is missing or whose level is 0 are skipped and not
                    // expanded.
                    if (dataVo != null && dataVo.level != 0) {
                        WordVo w = new WordVo();
                        w.id = wordId - 1;
                        w.word = new String(dataVo.getWord());
                        w.typeId = 4;
                        wordVo.nextWords.add(w);
                        loadNextWords(w);
                    }
                }
                if (wordVo.nextWords.size() <= 0) {
                    wordVo.nextWords = null;
                }

            }
        } else if (wordVo.typeId == 5) {
            return;
        } else {
            // Etyma branch: getWordIds takes the 0-based etyma index (id - 1). The ids it returns
            // are used directly as word indices, without the level filter of the word branch.
            wordVo.nextWords = new ArrayList<WordVo>();
            List<Integer> ids = app.getDictionaryIndex().getWordIds(
                    wordVo.getId() - 1, 1, app.getDictReader());
            for (int id : ids) {
                DictVo dataVo = app.getDictReader().getVoWithoutMeaning(id);
                WordVo w = new WordVo();
                w.typeId = 4;
                w.id = id;
                w.word = new String(dataVo.getWord());
                wordVo.nextWords.add(w);
                loadNextWords(w);
            }
            if (wordVo.nextWords.size() <= 0) {
                wordVo.nextWords = null;
            }
        }
    }

    /**
     * 读取wordVo的词源(preWords)数据
     *
     * @param wordVo 节点
     */
    void loadPreWords(WordVo wordVo) {
        // Only word nodes (typeId 4) get ancestors loaded; every other type returns at once.
        if (wordVo.typeId == 5) {
            return;
        } else if (!(wordVo.typeId == 4)) {
            return;
        }

        // loadEtymas fills the static DictionaryIndex.currentEtymas for the 1-based word id. The
        // recursive calls below reload that same static list, so every entry is copied into
        // preWords in this first loop before any recursion.
        app.getDictionaryIndex().loadEtymas(wordVo.getId() + 1);
        if (DictionaryIndex.currentEtymas != null
                && DictionaryIndex.currentEtymas.size() > 0) {
            wordVo.preWords = new ArrayList<WordVo>();
            for (int i = 0; i < DictionaryIndex.currentEtymas.size(); i++) {
                WordVo w = new WordVo();
                EtymaVo etyma = (EtymaVo) DictionaryIndex.currentEtymas.get(i);
                // ids above 10000 refer to words rather than etymas
                if (etyma.getEtymaId() > 10000) {
                    // Worked example: etymaId 12600 becomes word 11.
                    int atemy = etyma.getEtymaId() - 12589;
                    etyma.setWord(app.getDictReader().getWord(atemy));
                    w.typeId = 4;
                } else {
                    w.typeId = etyma.getType();
                }
                w.word = new String(etyma.getWord());
                System.out.println("------------" + w.word);
                // id keeps the raw etyma id for now. Non-word nodes keep it for good, which
                // matches the getEtyma(id - 1) lookups in onClick.
                w.id = etyma.getEtymaId();
                wordVo.preWords.add(w);
            }
            // Second pass converts word nodes to word indices with the same offset and then
            // recurses. A node's own ancestors are therefore loaded only after this level's
            // currentEtymas has been fully read.
            for (WordVo w : wordVo.preWords) {
                if (w.typeId == 4) {
                    w.id = w.id - 12589;
                    loadPreWords(w);
                }
            }
            if (wordVo.preWords.size() <= 0) {
                wordVo.preWords = null;
            }
        }
    }

    /**
     * Gives each descendant its parent's depth plus one and records the largest in maxDeep. Both
     * callers reset minDeep and maxDeep first, because these passes only widen the range.
     */
    void assignNextDepth(WordVo wordVo) {
        if (wordVo.nextWords != null) {
            for (WordVo w : wordVo.nextWords) {

                // 该节点的深度等于父节点加1
                w.deep = wordVo.deep + 1;
                if (w.deep > maxDeep) {
                    maxDeep = w.deep;
                }
                assignNextDepth(w);
            }

        }
    }

    /**
     * 分配节点的diffCount（纵向位置序号）
     * 子节点自上而下依次累加，有子树的节点占用其子树的跨度
     * 采用递归方式
     *
     */
    void assignNextDiff(WordVo wordVo) {
        // Children take consecutive rows starting at the parent's row. A leaf child advances the
        // counter by 1; a child with a subtree advances it by its leaf count (cCount). Example:
        // for children A (leaf) and B with two leaf children, A is row 0, B row 1, B's children
        // rows 1 and 2, and the next sibling would get row 3.
        if (wordVo.nextWords != null && wordVo.nextWords.size() > 0) {
            // Requires countNextLeaves to have run, because a child's cCount decides how many rows
            // its subtree takes.
            int i = wordVo.diffCount;
            for (WordVo w : wordVo.nextWords) {
                w.diffCount = i;
                // 如果还有更深的节点
                if (w.nextWords != null) {
                    this.assignNextDiff(w);
                    // 还要考虑w的diff以及span，让整个链长变长
                    if (wordVo.nextWords.size() > 0) {
                        i = i + w.cCount;
                    }

                } else {
                    i++;
                }
            }
        } else {
            wordVo.cCount = 0;
        }
    }

    /**
     * 计算wordVo的下面有多少个叶节点
     *
     * @param wordVo 节点
     */
    void countNextLeaves(WordVo wordVo) {
        // A leaf child adds 1, and a child with a subtree adds its own cCount, which the recursive
        // call computes first. Children A (leaf) and B (two leaf children) give B 2 and the parent
        // 3. Counts are added to the existing cCount, so they are right only when it starts at
        // zero. A leaf is set to 0.
        if (wordVo.nextWords != null && wordVo.nextWords.size() > 0) {
            for (WordVo w : wordVo.nextWords) {
                this.countNextLeaves(w);
                if (w.cCount == 0) {
                    wordVo.cCount++;
                } else {
                    wordVo.cCount = w.cCount + wordVo.cCount;
                }
            }
        } else {
            wordVo.cCount = 0;
        }
    }

    /**
     * Same leaf count for the ancestor side, kept in pCount. assignPreDiff does not read pCount;
     * it works from the children's diffCounts instead.
     */
    void countPreLeaves(WordVo wordVo) {
        if (wordVo.preWords != null && wordVo.preWords.size() > 0) {
            for (WordVo w : wordVo.preWords) {
                this.countPreLeaves(w);
                if (w.pCount == 0) {
                    wordVo.pCount++;
                } else {
                    wordVo.pCount = w.pCount + wordVo.pCount;
                }
            }
        } else {
            wordVo.pCount = 0;
        }
    }

    /**
     * Gives each ancestor its parent's depth minus one and records the most negative depth in
     * minDeep. The layout passes subtract minDeep, so with two ancestor levels minDeep is -2 and
     * the root lands at x = 10 + 2*280 = 570.
     */
    void assignPreDepth(WordVo wordVo) {
        if (wordVo.preWords != null) {
            for (WordVo w : wordVo.preWords) {

                // 该节点的深度等于父节点减1
                w.deep = wordVo.deep - 1;
                if (w.deep < minDeep) {
                    minDeep = w.deep;
                }
                assignPreDepth(w);
            }
        }
    }

    /**
     * Assigns ancestor rows from the parent's row downward. Once a child's own ancestors are
     * placed, the counter advances by m + 1, where m is the row distance from its first to its
     * last direct ancestor, or the first ancestor's row when the parent has just one ancestor.
     * Example: parent at row 0 with A (ancestors at rows 0 and 1), then leaf B: m = 1, so B gets
     * row 2.
     */
    void assignPreDiff(WordVo wordVo) {
        if (wordVo.preWords != null && wordVo.preWords.size() > 0) {
            int i = wordVo.diffCount;
            for (WordVo w : wordVo.preWords) {
                w.diffCount = i;
                // 如果还有更深的节点
                if (w.preWords != null) {
                    this.assignPreDiff(w);
                    // 还要考虑w的diff以及span，让整个链长变长
                    if (wordVo.preWords.size() > 0) {
                        int m = 0;
                        if (wordVo.preWords.size() == 1) {
                            m = w.preWords.get(0).diffCount;
                        } else {
                            m = w.preWords.get(w.preWords.size() - 1).diffCount
                                    - w.preWords.get(0).diffCount;
                        }
                        i = i + m + 1;
                    }

                } else {
                    i++;
                }
            }
        } else {
            wordVo.pCount = 0;
        }
    }

    /**
     * Handles both title bar buttons and every tree node, since each node button registers this
     * activity as its listener. Title bar ids are checked first, so any other view reaching the
     * cast below must be a node Button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.titlebar_left) {
            finish();
            return;
        } else if (v.getId() == IdRes.titlebar_right) {
            // 跳转说明界面
            Intent intent = new Intent(context, Browser.class);
            intent.putExtra("url", "file:///android_asset/readme_tree.html");
            intent.putExtra("title", "说 明");
            intent.putExtra("wx_share_title", "");
            startActivity(intent);
            return;
        }

        // node button ids are id * 10 + typeId
        final TextView textViewd = (Button) v;
        int id = v.getId();
        // Example: id 1234 gives typeId 4 and item 123. Word items are 0-based indices; other
        // items are 1-based etyma ids, looked up as itemId - 1.
        int typeId = id % 10;
        final int itemId = id / 10;
        final String alertTitle = textViewd.getText().toString();
        String alertMessage;

        // Word nodes show the dictionary meaning; any other node shows the etyma meaning.
        if (typeId == 4) {
            alertMessage = new String(app.getDictReader().getMeaning(itemId));
        } else {
            EtymaVo data = app.getDictionaryIndex().getEtyma(itemId - 1);
            alertMessage = new String(data.getMeaning());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(MipmapRes.icon);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        // "词源树"按钮的响应
        builder.setPositiveButton("词源树",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Children are removed from the last index down, so each removal leaves
                        // the remaining indices valid.
                        for (int i = treeLayout.getChildCount() - 1; i >= 0; i--) {
                            treeLayout.removeViewAt(i);
                        }
                        // Clearing both lists matters because loadNextWords can return without
                        // assigning nextWords, which would otherwise keep the previous tree's
                        // children.
                        rootWord.nextWords = null;
                        rootWord.preWords = null;

                        if (typeId == 4) {
                            DictReader dr = app.getDictReader();
                            rootWord.word = new String(dr.getWord(itemId));
                            rootWord.id = itemId;
                            rootWord.typeId = 4;
                        } else {
                            System.out.println(itemId + "+++++++++++++++++++");
                            EtymaVo etyma = app
                                    .getDictionaryIndex().getEtyma(itemId - 1);
                            rootWord.id = itemId;
                            rootWord.typeId = etyma.getType();
                            rootWord.word = new String(etyma.getWord());
                        }
                        // Depth bounds are reset before reloading, since the depth passes only
                        // widen them.
                        minDeep = 0;
                        maxDeep = 0;
                        // Same pipeline as onCreate, and its order matters. Loading comes before
                        // counting, and countNextLeaves comes before assignNextDiff. Both depth
                        // passes run before any layout, because layout reads minDeep.
                        loadNextWords(rootWord);
                        loadPreWords(rootWord);
                        countPreLeaves(rootWord);
                        countNextLeaves(rootWord);
                        assignPreDepth(rootWord);
                        assignNextDepth(rootWord);
                        assignPreDiff(rootWord);
                        assignNextDiff(rootWord);
                        layoutPreTree(rootWord);
                        layoutNextTree(rootWord);
                        layoutRootNode(rootWord);
                    }
                });

        // "详细"按钮的响应
        builder.setNegativeButton("详细...",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Word nodes open the word meaning screen with the 0-based index. Etyma
                        // nodes open the etyma word list with the 0-based etyma index itemId - 1.
                        if (typeId == 4) {
                            intent = new Intent(context, WordMeaning.class);
                            intent.putExtra("wordId", itemId);
                            intent.putExtra("insertIntoDao", true);
                            intent.putExtra("meaningType", 5);
                        } else {
                            intent = new Intent(context,
                                    EtymaWordsActivity.class);
                            intent.putExtra("etymaId", itemId - 1);
                        }
                        startActivity(intent);
                    }
                });

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, which selects a word root.
        this.wordType = getIntent().getIntExtra("wordType", 0);
        this.wordId = getIntent().getIntExtra("wordId", 0);

        app = (MyApplication) getApplicationContext();
        context = this;

        setContentView(LayoutRes.activity_etymony_tree);
        // translucent status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // set status bar to transparent
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTranslucent(true);
        statusBarHelper.setFitsSystemWindows(false);

        MyApplication myApplication = (MyApplication) getApplicationContext();

        statusBarHelper.setStatusBarTintResource(myApplication.getSkin().titleBarRes);
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, myApplication.getSkin().navigationBarColor));


        // 设置屏幕显示的主界面以及titleBar部分.
        backgroundLayout = (LinearLayout) findViewById(IdRes.background);
        backgroundLayout.setBackgroundResource(myApplication.getSkin().getBackgroundRes());

        titleBarLayout = (RelativeLayout) findViewById(IdRes.titlebar_bg);
        titleBarLayout.setBackgroundResource(myApplication.getSkin().titleBarRes);

        titleText = (TextView) findViewById(IdRes.titlebar_center);
        titleText.setText("词源树");
        titleText.setVisibility(View.VISIBLE);

        leftButton = (ImageButton) findViewById(IdRes.titlebar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) findViewById(IdRes.titlebar_right);
        rightButton.setBackgroundResource(myApplication.getSkin().buttonBackground);
        rightButton.setText("说明");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(IdRes.scrollView);
        // Every node button and connector line is added to treeLayout.
        treeLayout = (AbsoluteLayout) findViewById(IdRes.parentLayout);

        /**
         * 根据传入的参数确定根节点并读取其word数据.
         * wordType为0时根节点为单词，为1时为词源.
         */

        minDeep = 0;
        maxDeep = 0;

        rootWord = new WordVo();
        if (wordType == 0) {
            DictReader dr = myApplication.getDictReader();
            rootWord.word = new String(dr.getWord(wordId));
            rootWord.id = wordId;
            rootWord.typeId = 4;
        } else if (wordType == 1) {
            EtymaVo data = myApplication.getDictionaryIndex()
                    .getEtyma(wordId - 1);
            rootWord.id = wordId;
            rootWord.typeId = data.getType();
            rootWord.word = new String(data.getWord());
        }

        // 读取树数据，计算布局并绘制
        loadNextWords(rootWord);
        loadPreWords(rootWord);
        countPreLeaves(rootWord);
        countNextLeaves(rootWord);
        assignPreDepth(rootWord);
        assignNextDepth(rootWord);
        assignPreDiff(rootWord);
        assignNextDiff(rootWord);
        layoutPreTree(rootWord);
        layoutNextTree(rootWord);
        layoutRootNode(rootWord);
    }

    /**
     * Adds nothing to the superclass. The tree is built in onCreate and rebuilt only from the node
     * dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
