/*
 * Caches articles in wxarticle keyed by a_id, with insert, update, counts and a trim that bounds
 * the table size. createEntity and readEntity switch on the type code: 1 builds a full WxArticleVO
 * from select *, and 2 yields only the a_id as an Integer, which getReadIds uses.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.WxArticleVO;

import java.util.List;

public class WxArticleDao extends BaseDao {

    public WxArticleDao(Context context) {
        super(context);
    }

    /**
     * Keeps only the 120 rows with the highest a_id; with 150 rows, the 30 lowest ids are deleted,
     * and with 120 or fewer nothing is removed.
     */
    public void trimOldArticles() {
        execute("delete from wxarticle where a_id not in (select a_id from wxarticle order by a_id desc limit 0,120)", null);
    }

    public void insert(WxArticleVO vo) {
        execute(
                "insert into wxarticle(a_id,ac_id,a_url,a_title,a_jpg,a_desc,a_words,a_date,read_type) values(?,?,?,?,?,?,?,?,?);",
                new Object[] { vo.a_id, vo.ac_id, vo.a_url, vo.a_title, vo.a_jpg, vo.a_desc, vo.a_words, vo.a_date, vo.read_type });
    }

    /**
     * Returns Integer a_id values for rows with read_type 1, newest first.
     */
    public List getReadIds() {
        return queryList("select a_id from wxarticle where read_type=1 order by a_id desc", null, 2);
    }

    public int countById(int articleId) {
        return queryCount("select count(*) from wxarticle where a_id=?", new String[] { String.valueOf(articleId) });
    }

    /**
     * The same id is bound twice: categoryId 0 makes '0' = ? true, so every article is returned,
     * while 3 returns only rows with ac_id 3.
     */
    public List getArticlesByCategory(int categoryId) {
        return queryList("select * from wxarticle where ac_id=? or '0' = ? order by a_id desc", new String[] { String.valueOf(categoryId), String.valueOf(categoryId) }, 1);
    }

    /**
     * Overwrites every column except a_id, which selects the row.
     */
    public void update(WxArticleVO vo) {
        execute(
                "update wxarticle set ac_id=?, a_url=?,a_title=?,a_jpg=?,a_desc=?,a_words=?,a_date=?,read_type=? where a_id=?",
                new Object[] { vo.ac_id, vo.a_url, vo.a_title, vo.a_jpg, vo.a_desc, vo.a_words, vo.a_date, vo.read_type, vo.a_id });
    }

    @Override
    protected Object createEntity(int type) {
        switch (type) {
        case 1:
            return new WxArticleVO();

        case 2:
            return new Integer(0);
        }
        return null;
    }

    @Override
    protected Object readEntity(Object obj, Cursor cursor, int type) {
        switch (type) {
        case 1:
            WxArticleVO vo = (WxArticleVO) obj;
            vo.a_id = cursor.getInt(cursor.getColumnIndex("a_id"));
            vo.ac_id = cursor.getInt(cursor.getColumnIndex("ac_id"));
            vo.a_url = cursor.getString(cursor.getColumnIndex("a_url"));
            vo.a_title = cursor.getString(cursor.getColumnIndex("a_title"));
            vo.a_jpg = cursor.getString(cursor.getColumnIndex("a_jpg"));
            vo.a_desc = cursor.getString(cursor.getColumnIndex("a_desc"));
            vo.a_words = cursor.getString(cursor.getColumnIndex("a_words"));
            vo.a_date = cursor.getString(cursor.getColumnIndex("a_date"));
            vo.read_type = cursor.getInt(cursor.getColumnIndex("read_type"));
            return vo;

        case 2:
            Integer id = (Integer) obj;
            return Integer.valueOf(cursor.getInt(cursor.getColumnIndex("a_id")));
        }
        return null;
    }
}
