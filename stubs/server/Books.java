// Part of the stand-in for the app's server (the real one can't be had): the online books. Each
// book is a readable JSON file under data/books; the server makes from it the book file in the
// reader's format (header, chapters of section table + English + Chinese text, key-word block),
// zips it for download, and finds the places where a word is used.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class Books {

	/** The key-word levels in the order of the block's counters: TOEFL, GRE, 考研, CET4, CET6, TEM4, TEM8. */
	private static final int[] LEVELS = { 128, 64, 32, 16, 8, 4, 2 };

	private final File dir;
	private final List<Map<String, Object>> books = new ArrayList<>();

	public Books(File data) throws IOException {
		dir = new File(data, "books");
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (File f : files)
			books.add((Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
	}

	public List<Map<String, Object>> all() {
		return books;
	}

	public Map<String, Object> byId(int id) {
		for (Map<String, Object> b : books)
			if (((Number) b.get("b_id")).intValue() == id)
				return b;
		return null;
	}

	/** The book as the app's list and detail read it (NetBookVo). */
	public Map<String, Object> item(Map<String, Object> b, String base) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (String key : new String[] { "b_id", "auth_id", "bt_id", "b_code", "b_chname", "b_enname", "b_desc",
				"has_translate", "b_version", "auth_chname", "auth_enname", "prize_count" })
			item.put(key, b.get(key));
		item.put("b_image", base + "/books/" + b.get("b_code") + ".png");
		item.put("b_addr", base + "/books/" + b.get("b_code") + ".zip");
		return item;
	}

	private static List<Map<String, Object>> chapters(Map<String, Object> b) {
		return (List<Map<String, Object>>) b.get("chapters");
	}

	private static List<Map<String, Object>> sections(Map<String, Object> chapter) {
		return (List<Map<String, Object>>) chapter.get("sections");
	}

	/** Where word stands as a whole word in text from index from on, ignoring case: {index, length}, or null. */
	static int[] find(String text, String word, int from) {
		if (word.isEmpty())
			return null;
		String lower = text.toLowerCase();
		String w = word.toLowerCase();
		for (int i = lower.indexOf(w, from); i >= 0; i = lower.indexOf(w, i + 1)) {
			int end = i + w.length();
			if ((i == 0 || !Character.isLetter(lower.charAt(i - 1)))
					&& (end == lower.length() || !Character.isLetter(lower.charAt(end))))
				return new int[] { i, w.length() };
		}
		return null;
	}

	public List<Map<String, Object>> booksWith(String word) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> b : books)
			if (!positions(b, word).isEmpty())
				found.add(b);
		return found;
	}

	/** The places of word in the book (BookPositionVo): chapter, section, position and length in the paragraph. */
	public List<Map<String, Object>> positions(Map<String, Object> b, String word) {
		List<Map<String, Object>> found = new ArrayList<>();
		List<Map<String, Object>> chapters = chapters(b);
		for (int c = 0; c < chapters.size(); c++) {
			List<Map<String, Object>> sections = sections(chapters.get(c));
			for (int s = 0; s < sections.size(); s++) {
				String en = (String) sections.get(s).get("en");
				for (int[] at = find(en, word, 0); at != null; at = find(en, word, at[0] + 1)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("chapter", c);
					item.put("section", s);
					item.put("position", at[0]);
					item.put("length", at[1]);
					item.put("filename", String.valueOf(s));
					found.add(item);
				}
			}
		}
		return found;
	}

	/** The page /book_paragraph/<bookId>/<chapter>/<section>.html?pos=<position>,<length>. */
	public byte[] paragraph(String bookId, String chapter, String section, String pos) {
		try {
			Map<String, Object> b = byId(Integer.parseInt(bookId));
			Map<String, Object> s = sections(chapters(b).get(Integer.parseInt(chapter))).get(Integer.parseInt(section));
			String en = (String) s.get("en");
			String[] at = pos.split(",");
			int start = Integer.parseInt(at[0]);
			int end = start + Integer.parseInt(at[1]);
			String marked = en.substring(0, start) + "<b style=\"color:#c00\">" + en.substring(start, end) + "</b>"
					+ en.substring(end);
			return Services.page(b.get("b_enname") + " · " + chapters(b).get(Integer.parseInt(chapter)).get("en_title"),
					"<p>" + marked + "</p><p>" + s.get("zh") + "</p>");
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The files under /books/: <b_code>.zip (the book) and <b_code>.png (its cover). */
	public byte[] file(String name) {
		for (Map<String, Object> b : books) {
			if (name.equals(b.get("b_code") + ".zip")) {
				Map<String, byte[]> entries = new LinkedHashMap<>();
				entries.put((String) b.get("b_code"), bookFile(b));
				return zip(entries);
			}
			if (name.equals(b.get("b_code") + ".png")) {
				try {
					return Files.readAllBytes(new File(dir, (String) b.get("cover")).toPath());
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The book file: int chapterCount; per chapter int eLength, int cLength, int sectionCount, then
	 * the English and Chinese titles (unsigned short byte length + UTF-8). Then the chapters one
	 * after another: sectionCount x (int eStart, eEnd, cStart, cEnd) relative to the chapter's
	 * English and Chinese text, the English text, the Chinese text (UTF-8, a paragraph per section
	 * ending in '\n'). Last the key-word block: int length, 17 int counters, then per place int
	 * wordId, byte chapter, int byte offset in the chapter's English text, byte byte length.
	 */
	public byte[] bookFile(Map<String, Object> b) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			List<Map<String, Object>> chapters = chapters(b);
			List<byte[]> english = new ArrayList<>();
			List<byte[]> chinese = new ArrayList<>();
			List<int[]> tables = new ArrayList<>();
			for (Map<String, Object> chapter : chapters) {
				StringBuilder en = new StringBuilder();
				StringBuilder zh = new StringBuilder();
				List<Map<String, Object>> sections = sections(chapter);
				int[] table = new int[sections.size() * 4];
				for (int s = 0; s < sections.size(); s++) {
					table[s * 4] = utf8(en.toString()).length;
					en.append(sections.get(s).get("en")).append('\n');
					table[s * 4 + 1] = utf8(en.toString()).length;
					table[s * 4 + 2] = utf8(zh.toString()).length;
					zh.append(sections.get(s).get("zh")).append('\n');
					table[s * 4 + 3] = utf8(zh.toString()).length;
				}
				english.add(utf8(en.toString()));
				chinese.add(utf8(zh.toString()));
				tables.add(table);
			}
			out.writeInt(chapters.size());
			for (int c = 0; c < chapters.size(); c++) {
				out.writeInt(english.get(c).length);
				out.writeInt(chinese.get(c).length);
				out.writeInt(tables.get(c).length / 4);
				for (String key : new String[] { "en_title", "zh_title" }) {
					byte[] title = utf8((String) chapters.get(c).get(key));
					out.writeShort(title.length);
					out.write(title);
				}
			}
			for (int c = 0; c < chapters.size(); c++) {
				for (int v : tables.get(c))
					out.writeInt(v);
				out.write(english.get(c));
				out.write(chinese.get(c));
			}
			writeKeyWords(out, b, english);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeKeyWords(DataOutputStream out, Map<String, Object> b, List<byte[]> english) throws IOException {
		List<Map<String, Object>> words = (List<Map<String, Object>>) b.get("keywords");
		if (words == null || words.isEmpty())
			return;
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream rec = new DataOutputStream(records);
		int[] rate = new int[LEVELS.length];
		int[] use = new int[LEVELS.length];
		Set<Integer> used = new LinkedHashSet<>();
		int rateAll = 0;
		for (Map<String, Object> w : words) {
			int id = ((Number) w.get("wordId")).intValue();
			int level = ((Number) w.get("level")).intValue();
			byte[] word = utf8((String) w.get("word"));
			int count = 0;
			for (int c = 0; c < english.size(); c++) {
				String text = new String(english.get(c), StandardCharsets.ISO_8859_1);
				for (int[] at = find(text, (String) w.get("word"), 0); at != null; at = find(text, (String) w.get("word"), at[0] + 1)) {
					rec.writeInt(id);
					rec.writeByte(c);
					rec.writeInt(at[0]);
					rec.writeByte(word.length);
					count++;
				}
			}
			if (count == 0)
				continue;
			used.add(id);
			rateAll += count;
			for (int l = 0; l < LEVELS.length; l++) {
				if ((level & LEVELS[l]) != 0) {
					rate[l] += count;
					use[l]++;
				}
			}
		}
		out.writeInt(68 + records.size());
		out.writeInt(used.size());
		out.writeInt(rateAll);
		for (int r : rate)
			out.writeInt(r);
		out.writeInt(used.size());
		for (int u : use)
			out.writeInt(u);
		out.write(records.toByteArray());
	}

	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (Map.Entry<String, byte[]> e : entries.entrySet()) {
					if (e.getValue() == null)
						continue;
					zip.putNextEntry(new ZipEntry(e.getKey()));
					zip.write(e.getValue());
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
