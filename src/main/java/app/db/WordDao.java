/*
 * Manages the word table: group_id, srcwid, word text, meaning and indate, with counts, deletes
 * and two insert paths. insert adds one row and returns the id from the inherited insertAndGetId.
 * insertNewWords first loads every stored srcwid, then adds only words whose srcwid is unseen, all
 * in one transaction. readEntity fills a WordVo from a row whatever type code is passed.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentebex.vo.WordVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WordDao extends BaseDao {

    public WordDao(Context context) {
        super(context);
    }

    public void deleteAll() {
        execute("delete from word", null);
    }

    public void deleteByGroup(int groupId) {
        execute("delete from word where group_id=?", new Object[] { groupId });
    }

    public void deleteById(int wordId) {
        execute("delete from word where _id=?", new Object[] { wordId });
    }

    public void deleteBySource(int srcwid) {
        execute("delete from word where srcwid=" + srcwid, null);
    }

    public int countAll() {
        return queryCount("select count(*) from word", new String[0]);
    }

    public int countByGroup(int groupId) {
        return queryCount("select count(*) from word where group_id=?", new String[] { String.valueOf(groupId) });
    }

    public int countByWord(String word) {
        return queryCount("select count(*) from word where word=?", new String[] { word });
    }

    public int countBySource(int srcwid) {
        return queryCount("select count(*) from word where srcwid=" + srcwid, null);
    }

    public int insert(WordVo vo) {
        String sql = "insert into word (group_id, srcwid,word,meaning,indate ) values(?,?,?,?,?)";
        Object[] args = { vo.group_id, vo.srcwid, vo.word, vo.meaning, vo.inDate };
        return insertAndGetId(sql, args, "word");
    }

    /**
     * Both phases share one set: the read phase fills it with stored srcwid values, and the write
     * phase skips any vo whose srcwid is already in it.
     */
    public void insertNewWords(List words) {
        SQLiteDatabase db = getReadableDatabase();
        Set<Integer> existingSrc = new HashSet<Integer>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select srcwid from word", null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                existingSrc.add(cursor.getInt(cursor.getColumnIndex("srcwid")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            Iterator iter = words.iterator();
            while (iter.hasNext()) {
                WordVo vo = (WordVo) iter.next();
                if (existingSrc.contains(vo.srcwid)) {
                    continue;
                }
                // Recording the srcwid as soon as it is accepted also drops repeats within the
                // list: two entries with srcwid 5, none stored, give one row.
                existingSrc.add(vo.srcwid);
                String sql = "insert into word (group_id, srcwid, word,meaning,indate ) values(?,?,?,?,?)";
                Object[] args = { vo.group_id, vo.srcwid, vo.word, vo.meaning, vo.inDate };
                db.execSQL(sql, args);
            }

            // An exception in the loop skips this call, so endTransaction rolls back every insert
            // of the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the newest rows first, by descending _id.
     */
    public List getAllWords() {
        return queryList("select * from word order by _id desc", null, 1);
    }

    @Override
    protected Object createEntity(int type) {
        return new WordVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor cursor, int type) {
        WordVo vo = (WordVo) obj;
        vo.id = cursor.getInt(cursor.getColumnIndex("_id"));
        vo.group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
        vo.srcwid = cursor.getInt(cursor.getColumnIndex("srcwid"));
        vo.word = cursor.getString(cursor.getColumnIndex("word"));
        vo.meaning = cursor.getString(cursor.getColumnIndex("meaning"));
        vo.inDate = cursor.getString(cursor.getColumnIndex("indate"));
        return vo;
    }
}
