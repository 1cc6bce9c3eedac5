/*
 * Appends one row to word_times on each insert call, holding user, date, remember count and type,
 * source id and right and wrong tallies; nothing here reads the rows back.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordTimesVo;

public class WordTimesDao extends BaseDao {

    public WordTimesDao(Context context) {
        super(context);
    }

    public void insert(WordTimesVo vo) {
        execute(
                "insert into word_times(user_id,remember_date,remember_times,remember_type,src_id,r_count,e_count) values(?,?,?,?,?,?,?)",
                new Object[] { vo.user_id, vo.remember_date, vo.remember_times, vo.remember_type, vo.src_id, vo.r_count, vo.e_count });
    }

    @Override
    protected Object createEntity(int type) {
        return new WordTimesVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor cursor, int type) {
        return null;
    }
}
