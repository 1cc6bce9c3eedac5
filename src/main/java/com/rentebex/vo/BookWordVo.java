/*
 * Records one word looked up in a book: its offsets, dictionary position, creation time and
 * reading place.
 */
package com.rentebex.vo;

public class BookWordVo extends VO {
	public String book_code;
	public String word;
	public int start;
	public int end;
	public int dict_pos;
	public long createdate;
	//显示章节
	public int readedChapter=0;
	public int readedPosition=0;
}
