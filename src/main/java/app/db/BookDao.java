/*
 * Maps rows of the book_new table to BookVo objects through the BaseDao helpers. Inserts, deletes
 * and progress updates go through execute, while lookups by local id or netid and the full list go
 * through queryOne and queryList. Each query passes list type 1, but createEntity and readEntity
 * ignore the type, so each row becomes a fully filled BookVo.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.BookVo;

import java.util.List;

public class BookDao extends BaseDao {
    public BookDao(Context context) {
        super(context);
    }

    public void deleteById(int id){
        execute("delete from book_new where id=?", new Object[]{id});
    }

    public void insert(BookVo book) {
        execute("insert into book_new" +
                "(netid,word_count,name,author,path,pic,readedchapter,readedpostion,isTranslate,version,readtime)" +
                " values(?,0,?,?,?,?,?,?,?,?,?);",
                new Object[]{book.netBookId, book.name, book.author, book.path, book.imgPath, book.readedChapter, book.readedPosition
                        , book.isTranslate, book.version, book.readtime});
    }

    public BookVo getById(int bookId) {
        // The id is bound as text; the column's integer affinity makes SQLite compare it
        // numerically.
        return (BookVo) queryOne("select * from book_new where id=?", new String[]{String.valueOf(bookId)}, 1);
    }

    public BookVo getByNetId(String netBookId) {
        return (BookVo) queryOne("select * from book_new where netid=?", new String[]{netBookId}, 1);
    }

    public List getAll() {
        // The most recently read book comes first.
        return queryList("select * from book_new  " +
                " order by readtime desc", new String[]{}, 1);
    }

    public void updateProgress(BookVo book) {
        execute("update book_new set readedchapter=?,readedpostion=?,readtime=? where id=?",
                new Object[]{book.readedChapter, book.readedPosition, book.readtime, book.getId()});
    }

    public void addWordCount(int addcount, int bookId)
    {
        // The increment is done inside SQL, so no read of the current count is needed; a negative
        // addcount lowers it.
        execute("update book_new set word_count=word_count+? where id=?",
                new Object[]{  addcount,bookId});
    }


    @Override
    protected Object createEntity(int listType) {
        BookVo book = new BookVo();

        return book;
    }


    @Override
    protected Object readEntity(Object o, Cursor rs, int listType) {
        BookVo book = (BookVo) o;
        // Columns are found by name, which relies on the queries selecting every column with
        // select *.
        book.setId(rs.getInt(rs.getColumnIndex("id")));

        book.netBookId = rs.getString(rs.getColumnIndex("netid"));
        book.name = rs.getString(rs.getColumnIndex("name"));
        book.author = rs.getString(rs.getColumnIndex("author"));
        book.word_count = rs.getInt(rs.getColumnIndex("word_count"));
        book.setPath(rs.getString(rs.getColumnIndex("path")));
        book.imgPath = rs.getString(rs.getColumnIndex("pic"));

        book.readedChapter = rs.getInt(rs.getColumnIndex("readedchapter"));
        book.readedPosition = rs.getInt(rs.getColumnIndex("readedpostion"));
        book.isTranslate = rs.getInt(rs.getColumnIndex("isTranslate"));
        book.version = rs.getInt(rs.getColumnIndex("version"));
        book.readtime = rs.getLong(rs.getColumnIndex("readtime"));
        return book;
    }
}
