/*
 * Plain holder of a place in a book file: chapter, section, position and a length, with no
 * behaviour.
 */
package com.rentebex.vo;

public class BookPositionVo extends VO{
	public int length;
	public int section;
	public int chapter;
	public int position;
	public String filename;
}
