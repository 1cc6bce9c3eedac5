/*
 * Logs remember events as rows in etyma_times through addTimes and counts one source's rows with
 * countBySource. readEntity copies remember_date into the WordTimesVo under mode 1 but returns
 * null in every mode.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordTimesVo;

public class EtymaTimesDao extends BaseDao {

    public EtymaTimesDao(Context context) {
        super(context);
    }

    public int countBySource(int srcId) {
        String sql = "select count(*) from etyma_times where src_id=" + srcId;
        return queryCount(sql, null);
    }

    public void addTimes(WordTimesVo wtv) {
        // The seven values bind in the listed column order, ending with src_id, r_count and
        // e_count; reordering the array would store fields in the wrong columns.
        String sql = "insert into etyma_times(user_id,remember_date,remember_times,remember_type,src_id,r_count,e_count) values(?,?,?,?,?,?,?)";
        execute(sql, new Object[]{wtv.user_id, wtv.remember_date,
                wtv.remember_times, wtv.remember_type, wtv.src_id,
                wtv.r_count, wtv.e_count});
    }

    @Override
    protected Object createEntity(int mode) {
        return new WordTimesVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {
        if (mode == 1) {
            WordTimesVo wtv = (WordTimesVo) obj;
            wtv.remember_date = c.getLong(c.getColumnIndex("remember_date"));
        }
        return null;

    }

}
