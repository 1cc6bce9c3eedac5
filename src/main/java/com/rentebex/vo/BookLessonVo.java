/*
 * Plain holder of a book's lesson progress: public fields and no behaviour.
 */
package com.rentebex.vo;

public class BookLessonVo extends VO {
	public int now_lesson;
	public int wwb_id;
	public String wwb_name;
	public int wwb_total;
}
