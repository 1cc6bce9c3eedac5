/*
 * Links each word to one note in note_user. saveNoteUser deletes rows by word_id before inserting,
 * so saving the same word_id again replaces the row instead of adding one. deleteNoteUser and
 * getNoteUser look rows up by the word text instead.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordNoteVo;

public class NoteUserDao extends BaseDao {

    public NoteUserDao(Context context) {
        super(context);

    }

    public void deleteNoteUser(String word) {
        String sql = "delete from note_user where word=?";
        execute(sql, new Object[]{word});
    }

    public void saveNoteUser(WordNoteVo vo) {

        String sql2 = "delete from note_user where word_id=?";
        execute(sql2, new Object[]{vo.word_id});

        String sql = "insert into note_user(nb_id,nb_title,word_id,word) values(?,?,?,?);";
        execute(sql, new Object[]{vo.nb_id, vo.nb_title, vo.word_id, vo.word});
    }

    public WordNoteVo getNoteUser(String word) {
        String sql = "select * from note_user where word=?";
        // String.valueOf on a null word gives the text "null", so a null argument searches for
        // that literal word.
        return (WordNoteVo) queryOne(sql,
                new String[]{String.valueOf(word)},
                1);
    }

    @Override
    protected Object createEntity(int mode) {
        return new WordNoteVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {

        // Fills only the four note_user columns; the other WordNoteVo fields keep the values of
        // the fresh object from createEntity.
        WordNoteVo vo = (WordNoteVo) obj;
        vo.nb_id = c.getInt(c.getColumnIndex("nb_id"));
        vo.nb_title = c.getString(c.getColumnIndex("nb_title"));
        vo.word_id = c.getInt(c.getColumnIndex("word_id"));
        vo.word = c.getString(c.getColumnIndex("word"));

        return obj;
    }
}
