/*
 * Keeps reading bookmarks in the mark table, each tied to a book id, chapter and position, with a
 * copy of the marked line text. addMark returns the new row's id from insertAndGetId. The read
 * queries pass mode 1, which readEntity ignores because it always fills a MarkVo.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.MarkVo;

import java.util.List;

public class MarkDao extends BaseDao {

    public MarkDao(Context context) {
        super(context);

    }

    public void deleteMark(int markId) {
        String sql = "delete from mark where id=?";
        execute(sql, new Object[]{markId});
    }


    public int addMark(MarkVo mark) {

        // stored with doubled quotes; readEntity reverses this
        mark.lineText = mark.lineText.replaceAll("'", "''");

        String sql = "insert into mark (bookId,readedchapter,readedpostion,lineText,markTime) values(?,?,?,?,?);";
        // The column spellings readedchapter and readedpostion must match the names readEntity
        // looks up.
        return insertAndGetId(sql, new Object[]{mark.bookId, mark.readedChapter, mark.readedPosition, mark.lineText, mark.markTime}, "mark");
    }

    public List getMarks(int bookId, int readedChapter) {
        String sql = "select * from mark where bookId = ? and readedchapter = ?";
        return queryList(sql, new String[]{String.valueOf(bookId), String.valueOf(readedChapter)}, 1);
    }

    public List getAllMarks() {
        String sql = "select * from mark";
        return queryList(sql, null, 1);
    }

    @Override
    protected Object createEntity(int mode) {
        return new MarkVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {

        MarkVo marker = (MarkVo) obj;
        marker.id = c.getInt(c.getColumnIndex("id"));
        marker.bookId = c.getInt(c.getColumnIndex("bookId"));
        marker.readedChapter = c.getInt(c.getColumnIndex("readedchapter"));
        marker.readedPosition = c.getInt(c.getColumnIndex("readedpostion"));
        marker.lineText = c.getString(c.getColumnIndex("lineText"));
        marker.markTime = c.getString(c.getColumnIndex("markTime"));

        // A null lineText column makes this call throw NullPointerException, since getString
        // returns null for a null value.
        marker.lineText = marker.lineText.replaceAll("''", "'");
        return obj;
    }
}
