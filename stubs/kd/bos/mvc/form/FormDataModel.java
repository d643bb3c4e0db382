// Stand-in for the host's form data model: one record, and referenced records read from the business-data store.
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Holds only the one record passed in; getDataEntityType casts its type to MainEntityType, so a
 * record of any other type throws ClassCastException.
 */
public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    public Map<Object, DynamicObject> loadReferenceDataBatch(BillEntityType type, Object[] pks) {
        return BusinessDataReader.loadFromCache(pks, type);
    }
}
