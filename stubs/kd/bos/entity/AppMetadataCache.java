// Stand-in for the platform's app metadata cache: reads the business apps from t_meta_bizapp on the meta route.
package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class AppMetadataCache {
    /** The app with this number; null when there is none. */
    public static AppInfo getAppInfoByNumber(String appNumber) {
        return find("fnumber = ?", appNumber);
    }

    /** The app with this number; null when there is none. */
    public static AppInfo getAppInfo(String appNumber) {
        return getAppInfoByNumber(appNumber);
    }

    private static AppInfo find(String where, Object... params) {
        SqlBuilder sql = new SqlBuilder().append("select fid from t_meta_bizapp where " + where, params);
        return DB.query(DBRoute.meta, sql, rs -> rs.next() ? new AppInfo(rs.getString("fid")) : null);
    }
}
