// Stand-in for the platform's data entity: property values of one record of a DynamicObjectType.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.PKFieldProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String prop) {
        return values.get(prop);
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    public long getLong(String prop) {
        Object v = get(prop);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public boolean getBoolean(String prop) {
        return Boolean.TRUE.equals(get(prop));
    }

    public String getString(String prop) {
        return (String) get(prop);
    }

    /** The value of the type's primary key property; null for a type without one. */
    public Object getPkValue() {
        PKFieldProp pk = type.getPrimaryKey();
        return pk == null ? null : get(pk.getName());
    }
}
