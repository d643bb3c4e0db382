// Stand-in for the platform's business-data writer: saves records into the in-memory store
// (entity name -> primary key -> record) that BusinessDataReader and ORM read.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class BusinessDataWriter {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    /** Stores each record under its primary key; a record without one gets a new long id. */
    public static void save(MainEntityType type, Object[] dataEntities) {
        for (Object o : dataEntities) {
            DynamicObject record = (DynamicObject) o;
            if (record.getPkValue() == null) {
                record.set(type.getPrimaryKey().getName(), IDS.incrementAndGet());
            }
            records(type.getName()).put(record.getPkValue(), record);
        }
    }

    static Map<Object, DynamicObject> records(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }
}
