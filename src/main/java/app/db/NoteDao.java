/*
 * Stores note entries in the note table, grouped by a numeric type so that one table holds several
 * lists. deleteNotesByType clears one list, addNote appends a WordNoteVo under a given type, and
 * getNotesByType reads that list back. The type is passed apart from the value object, and
 * readEntity does not read it back.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordNoteVo;

import java.util.List;

public class NoteDao extends BaseDao {

    public NoteDao(Context context) {
        super(context);

    }

    public void deleteNotesByType(int noteType) {
        String sql = "delete from note where type=?";
        execute(sql, new Object[]{noteType});
    }

    public void addNote(WordNoteVo vo, int noteType) {
        // noteType fills the type column; nb_type comes from the object and is a separate column.
        String sql = "insert into note(nb_id,nb_title,nb_url,nb_type,user_id,user_name,user_avatar,type) values(?,?,?,?,?,?,?,?);";

        execute(sql, new Object[]{vo.nb_id, vo.nb_title, vo.nb_url,
                vo.nb_type, vo.user_id, vo.user_name, vo.user_avatar, noteType});
    }

    public List getNotesByType(int listType) {
        // The query has no order by, so row order is left to SQLite.
        String sql = "select * from note where type=?";
        return queryList(sql,
                new String[]{String.valueOf(listType)},
                1);
    }

    @Override
    protected Object createEntity(int mode) {
        return new WordNoteVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {

        // Ignores mode. The id column, which addNote does not set, is read back here.
        WordNoteVo vo = (WordNoteVo) obj;
        vo.id = c.getInt(c.getColumnIndex("id"));
        vo.nb_id = c.getInt(c.getColumnIndex("nb_id"));
        vo.nb_title = c.getString(c.getColumnIndex("nb_title"));
        vo.nb_url = c.getString(c.getColumnIndex("nb_url"));
        vo.nb_type = c.getInt(c.getColumnIndex("nb_type"));
        vo.user_id = c.getInt(c.getColumnIndex("user_id"));
        vo.user_name = c.getString(c.getColumnIndex("user_name"));
        vo.user_avatar = c.getString(c.getColumnIndex("user_avatar"));
        return obj;
    }
}
