/*
 * Dictionary entry whose word and meaning are kept as raw bytes.
 */
package com.rentebex.vo;

public class DictVo extends VO {
	public byte[] word;
	public int pos;
	public short length;
	public byte type;
	public short level;
	public byte[] meaning;
	public byte[] getWord() {
		return word;
	}
}
