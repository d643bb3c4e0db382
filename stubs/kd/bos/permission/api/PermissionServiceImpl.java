// Stand-in for the permission module's service: answers from the grants and data rules given to it, in memory.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.CheckDimObjParam;

public class PermissionServiceImpl implements PermissionService {
    private final Set<String> grants = ConcurrentHashMap.newKeySet();
    private final Map<String, QFilter> dataRules = new ConcurrentHashMap<>();

    /** Grants the user the permission item of the entity in the app on one object of the dimension type. */
    public void grant(long userId, String appId, String entityNum, String permItemId, String dimType, long dimId) {
        grants.add(String.join("/", String.valueOf(userId), app(appId), entityNum, permItemId, dimType,
                String.valueOf(dimId)));
    }

    /** Callers hand in an app's id or number: both stand for the app's id. */
    private static String app(String app) {
        AppInfo info = app == null ? null : AppMetadataCache.getAppInfoByNumber(app);
        return info == null ? app : info.getId();
    }

    /** Limits the records of the entity the user may run the permission item on to those the rule matches. */
    public void setDataRule(long userId, String entityNum, String permItemId, QFilter rule) {
        dataRules.put(userId + "/" + entityNum + "/" + permItemId, rule);
    }

    public void clear() {
        grants.clear();
        dataRules.clear();
    }

    public int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum,
            String permItemId) {
        return grants.contains(String.join("/", String.valueOf(userId), app(appId), entityNum, permItemId, dimType,
                String.valueOf(dimId))) ? 1 : 0;
    }

    public int checkPermission(Long userId, String dimType, List<Long> dimIds, String appId, String entityNum,
            String permItemId) {
        for (Long dimId : dimIds) {
            if (checkPermission(userId.longValue(), dimType, dimId, appId, entityNum, permItemId) != 1) {
                return 0;
            }
        }
        return 1;
    }

    /** Each item is checked on its dimension org, under the entity's control dimension (blank: org). */
    public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum,
            String permItemId, List<CheckDimObjParam> params) {
        String dimType = EntityMetadataCache.getDataEntityType(entityNum).getPermissionControlType().getDimension();
        dimType = StringUtils.isBlank(dimType) ? "DIM_ORG" : dimType;
        List<CheckDimObjParam> denied = new ArrayList<>();
        for (CheckDimObjParam param : params) {
            if (checkPermission(userId, dimType, param.getDimensionOrg(), appId, entityNum, permItemId) != 1) {
                denied.add(param);
            }
        }
        return denied;
    }

    /** Whether the user holds any right on the entity in the app. */
    public boolean hasNewPermission(long userId, String appId, String entityNum) {
        String prefix = String.join("/", String.valueOf(userId), app(appId), entityNum) + "/";
        return grants.stream().anyMatch(g -> g.startsWith(prefix));
    }

    /** True when there is no rule, or the rule matches every record the filters select. */
    public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
        QFilter rule = dataRules.get(userId + "/" + entityNum + "/" + permItemId);
        if (rule == null) {
            return true;
        }
        Collection<DynamicObject> records = BusinessDataReader.loadFromCache(entityNum, filters).values();
        return records.stream().allMatch(rule::match);
    }
}
