/*
 * One prize record with u_prize, type, title and update time.
 */
package com.rentebex.vo;

public class PrizeVO extends VO{
	public int   u_prize;
	public int pd_type;
	public String pd_title;
	public String update_time;

}
