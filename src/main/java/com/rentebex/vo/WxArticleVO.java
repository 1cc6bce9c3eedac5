/*
 * Carries an article's ids, text fields and a read_type starting at zero.
 */
package com.rentebex.vo;

public class WxArticleVO  extends VO{
	
	public int a_id;
	public int ac_id;
	public String a_title;
	public String a_words;
	public String a_date;
	public String a_desc;
	public String a_jpg;
	public String a_url;
	public int read_type=0;
}
