/*
 * Pairs a book's id with its display name, both as strings.
 */
package com.rentebex.vo;

public class BookIdNameVo extends VO {
	public String bookId;
	public String bookName;
}
