/*
 * Holds one feedback entry from a user, with its type, title, result and sound length.
 */
package com.rentebex.vo;

public class FeedBackVO extends VO{
	public int fb_id;
	public int user_id;
	public int fb_type; //反馈建议类型1：功能故障 ，2：建议， 3：留言
	public String fb_result;
	public String fb_title;
	public String user_name;
	public int update_time;
	public int sound_length;
	
}
