/*
 * Tracks dictionary downloads in net_dict_down, keyed by an nd_id that the caller supplies rather
 * than one the insert generates. addDownload stores a NetDictAddrVo's fields. updateDownloadState
 * changes only the state column, deleteDownload removes the row, and getDownloads returns every
 * row mapped back through readEntity.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.rentebex.vo.NetDictAddrVo;

import java.util.List;

public class NetDictDownDao extends BaseDao {

    public NetDictDownDao(Context context) {
        super(context);
    }

    public void deleteDownload(int nd_id) {
        String sql = "delete from net_dict_down where nd_id=?";
        execute(sql, new Object[]{nd_id});
    }

    public void addDownload(NetDictAddrVo vo) {
        // The nine values bind in the listed column order. nd_size and state go in as ints and
        // nd_version and update_time as strings, matching how readEntity reads them back.
        String sql = "insert into net_dict_down(nd_id,nd_type,nd_size,nd_name,nd_code,nd_addr,nd_version,update_time,state ) values(?,?,?,?,?,?,?,?,?);";
        execute(sql,
                new Object[]{vo.nd_id, vo.nd_type, vo.nd_size,
                        vo.nd_name, vo.nd_code, vo.nd_addr,
                        vo.nd_version, vo.update_time, vo.state});
    }

    public List getDownloads() {
        String sql = "select * from net_dict_down";
        // The query has no placeholders, so an empty argument array is passed.
        return queryList(sql, new String[]{},
                1);
    }

    public void updateDownloadState(int nd_id, int state) {
        String sql = "update net_dict_down set state=? where nd_id=?";
        // state is the first placeholder and nd_id the second, so the array must list state before
        // nd_id.
        execute(sql, new Object[]{state, nd_id});
    }

    @Override
    protected Object createEntity(int mode) {
        return new NetDictAddrVo();
    }

    @Override
    protected Object readEntity(Object obj, Cursor c, int mode) {
        // Builds the object for any mode, reading back every column that addDownload writes.
        NetDictAddrVo nd = (NetDictAddrVo) obj;
        nd.nd_id = c.getInt(c.getColumnIndex("nd_id"));
        nd.nd_type = c.getInt(c.getColumnIndex("nd_type"));
        nd.nd_size = c.getInt(c.getColumnIndex("nd_size"));
        nd.nd_name = c.getString(c.getColumnIndex("nd_name"));
        nd.nd_code = c.getString(c.getColumnIndex("nd_code"));
        nd.nd_addr = c.getString(c.getColumnIndex("nd_addr"));
        nd.nd_version = c.getString(c.getColumnIndex("nd_version"));
        nd.update_time = c.getString(c.getColumnIndex("update_time"));
        nd.state = c.getInt(c.getColumnIndex("state"));

        return nd;

    }
}
