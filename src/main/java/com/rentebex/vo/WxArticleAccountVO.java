/*
 * Carries an account's id, title, description and two code strings.
 */
package com.rentebex.vo;

public class WxArticleAccountVO extends VO{
	public int ac_id;
	public String ac_title;
	public String ac_desc;
	public String ac_code;
	public String ac_bcode;
}
