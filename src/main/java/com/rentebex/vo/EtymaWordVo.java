/*
 * Holds one word tied to an etyma: an id, word bytes and meaning bytes, behind accessors that
 * store and return the given references.
 */
package com.rentebex.vo;

public class EtymaWordVo extends VO {
	int wordId;
	byte[] word;
	byte[] meaning;
	public int getWordId() {
		return wordId;
	}
	public byte[] getMeaning() {
		return meaning;
	}
	public byte[] getWord() {
		return word;
	}
	public void setMeaning(byte[] meaning) {
		this.meaning = meaning;
	}
	public void setWord(byte[] word) {
		this.word = word;
	}
	public void setWordId(int wordId) {
		this.wordId = wordId;
	}
}
