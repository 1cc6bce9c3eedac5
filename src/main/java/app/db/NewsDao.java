/*
 * Caches news items in the news table keyed by gn_id, and trimOldNews keeps only the 60 highest
 * ids. createEntity and readEntity work in two modes: mode 1 maps full rows into NewsVO for
 * getAllNews, and mode 2 yields just gn_id as an Integer for getReadIds. countNews reports how
 * many rows hold a given gn_id. updateNews rewrites every other column of the row with that id.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.NewsVO;

import java.util.List;

public class NewsDao extends BaseDao {

    public NewsDao(Context context) {
        super(context);

    }

    public void trimOldNews() {
        // 'limit 0,60' means offset 0 and count 60, so the subquery keeps the 60 largest gn_id
        // values. For example, with ids 1 to 100, rows 1 to 40 are deleted.
        String sql = "delete from news where gn_id not in (select gn_id from news order by gn_id desc limit 0,60)";
        execute(sql, null);
    }

    public void addNews(NewsVO vo) {
        String sql = "insert into news(gn_id,gn_title,gn_url,gnt_id,gn_update_time,read_type) values(?,?,?,?,?,?);";

        execute(sql, new Object[]{vo.gn_id, vo.gn_title, vo.gn_url,
                vo.gnt_id, vo.gn_update_time, vo.read_type});
    }

    public List getReadIds() {
        // Returns only rows with read_type 1, highest id first; mode 2 makes each element an
        // Integer.
        String sql = "select gn_id from news where read_type=1 order by gn_id desc";
        return queryList(sql, null, 2);
    }

    public int countNews(int news_id) {
        String sql = "select count(*) from news where gn_id=?";
        return queryCount(sql, new String[]{String.valueOf(news_id)});
    }

    public List getAllNews() {
        String sql = "select * from news order by gn_id desc";
        return queryList(sql, null, 1);
    }

    public void updateNews(NewsVO vo) {
        String sql = "update news set gn_title=?,gn_url=?,gnt_id=?,gn_update_time=? ,read_type=? where gn_id=?";
        execute(sql, new Object[]{vo.gn_title, vo.gn_url, vo.gnt_id, vo.gn_update_time, vo.read_type, vo.gn_id});
    }

    @Override
    protected Object createEntity(int mode) {
        switch (mode) {
            case 1:
                return new NewsVO();
            case 2:
                return Integer.valueOf(0);
        }
        // Any mode other than 1 or 2 gives null.
        return null;
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {
        switch (mode) {
            case 1:
                NewsVO news = (NewsVO) obj;
                news.gn_id = c.getInt(c.getColumnIndex("gn_id"));
                news.gn_title = c.getString(c.getColumnIndex("gn_title"));
                news.gn_url = c.getString(c.getColumnIndex("gn_url"));
                news.gnt_id = c.getInt(c.getColumnIndex("gnt_id"));
                news.gn_update_time = c.getString(c.getColumnIndex("gn_update_time"));
                news.read_type = c.getInt(c.getColumnIndex("read_type"));
                return news;

            case 2:
                Integer ret = (Integer) obj;
                // The mode-2 object from createEntity is never filled in. A new Integer built from
                // gn_id is returned in its place, since an Integer cannot be changed.
                ret = Integer.valueOf(c.getInt(c.getColumnIndex("gn_id")));
                return ret;

        }
        return null;
    }
}
