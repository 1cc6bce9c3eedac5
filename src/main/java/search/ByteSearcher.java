package search;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A side index: a sorted key → record store, searched by binary search. The file is UTF-8 text,
 * one record a line, "key TAB record", lines ordered by the unsigned bytes of their keys; a key
 * may repeat on neighbouring lines, and "\r" breaks lines inside a record. Keys are headwords as
 * the dictionary stores them, or the 1-based entry id as six digits ("000042").
 */
public class ByteSearcher {
    private final File file;
    /** The file's name: the library's code for a downloaded library. */
    public final String name;
    private byte[] data = new byte[0];
    private int[] keyStarts = new int[0], textStarts = new int[0], textEnds = new int[0];
    public int count;

    public ByteSearcher(File file) {
        this.file = file;
        this.name = file.getName();
        reload();
    }

    /** Reads the file again (after a download); an absent or unreadable file leaves no records. */
    public synchronized void reload() {
        List<int[]> lines = new ArrayList<int[]>();
        byte[] bytes = new byte[0];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            bytes = new byte[(int) in.length()];
            in.readFully(bytes);
        } catch (IOException e) {
            // absent: count stays 0
        }
        for (int start = 0; start < bytes.length; ) {
            int end = start;
            while (end < bytes.length && bytes[end] != '\n') end++;
            int tab = start;
            while (tab < end && bytes[tab] != '\t') tab++;
            if (tab < end) lines.add(new int[]{start, tab + 1, end});
            start = end + 1;
        }
        int n = lines.size();
        int[] k = new int[n], t = new int[n], e = new int[n];
        for (int i = 0; i < n; i++) {
            k[i] = lines.get(i)[0];
            t[i] = lines.get(i)[1];
            e[i] = lines.get(i)[2];
        }
        data = bytes;
        keyStarts = k;
        textStarts = t;
        textEnds = e;
        count = n;
    }

    private int compareKey(int i, byte[] key) {
        int start = keyStarts[i], len = textStarts[i] - 1 - start;
        for (int j = 0; j < len && j < key.length; j++) {
            int d = (data[start + j] & 255) - (key[j] & 255);
            if (d != 0) return d;
        }
        return len - key.length;
    }

    /** The index of a record with this key, or -1. */
    public int findIndex(byte[] key) {
        int low = 0, high = count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compareKey(mid, key);
            if (c == 0) return mid;
            if (c < 0) low = mid + 1;
            else high = mid - 1;
        }
        return -1;
    }

    /** Whether the record at index exists and has this key (to walk a run of equal keys). */
    public boolean matchesAt(int index, byte[] key) {
        return index >= 0 && index < count && compareKey(index, key) == 0;
    }

    public byte[] readAt(int index) {
        return Arrays.copyOfRange(data, textStarts[index], textEnds[index]);
    }

    public byte[] getIdBytes(int index) {
        return Arrays.copyOfRange(data, keyStarts[index], textStarts[index] - 1);
    }
}
