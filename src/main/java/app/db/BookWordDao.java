/*
 * Records marked words of books as book_word rows and reads them back as BookWordVo objects. Both
 * list queries return the words sorted by their start column. Each insert is stamped with the
 * current time.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.BookWordVo;

import java.util.Date;
import java.util.List;

public class BookWordDao extends BaseDao {
	public BookWordDao(Context context) {
		super(context);
	}

	public void deleteById(int wordId) {
		execute("delete from book_word where id=?", new Object[] { wordId });
	}

	public void insert(BookWordVo book_word) {
		execute(
				"insert into book_word (book_code,readedchapter,readedpostion,word,start,end,createdate,dict_pos) values(?,?,?,?,?,?,?,?)",
				new Object[] { book_word.book_code, book_word.readedChapter,
						book_word.readedPosition, book_word.word,
						book_word.start, book_word.end, new Date().getTime(),book_word.dict_pos });
	}

	public int countByPos(int wordPos) {
		// Counts how many saved words share a dict_pos; the result is 0 when none match or the
		// query fails.
		return queryCount("select count(*) from book_word where dict_pos=?",
				new String[] { "" + wordPos });

	}

	public List getByBookCode(String bookCode) {
		return queryList("select * from book_word where book_code=? order by start",
				new String[] { bookCode }, 1);
	}

	public List getByBookCodeAndChapter(String bookCode, int chapterId) {
		return queryList(
				"select * from book_word where book_code=? and readedchapter=? order by start",
				new String[] { bookCode ,chapterId+""}, 1);
	}


	@Override
	protected Object createEntity(int listType) {
		return new BookWordVo();
	}

	@Override
	protected Object readEntity(Object o, Cursor rs, int listType) {
		BookWordVo word = (BookWordVo) o;
		word.id = rs.getInt(rs.getColumnIndex("id"));
		word.dict_pos=rs.getInt(rs.getColumnIndex("dict_pos"));
		word.book_code = rs.getString(rs.getColumnIndex("book_code"));
		word.readedChapter = rs.getInt(rs.getColumnIndex("readedchapter"));
		word.readedPosition = rs.getInt(rs.getColumnIndex("readedpostion"));
		word.word = rs.getString(rs.getColumnIndex("word"));
		word.start = rs.getInt(rs.getColumnIndex("start"));
		word.end = rs.getInt(rs.getColumnIndex("end"));
		word.createdate = rs.getLong(rs.getColumnIndex("createdate"));
		return word;
	}
}
