/*
 * Links an etyma id to a word id through private fields with accessors, plus a public subPos byte.
 */
package com.rentebex.vo;

public class EtymaRelationVo extends VO {
	private int etymaId;

	public int getEtymaId() {
		return etymaId;
	}

	public void setEtymaId(int etymaId) {
		this.etymaId = etymaId;
	}
	
	private int wordId;

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}
	public  byte subPos;
}
