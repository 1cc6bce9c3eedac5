/*
 * Boots the app and checks DictReader's lookups: prefix search with findWord, exact search with
 * findExactWord, lookup with its suffix stripping, and the exam-list filters that rebuildIndex
 * applies. The results are positions in the reader's word list, and getVo, getWord and getFlags
 * turn a position back into its data.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentebex.dict.AppTestSupport;
import com.rentebex.dict.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The word dictionary as the app opens it at start (Welcome's copy of asset b, then initDictionaries). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryLookupTest {
    private DictReader reader;

    @Before
    public void boot() {
        MyApplication app = AppTestSupport.boot();
        reader = app.getDictReader();
    }

    /**
     * This helper is only for positions that exist, because getVo gives null past the end of the
     * list.
     */
    private String wordAt(int position) {
        return new String(reader.getVo(position).word);
    }

    @Test
    public void prefixSearchAtTheEndsOfTheList() {
        assertEquals("apple", wordAt(reader.findWord("a".getBytes())));
        // A key below every word, such as 0, lands on position 0.
        assertEquals(0, reader.findWord("0".getBytes()));
        // zzz sorts after every word, so the position found is one that getVo maps to null.
        assertNull(reader.getVo(reader.findWord("zzz".getBytes())));
    }

    @Test
    public void exactLookupStripsSuffixesAsTranslateDialogDoes() {
        String[][] cases = {{"Inspect", "inspect"}, {"tried", "try"}, {"baked", "bake"}, {"stopped", "stop"},
                {"happier", "happy"}, {"biggest", "big"}, {"wolves", "wolf"}, {"studies", "study"},
                {"boxes", "box"}, {"apples", "apple"}, {"running", "run"}, {"making", "make"},
                {"easily", "easy"}, {"gently", "gentle"}};
        for (String[] c : cases) {
            // result[0] is the base headword, result[1] its text, and result[2] its position as a
            // decimal string, which getWord turns back into the stored word.
            String[] result = reader.lookup(c[0]);
            // The first argument is JUnit's failure message, so a failing case names the input
            // word.
            assertEquals(c[0], c[1], result[0]);
            assertEquals(c[1], new String(reader.getWord(Integer.parseInt(result[2]))));
        }
        // Only the part before <hr> is kept.
        assertEquals("英[ˈæpl]美[ˈæpəl]n. 苹果\n", reader.lookup("apple")[1]);
    }

    @Test
    public void exactLookupOfMissingWordsAndOfTheEnds() {
        // A miss gives null rather than an empty array.
        assertNull(reader.lookup("xylophones"));
        assertNull(reader.lookup("qed"));
        assertEquals(-1, reader.findExactWord("inspec".getBytes()));
        assertEquals(0, reader.findExactWord("apple".getBytes()));
        // The last position the exact search can return is totalCount less the level-two, three
        // and four counts, less one.
        int last = reader.totalCount - reader.levelTwoCount - reader.levelThreeCount - reader.levelFourCount - 1;
        assertEquals(last, reader.findExactWord(reader.getWord(last)));
        // French, Spanish and German entries are outside the exact lookup.
        assertEquals(-1, reader.findExactWord("merci".getBytes()));
        // srcwid and entry id map both ways.
        int id = reader.findExactWord("zebra".getBytes());
        assertEquals(id, reader.getRank(reader.getOffset(id)));
    }

    @Test
    public void examListFiltersListExactlyTheirWordsInBothOrders() {
        // The flag bit goes in showStar and the level display is switched on, and only then does
        // rebuildIndex run, so that getWordIndex sees the filter.
        reader.showStar = 0x10;
        reader.setShowLevel(true);
        reader.rebuildIndex();
        int[] cet4 = reader.listFlag16Ids();
        assertEquals(reader.flag16Count, cet4.length);
        // In ascending order the filtered view matches listFlag16Ids position by position.
        for (int i = 0; i < cet4.length; i++) {
            assertEquals(cet4[i], reader.getWordIndex(i));
        }
        // One past the filtered list gives -1.
        assertEquals(-1, reader.getWordIndex(cet4.length));
        // IELTS (0x100) in reverse order too.
        reader.showStar = 0x100;
        // After toggleDictDesc only the flag of each shown entry is checked, not the order.
        reader.toggleDictDesc();
        reader.rebuildIndex();
        int[] ielts = reader.listFlag100Ids();
        for (int i = 0; i < ielts.length; i++) {
            assertTrue((reader.getFlags(reader.getWordIndex(i)) & 0x100) != 0);
        }
        assertEquals(-1, reader.getWordIndex(ielts.length));
    }
}
