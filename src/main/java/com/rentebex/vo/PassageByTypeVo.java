/*
 * A passage summary with its type, completion time and result.
 */
package com.rentebex.vo;

public class PassageByTypeVo extends VO{
	public int passage_id;
	public String passage_title;
	public String over_time;
	public int passage_type;
	public String er_result;
	public int er_result_flag;
}
