package com.rentebex.utils;

import java.util.Locale;

/** String checks and small text helpers shared by the screens. */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Null-safe equality. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Compares a chosen answer number ("1".."4") with the question's answer. */
	public static boolean isSameAnswer(String chosen, String answer) {
		return chosen != null && answer != null && chosen.trim().equalsIgnoreCase(answer.trim());
	}

	/** Versions are the same only when both are known and equal. */
	public static boolean isSameVersion(String version, String oldVersion) {
		return version != null && oldVersion != null && version.trim().equals(oldVersion.trim());
	}

	/** Import skips tokens that are no word: single letters and hyphen runs. */
	public static boolean isIgnoredWord(String token) {
		return token == null || token.replace("-", "").length() < 2;
	}

	/**
	 * The break index for a line cut inside a word: just after the last non-letter at or before
	 * index; when the whole part is one word the cut stays at index + 1.
	 */
	public static int findWordBreak(String line, int index) {
		for (int i = index; i > 0; i--) {
			if (!Character.isLetter(line.charAt(i)))
				return i + 1;
		}
		return index + 1;
	}

	/**
	 * Start of the span the reader translates around index: the tapped word (letters, apostrophes,
	 * hyphens), which the translate dialog looks up in the dictionary.
	 */
	public static int findSentenceStart(String line, int index) {
		int i = Math.min(Math.max(index, 0), line.length());
		while (i > 0 && isWordChar(line.charAt(i - 1)))
			i--;
		return i;
	}

	/** End of the span the reader translates around index: the end of the tapped word. */
	public static int findSentenceEnd(String line, int index) {
		int i = Math.min(Math.max(index, 0), line.length());
		while (i < line.length() && isWordChar(line.charAt(i)))
			i++;
		return i;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetter(c) || c == '\'' || c == '-';
	}

	/** Human-readable size: 512B, 1.5K, 2.0M. */
	public static String formatSize(int bytes) {
		if (bytes < 1024)
			return bytes + "B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
	}

	/** Meaning text as HTML: line breaks become <br>. */
	public static String formatMeaning(String meaning) {
		if (meaning == null)
			return "";
		return meaning.replace("&", "&amp;").replace("<", "&lt;").replace("\r\n", "<br>").replace("\n", "<br>");
	}
}
