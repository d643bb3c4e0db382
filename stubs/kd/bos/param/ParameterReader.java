// Stand-in for the platform's parameter reader: system parameters kept in memory per app, view type and org.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

public class ParameterReader {
    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    /** An empty map when none were set. */
    public static Map<String, Object> loadSystemParameterFromCache(AppParam param) {
        return new HashMap<>(PARAMS.getOrDefault(key(param), Map.of()));
    }

    public static void setSystemParameter(AppParam param, String name, Object value) {
        PARAMS.computeIfAbsent(key(param), k -> new ConcurrentHashMap<>()).put(name, value);
    }

    private static String key(AppParam param) {
        return param.getAppId() + "/" + param.getViewType() + "/" + param.getOrgId();
    }
}
