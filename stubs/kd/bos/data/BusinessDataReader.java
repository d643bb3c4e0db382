// Stand-in for the platform's cached business-data reader: reads the in-memory store BusinessDataWriter fills,
// each record projected onto the type asked for.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;

public class BusinessDataReader {
    /**
     * Scans every stored record of the type's entity in memory and keeps those that all filters
     * match (an empty array keeps all), each as a projected copy.
     */
    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        next:
        for (Map.Entry<Object, DynamicObject> e : BusinessDataWriter.records(type.getName()).entrySet()) {
            for (QFilter filter : filters) {
                if (!filter.match(e.getValue())) {
                    continue next;
                }
            }
            result.put(e.getKey(), project(e.getValue(), type));
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(EntityMetadataCache.getDataEntityType(entityName), filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkIds, DynamicObjectType type) {
        Map<Object, DynamicObject> records = BusinessDataWriter.records(type.getName());
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        int dbType = type.getPrimaryKey().getDbType();
        for (Object pk : pkIds) {
            Object key = DbTypeConverter.safeConvert(dbType, pk);
            DynamicObject record = records.get(key);
            if (record != null) {
                result.put(key, project(record, type));
            }
        }
        return result;
    }

    /**
     * The loadRef flag is ignored in this stub: this overload does exactly what the two-argument
     * one does, projecting basedata references whatever the flag says.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkIds, DynamicObjectType type, boolean loadRef) {
        return loadFromCache(pkIds, type);
    }

    private static DynamicObject project(DynamicObject record, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty prop : type.getProperties()) {
            Object value = record.get(prop.getName());
            if (prop instanceof BasedataProp && value instanceof DynamicObject) {
                value = project((DynamicObject) value, ((BasedataProp) prop).getComplexType());
            }
            copy.set(prop.getName(), value);
        }
        return copy;
    }
}
