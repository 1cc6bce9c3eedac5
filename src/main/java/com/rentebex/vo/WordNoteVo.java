/*
 * Carries a user, a note item's title, id, url and type, and its word.
 */
package com.rentebex.vo;

public class WordNoteVo extends VO {

	public String user_name;
	public String user_avatar;
	public String nb_title;
	public int nb_id;
	public String nb_url;
	public int user_id;
	public String word;
	public int word_id;
	public int nb_type;
	
}
