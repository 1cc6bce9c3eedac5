package util;

import com.rentebex.vo.BookVo;
import com.rentebex.vo.ChapterVo;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the header of a book file and fills the book's chapter list. The file (stubs/server/Books.java writes it):
 * int chapterCount; per chapter int eLength, int cLength, int sectionCount, unsigned short + UTF-8
 * English title, unsigned short + UTF-8 Chinese title; then the chapters one after another, each a
 * section table (sectionCount x int eStart, eEnd, cStart, cEnd), the English text and the Chinese
 * text; then an optional key-word block. Integers are big-endian.
 */
public class BookValidator {

	/** False when the file is missing, short or garbled. */
	public static boolean isValid(BookVo book) {
		book.chapterList.clear();
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(book.path));
			try {
				long length = book.file == null ? new java.io.File(book.path).length() : book.file.length();
				int count = in.readInt();
				if (count <= 0)
					return false;
				int offset = 4;
				for (int i = 0; i < count; i++) {
					ChapterVo chapter = new ChapterVo();
					chapter.chapterNum = i;
					chapter.eLenght = in.readInt();
					chapter.cLenght = in.readInt();
					chapter.setSectionCount(in.readInt());
					chapter.eTitle = in.readUTF();
					chapter.cTitle = in.readUTF();
					if (chapter.eLenght < 1 || chapter.cLenght < 0 || chapter.sectionCount < 0)
						return false;
					offset += 12 + 4 + chapter.eTitle.getBytes("UTF-8").length + chapter.cTitle.getBytes("UTF-8").length;
					book.chapterList.add(chapter);
				}
				for (ChapterVo chapter : book.chapterList) {
					chapter.setPos(offset);
					offset = chapter.cEnd;
				}
				if (offset > length)
					return false;
				book.chapterCount = count;
				return true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			book.chapterList.clear();
			return false;
		}
	}
}
