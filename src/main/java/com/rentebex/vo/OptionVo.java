/*
 * One answer option of a question, with id and title.
 */
package com.rentebex.vo;

public class OptionVo extends VO {
	public int o_id;
	public String o_title;
}
