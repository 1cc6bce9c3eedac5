package app.dict;

import com.rentebex.vo.EtymaVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The roots (etyma) dictionary. Two UTF-8 text files, one record a line:
 * - the etyma table, line i being etyma id i + 1, ordered by word:
 *   "srcId TAB type TAB language TAB specialtype TAB pie_source TAB synonyms TAB word TAB meaning"
 *   (type 1 suffix, 2 root, 3 prefix; language 1 English, 2 French, 3 Spanish, 4 German;
 *   specialtype 1 medical, 2 chemical; synonyms a comma list of pie ids);
 * - the word relations: "entry id + 1 TAB etymaId:subpos,etymaId:subpos...". An etyma id above
 *   10000 stands for the dictionary entry id + 12589; subpos 11 is the first part of the word's
 *   morpheme split, 12 the second, and 0 none.
 */
public class DictionaryIndex {
    public static List<EtymaVo> currentEtymas = new ArrayList<EtymaVo>();
    public static List<Integer> sourceIds = new ArrayList<Integer>();
    public static int englishEtymaCount, frenchEtymaCount, spanishEtymaCount, germanEtymaCount;

    private final File etymaFile, relationFile;
    private EtymaVo[] etymas = new EtymaVo[0];
    private final TreeMap<Integer, int[]> relations = new TreeMap<Integer, int[]>();
    private List<Integer>[] wordIds, wordOffsets;
    public int count;
    public int[] medicalEtymas, chemicalEtymas;
    public Map etymaWords = new HashMap();
    public List rememberEtymas = new ArrayList();
    public List cachedList = new ArrayList();
    private boolean hidePrefix, hideMeaning, directOpen;

    public DictionaryIndex(File etymaFile, File relationFile) throws IOException {
        this.etymaFile = etymaFile;
        this.relationFile = relationFile;
        reload();
    }

    @SuppressWarnings("unchecked")
    public void reload() throws IOException {
        List<String> lines = Files.readAllLines(etymaFile.toPath(), StandardCharsets.UTF_8);
        int n = lines.size();
        EtymaVo[] table = new EtymaVo[n];
        int[] languages = new int[5];
        List<Integer> medical = new ArrayList<Integer>(), chemical = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            String[] f = lines.get(i).split("\t", 8);
            EtymaVo vo = new EtymaVo();
            vo.setEtymaId(i + 1);
            vo.setSrcId(Short.parseShort(f[0]));
            vo.setType(Byte.parseByte(f[1]));
            vo.language = Integer.parseInt(f[2]);
            vo.specialtype = Integer.parseInt(f[3]);
            vo.pie_source = Short.parseShort(f[4]);
            String[] synonyms = f[5].isEmpty() ? new String[0] : f[5].split(",");
            vo.synonym_count = synonyms.length;
            vo.synonyms = new int[synonyms.length];
            for (int s = 0; s < synonyms.length; s++) vo.synonyms[s] = Integer.parseInt(synonyms[s]);
            vo.setWord(f[6].getBytes(StandardCharsets.UTF_8));
            vo.setMeaning(f[7].getBytes(StandardCharsets.UTF_8));
            table[i] = vo;
            languages[vo.language]++;
            if (vo.specialtype == 1) medical.add(i);
            if (vo.specialtype == 2) chemical.add(i);
        }
        List<Integer>[] ids = new List[n], offsets = new List[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new ArrayList<Integer>();
            offsets[i] = new ArrayList<Integer>();
        }
        relations.clear();
        for (String line : Files.readAllLines(relationFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            String[] pairs = f[1].split(",");
            int[] rel = new int[pairs.length * 2];
            for (int p = 0; p < pairs.length; p++) {
                String[] pair = pairs[p].split(":");
                rel[2 * p] = Integer.parseInt(pair[0]);
                rel[2 * p + 1] = Integer.parseInt(pair[1]);
            }
            relations.put(Integer.parseInt(f[0]), rel);
        }
        for (Map.Entry<Integer, int[]> entry : relations.entrySet()) {
            int key = entry.getKey();
            int[] rel = entry.getValue();
            for (int p = 0; p < rel.length; p += 2) {
                if (rel[p] > 10000) continue;
                ids[rel[p] - 1].add(key - 1);
                offsets[rel[p] - 1].add(rel[p + 1] > 10 ? rel[p + 1] - 10 : 0);
            }
        }
        etymas = table;
        wordIds = ids;
        wordOffsets = offsets;
        count = n;
        medicalEtymas = toArray(medical);
        chemicalEtymas = toArray(chemical);
        englishEtymaCount = languages[1];
        frenchEtymaCount = languages[2];
        spanishEtymaCount = languages[3];
        germanEtymaCount = languages[4];
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }

