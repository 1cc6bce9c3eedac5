/*
 * A remembered word with its meaning and type, linked to a user id and link id.
 */
package com.rentebex.vo;

public class RememberVo extends VO {

	public String user_id;
	public String link_id;
	public int word_id;
	public String word_meaning;
	public int word_type;
	public String update_date;
}
