/*
 * Keeps a search history in searchword. Each row links a source word id (srcwid) to the word, its
 * meaning and an entry date string. Rows can be removed singly by _id, by srcwid, all at once, or
 * by trimming. Both listing and trimming rank rows by _id: getSearchWords lists the highest first
 * and trimSearchWords keeps the 1000 highest.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WordVo;

import java.util.List;

public class SearchWordDao extends BaseDao {

    public SearchWordDao(Context context) {
        super(context);
    }

    public void clearSearchWords() {
        String sql = "delete from searchword";
        execute(sql, null);
    }

    public void deleteSearchWordBySrc(int srcWordId) {
        String sql = "delete from searchword where srcwid=" + srcWordId;
        execute(sql, null);
    }

    public void trimSearchWords() {
        // For example, with 1200 rows whose _id values run from 1 to 1200, ids 1 to 200 are
        // deleted; with 1000 rows or fewer nothing is.
        String sql = "delete from searchword where _id not in (select _id from searchword order by _id desc limit 0,1000)";
        execute(sql, null);
    }

    public void deleteSearchWord(int id) {
        String sql = "delete from searchword where _id=?";
        execute(sql, new Object[]{id});
    }

    public int countBySrc(int srcWordId) {
        String sql = "select count(*) from searchword where srcwid = ?";
        // A nonzero result means the source word already has at least one history row.
        return queryCount(sql,
                new String[]{String.valueOf(srcWordId)});
    }

    public int countSearchWords() {
        String sql = "select count(*) from searchword";
        return queryCount(sql, null);
    }

    public int addSearchWord(WordVo vo) {
        String sql = "insert into searchword (srcwid,word,meaning,indate) values(?,?,?,?)";
        // All four values bind as strings, srcwid included. The new row's id comes back from
        // insertAndGetId, which is given the table name.
        return insertAndGetId(sql, new String[]{String.valueOf(vo.srcwid),
                vo.word, vo.meaning, vo.inDate}, "searchword");
    }

    public List getSearchWords() {
        String sql = "select * from searchword order by _id desc";
        return queryList(sql, null,
                1);
    }

    @Override
    protected Object createEntity(int mode) {
        return new WordVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {

        WordVo word = (WordVo) obj;
        // This table's key column is _id, not the id used by the mark, note and word_group tables.
        word.id = c.getInt(c.getColumnIndex("_id"));
        word.srcwid = c.getInt(c.getColumnIndex("srcwid"));
        word.word = c.getString(c.getColumnIndex("word"));
        word.meaning = c.getString(c.getColumnIndex("meaning"));
        word.inDate = c.getString(c.getColumnIndex("indate"));
        return word;
    }
}
