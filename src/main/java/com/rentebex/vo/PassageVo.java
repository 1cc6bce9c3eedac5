/*
 * A reading passage with its text, type and list of questions.
 */
package com.rentebex.vo;

import java.util.List;

public class PassageVo extends VO {
	public int p_id;
	public String p_title;
	public String p_content;
	public int p_type;
	public List<QuestionVo> questions;
}
