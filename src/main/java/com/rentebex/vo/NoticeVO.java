/*
 * One notice, text or audio by nt_type, with content and sound length.
 */
package com.rentebex.vo;

public class NoticeVO extends VO {
	public int nt_id;
	public int nt_type; //0:文字公告 1:有声公告
	public String nt_title;
	public String nt_content;
	public int nt_sound_length;
	public long update_date;
}
