/*
 * Pairs an English section with its Chinese counterpart as strings.
 */
package com.rentebex.vo;

public class EcSectionVo extends VO {
	public String english_section;
	public String chinese_section;
}
