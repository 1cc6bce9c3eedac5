/*
 * A bookmark: book id, marked line text, time and reading place.
 */
package com.rentebex.vo;

public class MarkVo extends VO {
	public int bookId;
	public String lineText;
	public String markTime;
	//显示章节
	public int readedChapter=0;
	public int readedPosition=0;
}
