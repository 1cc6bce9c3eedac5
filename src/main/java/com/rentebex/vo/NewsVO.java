/*
 * One news item with title, link, update time and a read flag.
 */
package com.rentebex.vo;

public class NewsVO extends VO {
	public int gn_id;
	public String gn_title;
	public String gn_url;
	public String gn_update_time;
	public int gnt_id;
	public int read_type = 0; // 1:已阅读 0：未阅读
}
