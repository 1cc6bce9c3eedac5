package com.rentebex.vo;

/**
 * 记忆作用 type : 0,统计所有, 1-按单词 2-按图片 3-按语音 4:结果记忆
 */
public class WordCardLibChooseVo extends VO {

	public String title;
	/**
	 * Defaults to 0, which means counting all, per the class comment.
	 */
	public int type = 0;
	public int count;

}
