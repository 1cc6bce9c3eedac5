/*
 * Serializable record of a book's character data. The constructor derives both the remote address
 * and the local file path from the book id, and the per-chapter lists of character spans are
 * filled in afterwards.
 */
package com.rentebex.vo;

import com.rentebex.dict.android.application.RootApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CharacterInfoVo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String bookId;
	public int version;
	public int chapterCount;
	public String path;
	public String netPath;
    public List<ChapterCharacter> chapterCharacters=new ArrayList<ChapterCharacter>();
    public CharacterInfoVo(String bookId) {
	   this.bookId=bookId;
	   this.netPath="http://books.example/book/"+bookId+".character";
	   // For bookId "12" this is RootApplication.booksDir + "/12.character".
	   this.path=RootApplication.booksDir+"/"+bookId+".character";
    }
    public class ChapterCharacter{
    	public int now=0;
    	public int count;
    	public List<Character> characters=new ArrayList<Character>();
    	/**
    	 * Inside ChapterCharacter the simple name Character means this inner class, not
    	 * java.lang.Character.
    	 */
    	public class Character{
			public int pos;
    		public int len;
    		public int id;
    	}
    }
}
