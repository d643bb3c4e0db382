// Stand-in for the platform's parameter helper: the bill parameters set for each entity, in memory.
package kd.bos.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.BillParam;

public class ParameterHelper {
    private static final Map<String, BillParam> BILL_PARAMS = new ConcurrentHashMap<>();

    /** Null when none was set for the entity. */
    public static BillParam getBillParam(String entityId) {
        return BILL_PARAMS.get(entityId);
    }

    public static void setBillParam(String entityId, BillParam param) {
        BILL_PARAMS.put(entityId, param);
    }
}
