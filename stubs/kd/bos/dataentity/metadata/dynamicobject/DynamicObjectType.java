// Stand-in for the platform's dynamic entity type: a name and its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.PKFieldProp;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    /**
     * The first PKFieldProp in property order, or null when there is none, in which case every
     * record of the type has a null getPkValue.
     */
    public PKFieldProp getPrimaryKey() {
        for (IDataEntityProperty prop : properties) {
            if (prop instanceof PKFieldProp) {
                return (PKFieldProp) prop;
            }
        }
        return null;
    }
}
