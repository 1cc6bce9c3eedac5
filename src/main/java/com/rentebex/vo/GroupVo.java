/*
 * Names a group of a given type within the book identified by book_code.
 */
package com.rentebex.vo;

public class GroupVo extends VO {
	public String book_code;
	public int type;
	public String name;
}
