// Stand-in for the platform's property of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {
    String getName();

    Object getValue(DynamicObject dataEntity);
}
