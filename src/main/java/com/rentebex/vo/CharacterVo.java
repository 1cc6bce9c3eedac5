/*
 * Plain holder of one book character's names, meaning and update time.
 */
package com.rentebex.vo;

public class CharacterVo extends VO {
	public int book_id;
	public int character_id;
	public String character_name;
	public String character_chname;
	public String character_meaning;
	public long updatedate;
}
