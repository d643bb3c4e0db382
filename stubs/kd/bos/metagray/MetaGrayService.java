// Stand-in for the platform's gray-upgrade metadata service: reads a form's row of t_meta_graymeta.
package kd.bos.metagray;

import java.sql.Types;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.gray.MetaGrayInfo;

public class MetaGrayService {
    public MetaGrayInfo getMetaGrayInfo(String formId) {
        return DB.query(DBRoute.meta, "select fmainappid from t_meta_graymeta where fnumber = ?",
                new SqlParameter[] {new SqlParameter(":fnumber", Types.VARCHAR, formId)},
                rs -> rs.next() ? new MetaGrayInfo(rs.getString("fmainappid")) : null);
    }
}
