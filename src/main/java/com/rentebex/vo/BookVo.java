/*
 * Describes one book, local or identified by netBookId, with its chapters and reading progress.
 * getReadChapterVo turns the stored progress into a ChapterVo, and setPath keeps path and file
 * pointing at the same location.
 */
package com.rentebex.vo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookVo extends VO {
	public int BookScore=0;
	public long readtime;
	public String imgPath;
	public String name;
	public String path;
	public File file;
	public String author="";
	public int word_count=0;
	public String profile="";
	public int isTranslate=0;
	public int version=0;
	public int chapterCount=0;
	public String netBookId;
	public List<ChapterVo> chapterList=new ArrayList<ChapterVo>();
	public int readedChapter=0;
	public int readedPosition=0;
	public int state=0;
	
	/**
	 * Clamps readedChapter into 0..size-1 and saves the clamped value before indexing, so 7 with
	 * five chapters becomes 4. chapterList must not be empty: the index would become -1 and get
	 * would throw.
	 */
	public ChapterVo getReadChapterVo(){
		if (readedChapter<0) {
			readedChapter=0;
		}
		if (readedChapter>=chapterList.size()) {
			readedChapter=chapterList.size()-1;
		}
		return chapterList.get(readedChapter);
	}
	public void setPath(String path)
	{
		this.path=path;
		file=new File(path);
	}
}
