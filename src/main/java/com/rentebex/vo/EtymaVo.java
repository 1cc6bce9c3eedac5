/*
 * Holds one etyma entry. The id, type, subpos, word bytes, meaning bytes and srcId sit in
 * package-private fields behind plain accessors. The word id list, synonyms and the remaining
 * attributes are public fields.
 */
package com.rentebex.vo;

import java.util.List;

public class EtymaVo extends VO {
	public List<Integer> words;
	int etymaId;
	byte type;
	byte subpos;
	byte[] word;
	byte[] meaning;
	short srcId;
	public int specialtype;
	public int language;
	public int synonym_count;
	public int[] synonyms;
	public short pie_source;
	public int getEtymaId() {
		return etymaId;
	}
	public byte[] getMeaning() {
		return meaning;
	}
	public short getSrcId() {
		return srcId;
	}
	public byte getSubpos() {
		return subpos;
	}
	public byte getType() {
		return type;
	}
	public byte[] getWord() {
		return word;
	}
	public void setEtymaId(int etymaId) {
		this.etymaId = etymaId;
	}
	public void setMeaning(byte[] meaning) {
		this.meaning = meaning;
	}
	public void setSrcId(short srcId) {
		this.srcId = srcId;
	}
	public void setSubpos(byte subpos) {
		this.subpos = subpos;
	}
	public void setType(byte type) {
		this.type = type;
	}
	/**
	 * Stores the array reference passed in, and getWord returns that same array, so changes made
	 * through either side are shared.
	 */
	public void setWord(byte[] word) {
		this.word = word;
	}
}
