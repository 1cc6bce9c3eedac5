/*
 * Describes one chapter of a book file whose bytes hold a section table, then the English text,
 * then the Chinese text. Callers set sectionCount through setSectionCount, and set both text
 * lengths, before calling setPos, which derives every offset from them. readSectionInfo turns the
 * table bytes into SectionVo entries.
 */
package com.rentebex.vo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ChapterVo extends VO {
	
	public String eTitle;
	public String cTitle;
	public int eStart;//英文开始的地址
	public int eEnd;
	public int cStart;
	public int cEnd;
	public int chapterNum;
	public int cLenght=0;
	public int sectionCount;
	public int eLenght;
	public int sectionInfoStart;
	public int sectionInfoLen;
	public List<SectionVo> sectionList=new ArrayList<SectionVo>();
	/**
	 * Reads sectionCount records of four big-endian ints (16 bytes each) in eStart, eEnd, cStart,
	 * cEnd order and appends them to sectionList without clearing it. A buffer shorter than
	 * sectionCount*16 bytes throws BufferUnderflowException.
	 */
	public void readSectionInfo(byte[] buffer) {
		ByteBuffer bb=ByteBuffer.wrap(buffer);
		for(int i=0;i<sectionCount;i++){
			SectionVo sectionVo=new SectionVo();
			sectionVo.sectionNum=i;
			sectionVo.eStart=bb.getInt();
			sectionVo.eEnd=bb.getInt();
			sectionVo.cStart=bb.getInt();
			sectionVo.cEnd=bb.getInt();
			sectionList.add(sectionVo);
		}
	}
	/**
	 * Example: sectionPos 100, three sections (48 bytes), eLenght 200 and cLenght 150 give eStart
	 * 148, eEnd and cStart 348, and cEnd 498.
	 */
	public void setPos(int sectionPos) {
		sectionInfoStart=sectionPos;
		eStart=sectionInfoStart+sectionInfoLen;
		eEnd=eStart+eLenght;
		cStart=eEnd;
		cEnd=cStart+cLenght;
	}
	/**
	 * @param sectionCount the sectionCount to set
	 */
	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
		// 16 bytes per section, matching the four ints readSectionInfo reads for each record.
		sectionInfoLen=sectionCount*16;
	}
}
