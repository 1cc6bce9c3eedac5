/*
 * Gives read access to a word list held in memory arrays and to meaning records kept in a masked
 * data file. loadData takes the shared arrays and counts from the DictData singleton, then calls
 * rebuildIndex, which writes the current settings back to preferences and fills activeIndex, the
 * ordered list of entry ids the caller browses by position. Settings read by loadSettings before
 * loadData decide that first list. findWord and findWordBackward binary-search positions in
 * activeIndex, while lookup and findExactWord search sortedIndex for an entry id and strip English
 * suffixes when the exact word is absent. Meanings are read from a RandomAccessFile and unmasked
 * by XOR with 0x24.
 */
package app.dict;

import android.content.SharedPreferences;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.vo.DictVo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class DictReader {
    private boolean showMeaning;
    private boolean showDictDesc;
    private boolean showLevel;
    private boolean showPhrase;
    private boolean showSpecial;
    public boolean showChinese;
    /**
     * Used as a bit mask against each entry's flags when showLevel filters the list; the default
     * of 2 lets through only entries whose flags have bit 0x2 set.
     */
    public int showStar;
    /**
     * Static, so every DictReader shares one language choice; rebuildIndex acts only on the values
     * 1 to 4, and any other value leaves activeIndex as it was.
     */
    public static int showLanguage;
    /**
     * Only stored and restored through preferences; no method here moves through the list with it.
     */
    private int bookMark;
    private RandomAccessFile dataFile;
    /**
     * These counts are copied in by loadData, and rebuildIndex and the list methods size their
     * arrays from them, so each must match the number of entries it describes.
     */
    public int totalCount = 0;
    public int baseCount = 0;
    public int phraseCount = 0;
    public int specialCount = 0;
    public int flaggedCount = 0;
    public int chineseCount = 0;
    public int flag16Count = 0;
    public int flag8Count = 0;
    public int flag4Count = 0;
    public int flag2Count = 0;
    public int flag20Count = 0;
    public int flag80Count = 0;
    public int flag40Count = 0;
    public int flag100Count = 0;
    public int flag200Count = 0;
    public int levelTwoCount;
    public int levelThreeCount;
    public int levelFourCount;
    /**
     * Arrays of entry ids for languages 2, 3 and 4; the Desc variants are used instead when
     * showDictDesc is set.
     */
    public int[] levelTwoIndex;
    public int[] phraseIndex;
    public int[] levelThreeIndex;
    public int[] specialIndex;
    public int[] levelFourIndex;
    public int[] chineseIndex;
    /**
     * Entry ids ordered for findSorted, which reads spellings from keyBytes and compares them with
     * compareBytes.
     */
    public int[] sortedIndex;
    public int[] sortedDescIndex;
    public int[] levelTwoDescIndex;
    public int[] levelThreeDescIndex;
    public int[] levelFourDescIndex;

    /**
     * Maps a browse position to an entry id; it is replaced on every rebuildIndex, and
     * getWordIndex, getVo and both position searches read it.
     */
    int[] activeIndex;
    /**
     * Holds spellings for findSorted, getWord and lookupWord, located through entryOffsets and
     * entryLengths.
     */
    byte[] keyBytes;
    /**
     * Give the start and byte length of an entry's spelling; the same pair indexes both keyBytes
     * and entryBytes.
     */
    public int[] entryOffsets;
    public short[] entryLengths;
    /**
     * Read only by searchForward and searchBackward.
     */
    byte[] entryBytes;
    /**
     * Together with wordLengths, gives the offset and byte length of an entry's masked meaning
     * record in dataFile.
     */
    public int[] dataOffsets;
    public short[] wordLengths;
    public int[] altOffsets;
    public int[] ranks;
    /**
     * Maps a scan position to an entry id when showDictDesc is set, giving the alternative
     * ordering rebuildIndex copies into activeIndex.
     */
    public int[] descIndex;
    /**
     * Per-entry flag bits tested by rebuildIndex and the list methods; types holds each entry's
     * kind, where rebuildIndex knows 0, 1, 3 and 4.
     */
    public short[] flags;
    public byte[] types;

    /**
     * Binary search over activeIndex positions in the half-open range from start to end. It
     * returns a position, not an entry id: the match position, or where the key would sit. Example
     * with spellings a, b, c, d and key "bb": middle 2 ("c") is greater, so end becomes 2; middle
     * 1 ("b") is smaller, so start becomes 1; the one-slot range compares "b" again and returns 2.
     */
    private int searchForward(byte[] key, int start, int end) {
        int[] idx = this.activeIndex;
        int mid = idx[start];
        int offset = end - start;
        if (offset == 1) {
            short length = this.entryLengths[mid];
            byte[] buf = new byte[length];
            System.arraycopy(this.entryBytes, this.entryOffsets[mid], buf, 0, length);
            int result = compareBytes(key, buf);
            // When one slot is left, the key belongs at start if it is not greater than that
            // entry, and at end otherwise.
            return result <= 0 ? start : end;
        }
        int middle = offset / 2 + start;
        int mm = idx[middle];
        short rl = this.entryLengths[mm];
        byte[] rb = new byte[rl];
        System.arraycopy(this.entryBytes, this.entryOffsets[mm], rb, 0, rl);
        int result = compareBytes(key, rb);
        // An equal entry returns at once, so with repeated spellings any one of their positions
        // may come back.
        if (result == 0) return middle;
        // The bounds move to middle itself, not past it. The range still shrinks because, for a
        // width of at least 2, middle lies strictly between start and end.
        if (result > 0) {
            start = middle;
        } else {
            end = middle;
        }
        return searchForward(key, start, end);
    }

    /**
     * Same search as searchForward but ordered by compareBytesReverse, so the returned position is
     * meaningful only when the searched entries are ordered by their spellings read from the end.
     */
    private int searchBackward(byte[] key, int start, int end) {
        int[] idx = this.activeIndex;
        int mid = idx[start];
        int offset = end - start;
        if (offset == 1) {
            short length = this.entryLengths[mid];
            byte[] buf = new byte[length];
            System.arraycopy(this.entryBytes, this.entryOffsets[mid], buf, 0, length);
            int result = compareBytesReverse(key, buf);
            return result <= 0 ? start : end;
        }
        int middle = offset / 2 + start;
        int mm = idx[middle];
        short rl = this.entryLengths[mm];
        byte[] rb = new byte[rl];
        System.arraycopy(this.entryBytes, this.entryOffsets[mm], rb, 0, rl);
        int result = compareBytesReverse(key, rb);
        if (result == 0) return middle;
        if (result > 0) {
            start = middle;
        } else {
            end = middle;
        }
        return searchBackward(key, start, end);
    }

    /**
     * Binary search over sortedIndex in the inclusive range from start to end. It returns the
     * matching entry id from sortedIndex, or -1, instead of a position.
     */
    private int findSorted(byte[] key, int start, int end) {
        int offset = end - start;
        // With both ends inclusive, a range of width 1 holds two candidates, so both
        // sortedIndex[start] and sortedIndex[end] are checked before giving up.
        if (offset == 1) {
            int slot = this.sortedIndex[start];
            short length = this.entryLengths[slot];
            byte[] buf = new byte[length];
            System.arraycopy(keyBytes, entryOffsets[slot], buf, 0, length);
            int result = compareBytes(key, buf);
            if (result == 0) return slot;
            slot = this.sortedIndex[end];
            length = this.entryLengths[slot];
            buf = new byte[length];
            System.arraycopy(keyBytes, entryOffsets[slot], buf, 0, length);
            result = compareBytes(key, buf);
            if (result == 0) return slot;
            return -1;
        }
        int middle = offset / 2 + start;
        int slot = this.sortedIndex[middle];
        short length = this.entryLengths[slot];
        byte[] buf = new byte[length];
        System.arraycopy(keyBytes, entryOffsets[slot], buf, 0, length);
        int result = compareBytes(key, buf);
        if (result == 0) return slot;
        // Because end is inclusive, the bounds are set to middle rather than middle ± 1 and still
        // cover every remaining candidate.
        if (result > 0) {
            start = middle;
        } else {
            end = middle;
        }
        return findSorted(key, start, end);
    }

    // Only the stored entry is lower-cased before comparing
    private int compareBytes(byte[] a, byte[] b) {
        // Bytes are compared unsigned, and only b's 'A' to 'Z' (65 to 90) are lowered by 32. The
        // key is therefore expected in lower case already. Example: "abc" against "AB" matches
        // "ab", then the longer key wins and the result is 1.
        int alen = a.length;
        int blen = b.length;
        for (int i = 0; i < alen && i < blen; i++) {
            int x = a[i] & 255;
            int y = b[i] & 255;
            if (y >= 65 && y <= 90) y += 32;
            if (x > y) return 1;
            if (x < y) return -1;
        }
        if (blen > alen) return -1;
        if (alen > blen) return 1;
        return 0;
    }

    // Compares from the last byte backwards
    int compareBytesReverse(byte[] a, byte[] b) {
        int alen = a.length;
        int blen = b.length;
        for (int i = 1; i <= alen && i <= blen; i++) {
            // Unlike compareBytes, these bytes are not masked with 255, so bytes of 0x80 and above
            // compare as negative values. Example: "ing" against "ring" matches g, n and i, then
            // the shorter key gives -1.
            int x = a[alen - i];
            int y = b[blen - i];
            if (y >= 65 && y <= 90) y += 32;
            if (x > y) return 1;
            if (x < y) return -1;
        }
        if (blen > alen) return -1;
        if (alen > blen) return 1;
        return 0;
    }

    // Looks the word up, falling back to stripping common English suffixes
    private String[] lookupWord(String word) {
        // The key is lower-cased here because compareBytes lowers only the stored side. getBytes
        // uses the platform's default charset.
        word = word.toLowerCase().trim();
        byte[] bytes = word.getBytes();
        // A direct hit skips every suffix rule below.
        int slot = this.findExactWord(bytes);
        if (slot == -1) {
            int len = word.length();
            // This also keeps every substring(len - 4, len) below in range, because len is at
            // least 4 past this point.
            if (len <= 3) {
                return null;
            }
            String stem = null;
            // Only one suffix family is tried, in the order ed, er, est, s, ing, ly, so "hopes"
            // goes to the "es" rule and finds "hope".
            if ("ed".equals(word.substring(len - 2, len))) {
                if ("ied".equals(word.substring(len - 3, len))) {
                    // "tried" becomes "try".
                    word = word.substring(0, len - 3) + "y";
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                } else {
                    // try removing just 'd'
                    stem = word.substring(0, len - 1);
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        // try removing 'ed'
                        stem = word.substring(0, len - 2);
                        bytes = stem.getBytes();
                        slot = findExactWord(bytes);
                        if (slot == -1) {
                            // After dropping "d" and then "ed" both miss, a doubled final
                            // consonant is assumed: "stopped" tries "stoppe" and "stopp", then
                            // "stop".
                            word = word.substring(0, len - 3);
                            bytes = word.getBytes();
                            slot = findExactWord(bytes);
                        } else {
                            word = stem;
                        }
                    } else {
                        word = stem;
                    }
                }
            } else if ("er".equals(word.substring(len - 2, len))) {
                if ("ier".equals(word.substring(len - 3, len))) {
                    // The "er" rules mirror the "ed" ones: "tidier" gives "tidy", and "bigger"
                    // tries "bigge" and "bigg", then "big".
                    word = word.substring(0, len - 3) + "y";
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                } else {
                    // try removing just 'r'
                    stem = word.substring(0, len - 1);
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        // try removing 'er'
                        stem = word.substring(0, len - 2);
                        bytes = stem.getBytes();
                        slot = findExactWord(bytes);
                        if (slot == -1) {
                            word = word.substring(0, len - 3);
                            bytes = word.getBytes();
                            slot = findExactWord(bytes);
                        } else {
                            word = stem;
                        }
                    } else {
                        word = stem;
                    }
                }
            } else if ("est".equals(word.substring(len - 3, len))) {
                if ("iest".equals(word.substring(len - 4, len))) {
                    // "happiest" gives "happy".
                    word = word.substring(0, len - 4) + "y";
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                } else {
                    // Trims 2, then 3, then 4 characters: "biggest" tries "bigge", "bigg", then
                    // "big", and "latest" finds "late" at the first step.
                    stem = word.substring(0, len - 2);
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        stem = word.substring(0, len - 3);
                        bytes = stem.getBytes();
                        slot = findExactWord(bytes);
                        if (slot == -1) {
                            word = word.substring(0, len - 4);
                            bytes = word.getBytes();
                            slot = findExactWord(bytes);
                        } else {
                            word = stem;
                        }
                    } else {
                        word = stem;
                    }
                }
            } else if ("s".equals(word.substring(len - 1, len))) {
                if ("ves".equals(word.substring(len - 3, len))) {
                    // "wolves" tries "wolf", then drops "es" for "wolv". If both miss, only the
                    // "s" is dropped, as in "leaves" to "leave".
                    stem = word.substring(0, len - 3) + "f";
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        stem = word.substring(0, len - 2);
                        bytes = stem.getBytes();
                        slot = findExactWord(bytes);
                    }
                    if (slot == -1) {
                        word = word.substring(0, len - 1);
                        bytes = word.getBytes();
                        slot = findExactWord(bytes);
                    } else {
                        word = stem;
                    }
                } else if ("ies".equals(word.substring(len - 3, len))) {
                    // "cities" becomes "city".
                    word = word.substring(0, len - 3) + "y";
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                } else if ("es".equals(word.substring(len - 2, len))) {
                    // "boxes" tries "boxe", then "box".
                    stem = word.substring(0, len - 1);
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        word = word.substring(0, len - 2);
                        bytes = word.getBytes();
                        slot = findExactWord(bytes);
                    } else {
                        word = stem;
                    }
                } else {
                    // simple 's' removal
                    word = word.substring(0, len - 1);
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                }
            } else if ("ing".equals(word.substring(len - 3, len))) {
                // "walking" finds "walk", and "making" misses "mak" but finds "make".
                stem = word.substring(0, len - 3);
                bytes = stem.getBytes();
                slot = findExactWord(bytes);
                if (slot == -1) {
                    stem = word.substring(0, len - 3);
                    stem += "e";
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        // The last try drops one more character for a doubled consonant: "running"
                        // ends at "run".
                        word = word.substring(0, len - 4);
                        bytes = word.getBytes();
                        slot = findExactWord(bytes);
                    } else {
                        word = stem;
                    }
                } else {
                    word = stem;
                }
            } else {
                stem = word.substring(len - 2, len);
                // A word matching no known suffix only gets word reassigned here, so slot stays -1
                // and the method returns null.
                if (!"ly".equals(stem)) {
                    word = stem;
                } else if ("ily".equals(word.substring(len - 3, len))) {
                    // "happily" becomes "happy".
                    word = word.substring(0, len - 3) + "y";
                    bytes = word.getBytes();
                    slot = findExactWord(bytes);
                } else {
                    stem = word.substring(0, len - 2);
                    bytes = stem.getBytes();
                    slot = findExactWord(bytes);
                    if (slot == -1) {
                        stem = word.substring(0, len - 2);
                        stem += "e";
                        bytes = stem.getBytes();
                        slot = findExactWord(bytes);
                        if (slot == -1) {
                            // Replaces the final "y" with "e": "gently" tries "gent" and "gente",
                            // then "gentle".
                            word = word.substring(0, len - 1) + "e";
                            bytes = word.getBytes();
                            slot = findExactWord(bytes);
                        } else {
                            word = stem;
                        }
                    } else {
                        word = stem;
                    }
                }
            }
        }
        // The result covers both paths: a direct hit or the stem found last.
        if (slot == -1) {
            return null;
        }
        short len = this.entryLengths[slot];
        byte[] wordBytes = new byte[len];
        System.arraycopy(this.keyBytes, this.entryOffsets[slot], wordBytes, 0, len);
        // dataOffsets and wordLengths locate the masked meaning record, which readBytes reads and
        // unmasks before it is decoded as UTF-8.
        byte[] meaningBytes = readBytes(this.dataOffsets[slot], this.wordLengths[slot]);
        try {
            // The first element is the lower-cased, possibly stemmed query, not the stored
            // spelling, and the slot is the entry id from sortedIndex, given as text.
            return new String[]{
                    word,
                    new String(meaningBytes, "utf-8"),
                    String.valueOf(slot)
            };
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Assigns references to DictData's arrays rather than copies, so the arrays are shared with
     * that singleton. It must run before any search or read. rebuildIndex is called last because
     * it reads the counts and index arrays set above.
     */
    public void loadData() {
        DictData data = DictData.getInstance();
        this.keyBytes = data.keyBytes;
        this.entryBytes = data.entryBytes;
        this.entryOffsets = data.entryOffsets;
        this.entryLengths = data.entryLengths;
        this.dataOffsets = data.dataOffsets;
        this.wordLengths = data.wordLengths;
        this.altOffsets = data.altOffsets;
        this.ranks = data.ranks;
        this.descIndex = data.descIndex;
        this.flags = data.flags;
        this.types = data.types;
        this.levelTwoIndex = data.levelTwoIndex;
        this.phraseIndex = data.phraseIndex;
        this.levelThreeIndex = data.levelThreeIndex;
        this.specialIndex = data.specialIndex;
        this.levelFourIndex = data.levelFourIndex;
        this.chineseIndex = data.chineseIndex;
        this.sortedIndex = data.sortedIndex;
        this.sortedDescIndex = data.sortedDescIndex;
        this.levelTwoDescIndex = data.levelTwoDescIndex;
        this.levelThreeDescIndex = data.levelThreeDescIndex;
        this.levelFourDescIndex = data.levelFourDescIndex;
        this.totalCount = data.totalCount;
        this.levelTwoCount = data.levelTwoCount;
        this.levelThreeCount = data.levelThreeCount;
        this.levelFourCount = data.levelFourCount;
        this.baseCount = data.baseCount;
        this.phraseCount = data.phraseCount;
        this.specialCount = data.specialCount;
        this.flaggedCount = data.flaggedCount;
        this.chineseCount = data.chineseCount;
        this.flag16Count = data.flag16Count;
        this.flag8Count = data.flag8Count;
        this.flag4Count = data.flag4Count;
        this.flag2Count = data.flag2Count;
        this.flag20Count = data.flag20Count;
        this.flag80Count = data.flag80Count;
        this.flag40Count = data.flag40Count;
        this.flag100Count = data.flag100Count;
        this.flag200Count = data.flag200Count;
        this.dataFile = data.dataFile;
        this.rebuildIndex();
    }

    public final boolean isShowMeaning() {
        return this.showMeaning;
    }

    public final boolean isShowDesc() {
        return this.showDictDesc;
    }

    public final boolean isShowLevel() {
        return this.showLevel;
    }

    public final boolean isShowPhrase() {
        return this.showPhrase;
    }

    public final boolean isShowSpecial() {
        return this.showSpecial;
    }

    /**
     * Absent keys fall back to these defaults: every flag off, bookmark 0, star mask 2, and
     * language 1.
     */
    public void loadSettings(SharedPreferences pref) {
        this.showPhrase = pref.getBoolean("showPhrase", false);
        this.showLevel = pref.getBoolean("showLevel", false);
        this.showSpecial = pref.getBoolean("showSpecial", false);
        this.showChinese = pref.getBoolean("showChinese", false);
        this.showMeaning = pref.getBoolean("dict_show_meaning", false);
        this.bookMark = pref.getInt("dict_book_mark", 0);
        this.showStar = pref.getInt("dict_show_star", 2);
        this.showDictDesc = pref.getBoolean("showDictDesc", false);
        // This sets the static field, so it changes the language for every instance.
        showLanguage = pref.getInt("show_language", 1);
    }

    /**
     * Writes the same keys loadSettings reads. commit writes synchronously, and its boolean result
     * is ignored.
     */
    public void saveSettings() {
        SharedPreferences pref = RootApplication.preferences;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("showPhrase", this.showPhrase);
        editor.putBoolean("showLevel", this.showLevel);
        editor.putBoolean("showSpecial", this.showSpecial);
        editor.putBoolean("showChinese", this.showChinese);
        editor.putBoolean("dict_show_meaning", this.showMeaning);
        editor.putInt("dict_book_mark", this.bookMark);
        editor.putInt("dict_show_star", this.showStar);
        editor.putBoolean("showDictDesc", this.showDictDesc);
        editor.putInt("show_language", showLanguage);
        editor.commit();
    }


    /**
     * Returns a position in activeIndex. An empty list gives 0 without searching.
     */
    public int findWord(byte[] token) {
        return activeIndex.length == 0 ? 0 : searchForward(token, 0, activeIndex.length);
    }

    public int findWordBackward(byte[] token) {
        return activeIndex.length == 0 ? 0 : searchBackward(token, 0, activeIndex.length);
    }

    /**
     * Searches only the first last entries of sortedIndex, with positions from 0 to last - 1
     * inclusive. Example: totalCount 100 and level counts 10, 5 and 5 give last 80, so positions 0
     * to 79.
     */
    public int findExactWord(byte[] token) {
        int last = totalCount - levelTwoCount - levelThreeCount - levelFourCount;
        return findSorted(token, 0, last - 1);
    }

    /**
     * Rebuilds activeIndex from the current language, filter flags and showDictDesc. Setters and
     * toggles do not call this, so activeIndex changes only when it runs.
     */
    public void rebuildIndex() {
        // Persists the current settings first, so every rebuild also stores the state it was built
        // from.
        this.saveSettings();
        int count;
        int i;
        // Languages 2 to 4 copy the matching level list in full, taking its Desc variant when
        // showDictDesc is set.
        if (showLanguage == 2) {
            this.activeIndex = new int[levelTwoCount];
            for (int n = 0; n < levelTwoCount; n++) {
                if (this.showDictDesc) {
                    this.activeIndex[n] = this.levelTwoDescIndex[n];
                } else {
                    this.activeIndex[n] = this.levelTwoIndex[n];
                }
            }
        } else {
            if (showLanguage == 3) {
                this.activeIndex = new int[levelThreeCount];
                for (int n = 0; n < levelThreeCount; n++) {

                    if (this.showDictDesc) {
                        this.activeIndex[n] = this.levelThreeDescIndex[n];
                    } else {
                        this.activeIndex[n] = this.levelThreeIndex[n];
                    }
                }
            } else if (showLanguage == 4) {
                this.activeIndex = new int[levelFourCount];
                for (int n = 0; n < levelFourCount; n++) {
                    if (this.showDictDesc) {
                        this.activeIndex[n] = this.levelFourDescIndex[n];
                    } else {
                        this.activeIndex[n] = this.levelFourIndex[n];
                    }
                }
            } else if (showLanguage == 1) {
                // With showLevel set, only entries whose flags share a bit with showStar are kept,
                // scanned in descIndex order when showDictDesc is set. The kind filters below are
                // then skipped.
                if (this.showLevel) {
                    // The scratch array is sized by flaggedCount, which must be at least the
                    // number of entries that pass, or the write overflows.
                    int[] arr = new int[this.flaggedCount];
                    count = 0;
                    for (i = 0; i < this.totalCount; i++) {
                        if (this.showDictDesc) {
                            // Example: with showStar 2, an entry whose flags are 6 passes (6 & 2 =
                            // 2), and one whose flags are 4 is skipped.
                            if ((this.flags[this.descIndex[i]] & this.showStar) == 0) {
                                continue;
                            }
                            arr[count] = this.descIndex[i];
                            ++count;
                        } else {
                            if ((this.flags[i] & this.showStar) == 0) {
                                continue;
                            }
                            arr[count] = i;
                            ++count;
                        }
                    }
                    // When no entry matches, activeIndex is left empty.
                    if (count > 0) {
                        this.activeIndex = new int[count];
                        for (i = 0; i < count; i++) {
                            this.activeIndex[i] = arr[i];
                        }
                    } else {
                        this.activeIndex = new int[0];
                    }
                    return;
                }
                // The array is sized from the per-kind counts. Example: baseCount 1000 and
                // phraseCount 200 with only showPhrase set give 1200 slots, so each count must
                // equal the number of entries of that kind.
                int target = this.baseCount;
                if (this.showPhrase) target += this.phraseCount;
                if (this.showSpecial) target += this.specialCount;
                if (this.showChinese) target += this.chineseCount;
                int n = 0;
                this.activeIndex = new int[target];
                for (int i2 = 0; i2 < this.totalCount; i2++) {

                    // The kind is read from the same entry that would be stored, so the descIndex
                    // ordering and the type test agree.
                    int idx = showDictDesc ? this.descIndex[i2] : i2;
                    // Kind 0 is always kept. Kinds 1, 3 and 4 are kept only under showSpecial,
                    // showPhrase and showChinese, and any other kind is dropped.
                    if (this.types[idx] == 0) {
                        if (this.showDictDesc) {
                            this.activeIndex[n] = this.descIndex[i2];
                        } else {
                            this.activeIndex[n] = i2;
                        }
                    } else if (this.types[idx] == 1) {
                        if (this.showSpecial) {
                            if (this.showDictDesc) {
                                this.activeIndex[n] = this.descIndex[i2];
                            } else {
                                this.activeIndex[n] = i2;
                            }
                        } else {
                            continue;
                        }
                    } else if (this.types[idx] == 3) {
                        if (this.showPhrase) {
                            if (this.showDictDesc) {
                                this.activeIndex[n] = this.descIndex[i2];
                            } else {
                                this.activeIndex[n] = i2;
                            }
                        } else {
                            continue;
                        }
                    } else if (this.types[idx] == 4) {
                        if (this.showChinese) {
                            if (this.showDictDesc) {
                                this.activeIndex[n] = this.descIndex[i2];
                            } else {
                                this.activeIndex[n] = i2;
                            }
                        } else continue;
                    } else continue;
                    // n advances only when an entry was stored; each skipped case leaves through
                    // continue before this line.
                    ++n;
                }
            }
        }
    }

    /**
     * Unlike the other setters, this persists at once through saveSettings.
     */
    public void setBookMark(int mark) {
        bookMark = mark;
        saveSettings();
    }

    /**
     * These setters only change fields; rebuildIndex must run before activeIndex reflects them.
     */
    public void toggleMeaning() {
        showMeaning = !showMeaning;
    }

    public void toggleDictDesc() {
        showDictDesc = !showDictDesc;
    }

    public void setShowLevel(boolean b) {
        this.showLevel = b;
    }

    public void setShowPhrase(boolean b) {
        this.showPhrase = b;
    }

    public void setShowSpecial(boolean b) {
        this.showSpecial = b;
    }

    /**
     * 1022 is 2 + 4 + ... + 512, so an entry counts when any flag bit from 0x2 to 0x200 is set,
     * and bit 0x1 is ignored. The result is sized by flaggedCount, which must equal the number of
     * such entries.
     */
    public int[] listFlaggedIds() {
        int[] result = new int[this.flaggedCount];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 1022) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    /**
     * Each single-bit list scans entry ids in order and is sized by its matching flag count, so
     * that count must equal the number of entries with the bit set.
     */
    public int[] listFlag4Ids() {
        int[] result = new int[this.flag4Count];

        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 4) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    public int[] listFlag2Ids() {
        int[] result = new int[this.flag2Count];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 2) != 0) {
                result[n++] = i;
            }
        }

        return result;
    }

    public int[] listFlag80Ids() {
        int[] result = new int[this.flag80Count];

        int f = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 0x80) != 0) {
                result[f++] = i;
            }
        }
        return result;
    }

    public int[] listFlag40Ids() {
        int[] result = new int[this.flag40Count];

        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 64) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    public int[] listFlag100Ids() {
        int[] result = new int[this.flag100Count];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 256) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    public int[] listFlag200Ids() {
        int[] ids = new int[this.flag200Count];
        int m = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 512) != 0) {
                ids[m++] = i;
            }
        }
        return ids;
    }

    public int[] listFlag20Ids() {
        int[] result = new int[this.flag20Count];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 32) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    public int[] listFlag8Ids() {
        int[] result = new int[this.flag8Count];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 8) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    public int[] listFlag16Ids() {
        int[] result = new int[this.flag16Count];
        int n = 0;
        for (int i = 0; i < this.totalCount; i++) {
            if ((this.getFlags(i) & 16) != 0) {
                result[n++] = i;
            }
        }
        return result;
    }

    /**
     * Out-of-range ids give 0, which the list methods read as no flags set.
     */
    public short getFlags(int n) {
        if (n < 0)
            return 0;
        if (n >= this.totalCount)
            return 0;
        return this.flags[n];
    }

    /**
     * Out-of-range ids give -1, which is not one of the kinds rebuildIndex keeps.
     */
    public byte getType(int n) {
        if (n < 0)
            return -1;
        if (n >= this.totalCount)
            return -1;
        return this.types[n];
    }

    /**
     * Unlike getFlags, getRank and getOffset do no range check, so an id outside the arrays
     * throws.
     */
    public int getRank(int n) {
        return this.ranks[n];
    }

    /**
     * Takes an entry id, not a browse position. A negative id is clamped to entry 0, and an id
     * past totalCount gives null.
     */
    public byte[] getWord(int n) {
        byte[] result;
        if (n < 0)
            n = 0;
        if (n >= this.totalCount)
            return null;
        short len = this.entryLengths[n];
        result = new byte[len];
        System.arraycopy(this.keyBytes, this.entryOffsets[n], result, 0, len);

        return result;
    }

    public int getOffset(int n) {
        return this.altOffsets[n];
    }

    /**
     * Turns a browse position into an entry id, or -1 when the position is outside activeIndex.
     */
    public int getWordIndex(int n) {
        int[] arr = this.activeIndex;
        int len = arr.length;
        if (n < 0)
            return -1;
        if (n >= len)
            return -1;
        return arr[n];
    }

    public final int getBookMark() {
        return this.bookMark;
    }

    /**
     * Same clamping as getWord, then reads and unmasks the record through readBytes.
     */
    public byte[] getMeaning(int n) {
        if (n < 0)
            n = 0;
        if (n >= this.totalCount)
            return null;

        return this.readBytes(this.dataOffsets[n], this.wordLengths[n]);
    }

    /**
     * Reads the meaning record of entry id n with the same offsets as getMeaning, but with no
     * range check on n.
     */
    public byte[] readMeaningBytes(int n) {
        int off = this.dataOffsets[n];
        short len = this.wordLengths[n];
        byte[] buf = new byte[len];
        try {
            this.dataFile.seek(off);
            this.dataFile.read(buf);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // stored data is XOR-masked with 0x24
        for (int j = 0; j < len; ++j) {
            int cur = j;
            buf[cur] = (byte) (buf[cur] ^ 0x24);
        }
        return buf;
    }

    /**
     * Uses the same mask as readMeaningBytes, since 36 is 0x24. On IOException the stack trace is
     * printed, and the buffer is still masked and returned.
     */
    public byte[] readBytes(int offset, int length) {
        byte[] buf = new byte[length];
        try {
            this.dataFile.seek(offset);
            this.dataFile.read(buf);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        for (int j = 0; j < length; j++) {
            buf[j] = (byte) (buf[j] ^ 36);
        }
        return buf;
    }

    /**
     * n is a position in activeIndex. vo.id keeps n as passed, so a negative n is stored there
     * even though entry data comes from position 0.
     */
    public DictVo getVo(int n) {
        DictVo vo = new DictVo();
        vo.id = n;
        if (n < 0)
            n = 0;
        if (n >= activeIndex.length)
            return null;
        int idx = this.activeIndex[n];
        vo.type = this.types[idx];
        vo.level = this.flags[idx];
        vo.pos = this.dataOffsets[idx];
        vo.length = this.wordLengths[idx];
        vo.word = getWord(idx);
        vo.meaning = getMeaning(idx);
        return vo;
    }

    /**
     * Unlike getVo, n here is an entry id, vo.id is left unset, and the meaning is not read from
     * the file.
     */
    public DictVo getVoWithoutMeaning(int n) {
        if (n < 0)
            n = 0;
        if (n >= this.totalCount)
            return null;
        DictVo vo = new DictVo();
        vo.type = this.types[n];
        vo.level = this.flags[n];
        vo.pos = this.dataOffsets[n];
        vo.length = this.wordLengths[n];
        vo.word = getWord(n);
        return vo;
    }

    /**
     * Wraps lookupWord and keeps only the part of the meaning before the first "<hr>".
     */
    public String[] lookup(String word) {
        String[] result = lookupWord(word);
        if (result == null)
            return null;
        String value = result[1];
        if (value == null) {
            return null;
        }
        int pos = value.indexOf("<hr>");
        // Cuts only when "<hr>" appears after the start: "a<hr>b" becomes "a", and a meaning that
        // begins with "<hr>" is returned unchanged.
        if (pos > 0) {
            value = value.substring(0, pos);
        }
        result[1] = value;
        return result;
    }
}
