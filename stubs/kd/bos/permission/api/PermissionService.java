// Stand-in for the permission module's service interface: function rights and data rules of a user.
package kd.bos.permission.api;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.CheckDimObjParam;

public interface PermissionService {
    /** 1 when the user holds the right on the dimension object, else 0. */
    int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum, String permItemId);

    /** 1 when the user holds the right on every dimension object, else 0. */
    int checkPermission(Long userId, String dimType, List<Long> dimIds, String appId, String entityNum,
            String permItemId);

    /** The items the user holds no right for; empty when all pass. */
    List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum, String permItemId,
            List<CheckDimObjParam> params);

    boolean hasNewPermission(long userId, String appId, String entityNum);

    /** Whether every record the filters select lies within the user's data rule. */
    boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters);
}
