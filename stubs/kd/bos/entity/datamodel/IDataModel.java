// Stand-in for the platform's form data model interface: the record a view shows and reads by reference.
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    Object getValue(String key);

    MainEntityType getDataEntityType();

    Map<Object, DynamicObject> loadReferenceDataBatch(BillEntityType type, Object[] pks);
}
