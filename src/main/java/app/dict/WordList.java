package app.dict;

import android.content.Context;

import com.rentebex.vo.WordVo;

import app.db.SearchWordDao;
import app.db.WordDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The word book's state: the words (newest first, as WordDao gives them), the search history,
 * the list shown (listType 0 word book, 1 history, 2 a book's words), the group shown (-1 all,
 * 0 system) and how new words are added (groupMode 0: to the group shown).
 */
public class WordList {
    private static WordList instance;
    public static boolean showMeaning;
    private static int sortType;

    public List<WordVo> words;
    public List<WordVo> historyWords;
    public List<WordVo> shownWords = new ArrayList<WordVo>();
    public int listType;
    public int groupId = -1;
    public int groupMode;
    public String bookCode;

    @SuppressWarnings("unchecked")
    public WordList(Context context) {
        words = new WordDao(context).getAllWords();
        historyWords = new SearchWordDao(context).getSearchWords();
        instance = this;
    }

    /** Fills shownWords of the word book with the history (listType 1) or the words of the group shown. */
    public static void refresh(int listType) {
        WordList list = instance;
        List<WordVo> shown = new ArrayList<WordVo>();
        for (WordVo vo : listType == 1 ? list.historyWords : list.words) {
            if (listType == 1 || list.groupId == -1 || list.groupId == vo.group_id) shown.add(vo);
        }
        list.shownWords = shown;
    }

    public void selectGroup(int listType, int groupId, String bookCode) {
        this.listType = listType;
        this.groupId = groupId;
        this.bookCode = bookCode;
    }

    /** Time (0), letter (1), random (2), then time again. */
    public static void switchSortType() {
        sortType = (sortType + 1) % 3;
    }

    public static int getSortType() {
        return sortType;
    }

    public static void toggleShowMeaning() {
        showMeaning = !showMeaning;
    }

    public void sortByLetter() {
        Collections.sort(words, new Comparator<WordVo>() {
            @Override
            public int compare(WordVo a, WordVo b) {
                return a.word.compareToIgnoreCase(b.word);
            }
        });
    }

    public void sortRandomly() {
        Collections.shuffle(words);
    }

    public void sortByTime() {
        Collections.sort(words, new Comparator<WordVo>() {
            @Override
            public int compare(WordVo a, WordVo b) {
                return b.id - a.id;
            }
        });
    }

    public void clearHistory() {
        historyWords.clear();
    }

    public void clearWordBook() {
        words.clear();
    }
}
