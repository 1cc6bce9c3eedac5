/*
 * Parses the dictionary file into parallel per-entry arrays, shared through the single instance.
 * load() reads the whole file, splits the header rows up to the first empty line, and for each row
 * fills the arrays, a headword slice in keyBytes, and the absolute file offset of its meaning. It
 * then builds ranks, the per-type id lists and the reverse-ordered lists. Those lists come from
 * idsOfType and sortReverse, which read types, keyBytes, entryOffsets and entryLengths, so they
 * only run after those arrays are filled. dataFile stays open in the field after load.
 */
package app.dict;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the main dictionary file (asset "b", copied to files/dictb) into the arrays that
 * DictReader.loadData() takes.
 *
 * File format: UTF-8 text lines, one per entry (the line number is the entry id),
 * "srcwid TAB type TAB flags(hex) TAB headword TAB meaning length", then an empty line, then the
 * meanings one after another in entry order, each byte XOR 0x24. Entries of types 0, 1, 3 and 4
 * come first, ordered by DictReader.compareBytes over the lower-case headword; the French (5),
 * Spanish (6) and German (7) entries follow, each group ordered the same way.
 */
public class DictData {
    private static final DictData instance = new DictData();

    public byte[] keyBytes;
    public byte[] entryBytes;
    public int[] entryOffsets;
    public short[] entryLengths;
    public int[] dataOffsets;
    public short[] wordLengths;
    public int[] altOffsets;
    public int[] ranks;
    public int[] descIndex;
    public short[] flags;
    public byte[] types;
    public int[] levelTwoIndex, phraseIndex, levelThreeIndex, specialIndex, levelFourIndex, chineseIndex;
    public int[] sortedIndex, sortedDescIndex;
    public int[] levelTwoDescIndex, levelThreeDescIndex, levelFourDescIndex;
    public int totalCount, levelTwoCount, levelThreeCount, levelFourCount;
    public int baseCount, phraseCount, specialCount, flaggedCount, chineseCount;
    public int flag16Count, flag8Count, flag4Count, flag2Count, flag20Count, flag80Count, flag40Count,
            flag100Count, flag200Count;
    public RandomAccessFile dataFile;

    public static DictData getInstance() {
        return instance;
    }