    /** The etyma at 0-based index i (its etyma id is i + 1). */
    public EtymaVo getEtyma(int i) {
        return etymas[i];
    }

    /** The etymas shown on the roots tab, without prefixes while they are hidden. A new list each call. */
    public List<EtymaVo> getEtymaList() {
        List<EtymaVo> list = new ArrayList<EtymaVo>();
        for (EtymaVo vo : etymas) {
            if (!hidePrefix || vo.getType() != 3) list.add(vo);
        }
        return list;
    }

    /** The first index in [start, end) whose word is not below key (lower case), as a prefix search. */
    public int findIndex(byte[] key, int start, int end) {
        while (start < end) {
            int mid = (start + end) >>> 1;
            if (compare(etymas[mid].getWord(), key) < 0) start = mid + 1;
            else end = mid;
        }
        return start;
    }

    private static int compare(byte[] a, byte[] b) {
        for (int i = 0; i < a.length && i < b.length; i++) {
            int x = a[i] & 255, y = b[i] & 255;
            if (x >= 'A' && x <= 'Z') x += 32;
            if (x != y) return x - y;
        }
        return a.length - b.length;
    }

    /**
     * Fills currentEtymas with the etymas of a word, key being its entry id + 1: a copy of each
     * etyma with the relation's subpos, and for an id above 10000 (a word it derives from) an item
     * holding only that id.
     */
    public void loadEtymas(int key) {
        currentEtymas.clear();
        int[] rel = relations.get(key);
        if (rel == null) return;
        for (int p = 0; p < rel.length; p += 2) {
            EtymaVo vo = new EtymaVo();
            vo.setEtymaId(rel[p]);
            vo.setSubpos((byte) rel[p + 1]);
            if (rel[p] <= 10000) {
                EtymaVo e = etymas[rel[p] - 1];
                vo.setType(e.getType());
                vo.setWord(e.getWord());
                vo.setMeaning(e.getMeaning());
                vo.setSrcId(e.getSrcId());
                vo.language = e.language;
                vo.specialtype = e.specialtype;
                vo.pie_source = e.pie_source;
                vo.synonym_count = e.synonym_count;
                vo.synonyms = e.synonyms;
            }
            currentEtymas.add(vo);
        }
    }

    /**
     * Adds the etymas of the entries from..to (entry ids, both included) to map: the key is the
     * etyma id (1-based), the value the list of those entries that have it.
     */
    @SuppressWarnings("unchecked")
    public void collectEtyma(int from, int to, Map map) {
        for (int id = from; id <= to; id++) {
            int[] rel = relations.get(id + 1);
            if (rel == null) continue;
            for (int p = 0; p < rel.length; p += 2) {
                if (rel[p] > 10000) continue;
                List<Integer> words = (List<Integer>) map.get(rel[p]);
                if (words == null) map.put(rel[p], words = new ArrayList<Integer>());
                if (!words.contains(id)) words.add(id);
            }
        }
    }

    /** The index of the etyma with this source id, or -1. */
    public int getEtymaId(int srcId) {
        for (int i = 0; i < count; i++) {
            if (etymas[i].getSrcId() == srcId) return i;
        }
        return -1;
    }

    /**
     * The entry ids of the words of etyma i (0-based), in dictionary order; they also become
     * sourceIds, which the word page pages through. language and reader are the callers' own.
     */
    public List<Integer> getWordIds(int i, int language, DictReader reader) {
        sourceIds = new ArrayList<Integer>(wordIds[i]);
        return new ArrayList<Integer>(wordIds[i]);
    }

    /** Parallel to getWordIds: the 1-based place of the etyma in each word's morpheme split, or 0. */
    public List<Integer> getEtymaOffsets(int i, int language, DictReader reader) {
        return new ArrayList<Integer>(wordOffsets[i]);
    }

    public void toggleHidePrefix() {
        hidePrefix = !hidePrefix;
    }

    public void toggleHideMeaning() {
        hideMeaning = !hideMeaning;
    }

    public boolean isHidePrefix() {
        return hidePrefix;
    }

    public boolean isHideMeaning() {
        return hideMeaning;
    }

    public boolean isDirectOpen() {
        return directOpen;
    }
}
