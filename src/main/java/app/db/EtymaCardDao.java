/*
 * Stores review cards in the etymacard table, one row per src_id, and picks which cards are due,
 * wrong, or in a given learning state. addSource and addSources create rows holding only src_id.
 * updateCard rewrites a row by wc_id, and readEntity reads rows back into WordCardVo under mode 1,
 * the mode every list query here passes. wc_status is shared state: markWrong sets it to 2,
 * resetStatus turns 2 back to 0, and the due queries include status-2 rows whatever their dates. A
 * card is due by schedule when remember_times is below 9, r_count and e_count are both positive,
 * and next_date is before the limit.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentebex.utils.DateHelper;
import com.rentebex.vo.WordCardVo;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EtymaCardDao extends BaseDao {

    public EtymaCardDao(Context context) {
        super(context);
    }

    public void clearAll() {
        String sql = "delete from etymacard ";
        execute(sql, null);
    }

    public void resetStatus() {
        // Every wrong card (status 2) goes back to status 0, so countDue and getDueCards drop it
        // unless its schedule also makes it due.
        String sql = "update etymacard set wc_status = 0 where wc_status = 2";
        execute(sql, null);
    }

    public int countDue(long limitDate) {
        // The OR counts a status-2 card even when remember_times has reached 9 or next_date is
        // past the limit. For example, a card with next_date 500 and limitDate 400 counts only if
        // wc_status is 2.
        String sql = "select count(*) count from etymacard where ((remember_times < 9 and ( r_count>0 and e_count>0)) and next_date<?) or (wc_status =2)";
        return queryCount(sql, new String[]{String.valueOf(limitDate)});
    }

    public int countWrong() {
        String sql = "select count(*) count from etymacard where wc_status = 2 ";
        return queryCount(sql, null);
    }

    public int countDueNotWrong(long limitDate) {
        // Same schedule test as countDue without the status-2 branch. A wrong card that is also
        // due by schedule matches both, so countDue minus this value can be less than countWrong.
        String sql = "select count(*) count from etymacard where remember_times < 9 and ( r_count>0 and e_count>0) and next_date<?";
        return queryCount(sql, new String[]{String.valueOf(limitDate)});
    }

    public void addSource(int srcId) {
        String sql = "insert into etymacard(src_id) values(?)";
        execute(sql, new Object[]{srcId});
    }

    /**
     * Inserts every id in one transaction. If any insert throws, the exception is printed,
     * setTransactionSuccessful is skipped, and endTransaction rolls back the rows inserted so far.
     */
    public void addSources(List srcIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into etymacard(src_id) values(?)";
            for (Iterator iterator = srcIds.iterator(); iterator.hasNext(); ) {
                // An element that is not an Integer throws ClassCastException here; the catch
                // below swallows it and the whole batch is rolled back.
                Integer srcId = (Integer) iterator.next();
                db.execSQL(sql, new Object[]{srcId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

            // Closing comes after endTransaction, so the transaction is finished before the
            // database is released.
            db.close();
        }
    }

    /**
     * Repeated src_id values collapse into one entry in the HashSet. On a query error the set
     * holds whatever was read before the failure, possibly nothing.
     */
    public Set getSourceIds() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        Set set = new HashSet();
        try {
            String sql = "select src_id from etymacard ";
            c = db.rawQuery(sql, null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and an empty set is returned.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                set.add(c.getInt(c.getColumnIndex("src_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return set;
    }

    public List getDueCards(long limitDate) {
        // Same filter as countDue; ordering by wc_status descending lists wrong cards (status 2)
        // before status 1 and 0.
        String sql = "select * from etymacard where ( (remember_times < 9 and ( r_count>0 and e_count>0)) and next_date<? ) or (wc_status =2) order by wc_status desc";
        return queryList(sql, new String[]{String.valueOf(limitDate)},
                1);
    }

    /**
     * statusType 2 selects status-0 cards, 10 selects every card ordered by src_id, and any other
     * value selects status-1 cards. For example, statusType 0 returns the wc_status=1 rows.
     */
    public List getCardsByStatus(int statusType) {
        String sql;
        if (statusType == 2) {
            sql = "select * from etymacard where wc_status=0 order by wc_id";
        } else if (statusType == 10) {
            sql = "select * from etymacard order by src_id";
        } else {
            sql = "select * from etymacard where wc_status=1 order by wc_id";
        }
        return queryList(sql, null,
                1);
    }

    /**
     * rec_model 1 selects cards with rem_date since local midnight today. 2 selects cards still
     * being learned. Any other value selects cards with 9 or more remember_times, or with
     * correct answers and no errors.
     */
    public List getCardsByMode(int mode_time, int rec_model) {
        String sql;
        String dstr = null;
        if (rec_model == 1) {
            // get today words
            DateHelper dh = new DateHelper(new Date()).setTimeOfDay(0, 0, 0);
            // Local midnight of the current day in milliseconds; any rem_date set today compares
            // as greater than or equal to it.
            dstr = String.valueOf(dh.getMillis());
            sql = "select * from etymacard where rem_date>=? order by src_id";

            return queryList(sql, new String[]{dstr},
                    1);
        } else if (rec_model == 2) {
            sql = "select * from etymacard where (remember_times < 9 and ( r_count>0 and e_count>0)) order by src_id";
        } else {
            // Not an exact complement of rec_model 2. A card with r_count 0 and remember_times 0
            // matches neither query and appears in neither list.
            sql = "select * from etymacard where (remember_times >= 9 or ( r_count>0 and e_count<=0)) order by src_id";
        }
        return queryList(sql, null,
                1);
    }

    public void markWrong(int wordId) {
        // Only cards with remember_times at or below 0 become status 2; a card with remember_times
        // 1 is left unchanged. wordId is matched against src_id, not wc_id.
        String sql = "update etymacard set wc_status = 2 where src_id=? and remember_times <= 0";
        execute(sql, new String[]{String.valueOf(wordId)});
    }

    public void updateCard(WordCardVo wcv) {

        // Overwrites the twelve progress columns of the row with the given wc_id. The array order
        // must follow the placeholders, with wc_id last; src_id and user_id are not written.
        String sql = "update etymacard set remember_times=?,next_date=?,rem_date=?,err_date=?,wc_status=?,t_count=?,r_count=?,e_count=?,today_date=?,today_count=?,today_rcount=?,today_ecount=? where wc_id=?";
        execute(
                sql,
                new Object[]{wcv.remember_times, wcv.next_date,
                        wcv.rem_date, wcv.err_date, wcv.wc_status,
                        wcv.t_count, wcv.r_count, wcv.e_count,
                        wcv.today_date, wcv.today_count,
                        wcv.today_rcount, wcv.today_ecount, wcv.wc_id});
    }

    @Override
    protected Object createEntity(int mode) {
        return new WordCardVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {
        if (mode == 1) {
            WordCardVo wcv = (WordCardVo) obj;
            wcv.wc_id = c.getInt(c.getColumnIndex("wc_id"));
            wcv.user_id = c.getInt(c.getColumnIndex("user_id"));
            wcv.word_pos = c.getInt(c.getColumnIndex("src_id"));
            wcv.remember_times = c.getInt(c
                    .getColumnIndex("remember_times"));
            wcv.next_date = c.getLong(c.getColumnIndex("next_date"));
            wcv.rem_date = c.getLong(c.getColumnIndex("rem_date"));
            wcv.err_date = c.getLong(c.getColumnIndex("err_date"));
            wcv.wc_status = c.getInt(c.getColumnIndex("wc_status"));
            wcv.t_count = c.getInt(c.getColumnIndex("t_count"));
            wcv.r_count = c.getInt(c.getColumnIndex("r_count"));
            wcv.e_count = c.getInt(c.getColumnIndex("e_count"));
            wcv.today_date = c.getString(c.getColumnIndex("today_date"));
            wcv.today_count = c.getInt(c
                    .getColumnIndex("today_count"));
            wcv.today_rcount = c.getInt(c
                    .getColumnIndex("today_rcount"));
            wcv.today_ecount = c.getInt(c
                    .getColumnIndex("today_ecount"));
            return wcv;
        }
        return null;
    }

}