    /**
     * Synchronized so two loads cannot interleave their writes to the shared arrays; any
     * previously opened file is closed first.
     */
    public synchronized void load(File file) throws IOException {
        if (dataFile != null) dataFile.close();
        dataFile = new RandomAccessFile(file, "r");
        byte[] all = new byte[(int) dataFile.length()];
        dataFile.readFully(all);
        List<String[]> rows = new ArrayList<String[]>();
        int pos = 0;
        // The header ends at the first empty line; a file without one runs past the array and
        // throws.
        while (all[pos] != '\n') {
            int end = pos;
            while (all[end] != '\n') end++;
            rows.add(new String(all, pos, end - pos, "UTF-8").split("\t"));
            pos = end + 1;
        }
        int n = rows.size();
        totalCount = n;
        entryOffsets = new int[n];
        entryLengths = new short[n];
        dataOffsets = new int[n];
        wordLengths = new short[n];
        altOffsets = new int[n];
        flags = new short[n];
        types = new byte[n];
        sortedIndex = new int[n];
        byte[][] words = new byte[n][];
        // pos points at the empty line's newline, so meanings start one byte later: with 100
        // header bytes and lengths 5 and 7, dataOffsets are 101 and 106.
        int keyLength = 0, dataOffset = pos + 1, maxSrc = 0;
        int[] typeCounts = new int[8];
        baseCount = phraseCount = specialCount = chineseCount = flaggedCount = 0;
        flag2Count = flag4Count = flag8Count = flag16Count = flag20Count = flag40Count = flag80Count = flag100Count = flag200Count = 0;
        for (int i = 0; i < n; i++) {
            String[] row = rows.get(i);
            altOffsets[i] = Integer.parseInt(row[0]);
            maxSrc = Math.max(maxSrc, altOffsets[i]);
            types[i] = Byte.parseByte(row[1]);
            // A type outside 0..7 throws ArrayIndexOutOfBoundsException here.
            typeCounts[types[i]]++;
            flags[i] = (short) Integer.parseInt(row[2], 16);
            words[i] = row[3].getBytes("UTF-8");
            entryOffsets[i] = keyLength;
            entryLengths[i] = (short) words[i].length;
            keyLength += words[i].length;
            dataOffsets[i] = dataOffset;
            // Parsed as a short, so a meaning length above 32767 throws NumberFormatException.
            wordLengths[i] = Short.parseShort(row[4]);
            dataOffset += wordLengths[i];
            sortedIndex[i] = i;
            int f = flags[i];
            // Mask 0x3FE covers bits 1 to 9, so an entry with any of them set counts once, however
            // many it has.
            if ((f & 0x3FE) != 0) flaggedCount++;
            if ((f & 0x2) != 0) flag2Count++;
            if ((f & 0x4) != 0) flag4Count++;
            if ((f & 0x8) != 0) flag8Count++;
            if ((f & 0x10) != 0) flag16Count++;
            if ((f & 0x20) != 0) flag20Count++;
            if ((f & 0x40) != 0) flag40Count++;
            if ((f & 0x80) != 0) flag80Count++;
            if ((f & 0x100) != 0) flag100Count++;
            if ((f & 0x200) != 0) flag200Count++;
        }
        keyBytes = new byte[keyLength];
        for (int i = 0; i < n; i++) {
            System.arraycopy(words[i], 0, keyBytes, entryOffsets[i], words[i].length);
        }
        // entryBytes and keyBytes are the same array, not copies.
        entryBytes = keyBytes;
        ranks = new int[maxSrc + 1];
        // Inverse of altOffsets: srcwid to entry id. A srcwid that no row uses maps to 0, and if
        // two rows share one, the later row wins.
        for (int i = 0; i < n; i++) ranks[altOffsets[i]] = i;
        baseCount = typeCounts[0];
        specialCount = typeCounts[1];
        phraseCount = typeCounts[3];
        chineseCount = typeCounts[4];
        levelTwoCount = typeCounts[5];
        levelThreeCount = typeCounts[6];
        levelFourCount = typeCounts[7];
        specialIndex = idsOfType(1, false);
        phraseIndex = idsOfType(3, false);
        chineseIndex = idsOfType(4, false);
        levelTwoIndex = idsOfType(5, false);
        levelThreeIndex = idsOfType(6, false);
        levelFourIndex = idsOfType(7, false);
        levelTwoDescIndex = idsOfType(5, true);
        levelThreeDescIndex = idsOfType(6, true);
        levelFourDescIndex = idsOfType(7, true);
        // sortReverse sorts in place and returns its argument, so the clone keeps sortedIndex as
        // 0..n-1; descIndex and sortedDescIndex then share one array.
        descIndex = sortReverse(sortedIndex.clone());
        sortedDescIndex = descIndex;
    }

    /**
     * Counts first to size the array exactly, then fills it with ids in ascending order, which is
     * already file order within the type.
     */
    private int[] idsOfType(int type, boolean reverse) {
        int count = 0;
        for (byte t : types) if (t == type) count++;
        int[] ids = new int[count];
        count = 0;
        for (int i = 0; i < totalCount; i++) if (types[i] == type) ids[count++] = i;
        return reverse ? sortReverse(ids) : ids;
    }

    /** Orders ids by word endings, with DictReader's own reverse comparison. */
    private int[] sortReverse(int[] ids) {
        // Each call builds its own DictReader; the comparator copies both words on every
        // comparison.
        final DictReader reader = new DictReader();
        Integer[] boxed = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) boxed[i] = ids[i];
        // Arrays.sort on objects is stable, so ids whose words compare equal keep ascending id
        // order.
        Arrays.sort(boxed, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return reader.compareBytesReverse(word(a), word(b));
            }
        });
        for (int i = 0; i < ids.length; i++) ids[i] = boxed[i];
        return ids;
    }

    /**
     * Returns a fresh copy of the headword bytes from keyBytes.
     */
    private byte[] word(int id) {
        return Arrays.copyOfRange(keyBytes, entryOffsets[id], entryOffsets[id] + entryLengths[id]);
    }
}
