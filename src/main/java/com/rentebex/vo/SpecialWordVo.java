/*
 * Parses binary tables of special-word occurrences into two structures: list, which keeps word ids
 * in first-seen order, and map, which groups each id's occurrences as WordInfo entries.
 * setSpecialWordVo1 first reads a 68-byte header of seventeen big-endian int counters into the
 * rate and use fields, then the records. setSpecialWordVo2 reads records from byte 0. Both append
 * to the same list and map, so calling them in turn builds one combined index.
 */
package com.rentebex.vo;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialWordVo implements Serializable{

	private static final long serialVersionUID = 1L;

	public int fileLen=0;
	
	/**
	 * Equals the header size setSpecialWordVo1 reads: 17 ints of 4 bytes.
	 */
	public int wordCountLen=68;
	
	public int max=0;
	
	public int all;
	public int rateTofel=0;
	public int rateGre=0;
	public int rateGe=0;
	public int rateCet4=0;
	public int rateCet6=0;
	public int rateSp4=0;
	public int rateSp8=0;
	public int rateItels=0;
	public int rateGk=0;
	
	public int rateAll;
	
	public int useTofel=0;
	public int useGre=0;
	public int useGe=0;
	public int useCet4=0;
	public int useCet6=0;
	public int useSp4=0;
	public int useSp8=0;
	public int useItels=0;
	public int useGk=0;
	
	public int useAll;
	
	public String nameTofel="\ufffd\u0438\ufffd\ufffd\u02bb\ufffd";
	public String nameGre="GRE\ufffd\u02bb\ufffd";
	public String nameGe="\ufffd\u043e\ufffd\ufffd\ufffd\u02bb\ufffd";
	public String nameCet4="\ufffd\u013c\ufffd\ufffd\u02bb\ufffd";
	public String nameCet6="\ufffd\ufffd\u02bb\ufffd";
	public String nameSp4="\u05e8\u04b5\ufffd\u013c\ufffd";
	public String nameSp8="\u05e8\u04b5\ufffd\u02fc\ufffd";
	public String nameItels="\u05e8\u04b5\ufffd\u02fc\ufffd100";
	public String nameGk="\u05e8\u04b5\ufffd\u02fc\ufffd200";
	public String nameAll="\u022b\ufffd\ufffd\ufffd\u02bb\ufffd";

	
	public List<Integer> list=new ArrayList<Integer>();

	public Map<Integer, SpecialWord> map=new HashMap<Integer, SpecialWord>();

	public class SpecialWord implements Serializable{

		public int id;
		public String word;
		
		public List<WordInfo> list=new ArrayList<WordInfo>();
		public class WordInfo implements Serializable{
			public int chapterNum;
			public int pos;
			public int len;
		}
	}
	
	public void setSpecialWordVo1(byte[] buffer){
		ByteBuffer bb=ByteBuffer.wrap(buffer);
		bb.limit();
		// Header order is all, rateAll, seven rate counters, useAll, then seven use counters. The
		// Itels and Gk counters are not read and stay 0.
		all=bb.getInt();
		rateAll=bb.getInt();
		rateTofel=bb.getInt();
		rateGre=bb.getInt();
		rateGe=bb.getInt();
		rateCet4=bb.getInt();
		rateCet6=bb.getInt();
		rateSp4=bb.getInt();
		rateSp8=bb.getInt();
		useAll=bb.getInt();
		useTofel=bb.getInt();
		useGre=bb.getInt();
		useGe=bb.getInt();
		useCet4=bb.getInt();
		useCet6=bb.getInt();
		useSp4=bb.getInt();
		useSp8=bb.getInt();
		// 68 bytes of header counters precede the word records
		int pos=68;
		// Each record is 10 bytes: int id, byte chapter, int position, byte length. A trailing
		// fragment under 10 bytes throws BufferUnderflowException.
		while(pos<buffer.length){
			int id=bb.getInt();
			pos+=4;
			SpecialWord specialWord=map.get(id);
			// Repeated ids share one SpecialWord: records with ids 5, 9, 5 leave list as [5, 9]
			// and two WordInfo entries under 5.
			if (specialWord==null) {
				specialWord=new SpecialWord();
				list.add(id);
				map.put(id, specialWord);
				specialWord.id=id;
			}
			SpecialWord.WordInfo wordInfo=specialWord.new WordInfo();
			// get() returns a signed byte, so stored values above 127 come out negative; the same
			// holds for len.
			int chapterNum=bb.get();
			wordInfo.chapterNum=chapterNum;
			int wordPos=bb.getInt();
			wordInfo.pos=wordPos;
			int len=bb.get();
			wordInfo.len=len;
			pos+=6;
			specialWord.list.add(wordInfo);
		}
	}
	
	/**
	 * Same record loop as setSpecialWordVo1, but the buffer has no header and parsing starts at
	 * byte 0.
	 */
	public void setSpecialWordVo2(byte[] buffer){
		ByteBuffer bb=ByteBuffer.wrap(buffer);
		bb.limit();
		int pos=0;
		while(pos<buffer.length){
			int id=bb.getInt();
			pos+=4;
			SpecialWord specialWord=map.get(id);
			if (specialWord==null) {
				specialWord=new SpecialWord();
				list.add(id);
				map.put(id, specialWord);
				specialWord.id=id;
			}
			SpecialWord.WordInfo wordInfo=specialWord.new WordInfo();
			int chapterNum=bb.get();
			wordInfo.chapterNum=chapterNum;
			int wordPos=bb.getInt();
			wordInfo.pos=wordPos;
			int len=bb.get();
			wordInfo.len=len;
			pos+=6;
			specialWord.list.add(wordInfo);
		}
	}
}
