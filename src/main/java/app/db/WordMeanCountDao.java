/*
 * Keeps a note_count and book_count pair for each word in wordmean_count and reads rows into
 * WordMeanCountVo. Writes are keyed on the word text, while getByWordId is keyed on word_id.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordMeanCountVo;

public class WordMeanCountDao extends BaseDao {

    public WordMeanCountDao(Context context) {
        super(context);

    }

    /**
     * Deletes then inserts as two separate execute calls, so afterwards exactly one row for
     * vo.word remains, even if several existed before.
     */
    public void replace(WordMeanCountVo vo) {
        execute("delete from wordmean_count where word=?", new Object[] { vo.word });
        execute("insert into wordmean_count(word_id,word,note_count,book_count) values(?,?,?,?);", new Object[] { vo.word_id, vo.word, vo.note_count, vo.book_count });
    }

    public WordMeanCountVo getByWordId(int wordId) {
        return (WordMeanCountVo) queryOne("select * from wordmean_count where word_id=?", new String[] { String.valueOf(wordId) }, 1);
    }

    /**
     * Changes book_count on every row with this word, and changes nothing if no such row exists.
     */
    public void updateBookCount(WordMeanCountVo vo) {
        String sql = "update wordmean_count set book_count=?  where word=?";
        Object[] args = { vo.book_count, vo.word };
        execute(sql, args);
    }

    public void updateNoteCount(WordMeanCountVo vo) {
        String sql = "update wordmean_count set note_count=?  where word=?";
        Object[] args = { vo.note_count, vo.word };
        execute(sql, args);
    }

    @Override
    protected Object createEntity(int type) {
        return new WordMeanCountVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor cursor, int type) {
        WordMeanCountVo vo = (WordMeanCountVo) obj;
        vo.id = cursor.getInt(cursor.getColumnIndex("id"));
        vo.word_id = cursor.getInt(cursor.getColumnIndex("word_id"));
        vo.word = cursor.getString(cursor.getColumnIndex("word"));
        vo.note_count = cursor.getInt(cursor.getColumnIndex("note_count"));
        vo.book_count = cursor.getInt(cursor.getColumnIndex("book_count"));
        return vo;
    }
}
