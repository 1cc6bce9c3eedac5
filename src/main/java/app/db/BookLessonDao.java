/*
 * Keeps BookLessonVo rows in wordcard_booklesson, a table without a primary key, through the
 * BaseDao helpers; every row maps to the same four fields.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.BookLessonVo;

import java.util.List;

public class BookLessonDao extends BaseDao {

    public BookLessonDao(Context context) {
        super(context);
    }
    
    public void delete(BookLessonVo bl)
    {
    	 // Matching on both wwb_id and now_lesson removes every row with that pair, including
    	 // duplicates.
    	 execute("delete from wordcard_booklesson where wwb_id=? and now_lesson=?", new Object[]{bl.wwb_id, bl.now_lesson});
    }

    public void insert(BookLessonVo bl) {
        // No existing row is checked, so inserting the same lesson twice stores two rows.
        execute("insert into wordcard_booklesson( wwb_id,wwb_name,wwb_total,now_lesson) values( ?,?,?,?);",
                new Object[]{bl.wwb_id,bl.wwb_name,bl.wwb_total,bl.now_lesson});
    }


    public List getAll() {
        // Without ORDER BY, the row order is whatever SQLite returns.
        return queryList("select * from wordcard_booklesson",new String[]{},1);
    }
    

    @Override
    protected Object createEntity(int listType) {
        BookLessonVo box = new BookLessonVo();
        
        return box;
    }
    

    @Override
    protected Object readEntity(Object o, Cursor rs, int listType) {

        BookLessonVo bl = (BookLessonVo) o;
        bl.wwb_id = rs.getInt(rs.getColumnIndex("wwb_id"));
        bl.wwb_name = rs.getString(rs.getColumnIndex("wwb_name"));
        bl.wwb_total=rs.getInt(rs.getColumnIndex("wwb_total"));
        bl.now_lesson=rs.getInt(rs.getColumnIndex("now_lesson"));
        return bl;
    }
}
