// Stand-in for the platform's ORM: new records of an entity, and plain queries over the business-data store.
package kd.bos.orm;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Rows of the selected fields ("a,b"); a basedata value is given as its primary key. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        // algoKey and orderBys are ignored and the filters are matched in memory, so rows come in
        // the reader's order, not sorted as the platform's ORM sorts them.
        List<String> fields = Arrays.asList(selectFields.trim().split("\\s*,\\s*"));
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, fields);
        Rows rows = new Rows();
        for (DynamicObject record : BusinessDataReader.loadFromCache(type, filters).values()) {
            DynamicObject row = new DynamicObject(type);
            for (String field : fields) {
                Object value = record.get(field);
                row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        return (Rows) ds;
    }

    private static class Rows extends DynamicObjectCollection implements DataSet {
        public void close() {
        }
    }
}
