/*
 * Boots the app as Welcome would and checks what it then holds: the roots index read through the
 * word reader, the side indexes searched by key bytes, and the word book built from the word and
 * search-history tables. Some results live in class-wide state, such as
 * DictionaryIndex.currentEtymas, which each loadEtymas call fills.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;
import com.rentebex.vo.SentenceVO;
import com.rentebex.vo.WordVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.db.SearchWordDao;
import app.db.WordDao;
import parser.SentenceParser;
import search.ByteSearcher;
import search.SentenceIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The roots dictionary, the side indexes and the word book as the app opens them at start. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryIndexTest {
    private MyApplication app;
    private DictReader reader;
    private DictionaryIndex roots;

    @Before
    public void boot() {
        app = AppTestSupport.boot();
        reader = app.getDictReader();
        roots = app.getDictionaryIndex();
    }

    /**
     * Decodes with the JVM's default charset; the side indexes are UTF-8, so the Chinese checks
     * below hold only where that default is UTF-8.
     */
    private String word(byte[] bytes) {
        return new String(bytes);
    }

    @Test
    public void wordsOfARootAndRootsOfAWord() {
        // This findIndex takes a range, and 0 to roots.count covers every root; the spect position
        // it returns is what getEtymaId must lead back to.
        int spect = roots.findIndex("spect".getBytes(), 0, roots.count);
        // inspect, prospect, respect, spectacle, spectator: the place of spect in each split
        assertEquals(5, roots.getWordIds(spect, 1, reader).size());
        // The offsets come in the same order as the five word ids above, one for each word that
        // contains the root.
        assertEquals("[2, 2, 2, 1, 1]", roots.getEtymaOffsets(spect, 1, reader).toString());
        // an etyma card's source id leads back to its root
        assertEquals(spect, roots.getEtymaId(roots.getEtyma(spect).getSrcId()));
        // A negative source id matches no root and gives -1.
        assertEquals(-1, roots.getEtymaId(-5));

        // findExactWord gives a 0-based position, while loadEtymas and the morpheme key take it
        // plus one, because the side indexes key entries by 1-based id.
        int inspect = reader.findExactWord("inspect".getBytes());
        roots.loadEtymas(inspect + 1);
        assertEquals(2, DictionaryIndex.currentEtymas.size());
        assertEquals("in", word(DictionaryIndex.currentEtymas.get(0).getWord()));
        // subpos 12 is traced below: 12 - 11 = 1 picks the second dot-separated piece of the
        // split, which must be spect.
        assertEquals(12, DictionaryIndex.currentEtymas.get(1).getSubpos());
        // The morpheme split that subpos points into.
        ByteSearcher morphemes = app.getByteSearcher();
        // %06d turns the 1-based id into the six-digit key the morpheme index is sorted by, e.g.
        // id 42 into 000042.
        String split = word(morphemes.readAt(morphemes.findIndex(String.format("%06d", inspect + 1).getBytes())));
        assertEquals("spect", split.split("\\.")[12 - 11]);
        // A derived word points at the word it comes from (id above 10000).
        roots.loadEtymas(reader.findExactWord("inspection".getBytes()) + 1);
        // The expected id is inspect's position offset by 12589, which ties the derived word's
        // card to inspect.
        assertEquals(inspect + 12589, DictionaryIndex.currentEtymas.get(0).getEtymaId());
        roots.loadEtymas(reader.findExactWord("apple".getBytes()) + 1);
        // A word with no root leaves currentEtymas empty, so the cards loaded for inspection do
        // not carry over into this load.
        assertTrue(DictionaryIndex.currentEtymas.isEmpty());

        Map map = new HashMap();
        // The key spect + 1 shows that the map is keyed by 1-based root id, while findIndex gave a
        // 0-based one.
        roots.collectEtyma(inspect, inspect, map);
        assertEquals(2, map.size());
        assertTrue(map.containsKey(spect + 1));
    }

    @Test
    public void sideIndexesFindRecordsAndAMissingOneIsNull() throws Exception {
        ByteSearcher examples = app.getExampleIndex();
        SentenceParser parser = new SentenceParser();
        // A record keeps its inner line breaks as \r, and they become </br> before SentenceParser
        // reads it.
        parser.parse(word(examples.readAt(examples.findIndex("inspect".getBytes()))).replaceAll("\r", "</br>"));
        assertEquals(2, parser.sentences.size());
        SentenceVO vo = parser.sentences.get(0);
        // s and l give the word's start and length in the English sentence, and sc and lc do the
        // same in the Chinese one.
        assertEquals("inspect", vo.e.substring(vo.s, vo.s + vo.l));
        assertEquals("检查", vo.c.substring(vo.sc, vo.sc + vo.lc));
        // insp is a prefix of a stored key, but compareKey ends on the length difference, so a
        // prefix never counts as a match.
        assertEquals(-1, examples.findIndex("insp".getBytes()));
        assertEquals(-1, examples.findIndex("zebra".getBytes()));
        // apple and respect are the first and last records, which checks the binary search at both
        // ends of its range.
        assertEquals(0, examples.findIndex("apple".getBytes()));
        assertEquals(examples.count - 1, examples.findIndex("respect".getBytes()));

        SentenceIndex translations = app.getTranslationIndex();
        int hit = translations.findIndex("inspect".getBytes());
        // A neighbour of the hit must have the same key, because headwords repeat on adjacent
        // lines; picking hit - 1, or 1 when the hit is 0, needs a run of at least two lines.
        assertTrue(translations.matchesAt(hit == 0 ? 1 : hit - 1, "inspect".getBytes()));
        // count is one past the last record, so the bounds check in matchesAt must reject it
        // before any array is read.
        assertFalse(translations.matchesAt(translations.count, "inspect".getBytes()));

        // The sentence library is not bundled: null until it is downloaded, reloaded and loaded.
        assertNull(app.getSentenceIndex());
        File file = new File(app.getFilesDir(), "7C6A0641-8142-9626-B820-0C2A0CF0670E");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("zebra\tA {zebra} has stripes.\r{斑马}有条纹。\n".getBytes("UTF-8"));
        }
        // Reloading the file is not enough on its own: getSentenceIndex stays null until the
        // preference named after the file is also true.
        app.getSearcherFour().reload();
        assertNull(app.getSentenceIndex());
        // commit writes synchronously, so the very next call already sees the flag.
        RootApplication.preferences.edit().putBoolean(file.getName(), true).commit();
        assertNotNull(app.getSentenceIndex());
        assertEquals(0, app.getSentenceIndex().findIndex("zebra".getBytes()));
    }

    @Test
    public void wordBookShowsTheGroupOrTheHistory() {
        // One WordVo is reused with its fields changed between the inserts, which relies on insert
        // taking the values as they are at call time.
        WordVo vo = new WordVo();
        vo.word = "zebra";
        vo.group_id = 3;
        new WordDao(app).insert(vo);
        vo.word = "apple";
        vo.group_id = 0;
        new WordDao(app).insert(vo);
        // Only apple enters the search history.
        new SearchWordDao(app).addSearchWord(vo);
        app.reloadWordBook();
        // as the word page keeps the history
        app.getWordBook().historyWords = new SearchWordDao(app).getSearchWords();
        WordList book = app.getWordBook();
        book.selectGroup(0, 3, null);
        // With group 3 selected, mode 0 shows only zebra, the one word whose group_id is 3.
        WordList.refresh(0);
        assertEquals(1, book.shownWords.size());
        assertEquals("zebra", book.shownWords.get(0).word);
        // sortByLetter reorders the full words list; shownWords changes only when refresh runs.
        book.sortByLetter();
        assertEquals("apple", book.words.get(0).word);
        // Mode 1 shows the history, which holds apple alone.
        WordList.refresh(1);
        assertEquals(1, book.shownWords.size());
        assertEquals("apple", book.shownWords.get(0).word);
    }
}
