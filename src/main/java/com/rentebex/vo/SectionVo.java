/*
 * English and Chinese start and end offsets of one section within a chapter.
 */
package com.rentebex.vo;

public class SectionVo extends VO {
	public int sectionNum;
	public int eStart;//英文开始的地址
	public int eEnd;
	public int cStart;
	public int cEnd;
}
