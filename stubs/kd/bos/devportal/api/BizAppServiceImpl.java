// Stand-in for the developer portal's app service: reads a form's app id from t_meta_form on the meta route.
package kd.bos.devportal.api;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class BizAppServiceImpl implements BizAppService {
    /** Null when the form is not stored. */
    public String getAppIdByFormNum(String formNum) {
        SqlBuilder sql = new SqlBuilder().append("select fappid from t_meta_form where fnumber = ?", formNum);
        return DB.query(DBRoute.meta, sql, rs -> rs.next() ? rs.getString("fappid") : null);
    }
}
