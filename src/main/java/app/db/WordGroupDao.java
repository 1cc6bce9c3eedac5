/*
 * Manages named groups in word_group, each row holding an id and a name. addGroup returns the new
 * id from insertAndGetId. getGroup fetches one row by id and getGroups fetches all rows, both
 * mapped to GroupVo by readEntity, which ignores mode. Names are not checked for uniqueness on
 * insert.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.GroupVo;

import java.util.List;

public class WordGroupDao extends BaseDao {

    public WordGroupDao(Context context) {
        super(context);
    }

    public void deleteGroup(int groupId) {
        String sql = "delete from word_group where id=?";
        execute(sql, new Object[]{groupId});
    }

    public void clearGroups() {
        String sql = "delete from word_group";
        execute(sql, null);
    }

    /**
     * Counts the groups named group_name.
     */
    public int countWordsInGroup(String group_name) {
        String sql = "select count(*) from word_group where name=?";
        // Returns 0 for an unused name, and more than 1 if addGroup was called twice with the same
        // name, since it inserts without checking.
        return queryCount(sql, new String[]{group_name});
    }

    public int addGroup(String group_name) {
        String sql = "insert into word_group (name ) values(? )";
        // The name is the only column written; the id is not supplied and is returned after the
        // insert.
        return insertAndGetId(sql, new String[]{group_name}, "word_group");
    }

    public Object getGroup(int group_id) {
        String sql = "select * from word_group where id =?";
        // The result is typed Object, so callers must cast it to GroupVo to reach id and name.
        return queryOne(sql,
                new String[]{String.valueOf(group_id)},
                1);
    }

    public List getGroups() {
        String sql = "select * from word_group";
        return queryList(sql, null, 1);
    }

    @Override
    protected Object createEntity(int mode) {
        return new GroupVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {

        GroupVo vo = (GroupVo) obj;
        vo.id = c.getInt(c.getColumnIndex("id"));
        vo.name = c.getString(c.getColumnIndex("name"));

        return obj;
    }
}
