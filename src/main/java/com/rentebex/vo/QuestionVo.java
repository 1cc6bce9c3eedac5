/*
 * A question with its options, answer text and analysis.
 */
package com.rentebex.vo;

import java.util.List;

public class QuestionVo extends VO {
	public int q_id;
	public String q_title;
	public List<OptionVo> options;
	public String q_answer;
	public String q_analysis;//解是对应题的答案解析
	/**
	 * Starts at -1 until a value is assigned.
	 */
	public int answer=-1;
}
