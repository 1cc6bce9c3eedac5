/*
 * Carries a word, its id, and note and book counts that start at zero.
 */
package com.rentebex.vo;

public class WordMeanCountVo extends VO {

	public String word;
	public int word_id = 0;
	public int note_count = 0;
	public int book_count = 0;
}
