/*
 * Stores per-user word flashcards in the wordcard table and answers the counts and lists built on
 * their progress columns: remember_times, next_date, r_count, e_count and wc_status. Every
 * user-scoped query also matches rows with user_id 0, so those rows are shared by all users. List
 * queries pass type code 1, the only code createEntity and readEntity accept; with it they build
 * and fill a WordCardVo per row. review_count acts as a flag: markReviewed sets it,
 * clearReviewFlags resets it, and the 100-row list queries require it to be 0.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentebex.vo.WordCardVo;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.rentebex.utils.DateHelper;

public class WordCardDao extends BaseDao {

    public WordCardDao(Context context) {
        super(context);
    }

    /**
     * Deletes the shared user_id 0 cards along with the user's own, so those shared rows disappear
     * for every user.
     */
    public void deleteByUser(int userId) {
        execute("delete from wordcard where (user_id=? or user_id=0) ", new Object[] { userId });
    }

    /**
     * Sends finished cards (status 2) back to status 0, which drops them from countFinished and
     * from the status-2 branch of countDue and getDueCards.
     */
    public void resetLearning(int userId) {
        execute("update wordcard set wc_status = 0 where (user_id=? or user_id=0) and wc_status = 2", new Object[] { userId });
    }

    /**
     * A card counts when it has fewer than 9 remembers, at least one right and one wrong answer,
     * and next_date before date, or when its status is 2 whatever its dates; e.g. remember_times
     * 3, r_count 2, e_count 1 with an earlier next_date counts, while the same card with e_count 0
     * counts only if finished.
     */
    public int countDue(int userId, long date) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0)  and (((remember_times < 9 and ( r_count>0 and e_count>0)) and next_date<?)or(wc_status =2 ))",
                new String[] { String.valueOf(userId), String.valueOf(date) });
    }

    public int countAll(int userId) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0) ",
                new String[] { String.valueOf(userId) });
    }

    public int countFinished(int userId) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0)  and wc_status =2 ",
                new String[] { String.valueOf(userId) });
    }

    public int countLearning(int userId) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0)  and wc_status =1 ",
                new String[] { String.valueOf(userId) });
    }

    /**
     * Counts cards with t_count above 0 and no review flag; it uses the same filter as
     * getUnreviewedCards, without the 100-row cap.
     */
    public int countUnreviewed(int userId) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0)  and review_count = 0 and t_count > 0 ",
                new String[] { String.valueOf(userId) });
    }

    /**
     * Uses only the date-based branch of countDue, so status-2 cards are not counted on that
     * ground.
     */
    public int countDueRemember(int userId, long date) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0)  and (remember_times < 9 and ( r_count>0 and e_count>0)) and next_date<?",
                new String[] { String.valueOf(userId), String.valueOf(date) });
    }

    /**
     * review_count and the today_* columns are not part of the insert; updateProgress is the
     * method that writes today_*.
     */
    public void insert(WordCardVo vo) {
        execute(
                "insert into wordcard( user_id,word_pos,remember_times,next_date,rem_date,err_date,wc_status,t_count,r_count,e_count,wc_word,wc_meaning,wc_phone) values(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new Object[] { vo.user_id, vo.word_pos, vo.remember_times, vo.next_date, vo.rem_date, vo.err_date, vo.wc_status, vo.t_count, vo.r_count, vo.e_count,
                        vo.wc_word, vo.wc_meaning, vo.wc_phone });
    }

    /**
     * Inserts the whole list inside one transaction.
     */
    public void insertAll(List list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Every element must be a WordCardVo, or the cast throws and the batch is
                // abandoned.
                WordCardVo vo = (WordCardVo) it.next();
                String sql = "insert into wordcard( user_id,word_pos,remember_times,next_date,rem_date,err_date,wc_status,t_count,r_count,e_count,wc_word,wc_meaning,wc_phone) values(?,?,?,?,?,?,?,?,?,?,?,?,?);";
                Object[] args = { vo.user_id, vo.word_pos, vo.remember_times, vo.next_date, vo.rem_date, vo.err_date, vo.wc_status, vo.t_count, vo.r_count, vo.e_count,
                        vo.wc_word, vo.wc_meaning, vo.wc_phone };
                db.execSQL(sql, args);
            }
            // If any insert throws, this call is skipped, so endTransaction rolls back every row
            // of the batch instead of keeping part of it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Counts own and shared cards at one word_pos; insert does not prevent duplicate positions, so
     * the result can exceed 1.
     */
    public int countByPos(int userId, int wordPos) {
        return queryCount("select count(*) count from wordcard where (user_id=? or user_id=0) and word_pos =? ",
                new String[] { String.valueOf(userId), String.valueOf(wordPos) });
    }

    /**
     * The HashSet drops repeated positions. An empty result leaves the set empty, and a query
     * error returns the positions read so far.
     */
    public Set getWordPositions(int userId) {
        SQLiteDatabase db = getReadableDatabase();
        Set posSet = new HashSet();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select word_pos from wordcard where (user_id=? or user_id=0)  ",
                    new String[] { String.valueOf(userId) });
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                posSet.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("word_pos"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return posSet;
    }

    /**
     * Same filter as countDue; ordering by wc_status desc puts status-2 cards ahead of the
     * date-based ones.
     */
    public List getDueCards(int userId, long date) {
        return queryList(
                "select * from wordcard where (user_id=? or user_id=0)  and (((remember_times < 9 and ( r_count>0 and e_count>0)) and next_date<? ) or (wc_status =2)) order by wc_status desc",
                new String[] { String.valueOf(userId), String.valueOf(date) }, 1);
    }

    /**
     * type 2 selects status-0 cards by wc_id, type 10 selects every card by word_pos, and any
     * other value selects status-1 cards; e.g. type 5 takes the last branch.
     */
    public List getCardsByType(int userId, int type) {
        String sql = "";
        if (type == 2) {
            sql = "select * from wordcard where (user_id=? or user_id=0)  and wc_status=0 order by wc_id";
        } else if (type == 10) {
            sql = "select * from wordcard where (user_id=? or user_id=0)  order by word_pos";
        } else {
            sql = "select * from wordcard where (user_id=? or user_id=0)  and wc_status=1 order by wc_id";
        }
        return queryList(sql, new String[] { String.valueOf(userId) }, 1);
    }

    /**
     * Only type code 1 yields an entity; any other code yields null.
     */
    @Override
    protected Object createEntity(int type) {
        if (type != 1) {
            return null;
        }
        return new WordCardVo();
    }

    /**
     * Mode 1 compares rem_date against a millisecond value from DateHelper. Mode 2 and the
     * fallback do not cover every card: remember_times 2 with r_count 0 matches neither.
     */
    public List getCardsByMode(int userId, int mode) {
        if (mode == 1) {
            return queryList("select * from wordcard where (user_id=? or user_id=0)  and rem_date>=? order by word_pos",
                    new String[] { String.valueOf(userId), String.valueOf(new DateHelper(new Date()).setTimeOfDay(0, 0, 0).getMillis()) }, 1);
        }
        if (mode == 2) {
            return queryList("select * from wordcard where (user_id=? or user_id=0)  and (remember_times < 9 and ( r_count>0 and e_count>0)) order by word_pos",
                    new String[] { String.valueOf(userId) }, 1);
        }
        return queryList("select * from wordcard where (user_id=? or user_id=0)  and (remember_times >= 9 or ( r_count>0 and e_count<=0)) order by word_pos",
                new String[] { String.valueOf(userId) }, 1);
    }

    /**
     * Returns at most 100 unflagged cards with t_count above 0, ordered by wc_id.
     */
    public List getUnreviewedCards(int userId) {
        return queryList(
                "select * from wordcard where (user_id=? or user_id=0)  and t_count > 0 and review_count = 0 order by wc_id   limit 0,100",
                new String[] { String.valueOf(userId) }, 1);
    }

    /**
     * The bound is the millisecond value DateHelper gives after addDays(-1); matches must also be
     * unflagged and fall within the first 100 rows.
     */
    public List getRecentRemembered(int userId) {
        return queryList("select * from wordcard where (user_id=? or user_id=0)  and rem_date>? and review_count = 0 order by wc_id   limit 0,100",
                new String[] { String.valueOf(userId), String.valueOf(new DateHelper().addDays(-1).getMillis()) }, 1);
    }

    /**
     * Every column read here must be present in the result set, since getColumnIndex returns -1
     * for an absent one, so the type-1 queries use select *. Any type other than 1 returns null.
     */
    @Override
    protected Object readEntity(Object obj, Cursor cursor, int type) {
        Object result = null;
        if (type == 1) {
            result = obj;
            WordCardVo vo = (WordCardVo) result;
            vo.wc_id = cursor.getInt(cursor.getColumnIndex("wc_id"));
            vo.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            vo.word_pos = cursor.getInt(cursor.getColumnIndex("word_pos"));
            vo.remember_times = cursor.getInt(cursor.getColumnIndex("remember_times"));
            vo.next_date = cursor.getLong(cursor.getColumnIndex("next_date"));
            vo.rem_date = cursor.getLong(cursor.getColumnIndex("rem_date"));
            vo.err_date = cursor.getLong(cursor.getColumnIndex("err_date"));
            vo.wc_status = cursor.getInt(cursor.getColumnIndex("wc_status"));
            vo.t_count = cursor.getInt(cursor.getColumnIndex("t_count"));
            vo.r_count = cursor.getInt(cursor.getColumnIndex("r_count"));
            vo.e_count = cursor.getInt(cursor.getColumnIndex("e_count"));
            vo.wc_word = cursor.getString(cursor.getColumnIndex("wc_word"));
            vo.wc_meaning = cursor.getString(cursor.getColumnIndex("wc_meaning"));
            vo.wc_phone = cursor.getString(cursor.getColumnIndex("wc_phone"));
            vo.today_date = cursor.getString(cursor.getColumnIndex("today_date"));
            vo.today_count = cursor.getInt(cursor.getColumnIndex("today_count"));
            vo.today_rcount = cursor.getInt(cursor.getColumnIndex("today_rcount"));
            vo.today_ecount = cursor.getInt(cursor.getColumnIndex("today_ecount"));
        }
        return result;
    }

    /**
     * Uses the fallback condition of getCardsByMode, limited to unflagged cards and the first 100
     * by wc_id.
     */
    public List getMasteredCards(int userId) {
        return queryList("select * from wordcard where (user_id=? or user_id=0)  and (remember_times >= 9 or ( r_count>0 and e_count<=0))  and review_count = 0 order by wc_id   limit 0,100",
                new String[] { String.valueOf(userId) }, 1);
    }

    /**
     * Uses the mode-2 condition of getCardsByMode, limited to unflagged cards and the first 100 by
     * wc_id.
     */
    public List getLearningCards(int userId) {
        return queryList(
                "select * from wordcard where (user_id=? or user_id=0)  and (remember_times < 9 and ( r_count>0 and e_count>0))  and review_count = 0 order by wc_id  limit 0,100",
                new String[] { String.valueOf(userId) }, 1);
    }

    /**
     * Like getRecentRemembered, but compares err_date.
     */
    public List getRecentErrorCards(int userId) {
        return queryList("select * from wordcard where (user_id=? or user_id=0)  and err_date>? and review_count = 0 order by wc_id   limit 0,100",
                new String[] { String.valueOf(userId), String.valueOf(new DateHelper().addDays(-1).getMillis()) }, 1);
    }

    /**
     * Has no user filter, so status-2 cards of all users are returned; ordering by wc_status has
     * no effect because every row selected has status 2.
     */
    public List getFinishedCards() {
        return queryList("select * from wordcard where wc_status =2 order by wc_status desc", null, 1);
    }

    /**
     * Category 5 reuses getCardsByType type 2 and so returns status-0 cards. A category outside 0
     * to 5 returns null.
     */
    public List getCardsByCategory(int userId, int category) {
        switch (category) {
        case 0:
            return getUnreviewedCards(userId);
        case 1:
            return getLearningCards(userId);
        case 2:
            return getMasteredCards(userId);
        case 3:
            return getRecentRemembered(userId);
        case 4:
            return getRecentErrorCards(userId);
        case 5:
            return getCardsByType(userId, 2);
        }
        return null;
    }

    /**
     * Returns cards of any user whose wc_word is null; updateWordText is the method that writes
     * these columns.
     */
    public List getCardsWithoutWord() {
        return queryList("select * from wordcard where wc_word is null", null, 1);
    }

    /**
     * Rewrites the progress and today_* columns of the row matching wc_id; word text, word_pos,
     * user_id and review_count stay as they were.
     */
    public void updateProgress(WordCardVo vo) {
        String sql = "update wordcard set remember_times=?,next_date=?,rem_date=?,err_date=?,wc_status=?,t_count=?,r_count=?,e_count=?,today_date=?,today_count=?,today_rcount=?,today_ecount=? where wc_id=?";
        Object[] args = { vo.remember_times, vo.next_date, vo.rem_date, vo.err_date, vo.wc_status, vo.t_count, vo.r_count, vo.e_count, vo.today_date, vo.today_count,
                vo.today_rcount, vo.today_ecount, vo.wc_id };
        execute(sql, args);
    }

    /**
     * A flagged card leaves every query that requires review_count 0 until clearReviewFlags runs.
     */
    public void markReviewed(int wcId) {
        execute("update wordcard set review_count=1 where wc_id=?", new Object[] { wcId });
    }

    /**
     * Resets the flag on all rows, regardless of user.
     */
    public void clearReviewFlags() {
        execute("update wordcard set review_count=0", new Object[0]);
    }

    /**
     * Marks the first count status-0 cards as finished, taken by word_pos in mode 2 and by wc_id
     * otherwise; with count 20 and 50 such cards, 20 become status 2.
     */
    public void markBatchLearned(int userId, int count, int mode) {
        String sql = "";
        if (mode == 2) {
            sql = "update wordcard set wc_status = 2 where wc_id in (select wc_id from wordcard where (user_id=? or user_id=0)  and wc_status = 0 order by word_pos limit 0,? )";
        } else {
            sql = "update wordcard set wc_status = 2 where wc_id in (select wc_id from wordcard where (user_id=? or user_id=0)  and wc_status = 0 order by wc_id limit 0,? )";
        }
        execute(sql, new Object[] { String.valueOf(userId), String.valueOf(count) });
    }

    public void markIdsLearned(int userId, String idsStr) {
        // Bind each comma-separated id as a parameter instead of splicing the text into the SQL
        String[] ids = idsStr == null ? new String[0] : idsStr.split(",");
        StringBuilder placeholders = new StringBuilder();
        Object[] args = new Object[ids.length];
        // For "4, 7,9" this builds "?,?,?" with args "4", "7" and "9"; trim removes the spaces
        // around each id.
        for (int i = 0; i < ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            args[i] = ids[i].trim();
        }
        execute("update wordcard set wc_status = 2 where wc_id in (" + placeholders + ")", args);
    }

    /**
     * Writes only wc_word, wc_meaning and wc_phone, leaving progress columns untouched.
     */
    public void updateWordText(WordCardVo vo) {
        execute("update wordcard set wc_word=?,wc_meaning=?,wc_phone=? where wc_id=?", new Object[] { vo.wc_word, vo.wc_meaning, vo.wc_phone, vo.wc_id });
    }
}
