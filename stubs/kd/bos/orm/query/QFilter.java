// Stand-in for the platform's query filter: property (dotted through basedata values) compared by "=" or "in".
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Values match when their texts are equal, as a database compares a parameter with a column. */
    public boolean match(DynamicObject record) {
        Object v = record;
        for (String name : property.split("\\.")) {
            v = v == null ? null : ((DynamicObject) v).get(name);
        }
        String text = String.valueOf(v);
        if (!"in".equalsIgnoreCase(cp)) {
            return text.equals(String.valueOf(value));
        }
        Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return values.stream().anyMatch(x -> text.equals(String.valueOf(x)));
    }
}
