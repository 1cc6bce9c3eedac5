package common;

import app.dict.DictReader;

import java.io.UnsupportedEncodingException;

/**
 * The reader screens' view of the dictionary: the size of each exam list and the word of an
 * entry. MyApplication.initDictionaries() makes it over the app's DictReader.
 */
public class DictionaryManager {
    private static DictionaryManager instance;
    private final DictReader reader;
    public int countTofel, countGre, countGe, countCet4, countCet6, countSp4, countSp8;

    public DictionaryManager(DictReader reader) {
        this.reader = reader;
        countTofel = reader.flag80Count;
        countGre = reader.flag40Count;
        countGe = reader.flag20Count;
        countCet4 = reader.flag16Count;
        countCet6 = reader.flag8Count;
        countSp4 = reader.flag4Count;
        countSp8 = reader.flag2Count;
        instance = this;
    }

    public static DictionaryManager getInstance() {
        return instance;
    }

    /** The headword of entry id when the entry is in the word list wordType (a flag bit), else null. */
    public String getWord(int id, int wordType) {
        if ((reader.getFlags(id) & wordType) == 0) return null;
        try {
            return new String(reader.getWord(id), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
