package com.rentebex.vo;

public class WordTimesVo extends VO {
	public int wt_id;
	public int user_id;
	public int src_id;
	public String wc_word;
	public String wc_meaning;
	public String wc_phone;
	/**
	 * Values follow the WordCardLibChooseVo type codes, without code 4.
	 */
	public int remember_type;// 记忆作用 type : 0,统计所有, 1-按单词 2-按图片 3－按语音
	public int remember_times;
	public int e_count;//错误次数
	public int r_count;//记起次数
	public long remember_date;
}
