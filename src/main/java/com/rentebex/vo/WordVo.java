/*
 * Carries a word with its meaning, level, dates and counters, plus lists of other WordVo objects
 * before and after it, so that instances can link.
 */
package com.rentebex.vo;

import java.util.List;

public class WordVo extends VO {
	public String word;
	public String meaning;
	public String book_code;
	public int level;
	public String inDate;
	public int typeId;
	public int srcwid;
	public List<WordVo> preWords;
	public List<WordVo> nextWords;
	public int pCount;
	public int cCount;
	public int diffCount;
	public int deep;
	public int remember_level;
	public long remember_date;
	public int dict_pos;
	
	public int group_id=0;//分组id
}
