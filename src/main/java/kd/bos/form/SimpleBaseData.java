package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * The ids and display texts of selected basedata records, paired by index.
 */
public class SimpleBaseData {
    private final List<String> ids = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /**
     * Reads the selected records by primary key; the values are the display text of fieldKey,
     * or of the name when fieldKey is blank or unknown.
     */
    public static SimpleBaseData loadSimpleBaseDataWithPkToName(BasedataEntityType entityType,
            ListSelectedRowCollection rows, String fieldKey, MainEntityType mainEntityType, String fieldName) {
        IDataEntityProperty property = entityType.findProperty(fieldKey);
        if (property == null) {
            property = entityType.findProperty("name");
        }
        SimpleBaseData data = new SimpleBaseData();
        for (DynamicObject record : BusinessDataReader.loadFromCache(rows.getPrimaryKeyValues(), entityType).values()) {
            Object value = property.getValue(record);
            data.ids.add(record.getPkValue().toString());
            data.values.add(value instanceof LocaleString ? ((LocaleString) value).getDefaultItem()
                    : value == null ? "" : value.toString());
        }
        return data;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getValues() {
        return values;
    }
}
