/*
 * An exam with its id, title and the passages it contains.
 */
package com.rentebex.vo;

import java.util.List;

public class ExamVo extends VO {
	public int e_id;
	public String e_title;
	public List<PassageVo> passages;
}
